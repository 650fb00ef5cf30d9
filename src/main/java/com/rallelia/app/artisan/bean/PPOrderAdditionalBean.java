/*
 * Holds one extra item added to an order. getOrderAdditionalBean fills every field except
 * amount_account, amount_coupon and is_send, which stay null.
 */
package com.rallelia.app.artisan.bean;

/**
 * 加单实体
 */
public class PPOrderAdditionalBean {

    /**
     * 随机字符串
     */
    public String order_additional_id;
    public String order_id;
    public String title;
    public String amount;
    public String amount_account;
    public String amount_coupon;
    public String work_time;
    public String is_send;
    /**
     * 0添加,1删除;
     */
    public String type;
    public String stat;
    public String created_ts;
    public String updated_ts;

}
