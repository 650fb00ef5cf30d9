package com.rallelia.app.artisan.bean;

/**
 * Not Serializable, unlike most beans here. The runtime type of param depends on type.
 */
public class PPBanners
{
	/** 图片路径 */
	public String img_path;
	/** 标题 */
	public String title;
	/** 描述 */
	public String description;
	/** WEB URL 地址 */
	public String url;
	/** 条目类型 
	 * web
	 * shop
	 * product    商品
	 * tag			商品筛选标签
	 * product_tag  商品分组标签
	 * detail       code
	 * appoint      特定指甲风格
	 * 
	 * */
	public String type;
	/** 参数 */
	public Object param;
}
