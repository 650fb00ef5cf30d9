/*
 * Bundles coupon, discount, added item, order and goods order with the password, pay type id and
 * float amounts into one serializable object.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

/**
 * 下单时用到的支付相关参数
 */
public class TransactionBean implements Serializable {
    public PPUserCoupon coupon;
    public PPDiscountBean discount;
    public PPOrderAdditionalBean additional;
    public PPOrderBean order;

    public MLYGoodsOrderBean goodsOrderBean;

    public String password;
    public int pay_type_id;
    public float account;
    public float order_price;
    public float price;
}
