package com.rallelia.app.artisan.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 提交评论
 *
 */
public class MLYReason implements Serializable {
    /** 改善建议Web.C */
    public ArrayList<MLYTips> tipses = new ArrayList<MLYTips>();
    /** 评论Str 	  */
    public String reason;
    /** 评分Int 	  */
    public String comment_star;
    /** 点击状态       */
    public boolean click;
}
