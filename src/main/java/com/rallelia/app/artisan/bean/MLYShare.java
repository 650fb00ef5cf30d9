package com.rallelia.app.artisan.bean;

import java.io.Serializable;

// 分享
public class MLYShare implements Serializable {

	public String title;            //分享话题
	public String description;      //分享描述
	public String logo;             //分享图
	/**
	 * amount is a string that holds an integer value.
	 */
	public String amount;           //优惠多少钱 int
	public String usable;          //优惠券是否可兑换
	public String rule_content;    //分享规则
	public String rule_title;        //优惠券说明
	/**
	 * share_stat takes the values 1, 2 or 3 as described.
	 */
	public int share_stat;      //1:当前可分享 ，2:当前不可分享，剩余XX虎当可分享,3:当前可分享，已分享XX虎


}
