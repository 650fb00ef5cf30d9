/*
 * Plain holder for one message record; PPDataProvider.getMessageObject fills every field from a
 * string map.
 */
package com.rallelia.app.artisan.bean;

public class PPMessage {
    public String msg_id;
    public String msg_type;
    public String title;
    public String content;
    public String param;
    public String is_read;
    public String created_ts;
    public String read_ts;
}
