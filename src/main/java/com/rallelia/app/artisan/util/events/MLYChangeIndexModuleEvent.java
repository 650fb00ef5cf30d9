/*
 * Carries no data; posting an instance is itself the whole signal.
 */
package com.rallelia.app.artisan.util.events;

public class MLYChangeIndexModuleEvent {

    public MLYChangeIndexModuleEvent() {
    }

}
