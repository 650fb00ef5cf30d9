/*
 * Part of the backend server stand-in (see StubServer): comments (api.md area J): an artisan's
 * comment list, the rating tips, and adding a comment with photos to a finished order.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Comments {

	static void register() {
		StubServer.on("get_comment_list", Comments::commentList);
		StubServer.on("get_comment_tips", Comments::commentTips);
		StubServer.on("add_comment", Comments::addComment);
	}

	/** Newest first; format "1" keeps those with photos; num_pic counts the artisan's comments with photos. */
	static Object commentList(Req r) {
		List<Map<String, Object>> all = Db.where("comment", "artisan_id", r.get("artisan_id"));
		Collections.reverse(all);
		List<Map<String, Object>> withPhotos = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> comment : all) {
			if (!Db.strings(comment, "photo").isEmpty()) {
				withPhotos.add(comment);
			}
		}
		List<Map<String, Object>> list = "1".equals(r.get("format")) ? withPhotos : all;
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("num_pic", withPhotos.size());
		data.put("comment", r.page(list));
		return data;
	}

	static Object commentTips(Req r) {
		return Db.list("comment_tips");
	}

	/** The signed-in user's finished, not yet commented order; photo_1..3 are stored as images; the order's is_comment becomes "2". */
	static Object addComment(Req r) {
		Map<String, Object> user = r.user();
		Map<String, Object> order = Db.find("order", "order_id", r.get("order_id"));
		if (order == null || !Db.str(order, "user_id").equals(Db.str(user, "user_id"))) {
			throw new Fail(10001, "订单不存在");
		}
		int stat = Db.integer(order, "order_stat");
		if (stat < 60 || stat >= 80) {
			throw new Fail(7, "订单尚未完成，不能评价");
		}
		if ("2".equals(Db.str(order, "is_comment"))) {
			throw new Fail(8, "该订单已评价");
		}
		double star = 5;
		try {
			star = Math.max(1, Math.min(5, Double.parseDouble(r.get("comment_star"))));
		} catch (NumberFormatException e) {
			// not a number: 5 stars
		}
		String starText = String.format(java.util.Locale.ROOT, "%.1f", star);
		List<Object> tips = new ArrayList<Object>();
		for (String id : r.get("tips_id").split(",")) {
			for (Map<String, Object> group : Db.list("comment_tips")) {
				for (Object tip : Db.strings(group, "tips")) {
					if (tip instanceof Map && Db.str((Map<String, Object>) tip, "id").equals(id.trim())) {
						tips.add(((Map<String, Object>) tip).get("tips"));
					}
				}
			}
		}
		List<Object> photos = StubServer.savePhotos(r);
		String mobile = Db.str(user, "mobile");
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("comment_id", Db.nextId("comment", "comment_id"));
		comment.put("artisan_id", Db.str(order, "artisan_id"));
		comment.put("order_id", Db.str(order, "order_id"));
		comment.put("product_id", Db.str(order, "product_id"));
		comment.put("user_id", Db.str(user, "user_id"));
		comment.put("mobile", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile);
		comment.put("nickname", Db.str(user, "nickname"));
		comment.put("avatar", Db.str(user, "avatar"));
		comment.put("grade", Db.str(user, "grade"));
		comment.put("is_modified", "0");
		comment.put("content", r.has("content") ? r.get("content") : String.join("，", tips.toArray(new String[0])));
		comment.put("comment_star", starText);
		comment.put("professional", starText);
		comment.put("communication", starText);
		comment.put("punctuality", starText);
		comment.put("score", starText);
		comment.put("created_ts", Db.now());
		comment.put("photo", photos);
		Db.list("comment").add(comment);
		order.put("is_comment", "2");
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("comment_id", comment.get("comment_id"));
		return data;
	}
}
