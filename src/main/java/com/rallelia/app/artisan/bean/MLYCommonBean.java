/*
 * Plain holder for a title and its content text.
 */
package com.rallelia.app.artisan.bean;

/**
 * 开业活动和引导页
 *
 */
public class MLYCommonBean {
	
    public String title;
	
    public String content;

}
