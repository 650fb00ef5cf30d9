/*
 * Serializable address with coordinates kept as strings and a default flag of "0" or "1".
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

public class PPAddress implements Serializable{

	/** 小区名+房号 */
	public String location;
	/** 所有信息 */
	public String address;
	/** 纬度 */
	public String latitude;
	/** 经度 */	
	public String longitude;
	/** 地址ID */
	public String address_id;
	/** 是否为默认地址   值：0 or 1  1：默认，0：非默认*/
	public String is_default;

    /**
     * Joins location and address with no separator between them; a null field is appended as the
     * text "null".
     */
    public String detailAddress () {
        StringBuilder sb = new StringBuilder();
        sb.append(location).append(address);
        return sb.toString();
    }
}
