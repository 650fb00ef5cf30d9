/*
 * Marker event without fields; receivers act on its type alone.
 */
package com.rallelia.app.artisan.util.events;

/**
 * 新闻阅读事件
 */
public class PPNewsReadedEvent {

    public PPNewsReadedEvent() {
    }

}
