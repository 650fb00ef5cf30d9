/*
 * Part of the backend server stand-in (see StubServer): artisans and products (api.md area D):
 * lists with the callers' filters and sort orders, by tag / label / service, search by keyword,
 * details, certificate, favourites add/remove/list.
 * An artisan belongs to the city `_city`, its shops `_shop_ids`, tags `_tag_ids`; a product has
 * filter labels `_label_ids`; product_type "1" is an artisan's own work, "2" a system product that
 * any artisan of its category (artisan `skill`) can do, its suggest_artisan_id being the nearest one.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Artisans {

	static void register() {
		StubServer.on("product_list", Artisans::productList);
		StubServer.on("product_list_by_label", Artisans::productList);
		StubServer.on("product_detail", Artisans::productDetail);
		StubServer.on("nail_list", Artisans::artisanList);
		StubServer.on("get_nail_by_tag", Artisans::artisanList);
		StubServer.on("nail_detail", Artisans::artisanDetail);
		StubServer.on("get_nail_cetificate", Artisans::certificate);
		StubServer.on("user_add_fav", Artisans::favArtisan);
		StubServer.on("user_add_fav_product", Artisans::favProduct);
		StubServer.on("get_fav_nail_list", Artisans::favArtisanList);
		StubServer.on("get_fav_product_list", Artisans::favProductList);
	}

	private static List<String> ids(String commaList) {
		List<String> ids = new ArrayList<String>();
		for (String id : commaList.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static boolean has(Map<String, Object> record, String listKey, String id) {
		for (Object value : Db.strings(record, listKey)) {
			if (value.toString().equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static boolean canDo(Map<String, Object> artisan, String category) {
		return ids(Db.str(artisan, "skill")).contains(category);
	}

	/** The artisan as the lists and detail send it; user may be null. */
	static Map<String, Object> artisan(Req r, Map<String, Object> user, Map<String, Object> artisan, boolean detail) {
		String id = Db.str(artisan, "artisan_id");
		Map<String, Object> data = Db.copy(artisan);
		data.put("distance", Catalogue.distance(r, artisan));
		List<Map<String, Object>> comments = Db.where("comment", "artisan_id", id);
		Collections.reverse(comments);
		data.put("comment_num", String.valueOf(comments.size()));
		if (!comments.isEmpty()) {
			double sum = 0;
			for (Map<String, Object> comment : comments) {
				sum += Db.num(comment, "comment_star");
			}
			data.put("star", String.format(java.util.Locale.ROOT, "%.1f", sum / comments.size()));
		}
		List<Map<String, Object>> shops = new ArrayList<Map<String, Object>>();
		for (Object shopId : Db.strings(artisan, "_shop_ids")) {
			Map<String, Object> shop = Db.find("shop", "shop_id", shopId.toString());
			if (shop != null) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("shop_id", shop.get("shop_id"));
				item.put("shop_name", shop.get("shop_name"));
				item.put("address", shop.get("address"));
				shops.add(item);
			}
		}
		data.put("shop", shops);
		List<Object> covers = new ArrayList<Object>();
		for (Map<String, Object> product : Db.where("product", "artisan_id", id)) {
			if (covers.size() < 3) {
				covers.add(product.get("img_cover"));
			}
		}
		data.put("top_three_img", covers);
		data.put("is_fav", user != null && has(user, "_fav_artisan", id) ? 1 : 0);
		Map<String, Object> product = Db.find("product", "product_id", r.get("product_id"));
		if (r.has("product_id") && product != null) {
			data.put("product_price", Db.str(product, "price"));
		}
		if (detail) {
			data.put("comment", new ArrayList<Map<String, Object>>(comments.subList(0, Math.min(3, comments.size()))));
			int good = 0;
			int medium = 0;
			for (Map<String, Object> comment : comments) {
				double star = Db.num(comment, "comment_star");
				if (star >= 4) {
					good++;
				} else if (star >= 3) {
					medium++;
				}
			}
			data.put("comment_perfect_num", String.valueOf(good));
			data.put("comment_medium_num", String.valueOf(medium));
			data.put("comment_bad_num", String.valueOf(comments.size() - good - medium));
		}
		return data;
	}

	/** The product as lists and detail send it; a system product gets the nearest artisan of its category in the city. */
	static Map<String, Object> product(Req r, Map<String, Object> user, Map<String, Object> product) {
		Map<String, Object> data = Db.copy(product);
		String id = Db.str(product, "product_id");
		data.put("is_fav", user != null && has(user, "_fav_product", id) ? 1 : 0);
		if ("2".equals(Db.str(product, "product_type"))) {
			Map<String, Object> nearest = null;
			for (Map<String, Object> artisan : Db.list("artisan")) {
				if (Catalogue.inCity(artisan, r) && canDo(artisan, Db.str(product, "category_id"))
						&& (nearest == null || Catalogue.distance(r, artisan) < Catalogue.distance(r, nearest))) {
					nearest = artisan;
				}
			}
			data.put("suggest_artisan_id", nearest == null ? "0" : Db.str(nearest, "artisan_id"));
		}
		return data;
	}

	/** Own works go with their artisan's city, system products with their `_city` (none = every city). */
	private static boolean productInCity(Req r, Map<String, Object> product) {
		if ("1".equals(Db.str(product, "product_type"))) {
			Map<String, Object> artisan = Db.find("artisan", "artisan_id", Db.str(product, "artisan_id"));
			return artisan != null && Catalogue.inCity(artisan, r);
		}
		return Catalogue.inCity(product, r);
	}

	/** price "[[0,100],[100,200]]": any range; price_start/price_end: one range (an end of 0 or none = no upper bound). */
	private static boolean priceMatches(Req r, double price) {
		if (r.has("price")) {
			Matcher m = Pattern.compile("\\[\\s*([\\d.]*)\\s*,\\s*([\\d.]*)\\s*\\]").matcher(r.get("price"));
			boolean any = false;
			boolean found = false;
			while (m.find()) {
				found = true;
				any |= inRange(price, m.group(1), m.group(2));
			}
			if (found && !any) {
				return false;
			}
		}
		return !(r.has("price_start") || r.has("price_end")) || inRange(price, r.get("price_start"), r.get("price_end"));
	}

	private static boolean inRange(double price, String start, String end) {
		double from = start.isEmpty() ? 0 : Double.parseDouble(start);
		double to = end.isEmpty() ? 0 : Double.parseDouble(end);
		return price >= from && (to <= 0 || price <= to);
	}

	/** PRODUCT_LIST and PRODUCT_LIST_BY_LABEL: city, artisan_id, category, theme/style/length/label_id labels, prices; sort trade_number|price. */
	static Object productList(Req r) {
		Map<String, Object> user = r.optUser();
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> product : Db.list("product")) {
			if (!productInCity(r, product)) {
				continue;
			}
			if (r.has("artisan_id") && !r.get("artisan_id").equals(Db.str(product, "artisan_id"))) {
				continue;
			}
			if (r.has("category") && !r.get("category").equals(Db.str(product, "category_id"))) {
				continue;
			}
			boolean labels = true;
			for (String key : Arrays.asList("theme", "style", "length")) {
				if (r.has(key) && !has(product, "_label_ids", r.get(key))) {
					labels = false;
				}
			}
			if (r.has("label_id")) {
				boolean any = false;
				for (String id : ids(r.get("label_id"))) {
					any |= has(product, "_label_ids", id);
				}
				labels &= any;
			}
			if (labels && priceMatches(r, Db.num(product, "price"))) {
				found.add(product);
			}
		}
		String sort = r.get("sort");
		if (sort.equals("trade_number") || sort.equals("price")) {
			Comparator<Map<String, Object>> order = Comparator.comparingDouble(p -> Db.num(p, sort));
			found.sort(r.get("sort_type").equals("asc") ? order : order.reversed());
		}
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> product : r.page(found)) {
			page.add(product(r, user, product));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("is_more", r.isMore(found));
		data.put("product", page);
		return data;
	}

	static Object productDetail(Req r) {
		Map<String, Object> product = Db.find("product", "product_id", r.get("product_id"));
		if (product == null) {
			throw new Fail(404, "作品不存在");
		}
		return product(r, r.optUser(), product);
	}

	/** True when an open order (not cancelled) books the artisan at that date and hour. */
	private static boolean busy(Map<String, Object> artisan, String date, String hour) {
		for (Map<String, Object> order : Db.where("order", "artisan_id", Db.str(artisan, "artisan_id"))) {
			if (date.equals(Db.str(order, "book_date")) && Db.integer(order, "book_hour") == Integer.parseInt(hour)
					&& Db.integer(order, "order_stat") < 80) {
				return true;
			}
		}
		return false;
	}

	/**
	 * NAIL_LIST and GET_NAIL_BY_TAG: city, tag_id, keyword (name, introduction or a work's name),
	 * skill, product_id (who can do it), shop_id, date+hour (free then), grade;
	 * sort distance|order|score with sort_type.
	 */
	static Object artisanList(Req r) {
		Map<String, Object> user = r.optUser();
		Map<String, Object> product = Db.find("product", "product_id", r.get("product_id"));
		boolean timed = r.has("date") && r.get("hour").matches("\\d+");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> artisan : Db.list("artisan")) {
			String id = Db.str(artisan, "artisan_id");
			if (!Catalogue.inCity(artisan, r)
					|| r.has("tag_id") && !has(artisan, "_tag_ids", r.get("tag_id"))
					|| r.has("skill") && !canDo(artisan, r.get("skill"))
					|| r.has("shop_id") && !has(artisan, "_shop_ids", r.get("shop_id"))
					|| r.has("grade") && !r.get("grade").equals(Db.str(artisan, "grade"))
					|| timed && busy(artisan, r.get("date"), r.get("hour"))) {
				continue;
			}
			if (r.has("product_id")) {
				if (product == null) {
					continue;
				}
				boolean own = "1".equals(Db.str(product, "product_type"));
				if (own ? !id.equals(Db.str(product, "artisan_id")) : !canDo(artisan, Db.str(product, "category_id"))) {
					continue;
				}
			}
			if (r.has("keyword") && !matches(artisan, r.get("keyword"))) {
				continue;
			}
			found.add(artisan);
		}
		String sort = r.get("sort");
		Comparator<Map<String, Object>> order = null;
		boolean asc = false;
		if (sort.equals("distance")) {
			order = Comparator.comparingInt(a -> Catalogue.distance(r, a));
			asc = true;
		} else if (sort.equals("order")) {
			order = Comparator.comparingDouble(a -> Db.num(a, "order_num"));
		} else if (sort.equals("score")) {
			order = Comparator.comparingDouble(a -> Db.num(artisan(r, null, a, false), "star"));
		}
		if (order != null) {
			if (r.has("sort_type")) {
				asc = r.get("sort_type").equals("asc");
			}
			found.sort(asc ? order : order.reversed());
		}
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> artisan : r.page(found)) {
			page.add(artisan(r, user, artisan, false));
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("is_more", r.isMore(found));
		data.put("artisan", page);
		return data;
	}

	private static boolean matches(Map<String, Object> artisan, String keyword) {
		String key = keyword.toLowerCase();
		for (String field : Arrays.asList("nickname", "des", "special_des")) {
			if (Db.str(artisan, field).toLowerCase().contains(key)) {
				return true;
			}
		}
		for (Map<String, Object> product : Db.where("product", "artisan_id", Db.str(artisan, "artisan_id"))) {
			if (Db.str(product, "product_name").toLowerCase().contains(key)) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> findArtisan(String id) {
		Map<String, Object> artisan = Db.find("artisan", "artisan_id", id);
		if (artisan == null) {
			throw new Fail(404, "美容师不存在");
		}
		return artisan;
	}

	static Object artisanDetail(Req r) {
		return artisan(r, r.optUser(), findArtisan(r.get("artisan_id")), true);
	}

	static Object certificate(Req r) {
		Map<String, Object> artisan = findArtisan(r.get("artisan_id"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (artisan.get("_certificate") instanceof Map) {
			data.put("i", artisan.get("_certificate"));
		}
		data.put("artisan_id", Db.str(artisan, "artisan_id"));
		return data;
	}

	/** is_fav "1" adds, "0" removes; the newest favourite comes first in the lists. */
	private static Object fav(Req r, String listKey, String id) {
		Map<String, Object> user = r.user();
		List<Object> favs = Db.strings(user, listKey);
		favs.remove(id);
		if ("1".equals(r.get("is_fav"))) {
			favs.add(0, id);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("is_fav", "1".equals(r.get("is_fav")) ? 1 : 0);
		return data;
	}

	static Object favArtisan(Req r) {
		return fav(r, "_fav_artisan", Db.str(findArtisan(r.get("artisan_id")), "artisan_id"));
	}

	static Object favProduct(Req r) {
		Map<String, Object> product = Db.find("product", "product_id", r.get("product_id"));
		if (product == null) {
			throw new Fail(404, "作品不存在");
		}
		return fav(r, "_fav_product", Db.str(product, "product_id"));
	}

	static Object favArtisanList(Req r) {
		Map<String, Object> user = r.user();
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Object id : r.page(Db.strings(user, "_fav_artisan"))) {
			Map<String, Object> artisan = Db.find("artisan", "artisan_id", id.toString());
			if (artisan != null) {
				page.add(artisan(r, user, artisan, false));
			}
		}
		return Catalogue.one("artisan", page);
	}

	static Object favProductList(Req r) {
		Map<String, Object> user = r.user();
		List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
		for (Object id : r.page(Db.strings(user, "_fav_product"))) {
			Map<String, Object> product = Db.find("product", "product_id", id.toString());
			if (product != null) {
				page.add(product(r, user, product));
			}
		}
		return Catalogue.one("product", page);
	}
}
