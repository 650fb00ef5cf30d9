package com.rallelia.app.artisan.util.events;

/**
 * Event of MainActivity to Gift Page
 */
public class MLYMainToGiftsEvent {

    /**
     * Carries no data; receiving it is the whole signal.
     */
    public MLYMainToGiftsEvent() {
    }

}
