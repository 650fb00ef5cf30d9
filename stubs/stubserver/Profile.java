/*
 * Part of the backend server stand-in (see StubServer): addresses (api.md area I) and feedback,
 * messages and check-in (area K). Messages (table `message`) are personal (msg_type "0", user_id
 * set) or system (msg_type "1", user_id "" = everyone); each user's read/deleted state is kept in
 * `message_state`. Check-in (table `checkin`: user_id, last_signed_ts, signing_days) gives points
 * once a day: 5 on the first day of a run, 2 more each following day up to 17 on the 7th.
 */
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Profile {

	static void register() {
		StubServer.on("get_my_addresses", Profile::addresses);
		StubServer.on("add_addresses", Profile::addAddress);
		StubServer.on("set_default_addresses", Profile::setDefault);
		StubServer.on("delete_addresses", Profile::deleteAddress);
		StubServer.on("feedback", Profile::feedback);
		StubServer.on("msg", Profile::messages);
		StubServer.on("handle_msg", Profile::handleMessage);
		StubServer.on("get_checkin_info", Profile::checkinInfo);
		StubServer.on("checkin", Profile::checkin);
	}

	/** The user's addresses in the order they were added (the app takes the last one as the new one). */
	private static List<Map<String, Object>> addressesOf(Map<String, Object> user) {
		return Db.where("address", "user_id", Db.str(user, "user_id"));
	}

	private static Map<String, Object> address(Map<String, Object> user, String addressId) {
		for (Map<String, Object> address : addressesOf(user)) {
			if (Db.str(address, "address_id").equals(addressId)) {
				return address;
			}
		}
		throw new Fail(1, "地址不存在");
	}

	private static void makeDefault(Map<String, Object> user, Map<String, Object> address) {
		for (Map<String, Object> other : addressesOf(user)) {
			other.put("is_default", other == address ? "1" : "0");
		}
	}

	static Object addresses(Req r) {
		return Catalogue.one("address", addressesOf(r.user()));
	}

	/** The first address of a user becomes the default one. */
	static Object addAddress(Req r) {
		Map<String, Object> user = r.user();
		String location = r.need("location", "请输入地址");
		Map<String, Object> address = new LinkedHashMap<String, Object>();
		address.put("address_id", Db.nextId("address", "address_id"));
		address.put("user_id", Db.str(user, "user_id"));
		address.put("address", r.get("address"));
		address.put("location", location);
		address.put("longitude", r.get("longitude"));
		address.put("latitude", r.get("latitude"));
		address.put("is_default", "0");
		boolean first = addressesOf(user).isEmpty();
		Db.list("address").add(address);
		if (first || "1".equals(r.get("is_default"))) {
			makeDefault(user, address);
		}
		return address;
	}

	static Object setDefault(Req r) {
		Map<String, Object> user = r.user();
		Map<String, Object> address = address(user, r.get("address_id"));
		makeDefault(user, address);
		return address;
	}

	/** When the default address goes, the latest remaining one becomes the default. */
	static Object deleteAddress(Req r) {
		Map<String, Object> user = r.user();
		Map<String, Object> address = address(user, r.get("address_id"));
		Db.list("address").remove(address);
		List<Map<String, Object>> left = addressesOf(user);
		if ("1".equals(Db.str(address, "is_default")) && !left.isEmpty()) {
			makeDefault(user, left.get(left.size() - 1));
		}
		return Catalogue.one("address_id", Db.str(address, "address_id"));
	}

	/** content and up to 3 photos (Base64), stored. */
	static Object feedback(Req r) {
		Map<String, Object> user = r.user();
		String content = r.need("content", "反馈内容不能为空");
		List<Object> photos = StubServer.savePhotos(r);
		Map<String, Object> feedback = new LinkedHashMap<String, Object>();
		feedback.put("feedback_id", Db.nextId("feedback", "feedback_id"));
		feedback.put("user_id", Db.str(user, "user_id"));
		feedback.put("content", content);
		feedback.put("photo", photos);
		feedback.put("created_ts", Db.now());
		Db.list("feedback").add(feedback);
		return Catalogue.one("feedback_id", feedback.get("feedback_id"));
	}

	private static Map<String, Object> state(Map<String, Object> user, String msgId) {
		for (Map<String, Object> state : Db.where("message_state", "msg_id", msgId)) {
			if (Db.str(state, "user_id").equals(Db.str(user, "user_id"))) {
				return state;
			}
		}
		Map<String, Object> state = new LinkedHashMap<String, Object>();
		state.put("msg_id", msgId);
		state.put("user_id", Db.str(user, "user_id"));
		Db.list("message_state").add(state);
		return state;
	}

	/** The user's messages of msg_type type ("0" personal, "1" system) with their read state, latest first. */
	private static List<Map<String, Object>> messagesOf(Map<String, Object> user, String type) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> msg : Db.where("message", "msg_type", type)) {
			String to = Db.str(msg, "user_id");
			if (!to.isEmpty() && !to.equals(Db.str(user, "user_id"))) {
				continue;
			}
			Map<String, Object> state = state(user, Db.str(msg, "msg_id"));
			if ("1".equals(Db.str(state, "deleted"))) {
				continue;
			}
			Map<String, Object> item = Db.copy(msg);
			if (state.containsKey("is_read")) {
				item.put("is_read", state.get("is_read"));
				item.put("read_ts", state.get("read_ts"));
			}
			list.add(item);
		}
		Collections.reverse(list);
		list.sort((a, b) -> Db.str(b, "created_ts").compareTo(Db.str(a, "created_ts")));
		return list;
	}

	static Object messages(Req r) {
		return Catalogue.one("msg", r.page(messagesOf(r.user(), r.get("type"))));
	}

	/** type "read" marks the message read, "del" removes it from the user's list. */
	static Object handleMessage(Req r) {
		Map<String, Object> user = r.user();
		Map<String, Object> msg = Db.find("message", "msg_id", r.get("msg_id"));
		String to = Db.str(msg, "user_id");
		if (msg == null || !to.isEmpty() && !to.equals(Db.str(user, "user_id"))) {
			throw new Fail(1, "消息不存在");
		}
		Map<String, Object> state = state(user, Db.str(msg, "msg_id"));
		if (r.get("type").equals("del")) {
			state.put("deleted", "1");
		} else if (!"1".equals(Db.str(state, "is_read"))) {
			state.put("is_read", "1");
			state.put("read_ts", Db.now());
		}
		return Catalogue.one("msg_id", Db.str(msg, "msg_id"));
	}

	private static Map<String, Object> checkinOf(Map<String, Object> user) {
		Map<String, Object> checkin = Db.find("checkin", "user_id", Db.str(user, "user_id"));
		if (checkin == null) {
			checkin = new LinkedHashMap<String, Object>();
			checkin.put("user_id", Db.str(user, "user_id"));
			checkin.put("last_signed_ts", "");
			checkin.put("signing_days", 0);
			Db.list("checkin").add(checkin);
		}
		return checkin;
	}

	/** Days in the current run of check-ins: 0 once a day has been missed. */
	private static int runDays(Map<String, Object> checkin) {
		String last = Db.str(checkin, "last_signed_ts");
		String day = last.length() >= 10 ? last.substring(0, 10) : "";
		String today = Db.today();
		if (day.equals(today) || day.equals(LocalDate.parse(today).minusDays(1).toString())) {
			return Db.integer(checkin, "signing_days");
		}
		return 0;
	}

	static Object checkinInfo(Req r) {
		Map<String, Object> checkin = checkinOf(r.user());
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("last_signed_ts", Db.str(checkin, "last_signed_ts"));
		data.put("signing_days", runDays(checkin));
		return data;
	}

	/** Once a day; the answer is the user's new point total. */
	static Object checkin(Req r) {
		Map<String, Object> user = r.user();
		Map<String, Object> checkin = checkinOf(user);
		if (Db.str(checkin, "last_signed_ts").startsWith(Db.today())) {
			throw new Fail(1, "今天已经签到过了，明天再来吧");
		}
		int days = runDays(checkin) + 1;
		int points = 5 + 2 * (Math.min(days, 7) - 1);
		checkin.put("last_signed_ts", Db.now());
		checkin.put("signing_days", days);
		user.put("user_point", String.valueOf(Db.integer(user, "user_point") + points));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("user_point", Db.str(user, "user_point"));
		data.put("point", String.valueOf(points));
		data.put("signing_days", days);
		return data;
	}
}
