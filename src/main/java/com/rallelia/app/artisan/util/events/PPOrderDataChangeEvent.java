/*
 * Event with one flag, mOpenOrderPage, false unless the sender sets it.
 */
package com.rallelia.app.artisan.util.events;

public class PPOrderDataChangeEvent {
	public boolean mOpenOrderPage = false;
	public PPOrderDataChangeEvent() {
	}
}
