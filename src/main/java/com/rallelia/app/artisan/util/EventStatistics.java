/*
 * Keeps the event ids the app reports and sends one event with an optional label to Baidu's
 * StatService. Each value is exactly what the service receives as the id, so renaming a constant
 * changes nothing in the reports while changing a value does. setStatService passes its arguments
 * through unchanged and does not check that the id is one of these constants.
 */
package com.rallelia.app.artisan.util;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Event ids for Baidu statistics. Each id is its constant's name in lower case.
 */
public class EventStatistics {

	/**
	 * Entries on the appointment tab: one per service kind, plus the order button and the friend
	 * order.
	 */
	public static final String APPOINTMENT_COSMETIC = "appointment_cosmetic";
	public static final String APPOINTMENT_DESIGNER = "appointment_designer";
	public static final String APPOINTMENT_EYELASH = "appointment_eyelash";
	public static final String APPOINTMENT_MANICURE = "appointment_manicure";
	public static final String APPOINTMENT_ORDER_BUTTON = "appointment_order_button";
	public static final String APPOINTMENT_ORDER_FRIEND = "appointment_order_friend";
	public static final String APPOINTMENT_SALON = "appointment_salon";
	/**
	 * Cosmetic order flow: choosing a designer, confirming, picking a time, the three payment
	 * method choices with their confirm button, the designers and works tabs, and the works choose
	 * button.
	 */
	public static final String COSMETIC_ORDER_CHOOSE_DESIGNER = "cosmetic_order_choose_designer";
	public static final String COSMETIC_ORDER_CONFIRMATION = "cosmetic_order_confirmation";
	public static final String COSMETIC_ORDER_TIME = "cosmetic_order_time";
	public static final String COSMETIC_PAY_ALIPAY = "cosmetic_pay_alipay";
	public static final String COSMETIC_PAY_CONFIRM_BUTTON = "cosmetic_pay_confirm_button";
	public static final String COSMETIC_PAY_UNIONPAY = "cosmetic_pay_unionpay";
	public static final String COSMETIC_PAY_WECHAT = "cosmetic_pay_wechat";
	public static final String COSMETIC_TAB_DESIGNERS = "cosmetic_tab_designers";
	public static final String COSMETIC_TAB_WORKS = "cosmetic_tab_works";
	public static final String COSMETIC_WORKS_CHOOSE_BUTTON = "cosmetic_works_choose_button";
	/**
	 * Clicks on a designer's detail page: address, appointment button, comments, favourite and
	 * product.
	 */
	public static final String DESIGNERS_DETAIL_ADDRESS_CLICK = "designers_detail_address_click";
	public static final String DESIGNERS_DETAIL_APPOINTMENT_BUTTON_CLICK = "designers_detail_appointment_button_click";
	public static final String DESIGNERS_DETAIL_COMMENT_CLICK = "designers_detail_comment_click";
	public static final String DESIGNERS_DETAIL_FAV_CLICK = "designers_detail_fav_click";
	public static final String DESIGNERS_DETAIL_PRODUCT_CLICK = "designers_detail_product_click";
	/**
	 * Works on the discover tab.
	 */
	public static final String DISCOVER_WORKS = "discover_works";
	/**
	 * The same flow for eyelash, with an extra worktab id next to the two tab ids.
	 */
	public static final String EYELASH_ORDER_CHOOSE_DESIGNER = "eyelash_order_choose_designer";
	public static final String EYELASH_ORDER_CONFIRMATION = "eyelash_order_confirmation";
	public static final String EYELASH_ORDER_TIME = "eyelash_order_time";
	public static final String EYELASH_PAY_ALIPAY = "eyelash_pay_alipay";
	public static final String EYELASH_PAY_CONFIRM_BUTTON = "eyelash_pay_confirm_button";
	public static final String EYELASH_PAY_UNIONPAY = "eyelash_pay_unionpay";
	public static final String EYELASH_PAY_WECHAT = "eyelash_pay_wechat";
	public static final String EYELASH_TAB_DESIGNERS = "eyelash_tab_designers";
	public static final String EYELASH_TAB_WORKS = "eyelash_tab_works";
	public static final String EYELASH_WORKS_CHOOSE_BUTTON = "eyelash_works_choose_button";
	public static final String EYELASH_WORKTAB = "eyelash_worktab";
	/**
	 * Entries on the home page: one per service kind and the more-recommendation link.
	 */
	public static final String HOMEPAGE_COSMETIC = "homepage_cosmetic";
	public static final String HOMEPAGE_EYELASH = "homepage_eyelash";
	public static final String HOMEPAGE_MANICURE = "homepage_manicure";
	public static final String HOMEPAGE_MORE_RECOMMENDATION = "homepage_more_recommendation";
	public static final String HOMEPAGE_SALON = "homepage_salon";
	/**
	 * The four main tabs; each value matches its constant, spelling included.
	 */
	public static final String MAINTAB_APPINTMENT = "maintab_appintment";
	public static final String MAINTAB_DISCOVER = "maintab_discover";
	public static final String MAINTAB_HOMEPAGE = "maintab_homepage";
	public static final String MAINTAB_ME = "maintab_me";
	/**
	 * The same flow for manicure, also with a worktab id.
	 */
	public static final String MANICURE_ORDER_CHOOSE_DESIGNER = "manicure_order_choose_designer";
	public static final String MANICURE_ORDER_CONFIRMATION = "manicure_order_confirmation";
	public static final String MANICURE_ORDER_TIME = "manicure_order_time";
	public static final String MANICURE_PAY_ALIPAY = "manicure_pay_alipay";
	public static final String MANICURE_PAY_CONFIRM_BUTTON = "manicure_pay_confirm_button";
	public static final String MANICURE_PAY_UNIONPAY = "manicure_pay_unionpay";
	public static final String MANICURE_PAY_WECHAT = "manicure_pay_wechat";
	public static final String MANICURE_TAB_DESIGNERS = "manicure_tab_designers";
	public static final String MANICURE_TAB_WORKS = "manicure_tab_works";
	public static final String MANICURE_WORKS_CHOOSE_BUTTON = "manicure_works_choose_button";
	public static final String MANICURE_WORKTAB = "manicure_worktab";
	/**
	 * Entries on the personal page, such as balance, check-in, coupons, messages, orders and
	 * settings.
	 */
	public static final String ME_BALANCE = "me_balance";
	public static final String ME_CHECKIN = "me_checkin";
	public static final String ME_COMMONADDRESS = "me_commonaddress";
	public static final String ME_COUPON = "me_coupon";
	public static final String ME_FEEDBACK = "me_feedback";
	public static final String ME_INVITE = "me_invite";
	public static final String ME_MESSAGES = "me_messages";
	public static final String ME_MYCOLLECTION = "me_mycollection";
	public static final String ME_ORDERS = "me_orders";
	public static final String ME_PHONE = "me_phone";
	public static final String ME_PORTRAIT = "me_portrait";
	public static final String ME_SCANCODE = "me_scancode";
	public static final String ME_SETTING = "me_setting";
	/**
	 * Salon flow: an appointment id and a price id instead of the tab ids, and "chooser" in its
	 * designer id.
	 */
	public static final String SALON_APPOINTMENT = "salon_appointment";
	public static final String SALON_ORDER_CHOOSER_DESIGNER = "salon_order_chooser_designer";
	public static final String SALON_ORDER_CONFIRMATION = "salon_order_confirmation";
	public static final String SALON_ORDER_TIME = "salon_order_time";
	public static final String SALON_PAY_ALIPAY = "salon_pay_alipay";
	public static final String SALON_PAY_CONFIRM_BUTTON = "salon_pay_confirm_button";
	public static final String SALON_PAY_UNIONPAY = "salon_pay_unionpay";
	public static final String SALON_PAY_WECHAT = "salon_pay_wechat";
	public static final String SALON_PRICE = "salon_price";
	public static final String SALON_WORKS_CHOOSE_BUTTON = "salon_works_choose_button";
	/**
	 * Entries in the selected section: the more link and a subject.
	 */
	public static final String SELECTED_MORE = "selected_more";
	public static final String SELECTED_SUBJECT = "selected_subject";

	/** label 一般为 null，部分事件带上 "(id,...)" 形式的附加信息 */
	public static void setStatService(Context context, String eventId, String label) {
		// Sends the event once per call with no batching or filtering here; context, id and label
		// go to StatService as given.
		StatService.onEvent(context, eventId, label);
	}
}
