/*
 * Covers sign-up as the tab host opens it from "my". A number asks for an SMS code,
 * StubServer.lastSmsCode reads back the code sent, and signing up creates a Db user. That user's
 * password is stored as signed by RSAUtil, and the new user is signed in with the same token and
 * id. The second test walks through the field checks in the order the screen makes them, then a
 * wrong code. Last, a number that already has an account is refused a code and gets its button
 * back at once. signedOut clears both global user holders before each test, like the sign-in
 * tests, whose type and dialogMessage helpers are reused.
 */
package com.rallelia.app.artisan.activity.mine.user;

import static com.rallelia.app.artisan.activity.mine.user.MLYSigninActivityTest.dialogMessage;
import static com.rallelia.app.artisan.activity.mine.user.MLYSigninActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.Button;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.PPGetUserInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.util.RSAUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;
import stubserver.StubServer;

public class MLYSignupActivityTest extends AppTestCase {

	@Before
	public void signedOut() {
		Common.gUser = null;
		PPGetUserInfo.userInfo = null;
	}

	/** As the tab host opens it the first time "my" is tapped. */
	private static MLYSignupActivity open() throws InterruptedException {
		Bundle extras = new Bundle();
		// The "from" value is given in the short form the tab host passes.
		extras.putString("from", "activity.MLYTabhostMainActivity");
		return start(MLYSignupActivity.class, extras);
	}

	private static void click(MLYSignupActivity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		// Each button here may send a request, so runOn follows every click before anything is
		// checked.
		runOn();
	}

	@Test
	public void signupWithTheSmsCode() throws Exception {
		MLYSignupActivity activity = open();
		type(activity, R.id.edit_username, "13900000003");
		click(activity, R.id.button_mobile_code);
		assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
		// Typing the code StubServer kept for this number makes the code check pass whatever code
		// it chose.
		type(activity, R.id.edit_mobile_code, StubServer.lastSmsCode("13900000003"));
		type(activity, R.id.edit_password, "secret3");
		click(activity, R.id.button_siginup);

		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		Map<String, Object> user = Db.find("user", "mobile", "13900000003");
		// Db holds the signed password, so signing "secret3" the same way must give the same
		// value.
		assertEquals(RSAUtil.sign("secret3", RSAUtil.Public_Key), Db.str(user, "_password"));
		assertEquals(Db.str(user, "_token"), Common.gUser.token);
		assertEquals(Db.str(user, "user_id"), Common.gUser.user_id);
	}

	@Test
	public void signupChecksItsFieldsAndTheCode() throws Exception {
		MLYSignupActivity activity = open();
		click(activity, R.id.button_mobile_code);
		// With no number the screen refuses before sending any request, and says so in a dialog.
		assertEquals("手机号不能为空", dialogMessage());
		type(activity, R.id.edit_username, "13900000004");
		click(activity, R.id.button_siginup);
		// With a number but no password the password check comes first; once a password is typed,
		// the missing code is what is refused.
		assertEquals("请输入6位以上的密码", dialogMessage());
		type(activity, R.id.edit_password, "secret4");
		click(activity, R.id.button_siginup);
		assertEquals("请输入4位手机验证码", dialogMessage());

		click(activity, R.id.button_mobile_code);
		Button codeButton = (Button) activity.findViewById(R.id.button_mobile_code);
		// After a code is sent the button stays disabled.
		assertFalse(codeButton.isEnabled());
		// Whichever of two six-digit codes differs from the one sent is typed, so the code is
		// surely wrong, e.g. "111111" when the server sent "000000".
		type(activity, R.id.edit_mobile_code, "000000".equals(StubServer.lastSmsCode("13900000004")) ? "111111" : "000000");
		click(activity, R.id.button_siginup);
		assertEquals("注册失败验证码错误(4)", ShadowToast.getTextOfLatestToast());
		assertNull(Common.gUser);

		// a number that has an account gets no sign-up code, and the button is free again at once
		Db.find("user", "mobile", "13800000002").put("_password", RSAUtil.sign("secret2", RSAUtil.Public_Key));
		// A new screen is opened, since the first one's button is still disabled from its own
		// request.
		MLYSignupActivity again = open();
		type(again, R.id.edit_username, "13800000002");
		click(again, R.id.button_mobile_code);
		assertEquals("获取验证码失败:该手机号已注册(2)", ShadowToast.getTextOfLatestToast());
		codeButton = (Button) again.findViewById(R.id.button_mobile_code);
		// When the code request is refused, the button is enabled again at once and gets its
		// starting label back.
		assertTrue(codeButton.isEnabled());
		assertEquals("获取验证码", codeButton.getText().toString());
	}
}
