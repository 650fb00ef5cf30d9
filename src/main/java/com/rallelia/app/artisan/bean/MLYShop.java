/*
 * Serializable shop record holding an integer id and distance, an address, and coordinates as
 * doubles; toString prints all six fields.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

// 分店
public class MLYShop implements Serializable {
	
	public int shop_id;
	public String shop_name;
	public int distance;
	public String address;
	public double longitude;
	public double latitude;

	@Override
	public String toString() {
		return "MLYShop{" +
				"shop_id=" + shop_id +
				", shop_name='" + shop_name + '\'' +
				", distance=" + distance +
				", address='" + address + '\'' +
				", longitude=" + longitude +
				", latitude=" + latitude +
				'}';
	}
}
