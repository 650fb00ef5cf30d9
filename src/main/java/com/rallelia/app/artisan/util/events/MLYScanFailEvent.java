package com.rallelia.app.artisan.util.events;

/**
 * Event of Scan fail
 */
public class MLYScanFailEvent {
    /**
     * Carries no data; receiving it is the whole signal.
     */
    public MLYScanFailEvent(){
    }

}
