/*
 * Event wrapping an int status supplied through its only constructor.
 */
package com.rallelia.app.artisan.util.events;

public class PPNetworkEvent {
	public int mStatus = 0;
	
	public PPNetworkEvent(int status) {
		mStatus = status;
	}
}
