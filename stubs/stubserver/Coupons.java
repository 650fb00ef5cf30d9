/*
 * Part of the backend server stand-in (see StubServer): coupons and sharing (api.md area G): my
 * coupons by state, the coupons usable for an order or its add-on (with the price after each),
 * exchanging a code, the share link of a finished order and the share tips.
 * A coupon (table `coupon`): stat "1" usable, "2" frozen, "3" used, "4" expired (a usable or
 * frozen coupon past date_end counts as expired); amount = its face value; category "0" (or "-1")
 * = every category, else a comma list of category ids; type "1" cash, "2" threshold (param
 * min_price), "3" count, "4" one project (param product_id); param.discount (85 = 8.5折) makes it
 * a discount coupon. Codes (table `coupon_exchange`): cdkey, title, amount_coupon (face value),
 * amount (threshold of a type "2"), type, category, description, days valid; one use per user.
 */
package stubserver;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Coupons {

	private static final SecureRandom mRandom = new SecureRandom();

	static void register() {
		StubServer.on("get_coupon", Coupons::myCoupons);
		StubServer.on("get_usable_coupon", Coupons::usable);
		StubServer.on("get_additional_usable_coupon", Coupons::usableForAddon);
		StubServer.on("get_exchange", Coupons::exchange);
		StubServer.on("share_coupon", Coupons::shareCoupon);
		StubServer.on("get_share_tips", Coupons::shareTips);
	}

	private static Map<String, Object> param(Map<String, Object> coupon) {
		return coupon.get("param") instanceof Map ? (Map<String, Object>) coupon.get("param") : new LinkedHashMap<String, Object>();
	}

	/** The coupon's state today. */
	static String stat(Map<String, Object> coupon) {
		String stat = Db.str(coupon, "stat");
		if ((stat.equals("1") || stat.equals("2")) && Db.str(coupon, "date_end").compareTo(Db.today()) < 0) {
			return "4";
		}
		return stat;
	}

	static Map<String, Object> find(Map<String, Object> user, String couponId) {
		Map<String, Object> coupon = Db.find("coupon", "coupon_id", couponId);
		return coupon != null && Db.str(coupon, "user_id").equals(Db.str(user, "user_id")) ? coupon : null;
	}

	/** What the coupon takes off price (of that category and product) today; -1 when it can't be used. */
	static double deduction(Map<String, Object> coupon, double price, String category, String productId) {
		String categories = Db.str(coupon, "category");
		Map<String, Object> param = param(coupon);
		if (!stat(coupon).equals("1") || Db.str(coupon, "date_start").compareTo(Db.today()) > 0
				|| !categories.equals("0") && !categories.equals("-1") && !Arrays.asList(categories.split(",")).contains(category)
				|| Db.str(coupon, "type").equals("2") && price < Db.num(param, "min_price")
				|| Db.str(coupon, "type").equals("4") && !Db.str(param, "product_id").equals(productId)) {
			return -1;
		}
		if (param.containsKey("discount")) {
			return Math.round(price * (100 - Db.num(param, "discount"))) / 100.0;
		}
		return Math.min(price, Db.num(coupon, "amount"));
	}

	/** A coupon of a cancelled order becomes usable again. */
	static void giveBack(Map<String, Object> user, String couponId) {
		Map<String, Object> coupon = find(user, couponId);
		if (coupon != null && "3".equals(Db.str(coupon, "stat"))) {
			coupon.put("stat", "1");
		}
	}

	private static List<Map<String, Object>> mine(Map<String, Object> user) {
		List<Map<String, Object>> coupons = Db.where("coupon", "user_id", Db.str(user, "user_id"));
		Collections.reverse(coupons);
		coupons.sort((a, b) -> Db.str(b, "created_ts").compareTo(Db.str(a, "created_ts")));
		return coupons;
	}

	/** stat "12" = usable and frozen, "34" = used and expired; latest first. */
	static Object myCoupons(Req r) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> coupon : mine(r.user())) {
			String stat = stat(coupon);
			if (r.get("stat").contains(stat)) {
				Map<String, Object> item = Db.copy(coupon);
				item.put("stat", stat);
				found.add(item);
			}
		}
		return Catalogue.one("coupon", r.page(found));
	}

	/** The user's coupons usable on price, the largest saving first, each with amount_coupon and order_price. */
	private static Object usableFor(Map<String, Object> user, double price, String category, String productId) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> coupon : mine(user)) {
			double off = deduction(coupon, price, category, productId);
			if (off > 0) {
				Map<String, Object> item = Db.copy(coupon);
				item.put("stat", stat(coupon));
				item.put("amount_coupon", Db.money(off));
				item.put("order_price", Db.money(price - off));
				found.add(item);
			}
		}
		found.sort((a, b) -> Double.compare(Db.num(b, "amount_coupon"), Db.num(a, "amount_coupon")));
		return Catalogue.one("coupon", found);
	}

	/** None for an order that is paid, has a coupon already or takes none (is_send "1"). */
	static Object usable(Req r) {
		Map<String, Object> user = r.user();
		Map<String, Object> order = Orders.need(user, r.get("order_id"));
		if (!"0".equals(Db.str(order, "pay_stat")) || order.get("coupon") instanceof Map || "1".equals(Db.str(order, "is_send"))) {
			return Catalogue.one("coupon", new ArrayList<Object>());
		}
		return usableFor(user, Db.num(order, "amount"), Db.str(order, "product_category_id"), Db.str(order, "product_id"));
	}

	static Object usableForAddon(Req r) {
		Map<String, Object> user = r.user();
		for (Map<String, Object> order : Orders.mine(user)) {
			for (Map<String, Object> addon : Orders.addons(order)) {
				if (Db.str(addon, "order_additional_id").equals(r.get("order_additional_id"))) {
					if (!"1".equals(Db.str(addon, "type")) || !"0".equals(Db.str(addon, "stat")) || "1".equals(Db.str(addon, "is_send"))
							|| Db.num(addon, "amount_coupon") > 0) {
						return Catalogue.one("coupon", new ArrayList<Object>());
					}
					return usableFor(user, Db.num(addon, "amount"), Db.str(order, "product_category_id"), Db.str(order, "product_id"));
				}
			}
		}
		throw new Fail(10001, "订单不存在");
	}

	/** The code's coupon, valid from today for its days. */
	static Object exchange(Req r) {
		Map<String, Object> user = r.user();
		Map<String, Object> code = null;
		for (Map<String, Object> item : Db.list("coupon_exchange")) {
			if (Db.str(item, "cdkey").equalsIgnoreCase(r.get("cdkey"))) {
				code = item;
			}
		}
		if (code == null) {
			throw new Fail(1, "兑换码无效");
		}
		for (Map<String, Object> coupon : Db.where("coupon", "user_id", Db.str(user, "user_id"))) {
			if (Db.str(coupon, "_cdkey").equals(Db.str(code, "cdkey"))) {
				throw new Fail(2, "该兑换码已兑换过");
			}
		}
		Map<String, Object> param = new LinkedHashMap<String, Object>();
		if (Db.str(code, "type").equals("2")) {
			param.put("min_price", Db.str(code, "amount"));
		}
		Map<String, Object> coupon = new LinkedHashMap<String, Object>();
		coupon.put("coupon_id", Db.nextId("coupon", "coupon_id"));
		coupon.put("user_id", Db.str(user, "user_id"));
		coupon.put("title", Db.str(code, "title"));
		coupon.put("amount", Db.str(code, "amount_coupon"));
		coupon.put("amount_coupon", Db.str(code, "amount_coupon"));
		coupon.put("stat", "1");
		coupon.put("category", Db.str(code, "category"));
		coupon.put("type", Db.str(code, "type"));
		coupon.put("description", Db.str(code, "description"));
		coupon.put("date_start", Db.today());
		coupon.put("date_end", LocalDate.parse(Db.today()).plusDays(Math.max(0, Db.integer(code, "days") - 1)).toString());
		coupon.put("created_ts", Db.now());
		coupon.put("param", param);
		coupon.put("_cdkey", Db.str(code, "cdkey"));
		Db.list("coupon").add(coupon);
		return coupon;
	}

	/** The red-packet page of a finished order for its friends (the campaign in `share_campaign`, its page address in _url). */
	static Object shareCoupon(Req r) {
		Map<String, Object> user = r.user();
		Map<String, Object> order = Orders.need(user, r.get("order_id"));
		int stat = Db.integer(order, "order_stat");
		if (stat < 60 || stat >= 80) {
			throw new Fail(1, "服务完成后才能分享");
		}
		Map<String, Object> campaign = Db.obj("share_campaign");
		Map<String, Object> share = new LinkedHashMap<String, Object>();
		share.put("share_id", Db.nextId("share", "share_id"));
		share.put("user_id", Db.str(user, "user_id"));
		share.put("order_id", Db.str(order, "order_id"));
		share.put("share_type", r.get("share_type"));
		share.put("code", Long.toHexString(mRandom.nextLong()).toUpperCase());
		share.put("created_ts", Db.now());
		Db.list("share").add(share);
		order.put("_shared", "1");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("url", Db.str(campaign, "_url") + share.get("code"));
		data.put("title", Db.str(campaign, "title"));
		data.put("msg", Db.str(campaign, "description"));
		return data;
	}

	/** share_stat: 0 no campaign, 1 a commented order can be shared, 2 nothing to share yet, 3 all shared. */
	static Object shareTips(Req r) {
		Map<String, Object> user = r.user();
		Map<String, Object> data = Db.copy(Db.obj("share_campaign"));
		int shareStat = 2;
		if (data.isEmpty()) {
			shareStat = 0;
		} else {
			for (Map<String, Object> order : Orders.mine(user)) {
				int stat = Db.integer(order, "order_stat");
				if (stat >= 60 && stat < 80 && "2".equals(Db.str(order, "is_comment"))) {
					if (!"1".equals(Db.str(order, "_shared"))) {
						shareStat = 1;
						break;
					}
					shareStat = 3;
				}
			}
		}
		data.put("share_stat", shareStat);
		return data;
	}
}
