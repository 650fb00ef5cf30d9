/*
 * Serializable comment record. Its star rating, sub-scores, ids and timestamp are all kept as
 * strings, and its photos are a list that is null until assigned.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PPComment implements Serializable{

    public String comment_star;
    public String mobile;
    // 改善建议
    public String content;
    // 创建时间
    public String created_ts;
    public String nickname;
    public String avatar;
    public String comment_id;
    public String grade;
    public ArrayList<String> photos = null;
	public String is_modified;
	public String punctuality;
	public String professional;
	public String score;
	public String user_id;
	public String communication;

}
