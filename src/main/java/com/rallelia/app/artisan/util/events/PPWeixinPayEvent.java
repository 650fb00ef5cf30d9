/*
 * Posted on the bus by WXPayEntryActivity, carrying the errCode from WeChat's pay response.
 */
package com.rallelia.app.artisan.util.events;

public class PPWeixinPayEvent {
	public int errCode;
	
	public PPWeixinPayEvent() {
	}
}
