/*
 * Part of the backend server stand-in (see StubServer): user accounts (api.md area A): SMS codes,
 * sign up, sign in, reset password, user info, edit info with avatar, sign out.
 * Passwords arrive as the app's RSAUtil.sign output and are kept and compared as opaque text; a user
 * whose `_password` is still "" takes the password of its first sign-in (or sign-up / reset).
 */
package stubserver;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

public class Accounts {

	private static final SecureRandom mRandom = new SecureRandom();

	static void register() {
		StubServer.on("get_mobile_code", Accounts::mobileCode);
		StubServer.on("get_password_mobile_code", Accounts::passwordMobileCode);
		StubServer.on("signup", Accounts::signup);
		StubServer.on("signin", Accounts::signin);
		StubServer.on("signout", Accounts::signout);
		StubServer.on("reset_password", Accounts::resetPassword);
		StubServer.on("get_user_info", Accounts::userInfo);
		StubServer.on("edit_user_info", Accounts::editUserInfo);
	}

	private static String mobile(Req r) {
		String mobile = r.get("mobile");
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail(1, "手机号码格式不正确");
		}
		return mobile;
	}

	private static boolean registered(Map<String, Object> user) {
		return user != null && !Db.str(user, "_password").isEmpty();
	}

	/** Signed out: rc=1 asks for a sign-up code (mobile must be new), else a forgot-password code (mobile must exist). */
	static Object mobileCode(Req r) {
		String mobile = mobile(r);
		Map<String, Object> user = Db.find("user", "mobile", mobile);
		if ("1".equals(r.get("rc"))) {
			if (registered(user)) {
				throw new Fail(2, "该手机号已注册");
			}
		} else if (user == null) {
			throw new Fail(3, "该手机号未注册");
		}
		StubServer.newSmsCode(mobile);
		return sent(mobile);
	}

	/** Signed in: a code to the user's own mobile (password change, payment password). */
	static Object passwordMobileCode(Req r) {
		Map<String, Object> user = r.user();
		String mobile = Db.str(user, "mobile");
		StubServer.newSmsCode(mobile);
		return sent(mobile);
	}

	private static Map<String, Object> sent(String mobile) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("mobile", mobile);
		return data;
	}

	static Object signup(Req r) {
		String mobile = mobile(r);
		String password = r.need("password", "请输入密码");
		Map<String, Object> user = Db.find("user", "mobile", mobile);
		if (registered(user)) {
			throw new Fail(2, "该手机号已注册");
		}
		if (!StubServer.useSmsCode(mobile, r.get("code"))) {
			throw new Fail(4, "验证码错误");
		}
		if (user == null) {
			user = new LinkedHashMap<String, Object>();
			user.put("user_id", Db.nextId("user", "user_id"));
			user.put("mobile", mobile);
			user.put("nickname", "");
			user.put("avatar", "");
			user.put("user_point", "0");
			user.put("invite_code", inviteCode());
			user.put("amount", "0.00");
			user.put("is_pay_pwd", 0);
			user.put("grade", "0");
			user.put("birth", "");
			user.put("is_exp", "0");
			user.put("created_ts", Db.now());
			Db.list("user").add(user);
		}
		user.put("_password", password);
		return signedIn(user);
	}

	static Object signin(Req r) {
		Map<String, Object> user = Db.find("user", "mobile", r.get("mobile"));
		if (!r.has("mobile") || !r.has("password") || user == null) {
			throw new Fail(5, "账号或密码错误");
		}
		if (Db.str(user, "_password").isEmpty()) {
			user.put("_password", r.get("password"));
			StubServer.log("first sign-in of " + r.get("mobile") + " sets its password");
		} else if (!Db.str(user, "_password").equals(r.get("password"))) {
			throw new Fail(5, "账号或密码错误");
		}
		return signedIn(user);
	}

	/** A new token for the user; the answer is the whole user with the token. */
	private static Map<String, Object> signedIn(Map<String, Object> user) {
		user.put("_token", Long.toHexString(mRandom.nextLong()) + Long.toHexString(mRandom.nextLong()));
		Map<String, Object> data = Db.copy(user);
		data.put("token", user.get("_token"));
		return data;
	}

	private static String inviteCode() {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			code.append(letters.charAt(mRandom.nextInt(letters.length())));
		}
		return code.toString();
	}

	static Object signout(Req r) {
		Map<String, Object> user = r.user();
		user.put("_token", "");
		return sent(Db.str(user, "mobile"));
	}

	/** No sign-in: forgot-password and change-password both prove the mobile with its SMS code. */
	static Object resetPassword(Req r) {
		String mobile = mobile(r);
		Map<String, Object> user = Db.find("user", "mobile", mobile);
		if (user == null) {
			throw new Fail(3, "该手机号未注册");
		}
		String password = r.need("password", "请输入密码");
		if (!StubServer.useSmsCode(mobile, r.get("code"))) {
			throw new Fail(4, "验证码错误");
		}
		user.put("_password", password);
		return sent(mobile);
	}

	static Object userInfo(Req r) {
		return r.user();
	}

	/** nickname, and avatar as a Base64 image stored and served back by URL. */
	static Object editUserInfo(Req r) {
		Map<String, Object> user = r.user();
		if (r.params.containsKey("nickname")) {
			user.put("nickname", r.get("nickname"));
		}
		if (r.has("avatar")) {
			String url = StubServer.saveImage(r.get("avatar"));
			if (url.isEmpty()) {
				throw new Fail(6, "头像图片无效");
			}
			user.put("avatar", url);
		}
		return user;
	}
}
