/*
 * Serializable holder for one order, combining booking details, product and artisan summaries,
 * payment amounts and status flags. Amounts and flags are kept as text, except is_pay_required and
 * is_allow_del, which are boxed integers.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class PPOrderBean implements Serializable {

	public String order_id;
    public String user_id;
    public String product_id;
    public String product_category_id;
    /**
     * 商品名称;
     */
    public  String  product_name;
    public  String  product_img_cover;
    public  String  product_price;
    /**
     * 预约日期
     */
    public  String  book_date;
    /**
     * 预约人;
     */
    public  String  book_name;
    /**
     * 预约电话;
     */
    public  String  book_phone;
    /**
     * 总金额
     */
    public  String  amount;
    public  String  amount_coupon;
    public  String  order_stat;
    public  String  coupon_name;
    public  String  package_name;
    public  String  created_ts;
    public  String  artisan_id;
    public  String  artisan_nickname;
    public  String  artisan_avatar;
    public  String  is_send;
    public  String  is_comment;
    /**
     * The coupon is kept as an unconverted map rather than as a PPUserCoupon.
     */
    public HashMap<String,Object> coupon;
    public  String  address;
    /**
     * 本单人民币支付金额
     */
    public String amount_rmb;
    /**
     * 本单实付美丽金
     */
    public String amount_account;

    /**
     * 本单应付总金额;
     */
    public String amount_total;
    /**
     * 本单已付款;0未支付; 50支付中; 100已付款
     */
    public String pay_stat;
    public String book_hour;
    public String location;
    public String is_account;
    /**
     * 是否需要支付费用
     */
    public String is_payment;

    public String amount_package;
    /**
     * 是否需要支付
     * 1、如果需要支付则代表有增单而且未全支付0：未支付
     */
    public Integer is_pay_required;
    /**
     * 订单完成时间
     */
    public String finished_ts;
    /**
     * 是否可以删除
     * 0:不允许 1：允许
     */
    public Integer is_allow_del;
    /**
     * 产品描述
     */
    public String product_des;

    /**
     * Added-item records are kept as raw maps, one map per entry.
     */
    public ArrayList<HashMap<String,Object>> order_additional_list;


}
