/*
 * Serializable text-and-image section with its dimensions kept as strings; toString prints all
 * five fields.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

// 商品详情 详细参数 图文简介
public class MLYDetail implements Serializable {
	public String title;
	public String des;
	public String img;
	public String width;
	public String height;


    @Override
    public String toString() {
        return "MLYFilter [title=" + title + ", des=" + des + ", img=" + img
                + ", width=" + width + ", height=" + height + "]";
    }
}
