/*
 * Part of the backend server stand-in (see StubServer): payment (api.md area F), balance and
 * payment password (area H) and goods orders (area K). Paying with the balance (pay_type_id 5)
 * really pays: it checks the payment password, takes the amount from the balance and marks the
 * order, add-on or goods order paid. Alipay (1), UnionPay (3) and WeChat (7) only get what their
 * SDKs need (an order string, a tn, a PayReq's fields) for a trade that is kept unpaid: their
 * stand-ins never pay. Recharges are paid that way only, so they stay unpaid. Every change of a
 * balance is written to the account log.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Payments {

	private static final SecureRandom mRandom = new SecureRandom();

	/** The stand-in merchant accounts the pay strings name. */
	private static final String ALIPAY_PARTNER = "2088000000000000";
	private static final String WEIXIN_PARTNER = "1230000109";

	static void register() {
		StubServer.on("order_get_usable_amount", Payments::usableAmount);
		StubServer.on("order_get_pay_info", Payments::payInfo);
		StubServer.on("order_recharge", Payments::recharge);
		StubServer.on("order_callback", Payments::callback);
		StubServer.on("goods_get_order_info", Payments::goodsOrder);
		StubServer.on("get_order_discount", Payments::discounts);
		StubServer.on("account_log", Payments::accountLog);
		StubServer.on("chk_password_code", Payments::checkCode);
		StubServer.on("set_payment_password", Payments::setPassword);
	}

	/** Changes the user's balance by change and logs it under title. */
	static void balance(Map<String, Object> user, double change, String title) {
		user.put("amount", Db.money(Db.num(user, "amount") + change));
		Map<String, Object> log = new LinkedHashMap<String, Object>();
		log.put("user_id", Db.str(user, "user_id"));
		log.put("title", title);
		log.put("created_ts", Db.now());
		log.put("amount_total", Db.money(change));
		Db.list("account_log").add(log);
	}

	private static double cents(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	/** The user's balance, all of it usable for the order. */
	static Object usableAmount(Req r) {
		Map<String, Object> user = r.user();
		Orders.need(user, r.get("order_id"));
		return Catalogue.one("amount", Db.money(Db.num(user, "amount")));
	}

	/**
	 * order_id is an add-on's, an order's or a goods order's id (one id sequence); the one of them
	 * that waits for its payment is paid.
	 */
	static Object payInfo(Req r) {
		Map<String, Object> user = r.user();
		String id = r.get("order_id");
		Map<String, Object> addon = null;
		Map<String, Object> addonOrder = null;
		for (Map<String, Object> order : Orders.mine(user)) {
			for (Map<String, Object> item : Orders.addons(order)) {
				if (Db.str(item, "order_additional_id").equals(id)) {
					addon = item;
					addonOrder = order;
				}
			}
		}
		Map<String, Object> order = Orders.find(user, id);
		Map<String, Object> goods = goods(user, id);
		if (addon != null && "1".equals(Db.str(addon, "type")) && "0".equals(Db.str(addon, "stat"))) {
			return payAddon(r, user, addonOrder, addon);
		}
		if (order != null && "0".equals(Db.str(order, "pay_stat")) && Db.integer(order, "order_stat") < 80) {
			return payOrder(r, user, order);
		}
		if (goods != null && "0".equals(Db.str(goods, "order_goods_stat"))) {
			return payGoods(r, user, goods);
		}
		if (addon == null && order == null && goods == null) {
			throw new Fail(10001, "订单不存在");
		}
		if (order != null && Db.integer(order, "order_stat") >= 80 || goods != null && "81".equals(Db.str(goods, "order_goods_stat"))) {
			throw new Fail(2, "订单已取消，不能支付");
		}
		throw new Fail(5, "该订单已支付");
	}

	/** The coupon sent with the payment and what it takes off price, or null when none is sent. */
	private static Object[] coupon(Req r, Map<String, Object> user, double price, String category, String productId) {
		if (!r.has("coupon_id")) {
			return null;
		}
		Map<String, Object> coupon = Coupons.find(user, r.get("coupon_id"));
		double off = coupon == null ? -1 : Coupons.deduction(coupon, price, category, productId);
		if (off <= 0) {
			throw new Fail(3, "优惠券不可用");
		}
		return new Object[] { coupon, off };
	}

	private static void checkPassword(Req r, Map<String, Object> user) {
		if ("1".equals(Db.str(user, "is_pay_pwd")) && !Db.str(user, "_pay_password").equals(r.get("password"))) {
			throw new Fail(1, "支付密码错误");
		}
	}

	/** Balance part of a third-party payment: what the request asks for, at most the balance and the due amount. */
	private static double account(Req r, Map<String, Object> user, double due) {
		double account = 0;
		try {
			account = Double.parseDouble(r.get("account"));
		} catch (NumberFormatException e) {
			// no balance part
		}
		return cents(Math.max(0, Math.min(account, Math.min(Db.num(user, "amount"), due))));
	}

	/** Balance (5): the due amount from the balance; third party: a trade to pay due minus the balance part. */
	private static Object payOrder(Req r, Map<String, Object> user, Map<String, Object> order) {
		double amount = Db.num(order, "amount");
		Object[] coupon = order.get("coupon") instanceof Map ? null
				: coupon(r, user, amount, Db.str(order, "product_category_id"), Db.str(order, "product_id"));
		double off = coupon == null ? Db.num(order, "amount_coupon") : (Double) coupon[1];
		double due = cents(amount - off + Db.num(order, "amount_package") - Db.num(order, "amount_account"));
		String type = r.get("pay_type_id");
		if (!type.equals("5")) {
			double account = account(r, user, due);
			if (account > 0) {
				checkPassword(r, user);
			}
			return trade(r, user, "order", Db.str(order, "order_id"), due - account, account, "美容服务-" + Db.str(order, "product_name"));
		}
		checkPassword(r, user);
		if (Db.num(user, "amount") < due) {
			throw new Fail(4, "余额不足，请选择其他支付方式");
		}
		if (coupon != null) {
			Map<String, Object> used = (Map<String, Object>) coupon[0];
			used.put("stat", "3");
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("coupon_id", Db.str(used, "coupon_id"));
			info.put("title", Db.str(used, "title"));
			info.put("amount_coupon", Db.money(off));
			order.put("coupon", info);
			order.put("coupon_name", Db.str(used, "title"));
			order.put("amount_coupon", Db.money(off));
			order.put("amount_rmb", Db.money(amount - off));
			order.put("amount_total", Db.money(amount - off + Db.num(order, "amount_package")));
		}
		if (due > 0) {
			balance(user, -due, "订单支付");
			order.put("is_account", "1");
		}
		order.put("amount_account", Db.money(Db.num(order, "amount_account") + due));
		order.put("pay_stat", "1");
		order.put("pay_type_id", "5");
		if (Db.integer(order, "order_stat") < 10) {
			order.put("order_stat", "10");
		}
		return paid(r, user, "order", Db.str(order, "order_id"), due);
	}

	private static Object payAddon(Req r, Map<String, Object> user, Map<String, Object> order, Map<String, Object> addon) {
		double amount = Db.num(addon, "amount");
		Object[] coupon = Db.num(addon, "amount_coupon") > 0 ? null
				: coupon(r, user, amount, Db.str(order, "product_category_id"), Db.str(order, "product_id"));
		double off = coupon == null ? Db.num(addon, "amount_coupon") : (Double) coupon[1];
		double due = cents(amount - off - Db.num(addon, "amount_account"));
		String type = r.get("pay_type_id");
		if (!type.equals("5")) {
			double account = account(r, user, due);
			if (account > 0) {
				checkPassword(r, user);
			}
			return trade(r, user, "additional", Db.str(addon, "order_additional_id"), due - account, account,
					"追加费用-" + Db.str(addon, "title"));
		}
		checkPassword(r, user);
		if (Db.num(user, "amount") < due) {
			throw new Fail(4, "余额不足，请选择其他支付方式");
		}
		if (coupon != null) {
			((Map<String, Object>) coupon[0]).put("stat", "3");
			addon.put("amount_coupon", Db.money(off));
		}
		if (due > 0) {
			balance(user, -due, "追加费用支付");
		}
		addon.put("amount_account", Db.money(Db.num(addon, "amount_account") + due));
		addon.put("stat", "1");
		addon.put("updated_ts", Db.now());
		return paid(r, user, "additional", Db.str(addon, "order_additional_id"), due);
	}

	private static Object payGoods(Req r, Map<String, Object> user, Map<String, Object> goods) {
		double due = Db.num(goods, "amount_goods");
		if (!r.get("pay_type_id").equals("5")) {
			return trade(r, user, "goods", Db.str(goods, "order_goods_id"), due, 0, Db.str(goods, "order_title"));
		}
		checkPassword(r, user);
		if (Db.num(user, "amount") < due) {
			throw new Fail(4, "余额不足，请选择其他支付方式");
		}
		balance(user, -due, "商品订单支付");
		goods.put("order_goods_stat", "10");
		goods.put("pay_type_id", "5");
		goods.put("finished_ts", Db.now());
		return paid(r, user, "goods", Db.str(goods, "order_goods_id"), due);
	}

	private static Map<String, Object> payment(Req r, Map<String, Object> user, String kind, String id, double amount, double account) {
		Map<String, Object> payment = new LinkedHashMap<String, Object>();
		payment.put("trade_no", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%04d", Db.list("payment").size() + 1));
		payment.put("user_id", Db.str(user, "user_id"));
		payment.put("kind", kind);
		payment.put("target_id", id);
		payment.put("pay_type_id", r.get("pay_type_id"));
		payment.put("amount", Db.money(amount));
		payment.put("account", Db.money(account));
		payment.put("coupon_id", r.get("coupon_id"));
		payment.put("stat", "0");
		payment.put("created_ts", Db.now());
		Db.list("payment").add(payment);
		return payment;
	}

	private static Object paid(Req r, Map<String, Object> user, String kind, String id, double amount) {
		Map<String, Object> payment = payment(r, user, kind, id, 0, amount);
		payment.put("stat", "1");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("is_pay", 1);
		data.put("trade_no", payment.get("trade_no"));
		return data;
	}

	/** A third-party trade, kept unpaid, and what the chosen SDK needs to start it. */
	private static Object trade(Req r, Map<String, Object> user, String kind, String id, double amount, double account, String subject) {
		Map<String, Object> payment = payment(r, user, kind, id, amount, account);
		String tradeNo = Db.str(payment, "trade_no");
		String type = r.get("pay_type_id");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("trade_no", tradeNo);
		if (type.equals("1")) {
			String info = "partner=\"" + ALIPAY_PARTNER + "\"&seller_id=\"" + ALIPAY_PARTNER + "\"&out_trade_no=\"" + tradeNo
					+ "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + Db.money(amount)
					+ "\"&notify_url=\"" + StubServer.url() + "order_callback\"&service=\"mobile.securitypay.pay\""
					+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
			data.put("order_string", info + "&sign=\"" + md5(info) + "\"&sign_type=\"MD5\"");
		} else if (type.equals("7")) {
			Map<String, Object> req = new LinkedHashMap<String, Object>();
			req.put("partnerid", WEIXIN_PARTNER);
			req.put("prepayid", "wx" + tradeNo);
			req.put("noncestr", Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong()));
			req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			req.put("package", "Sign=WXPay");
			StringBuilder signed = new StringBuilder();
			for (Map.Entry<String, Object> e : req.entrySet()) {
				signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
			req.put("sign", md5(signed.toString()).toUpperCase());
			data.put("order_string", new com.google.gson.GsonBuilder().disableHtmlEscaping().create().toJson(req));
		} else if (type.equals("3")) {
			data.put("tn", tradeNo + "000");
		} else {
			throw new Fail(2, "不支持的支付方式");
		}
		StubServer.log("trade " + tradeNo + " (" + kind + " " + id + ", pay type " + type + ", " + Db.money(amount) + ") waits for its payment");
		return data;
	}

	private static String md5(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A recharge package bought through Alipay, UnionPay or WeChat (never the balance); it stays unpaid. */
	static Object recharge(Req r) {
		Map<String, Object> user = r.user();
		if (r.get("pay_type_id").equals("5")) {
			throw new Fail(2, "不能用余额充值余额");
		}
		Map<String, Object> discount = Db.find("recharge_discount", "discount_id", r.get("discount_id"));
		if (discount == null) {
			throw new Fail(1, "充值套餐不存在");
		}
		Map<String, Object> recharge = new LinkedHashMap<String, Object>();
		recharge.put("recharge_id", Db.nextId("recharge", "recharge_id"));
		recharge.put("user_id", Db.str(user, "user_id"));
		recharge.put("discount_id", Db.str(discount, "discount_id"));
		recharge.put("amount", Db.str(discount, "amount"));
		recharge.put("amount_free", Db.str(discount, "amount_free"));
		recharge.put("mobile", r.get("mobile"));
		recharge.put("stat", "0");
		recharge.put("created_ts", Db.now());
		Db.list("recharge").add(recharge);
		return trade(r, user, "recharge", Db.str(recharge, "recharge_id"), Db.num(discount, "amount"), 0,
				"余额充值-" + Db.str(discount, "title"));
	}

	/**
	 * After the app's payment result: the state of what was paid, as the server has it (order_id is
	 * an order's or a goods order's id; the user's latest payment for that id tells which).
	 */
	static Object callback(Req r) {
		Map<String, Object> user = r.user();
		String id = r.get("order_id");
		String kind = "";
		for (Map<String, Object> payment : Db.where("payment", "user_id", Db.str(user, "user_id"))) {
			if (Db.str(payment, "target_id").equals(id)) {
				kind = Db.str(payment, "kind");
			}
		}
		Map<String, Object> order = Orders.find(user, id);
		Map<String, Object> goods = goods(user, id);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (order != null && !kind.equals("goods")) {
			data.put("order_id", Db.str(order, "order_id"));
			data.put("order_stat", Db.str(order, "order_stat"));
			data.put("pay_stat", Db.str(order, "pay_stat"));
		} else if (goods != null) {
			data.put("order_goods_id", Db.str(goods, "order_goods_id"));
			data.put("order_goods_stat", Db.str(goods, "order_goods_stat"));
		} else {
			throw new Fail(10001, "订单不存在");
		}
		return data;
	}

	private static Map<String, Object> goods(Map<String, Object> user, String id) {
		Map<String, Object> goods = Db.find("goods_order", "order_goods_id", id);
		return goods != null && Db.str(goods, "user_id").equals(Db.str(user, "user_id")) ? goods : null;
	}

	static Object goodsOrder(Req r) {
		Map<String, Object> goods = goods(r.user(), r.get("order_goods_id"));
		if (goods == null) {
			throw new Fail(10001, "订单不存在");
		}
		return goods;
	}

	/** The recharge packages (an array). */
	static Object discounts(Req r) {
		r.user();
		return Db.list("recharge_discount");
	}

	/** The user's balance changes, latest first. */
	static Object accountLog(Req r) {
		List<Map<String, Object>> logs = Db.where("account_log", "user_id", Db.str(r.user(), "user_id"));
		Collections.reverse(logs);
		logs.sort((a, b) -> Db.str(b, "created_ts").compareTo(Db.str(a, "created_ts")));
		return Catalogue.one("log", r.page(logs));
	}

	/** The SMS code (from get_password_mobile_code) is only checked here; set_payment_password uses it up. */
	static Object checkCode(Req r) {
		Map<String, Object> user = r.user();
		if (!r.has("code") || !r.get("code").equals(StubServer.lastSmsCode(Db.str(user, "mobile")))) {
			throw new Fail(4, "验证码错误");
		}
		return Catalogue.one("mobile", Db.str(user, "mobile"));
	}

	/** The PIN arrives as the app's RSAUtil.sign text and is kept as that text. */
	static Object setPassword(Req r) {
		Map<String, Object> user = r.user();
		String password = r.need("password", "请输入支付密码");
		if (!StubServer.useSmsCode(Db.str(user, "mobile"), r.get("code"))) {
			throw new Fail(4, "验证码错误");
		}
		user.put("_pay_password", password);
		user.put("is_pay_pwd", 1);
		return Catalogue.one("is_pay_pwd", 1);
	}
}
