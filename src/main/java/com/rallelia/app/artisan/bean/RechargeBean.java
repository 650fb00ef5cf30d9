/*
 * Bundles a chosen discount tier with a referrer mobile and city code.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

public class RechargeBean implements Serializable {
    public PPDiscountBean discount;
    public String recomMobile;
    public String cityCode;

}
