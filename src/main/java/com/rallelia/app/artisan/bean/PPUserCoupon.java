/*
 * Serializable holder for one user coupon. Amounts, dates and status are kept as text, and the
 * parameters for each coupon type are kept in a loose map.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;
import java.util.HashMap;

public class PPUserCoupon implements Serializable {

    /**
     * title : 首单立减50元优惠券0
     * amount_coupon : 50.00
     * coupon_id : 524f509db85409f4f466cbf6b23eff1f
     * amount : 500.00
     * created_ts : 2015-06-25 17:16:02
     * stat : 2
     * category : 0
     * type : 1
     * description :
     * date_start : 2016-01-17
     * date_end : 2016-01-17
     * param : {}
     */

    public String title;
    public String amount_coupon;
    public String coupon_id;
    public String amount;
    public String created_ts;
    /**
     * 状态；0：标准；1：已用；2：已过期；
     */
    public String stat;
    /**
     * 与PPProduct.category_id对应；
     * 0：是美甲类别的优惠券；-1：是任何类别的优惠券；若为美甲以外其它类别则记录相应的category_id值
     */
    public String category;
    /**
     * 券类型；1：现金券；2：满减券；3：次数券；4：项目优惠券；
     */
    public String type;
    public String description;
    public String date_start;
    public String date_end;
    /**
     * 参数；满减券时记录最低消费；次数券则为剩余1次的id；项目优惠券则为项目id；
     */
    public HashMap<String, Object> param;
    /**
     * 消费额？
     */
    public String order_price;

    @Override
    public String toString() {
        // Shows only title and amount, so a coupon titled "Gift" with amount "500.00" prints as
        // Gift(500.00); null fields print as null.
        return String.format("%s(%s)", title, amount);
    }
}
