/*
 * Serializable order line item: number, name, price and amount, all stored as strings.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

public class MLYGoodBean implements Serializable {
	public String goods_num;
	public String goods_name;
	public String price;
	public String amount;
}
