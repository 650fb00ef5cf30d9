/*
 * Part of the backend server stand-in (see StubServer): the app's push binding (util/PPBaiduPushHelper),
 * paths "set_push" and "delete_push", which are not among HttpConnection's constants. Table `push` holds
 * which user a device's push channel belongs to (user_id, push_user_id, channel_id); one user per channel.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class Push {

	static void register() {
		StubServer.on("set_push", Push::setPush);
		StubServer.on("delete_push", Push::deletePush);
	}

	/** Signed in: the channel now belongs to this user. */
	static Object setPush(Req r) {
		Map<String, Object> user = r.user();
		String channelId = r.need("channel_id", "缺少推送通道");
		Db.list("push").removeIf(push -> Db.str(push, "channel_id").equals(channelId));
		Map<String, Object> push = new LinkedHashMap<String, Object>();
		push.put("user_id", Db.str(user, "user_id"));
		push.put("push_user_id", r.get("push_user_id"));
		push.put("channel_id", channelId);
		push.put("created_ts", Db.now());
		Db.list("push").add(push);
		return null;
	}

	/** No token (the sign-in may have expired): the channel belongs to nobody. */
	static Object deletePush(Req r) {
		String channelId = r.need("channel_id", "缺少推送通道");
		Db.list("push").removeIf(push -> Db.str(push, "channel_id").equals(channelId)
				&& Db.str(push, "push_user_id").equals(r.get("push_user_id")));
		return null;
	}
}
