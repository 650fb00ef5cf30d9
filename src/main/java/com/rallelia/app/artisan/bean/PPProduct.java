/*
 * Serializable holder for one product as built by getProductObject, keeping the raw tag and detail
 * maps beside the converted detail list.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PPProduct implements Serializable{

	/**
	 * Fixed version id; changing it makes previously serialized products fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	public String product_id;
	public String artisan_id;
	public String product_name;
	public String description;
	public String price;
	public String price_market;
	public String img_cover;
	public String suggest_artisan_id;
	public String tips;
	public String category_id;
	public String work_time;
	public String free_service_time;
	public String keep_time;
	public String is_fav;
	public String trade_number;
	public String created_ts;
	public String product_type;
	public ArrayList<String> photos;
	public ArrayList<HashMap<String, String>> tag;
	public ArrayList<HashMap<String, Object>> details;
	public ArrayList<MLYDetail> list_details=null;
	/**
	 * getProductObject fills neither this field nor created_ts.
	 */
	public ArrayList<HashMap<String, String>> pack;

}
