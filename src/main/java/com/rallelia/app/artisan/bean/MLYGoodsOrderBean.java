/*
 * Serializable goods order that keeps its status, payment type and finish time as strings, plus a
 * list of line items.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MLYGoodsOrderBean implements Serializable {
	
	public String order_title;
	public String order_goods_stat;
	public String pay_type_id;
	public String order_goods_id;
    public String finished_ts;
	public ArrayList<MLYGoodBean> goods;
    public String amount_goods;
}
