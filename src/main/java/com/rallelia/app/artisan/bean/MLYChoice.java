package com.rallelia.app.artisan.bean;

import java.util.ArrayList;

/**
 * productList starts empty rather than null.
 */
public class MLYChoice {
	
	/** 美甲师ID <br> 需要时存在此字段 optional*/
	public String sug_id;
	/** 美甲师姓名 <br> 需要时存在此字段 optional*/
    public String sug_name;
	/** 标题：XXXX建议 */
	public String sug_type;
	/** 日期        格式： 10月01日 周一 	*/
	public String sug_date;

	/** 商品列表 */
	public ArrayList<PPProduct> productList = new ArrayList<PPProduct>();
	
}
