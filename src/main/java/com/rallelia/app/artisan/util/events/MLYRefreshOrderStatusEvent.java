package com.rallelia.app.artisan.util.events;

/**
 * Event to update the order status
 */
public class MLYRefreshOrderStatusEvent {

    /**
     * Carries no data; receiving it is the whole signal.
     */
    public MLYRefreshOrderStatusEvent() {
    }

}
