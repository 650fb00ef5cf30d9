/*
 * Serializable tip with an id, its text and a click flag.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

/**
 * 评论中Tips
 *
 */
public class MLYTips implements Serializable {
    public String id;
    public String tips;
    public boolean click;
}
