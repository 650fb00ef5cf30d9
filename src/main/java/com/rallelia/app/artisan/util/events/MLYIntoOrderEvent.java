/*
 * Empty marker event with no fields; its type alone carries meaning.
 */
package com.rallelia.app.artisan.util.events;

public class MLYIntoOrderEvent {

    public MLYIntoOrderEvent() {
    }

}
