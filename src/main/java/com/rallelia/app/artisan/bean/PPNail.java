/*
 * Serializable holder for one artisan as built by PPDataProvider.getNailObject. Scalar fields are
 * kept as text, and nested lists hold images, photos, shops and comments.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PPNail implements Serializable {
	public String artisan_id;
	public String nickname;
	public String des;
	public String avatar;
	public String avg_price;
	public String order_num;
	public String score;
	public String distance;
	public String is_i;
	public String is_s;
	public String is_v;
	public String grade;
	public String skill;
	public String star;
	public String is_service;

	public String comment_num;
	/**
	 * getNailObject does not fill this field or the two count fields below it, so all three stay
	 * null after that conversion.
	 */
	public String comment_perfect_num;
	public String comment_medium_num;
	public String comment_bad_num;
	
	public String special_des;
	public String is_fav;
	
	public String prize_des;

	public ArrayList<String> imgs;
	public ArrayList<String> photos;
	public ArrayList<MLYShop> shops;
	public ArrayList<HashMap<String, Object>> comments;
	public ArrayList<PPComment> list_comments =null;
    /**
     * 最高价格
     */
	public String product_price;
	/**
	 * getNailObject sets this to the first entry of shops when the shop list is non-empty;
	 * otherwise it stays null.
	 */
	public MLYShop mShop;

	/**
	 * Lists most scalar fields plus photos, shops and mShop; the comment counts, imgs and the
	 * comment lists are left out.
	 */
	@Override
	public String toString() {
		return "PPNail{" + "artisan_id='" + artisan_id + '\'' + ", nickname='"
				+ nickname + '\'' + ", des='" + des + '\'' + ", avatar='"
				+ avatar + '\'' + ", avg_price='" + avg_price + '\''
				+ ", order_num='" + order_num + '\'' + ", score='" + score
				+ '\'' + ", star='" + star + '\'' + ", distance='" + distance
				+ '\'' + ", is_i='" + is_i + '\'' + ", is_s='" + is_s + '\''
				+ ", is_v='" + is_v + '\'' + ", is_service='" + is_service
				+ '\'' + ", product_price='" + product_price + '\''
				+ ", grade='" + grade + '\'' + ", skill='" + skill + '\''
				+ ", photos=" + photos + ", shops=" + shops + ", mShop="
				+ mShop + '}';
	}
}
