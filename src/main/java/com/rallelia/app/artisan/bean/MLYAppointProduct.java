/*
 * Serializable product summary holding a name, cover image, description, price and category id as
 * strings.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

public class MLYAppointProduct implements Serializable {
	public String product_name;
	public String img_cover;
	public String description;
	public String price;
	public String category_id;

}
