/*
 * Marker event with no fields; only its type is meaningful.
 */
package com.rallelia.app.artisan.util.events;

/**
 * 切换城市事件
 */
public class PPChangeCityEvent {
	
	public PPChangeCityEvent() {
	}
}
