/*
 * Serializable holder for a user's token and profile fields, all kept as text.
 */
package com.rallelia.app.artisan.bean;

import java.io.Serializable;

public class PPUser implements Serializable {

	public String token;

	public String user_id;

	public String mobile;

	public String avatar;

	public String nickname;
	
	public String is_exp;
	
	public String sign_password;
	
	public String user_point;	
	
	public String invite_code;
	public String amount;
	public String is_pay_pwd;
	public String grade;
	public String birth;
	
	/**
	 * Prints all thirteen fields in declaration order.
	 */
	@Override
	public String toString() {
		return "PPUser [token=" + token + ", user_id=" + user_id + ", mobile="
				+ mobile + ", avatar=" + avatar + ", nickname=" + nickname
				+ ", is_exp=" + is_exp + ", sign_password=" + sign_password
				+ ", user_point=" + user_point + ", invite_code=" + invite_code + ",amount="+amount+
				",is_pay_pwd="+is_pay_pwd+",grade="+grade+",birth="+birth+ "]";
	}

	/**
	 * Fixed version id, so Java serialization does not derive one from the class shape.
	 */
	private static final long serialVersionUID = 1L;

}
