/*
 * Event with an optional mUserdata object, null unless the sender assigns it.
 */
package com.rallelia.app.artisan.util.events;

public class PPSignoutEvent {

	public Object mUserdata = null;
	
	public PPSignoutEvent() {
	}
}
