/*
 * Part of the backend server stand-in (see StubServer): orders (api.md area E): appointment
 * suggestions and the artisans who served the user, create, list by tab, detail, fee items, cancel
 * (with the "confirm first" notice), confirm, delete, change time, the orders awaiting payment.
 * States are Common.ORDER_STATE_*: 0 submitted (unpaid), 1 payment confirming, 10 reserved,
 * 20 confirmed, 30/40 artisan set off, 50 in service, 60 finished, 70 confirmed by the user,
 * 80 cancel requested, 81 cancelled. Amounts: amount = the product's price, amount_coupon = what
 * the coupon took off, amount_rmb = amount - amount_coupon (what the user pays), amount_account =
 * the part paid from the balance. Add-on orders (made by the artisan's side) live in the order's
 * order_additional_list: type "1" adds, "2" takes off; stat "0" unpaid, "1" paid/settled.
 * Order, add-on and goods order ids share one sequence, since the pay calls get any of them as
 * `order_id`.
 */
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Orders {

	/** Seconds an unpaid order waits for its payment (the home module counts them down). */
	static final int PAY_SECONDS = 15 * 60;

	/** The server's private RSA key matching the app's RSAUtil.Public_Key (modulus, private exponent). */
	private static final BigInteger RSA_MODULUS = new BigInteger("9eca8f3e186e4ef48fcc70e37ab141b1fb63bebcadc814811cb79af04aaf4dc2"
			+ "4825af3dd47237020929cf197c4783fb4fe6471f16b2f740ba374b4a018e1498552060216f07ec0cc44748a9a5e8ca29f68a295ca63dccf671"
			+ "dae64150ef5070db4204dbfa1cdc8807ffe14b565af4cd6afe15f53611def7f782724cd406efbd", 16);
	private static final BigInteger RSA_PRIVATE = new BigInteger("5eba07e9cb3942f0b2380bc0289945cf9f604990d53adec0871920dce830dbfa"
			+ "627fd8a2d1f1b0cf0e185aeba1302893eb7e3c3f57933bdce939c3384ae52f731b2d8990610c0c92af3e858555ce5235b2aeeef41de51cd741"
			+ "b0674bf462c40501e044e2ad9e016ac41cf23936f1de363713cd4d00b1e9987c9b18cc00c3753", 16);

	static void register() {
		StubServer.on("get_appointment_suggest", Orders::suggest);
		StubServer.on("get_artisan_by_service", Orders::served);
		StubServer.on("order_create", Orders::create);
		StubServer.on("user_order", Orders::list);
		StubServer.on("order_info", Orders::info);
		StubServer.on("order_get_order_item", Orders::items);
		StubServer.on("order_cancel", Orders::cancel);
		StubServer.on("order_confirm", Orders::confirm);
		StubServer.on("order_delete", Orders::delete);
		StubServer.on("order_change_time", Orders::changeTime);
		StubServer.on("order_get_unpaid_order", Orders::unpaid);
		StubServer.on("get_artisan_schedule", Orders::schedule);
	}

	/**
	 * The artisan's next 7 days, {"yyyy-MM-dd": {"10": 1, ..., "21": 0}}: an hour is 1 when it is
	 * still ahead and no open order books the artisan then (21 closes the day, as in the app's picker).
	 */
	static Object schedule(Req r) {
		String artisanId = r.need("artisan_id", "缺少技师");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		int now = calendar.get(Calendar.HOUR_OF_DAY);
		Map<String, Object> days = new LinkedHashMap<String, Object>();
		for (int i = 0; i < 7; i++) {
			String date = day.format(calendar.getTime());
			Map<String, Object> hours = new LinkedHashMap<String, Object>();
			for (int hour = 10; hour <= 21; hour++) {
				boolean free = hour < 21 && (i > 0 || hour > now) && !busy(artisanId, date, hour + "", null);
				hours.put(hour + "", free ? 1 : 0);
			}
			days.put(date, hours);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	private static boolean canDo(Map<String, Object> artisan, String category) {
		for (String skill : Db.str(artisan, "skill").split(",")) {
			if (skill.trim().equals(category)) {
				return true;
			}
		}
		return false;
	}

	/** Up to 3 artisans of the skill in the city: the nearest when a place is sent, else the best rated. */
	static Object suggest(Req r) {
		Map<String, Object> user = r.optUser();
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> artisan : Db.list("artisan")) {
			if (Catalogue.inCity(artisan, r) && canDo(artisan, r.get("skill"))) {
				found.add(Artisans.artisan(r, user, artisan, false));
			}
		}
		if (Catalogue.where(r) != null) {
			found.sort(Comparator.comparingInt(a -> (Integer) a.get("distance")));
		} else {
			found.sort(Comparator.comparingDouble((Map<String, Object> a) -> Db.num(a, "star")).reversed());
		}
		return Catalogue.one("artisan", new ArrayList<Map<String, Object>>(found.subList(0, Math.min(3, found.size()))));
	}

	/** The artisans of the user's finished orders of the skill, latest first. */
	static Object served(Req r) {
		Map<String, Object> user = r.user();
		List<Map<String, Object>> artisans = new ArrayList<Map<String, Object>>();
		List<String> seen = new ArrayList<String>();
		for (Map<String, Object> order : mine(user)) {
			int stat = Db.integer(order, "order_stat");
			String id = Db.str(order, "artisan_id");
			Map<String, Object> artisan = Db.find("artisan", "artisan_id", id);
			if (stat >= 60 && stat < 80 && r.get("skill").equals(Db.str(order, "product_category_id")) && artisan != null
					&& !seen.contains(id) && Catalogue.inCity(artisan, r)) {
				seen.add(id);
				artisans.add(Artisans.artisan(r, user, artisan, false));
			}
		}
		return Catalogue.one("artisan_service", artisans);
	}

	/** The user's orders (deleted ones left out), latest first. */
	static List<Map<String, Object>> mine(Map<String, Object> user) {
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : Db.where("order", "user_id", Db.str(user, "user_id"))) {
			if (!"1".equals(Db.str(order, "_deleted"))) {
				orders.add(order);
			}
		}
		Collections.reverse(orders);
		orders.sort(Comparator.comparing((Map<String, Object> o) -> Db.str(o, "created_ts")).reversed());
		return orders;
	}

	/** The user's order with that id, or null. */
	static Map<String, Object> find(Map<String, Object> user, String orderId) {
		for (Map<String, Object> order : mine(user)) {
			if (Db.str(order, "order_id").equals(orderId)) {
				return order;
			}
		}
		return null;
	}

	static Map<String, Object> need(Map<String, Object> user, String orderId) {
		Map<String, Object> order = find(user, orderId);
		if (order == null) {
			throw new Fail(10001, "订单不存在");
		}
		return order;
	}

	static List<Map<String, Object>> addons(Map<String, Object> order) {
		return (List<Map<String, Object>>) (List<?>) Db.strings(order, "order_additional_list");
	}

	/** The order's add-on that still waits for its payment (type "1", stat "0"), or null. */
	static Map<String, Object> awaitingAddon(Map<String, Object> order) {
		for (Map<String, Object> addon : addons(order)) {
			if ("1".equals(Db.str(addon, "type")) && "0".equals(Db.str(addon, "stat"))) {
				return addon;
			}
		}
		return null;
	}

	/** A new id for an order, add-on or goods order (one sequence for the three). */
	static String newId() {
		long max = Long.parseLong(Db.nextId("goods_order", "order_goods_id")) - 1;
		max = Math.max(max, Long.parseLong(Db.nextId("order", "order_id")) - 1);
		for (Map<String, Object> order : Db.list("order")) {
			for (Map<String, Object> addon : addons(order)) {
				try {
					max = Math.max(max, Long.parseLong(Db.str(addon, "order_additional_id")));
				} catch (NumberFormatException e) {
					// not numeric
				}
			}
		}
		return String.valueOf(max + 1);
	}

	static int secondsSince(String ts) {
		try {
			long then = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ts).getTime();
			return (int) Math.min(Integer.MAX_VALUE, (System.currentTimeMillis() - then) / 1000);
		} catch (ParseException e) {
			return Integer.MAX_VALUE;
		}
	}

	/** Text as the app's RSAUtil.unSign reads it: Base64 of (UTF-8 bytes as a number)^d mod n. */
	private static String rsaEncode(String plain) {
		if (plain.isEmpty()) {
			return "";
		}
		byte[] bytes = new BigInteger(1, plain.getBytes(StandardCharsets.UTF_8)).modPow(RSA_PRIVATE, RSA_MODULUS).toByteArray();
		byte[] block = new byte[128];
		int length = Math.min(bytes.length, block.length);
		System.arraycopy(bytes, bytes.length - length, block, block.length - length, length);
		return Base64.getEncoder().encodeToString(block);
	}

	/** The order as detail and lists send it, with what the user may do now. */
	static Map<String, Object> view(Map<String, Object> order) {
		Map<String, Object> data = Db.copy(order);
		int stat = Db.integer(order, "order_stat");
		data.put("appoint_type", Db.integer(order, "appoint_type"));
		data.put("is_allow_rest_time", stat <= 20 ? 1 : 0);
		data.put("is_allow_del", stat >= 60 && stat < 80 || stat == 81 ? 1 : 0);
		data.put("is_pay_required", awaitingAddon(order) != null ? 1 : 0);
		data.put("artisan_mobile", rsaEncode(Db.str(order, "artisan_mobile")));
		return data;
	}

	/** True when another open order books the artisan at that date and hour. */
	private static boolean busy(String artisanId, String date, String hour, String exceptOrderId) {
		for (Map<String, Object> order : Db.where("order", "artisan_id", artisanId)) {
			if (date.equals(Db.str(order, "book_date")) && Db.integer(order, "book_hour") == Integer.parseInt(hour)
					&& Db.integer(order, "order_stat") < 80 && !"1".equals(Db.str(order, "_deleted"))
					&& !Db.str(order, "order_id").equals(exceptOrderId)) {
				return true;
			}
		}
		return false;
	}

	private static void checkTime(Req r, String artisanId, String exceptOrderId) {
		if (!r.get("book_date").matches("\\d{4}-\\d{2}-\\d{2}") || !r.get("book_hour").matches("\\d{1,2}")) {
			throw new Fail(1, "请选择预约时间");
		}
		if (busy(artisanId, r.get("book_date"), r.get("book_hour"), exceptOrderId)) {
			throw new Fail(9, "该美容师此时段已有预约，请选择其他时间");
		}
	}

	/**
	 * The price comes from the product (product_id) or, for a direct booking, from the category's
	 * direct-booking product (type); an order with something to pay starts unpaid (0), else reserved (10).
	 */
	static Object create(Req r) {
		Map<String, Object> user = r.user();
		Map<String, Object> artisan = Db.find("artisan", "artisan_id", r.get("artisan_id"));
		if (artisan == null) {
			throw new Fail(1, "请选择美容师");
		}
		Map<String, Object> product;
		if (r.has("product_id")) {
			product = Db.find("product", "product_id", r.get("product_id"));
		} else {
			product = Db.find("appoint_product", "category_id", r.get("type"));
		}
		if (product == null) {
			throw new Fail(1, "请选择服务项目");
		}
		checkTime(r, Db.str(artisan, "artisan_id"), "");
		double price = Db.num(product, "price");
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("order_id", newId());
		order.put("user_id", Db.str(user, "user_id"));
		order.put("artisan_id", Db.str(artisan, "artisan_id"));
		order.put("artisan_nickname", Db.str(artisan, "nickname"));
		order.put("artisan_avatar", Db.str(artisan, "avatar"));
		order.put("artisan_mobile", Db.str(Db.obj("artisan_mobile"), Db.str(artisan, "artisan_id")));
		order.put("product_id", Db.str(product, "product_id"));
		order.put("product_category_id", Db.str(product, "category_id"));
		order.put("product_name", Db.str(product, "product_name"));
		order.put("product_img_cover", Db.str(product, "img_cover"));
		order.put("product_price", Db.money(price));
		order.put("product_des", Db.str(product, "description"));
		order.put("book_type", r.has("book_type") ? r.get("book_type") : "1");
		order.put("book_date", r.get("book_date"));
		order.put("book_hour", r.get("book_hour"));
		order.put("book_name", r.has("book_name") ? r.get("book_name") : Db.str(user, "nickname"));
		order.put("book_phone", r.has("book_phone") ? r.get("book_phone") : Db.str(user, "mobile"));
		order.put("address", r.get("address"));
		order.put("location", r.get("location"));
		order.put("latitude", r.get("latitude"));
		order.put("longitude", r.get("longitude"));
		order.put("remark", r.get("remark"));
		order.put("shop_id", r.get("shop_id"));
		order.put("city", Catalogue.city(r));
		order.put("order_from", r.get("order_from"));
		order.put("amount", Db.money(price));
		order.put("amount_coupon", "0.00");
		order.put("amount_rmb", Db.money(price));
		order.put("amount_account", "0.00");
		order.put("amount_total", Db.money(price));
		order.put("amount_package", "0.00");
		order.put("order_stat", price > 0 ? "0" : "10");
		order.put("pay_stat", "0");
		order.put("pay_type_id", "");
		order.put("is_payment", "1");
		order.put("is_comment", "0");
		order.put("is_send", "0");
		order.put("is_account", "0");
		order.put("coupon_name", "");
		order.put("package_name", "");
		order.put("created_ts", Db.now());
		order.put("finished_ts", "");
		order.put("appoint_type", r.has("product_id") ? 0 : 1);
		order.put("order_additional_list", new ArrayList<Object>());
		Db.list("order").add(order);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("order_id", order.get("order_id"));
		data.put("order_stat", Db.integer(order, "order_stat"));
		return data;
	}

	/** tab all | todo (not finished yet) | comment (finished, not commented) | complete (finished and commented). */
	static Object list(Req r) {
		Map<String, Object> user = r.user();
		String tab = r.get("tab");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : mine(user)) {
			int stat = Db.integer(order, "order_stat");
			boolean finished = stat >= 60 && stat < 80;
			boolean commented = "2".equals(Db.str(order, "is_comment"));
			if (tab.equals("todo") && stat >= 60 || tab.equals("comment") && !(finished && !commented)
					|| tab.equals("complete") && !(finished && commented)) {
				continue;
			}
			found.add(order);
		}
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : r.page(found)) {
			page.add(view(order));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("is_more", r.isMore(found));
		data.put("order", page);
		data.put("reponse_time", Db.now());
		return data;
	}

	/** An unknown order is a soft error inside the payload: {error_code: 10001, error_msg}. */
	static Object info(Req r) {
		Map<String, Object> order = find(r.user(), r.get("order_id"));
		if (order == null) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("error_code", 10001);
			data.put("error_msg", "订单不存在");
			return data;
		}
		return view(order);
	}

	/** The fees of the order: the work, the material package, the add-ons. */
	static Object items(Req r) {
		Map<String, Object> order = need(r.user(), r.get("order_id"));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if ("1".equals(Db.str(order, "is_payment"))) {
			items.add(item("作品(" + Db.str(order, "product_name") + ")", Db.str(order, "amount")));
		}
		if (Db.num(order, "amount_package") > 0) {
			items.add(item("主材包(" + Db.str(order, "package_name") + ")", Db.str(order, "amount_package")));
		}
		for (Map<String, Object> addon : addons(order)) {
			if ("2".equals(Db.str(addon, "type"))) {
				Map<String, Object> item = item("减免额[" + Db.str(addon, "title") + "]", Db.str(addon, "amount"));
				item.put("isAdd", false);
				items.add(item);
			} else {
				items.add(item("附加额[" + Db.str(addon, "title") + "]", Db.str(addon, "amount")));
			}
		}
		return Catalogue.one("item", items);
	}

	private static Map<String, Object> item(String name, String amount) {
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("item_name", name);
		item.put("amount", amount);
		return item;
	}

	private static Map<String, Object> stateOf(Map<String, Object> order) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("order_id", Db.str(order, "order_id"));
		data.put("order_stat", Db.str(order, "order_stat"));
		data.put("pay_stat", Db.str(order, "pay_stat"));
		return data;
	}

	/**
	 * Until the artisan is on the way (state 30 at most). warning "1" only answers the notice
	 * (soft error 10003) that the app shows before it resends with warning "0"; a paid order gives
	 * back what the balance paid and its coupon.
	 */
	static Object cancel(Req r) {
		Map<String, Object> user = r.user();
		Map<String, Object> order = need(user, r.get("order_id"));
		int stat = Db.integer(order, "order_stat");
		if (stat > 30) {
			throw new Fail(6, "订单当前状态不能取消");
		}
		boolean paid = "1".equals(Db.str(order, "pay_stat"));
		double refund = Db.num(order, "amount_account");
		if ("1".equals(r.get("warning"))) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("error_code", 10003);
			data.put("error_msg", paid && refund > 0 ? "取消订单后，已支付的" + Db.money(refund) + "元将退回您的余额，确定要取消订单吗？"
					: "确定要取消订单吗？");
			return data;
		}
		if (paid) {
			if (refund > 0) {
				Payments.balance(user, refund, "订单取消退款");
			}
			Map<String, Object> coupon = order.get("coupon") instanceof Map ? (Map<String, Object>) order.get("coupon") : null;
			if (coupon != null) {
				Coupons.giveBack(user, Db.str(coupon, "coupon_id"));
			}
		}
		order.put("order_stat", "81");
		return stateOf(order);
	}

	/** "确认完成" from the artisan's departure to the end of the service; a pending take-off add-on goes back to the balance. */
	static Object confirm(Req r) {
		Map<String, Object> user = r.user();
		Map<String, Object> order = need(user, r.get("order_id"));
		int stat = Db.integer(order, "order_stat");
		if (stat < 40 || stat > 60) {
			throw new Fail(8, "订单当前状态不能确认");
		}
		for (Map<String, Object> addon : addons(order)) {
			if ("2".equals(Db.str(addon, "type")) && "0".equals(Db.str(addon, "stat"))) {
				Payments.balance(user, Db.num(addon, "amount"), "订单退款");
				addon.put("stat", "1");
				addon.put("updated_ts", Db.now());
			}
		}
		order.put("order_stat", "70");
		if (Db.str(order, "finished_ts").isEmpty()) {
			order.put("finished_ts", Db.now());
		}
		return stateOf(order);
	}

	/** Only finished (60, 70) or cancelled (81) orders; they leave every list. */
	static Object delete(Req r) {
		Map<String, Object> order = need(r.user(), r.get("order_id"));
		int stat = Db.integer(order, "order_stat");
		if (!(stat >= 60 && stat < 80 || stat == 81)) {
			throw new Fail(7, "当前订单不能删除");
		}
		order.put("_deleted", "1");
		return stateOf(order);
	}

	/** Until the artisan has confirmed (state 20 at most), to a time the artisan is free. */
	static Object changeTime(Req r) {
		Map<String, Object> order = need(r.user(), r.get("order_id"));
		if (Db.integer(order, "order_stat") > 20) {
			throw new Fail(6, "订单当前状态不能修改时间");
		}
		checkTime(r, Db.str(order, "artisan_id"), Db.str(order, "order_id"));
		order.put("book_date", r.get("book_date"));
		order.put("book_hour", r.get("book_hour"));
		Map<String, Object> data = stateOf(order);
		data.put("book_date", r.get("book_date"));
		data.put("book_hour", r.get("book_hour"));
		return data;
	}

	/** Add-ons waiting for their payment, and unpaid orders still inside their payment time. */
	static Object unpaid(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : mine(r.user())) {
			Map<String, Object> addon = awaitingAddon(order);
			boolean waiting = Db.integer(order, "order_stat") == 0 && "0".equals(Db.str(order, "pay_stat"))
					&& secondsSince(Db.str(order, "created_ts")) < PAY_SECONDS;
			if (addon != null || waiting) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("order_id", Db.str(order, "order_id"));
				item.put("order_additional_id", addon == null ? "" : Db.str(addon, "order_additional_id"));
				list.add(item);
			}
		}
		return Catalogue.one("list", list);
	}
}
