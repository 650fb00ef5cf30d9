/*
 * Part of the backend server stand-in (see StubServer): one call's form params, with the helpers
 * every area uses for sign-in (user_id + token), paging (offset + size) and reading params.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Req {

	public final String path;
	public final Map<String, String> params;

	public Req(String path, Map<String, String> params) {
		this.path = path;
		this.params = params;
	}

	/** The param's value; "" when missing (missing and "" are alike). */
	public String get(String name) {
		String value = params.get(name);
		return value == null ? "" : value.trim();
	}

	public boolean has(String name) {
		return !get(name).isEmpty();
	}

	/** The param as an int, def when missing or not a number ("120.0" gives 120). */
	public int getInt(String name, int def) {
		try {
			return (int) Double.parseDouble(get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The param or else fails with code 1 and msg. */
	public String need(String name, String msg) {
		if (!has(name)) {
			throw new Fail(1, msg);
		}
		return get(name);
	}

	/** The signed-in user (user_id + token), or null when the call carries none or an unknown one. */
	public Map<String, Object> optUser() {
		String token = get("token");
		if (token.isEmpty()) {
			return null;
		}
		Map<String, Object> user = Db.find("user", "user_id", get("user_id"));
		if (user == null || !token.equals(Db.str(user, "_token"))) {
			return null;
		}
		return user;
	}

	/** The signed-in user, or fails with 99. */
	public Map<String, Object> user() {
		Map<String, Object> user = optUser();
		if (user == null) {
			throw new Fail(Fail.SIGNIN, "登录已失效，请重新登录");
		}
		return user;
	}

	public int offset() {
		return Math.max(0, getInt("offset", 0));
	}

	/** Page length from `size`, def when missing. */
	public int size(int def) {
		int size = getInt("size", def);
		return size > 0 ? size : def;
	}

	/** The page of all that offset/size ask for (size 20 when not sent). */
	public <T> List<T> page(List<T> all) {
		int from = Math.min(offset(), all.size());
		int to = Math.min(from + size(20), all.size());
		return new ArrayList<T>(all.subList(from, to));
	}

	/** 1 when items follow the page that offset/size ask for, else 0 (for `is_more`). */
	public int isMore(List<?> all) {
		return offset() + size(20) < all.size() ? 1 : 0;
	}
}
