/*
 * Part of the backend server stand-in (see StubServer): cities and shops (api.md area B), home
 * page, banners, filter labels, artisan grades, app update and server time (area C), the discover
 * list and suggestions, and the direct-booking products.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalogue {

	static void register() {
		StubServer.on("city_list", Catalogue::cityList);
		StubServer.on("get_shop_list", Catalogue::shopList);
		StubServer.on("get_shop_detail", Catalogue::shopDetail);
		StubServer.on("get_home_list", Catalogue::homeList);
		StubServer.on("get_home_module", Catalogue::homeModule);
		StubServer.on("banner", Catalogue::banner);
		StubServer.on("welcome_banner", Catalogue::welcomeBanner);
		StubServer.on("product_label_2", Catalogue::labels);
		StubServer.on("get_artisan_setting", Catalogue::artisanSetting);
		StubServer.on("get_discover_list", Catalogue::discoverList);
		StubServer.on("get_suggest_detail", Catalogue::suggestDetail);
		StubServer.on("get_appoint_product", Catalogue::appointProduct);
		StubServer.on("app_update", Catalogue::appUpdate);
		StubServer.on("get_server_time", Catalogue::serverTime);
	}

	/** The request's city code, the default city when none is sent. */
	static String city(Req r) {
		return r.has("city") ? r.get("city") : "510000";
	}

	/** True when the record is for every city (no `_city`) or for the request's city. */
	static boolean inCity(Map<String, Object> record, Req r) {
		String city = Db.str(record, "_city");
		return city.isEmpty() || city.equals(city(r));
	}

	static Map<String, Object> one(String key, Object value) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put(key, value);
		return data;
	}

	static Object cityList(Req r) {
		return one("city", Db.list("city"));
	}

	/** Metres from the request's latitude/longitude to the record's, 0 when either is unknown. */
	static int distance(Req r, Map<String, Object> record) {
		double[] from = where(r);
		if (from == null || !record.containsKey("latitude")) {
			return 0;
		}
		double lat1 = Math.toRadians(from[0]);
		double lat2 = Math.toRadians(Db.num(record, "latitude"));
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(Db.num(record, "longitude") - from[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	/** The request's {latitude, longitude}, or null when not sent or not a real place (e.g. -1.0). */
	static double[] where(Req r) {
		try {
			double lat = Double.parseDouble(r.get("latitude"));
			double lng = Double.parseDouble(r.get("longitude"));
			if (Math.abs(lat) < 0.001 || lat < -90 || lat > 90 || lat == -1.0 || Math.abs(lng) > 180) {
				return null;
			}
			return new double[] { lat, lng };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static Object shopList(Req r) {
		List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> shop : Db.list("shop")) {
			if (inCity(shop, r)) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("shop_id", shop.get("shop_id"));
				item.put("shop_name", shop.get("shop_name"));
				item.put("distance", distance(r, shop));
				item.put("address", shop.get("address"));
				shops.add(item);
			}
		}
		return one("shop", shops);
	}

	static Object shopDetail(Req r) {
		Map<String, Object> shop = Db.find("shop", "shop_id", r.get("shop_id"));
		if (shop == null) {
			throw new Fail(404, "门店不存在");
		}
		Map<String, Object> data = Db.copy(shop);
		data.put("distance", distance(r, shop));
		return data;
	}

	/** Banners of one place ("1_2" home carousel, "3_6" discover themes, "home_0"/"home_1" home sections, "welcome") for the city. */
	static List<Map<String, Object>> banners(Req r, String place) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> banner : Db.list("banner")) {
			if (place.equals(Db.str(banner, "_place")) && inCity(banner, r)) {
				list.add(banner);
			}
		}
		return list;
	}

	static Object banner(Req r) {
		return one("banner", banners(r, r.get("source") + "_" + r.get("sub_source")));
	}

	static Object welcomeBanner(Req r) {
		return one("banner", banners(r, "welcome"));
	}

	/** A suggestion with its products (`_product_ids`) or artisans (`_artisan_ids`) filled in. */
	static Map<String, Object> suggest(Req r, Map<String, Object> sug) {
		Map<String, Object> data = Db.copy(sug);
		Map<String, Object> user = r.optUser();
		if (sug.containsKey("_product_ids")) {
			List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
			for (Object id : Db.strings(sug, "_product_ids")) {
				Map<String, Object> product = Db.find("product", "product_id", id.toString());
				if (product != null) {
					products.add(Artisans.product(r, user, product));
				}
			}
			data.put("product", products);
		}
		if (sug.containsKey("_artisan_ids")) {
			List<Map<String, Object>> artisans = new ArrayList<Map<String, Object>>();
			for (Object id : Db.strings(sug, "_artisan_ids")) {
				Map<String, Object> artisan = Db.find("artisan", "artisan_id", id.toString());
				if (artisan != null) {
					artisans.add(Artisans.artisan(r, user, artisan, false));
				}
			}
			data.put("artisan", artisans);
		}
		return data;
	}

	/** Sections in seed order: type 0/1 banner rows, type 2/3 a suggestion (`_sug_id`, left out when for another city) of products/artisans. */
	static Object homeList(Req r) {
		List<Map<String, Object>> sections = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> section : Db.list("home_list")) {
			if (!inCity(section, r)) {
				continue;
			}
			int type = Db.integer(section, "type");
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("type", type);
			if (type == 0 || type == 1) {
				item.put("banner", banners(r, "home_" + type));
			} else {
				Map<String, Object> sug = Db.find("suggest", "sug_id", Db.str(section, "_sug_id"));
				if (sug == null || !inCity(sug, r)) {
					continue;
				}
				item.put("suggest", suggest(r, sug));
			}
			sections.add(item);
		}
		return one("list", sections);
	}

	/**
	 * Per category "1","3","6","7": whether the city has the service, and the state of the
	 * signed-in user's latest open order of that category (style 1 awaits payment with the seconds
	 * left, 2 paid, 3 in service, 4 to comment). order_count counts the user's open orders.
	 */
	static Object homeModule(Req r) {
		Map<String, Object> user = r.optUser();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (Map<String, Object> module : Db.list("home_module")) {
			if (!inCity(module, r)) {
				continue;
			}
			String category = Db.str(module, "category");
			Map<String, Object> item = new LinkedHashMap<String, Object>();
			item.put("is_service", Db.integer(module, "is_service"));
			item.put("msg", Db.str(module, "msg"));
			item.put("tips", Db.str(module, "tips"));
			item.put("state", orderState(user, category));
			data.put(category, item);
		}
		if (user != null) {
			int count = 0;
			for (Map<String, Object> order : Db.where("order", "user_id", Db.str(user, "user_id"))) {
				if (style(order) != 0) {
					count++;
				}
			}
			data.put("order_count", count);
		}
		return data;
	}

	private static int style(Map<String, Object> order) {
		int stat = Db.integer(order, "order_stat");
		if (stat < 10) {
			return 1;
		}
		if (stat < 30) {
			return 2;
		}
		if (stat < 60) {
			return 3;
		}
		if (stat < 80 && !"2".equals(Db.str(order, "is_comment"))) {
			return 4;
		}
		return 0;
	}

	private static Map<String, Object> orderState(Map<String, Object> user, String category) {
		String[] tips = { "", "待支付", "已预约", "服务中", "待评价" };
		Map<String, Object> state = new LinkedHashMap<String, Object>();
		state.put("style", 0);
		state.put("tips", "");
		if (user == null) {
			return state;
		}
		List<Map<String, Object>> orders = Db.where("order", "user_id", Db.str(user, "user_id"));
		for (int i = orders.size() - 1; i >= 0; i--) {
			Map<String, Object> order = orders.get(i);
			int style = style(order);
			if (style == 0 || !category.equals(Db.str(order, "product_category_id"))) {
				continue;
			}
			state.put("style", style);
			state.put("tips", tips[style]);
			Map<String, Object> param = new LinkedHashMap<String, Object>();
			param.put("order_id", Db.str(order, "order_id"));
			if (style == 1) {
				param.put("sec", Math.max(0, 15 * 60 - secondsSince(Db.str(order, "created_ts"))));
			}
			state.put("param", param);
			break;
		}
		return state;
	}

	private static int secondsSince(String ts) {
		try {
			long then = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ts).getTime();
			return (int) Math.min(Integer.MAX_VALUE, (System.currentTimeMillis() - then) / 1000);
		} catch (java.text.ParseException e) {
			return 0;
		}
	}

	/** `label` = the seed's per-category filter lists ({"1":{"tags":[..],"style":[..],..},..}). */
	static Object labels(Req r) {
		return one("label", Db.obj("label"));
	}

	static Object artisanSetting(Req r) {
		return one("grade", Db.list("artisan_grade"));
	}

	static Object discoverList(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> sug : Db.list("suggest")) {
			if (inCity(sug, r) && sug.containsKey("_product_ids") && "1".equals(Db.str(sug, "_discover"))) {
				list.add(suggest(r, sug));
			}
		}
		return one("list", list);
	}

	static Object suggestDetail(Req r) {
		Map<String, Object> sug = Db.find("suggest", "sug_id", r.get("sug_id"));
		if (sug == null) {
			throw new Fail(404, "专题不存在");
		}
		return one("suggest", suggest(r, sug));
	}

	static Object appointProduct(Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> product : Db.list("appoint_product")) {
			if (inCity(product, r)) {
				list.add(product);
			}
		}
		return list;
	}

	/** stat 2 when the sent version is below `min_version`, 1 when below `version`, else 0. */
	static Object appUpdate(Req r) {
		Map<String, Object> latest = Db.obj("app_version");
		String version = r.get("version");
		int stat = 0;
		if (compare(version, Db.str(latest, "min_version")) < 0) {
			stat = 2;
		} else if (compare(version, Db.str(latest, "version")) < 0) {
			stat = 1;
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("stat", stat);
		data.put("version", Db.str(latest, "version"));
		data.put("des", Db.str(latest, "des"));
		data.put("url", Db.str(latest, "url"));
		return data;
	}

	/** Compares dotted versions ("3.4.1" < "3.10"); missing parts count as 0. */
	private static int compare(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? parse(pa[i]) : 0;
			int y = i < pb.length ? parse(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parse(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Object serverTime(Req r) {
		return one("time", Db.now());
	}
}
