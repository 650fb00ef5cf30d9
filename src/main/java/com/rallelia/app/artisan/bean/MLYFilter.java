/*
 * Serializable filter label with a code, logo and price range; toString prints every field except
 * click.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

// 美甲师筛选条件
public class MLYFilter implements Serializable {
	public String label_id;
	public String label_name;
    public String code;
	public String logo;
	public String price_start;
	public String price_end;
	/**
	 * 商品代表用 0无选择状态，1选中状态  
	 */
	public String click;

	@Override
	public String toString() {
		return "MLYFilter [label_id=" + label_id + ", label_name=" + label_name + ", code=" + code + ", logo=" + logo 
						+ ", price_start=" + price_start + ", price_end=" + price_end + "]";
	}
}
