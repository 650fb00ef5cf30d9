package com.rallelia.app.artisan.util;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus. It is greenrobot's default bus, so register/unregister through either
 * name reach the same bus.
 */
public class PPBusProvider {

	public static EventBus getInstance() {
		return EventBus.getDefault();
	}
}
