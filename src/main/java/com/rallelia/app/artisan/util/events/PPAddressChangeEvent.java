/*
 * Event carrying a PPAddress reference in mAddress, set by its only constructor.
 */
package com.rallelia.app.artisan.util.events;

import com.rallelia.app.artisan.bean.PPAddress;

public class PPAddressChangeEvent {
	public String LOGTAG = "PPAddressChangeEvent";
	public PPAddress mAddress;
	
	public PPAddressChangeEvent(PPAddress address) {
		mAddress = address;
	}
}
