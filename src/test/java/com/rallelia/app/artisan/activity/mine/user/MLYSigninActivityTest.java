/*
 * Covers sign-in, from the entered number and password to the saved session. A good sign-in
 * returns to the screen named in the "from" extra and keeps the token Db holds for that number. It
 * also leaves a push channel in shared preferences that Db registers to the same user. Empty
 * fields, a ten-digit number and a wrong password are all refused, and the screen stays open with
 * no user. A saved sign-in comes back after onCreate runs again, until Db drops the token; both
 * in-memory and saved users are then gone. signedOut clears both global user holders before each
 * test, and type and dialogMessage are public because the sign-up and profile tests reuse them.
 */
package com.rallelia.app.artisan.activity.mine.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.PPGetUserInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYTabhostMainActivity;
import com.rallelia.app.artisan.activity.balance.MLYBalanceActivity;
import com.rallelia.app.artisan.util.RSAUtil;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;

public class MLYSigninActivityTest extends AppTestCase {

	@Before
	public void signedOut() {
		// Common.gUser is static, so without this a user signed in by an earlier test would still
		// count as signed in here.
		Common.gUser = null;
		// The saved-user helper is a process-wide singleton; each test has a new application.
		PPGetUserInfo.userInfo = null;
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String dialogMessage() {
		// Only the latest alert dialog is read, so call this right after the step that shows the
		// message; otherwise an older dialog's text comes back.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static MLYSigninActivity signin(Bundle extras, String mobile, String password) throws InterruptedException {
		MLYSigninActivity activity = start(MLYSigninActivity.class, extras);
		type(activity, R.id.edit_username, mobile);
		type(activity, R.id.edit_password, password);
		activity.findViewById(R.id.button_signin).performClick();
		// The click sends the request, and runOn lets the answer arrive before callers check
		// toasts, finishing or the user.
		runOn();
		return activity;
	}

	@Test
	public void signinGoesBackWhereTheUserCameFromWithPushBound() throws Exception {
		Bundle extras = new Bundle();
		// as the balance jump link gives it to a signed-out user
		extras.putString("from", MLYBalanceActivity.class.getName());
		MLYSigninActivity activity = signin(extras, "13800000002", "secret2");

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MLYBalanceActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The token the app keeps must be exactly the one Db stored for this number.
		assertEquals(Db.str(Db.find("user", "mobile", "13800000002"), "_token"), Common.gUser.token);
		// push started, bound, and the channel given to the server for this user
		String channel = PreferenceManager.getDefaultSharedPreferences(activity).getString("channel_id", "");
		// User "2" is the Db row with mobile 13800000002, so the channel is bound to the user who
		// just signed in.
		assertEquals("2", Db.str(Db.find("push", "channel_id", channel), "user_id"));
	}

	@Test
	public void signinRefusesEmptyFieldsBadNumberAndWrongPassword() throws Exception {
		signin(null, "", "secret1");
		assertEquals("帐号和密码不能为空", dialogMessage());
		// Ten digits, one short of the eleven the check asks for.
		signin(null, "1380000001", "secret1");
		assertEquals("请输入11位有效手机号码", dialogMessage());

		// The stored password is set to RSAUtil.sign of "secret1", so the refusal below comes from
		// the typed "secret9" alone.
		Db.find("user", "mobile", "13800000001").put("_password", RSAUtil.sign("secret1", RSAUtil.Public_Key));
		MLYSigninActivity activity = signin(null, "13800000001", "secret9");
		// The toast carries the server's error code in parentheses; after it the screen stays open
		// and no user is set.
		assertEquals("登录失败:账号或密码错误(5)", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertNull(Common.gUser);
	}

	@Test
	public void signinSurvivesRestartAndAnExpiredTokenAsksAgain() throws Exception {
		signin(null, "13800000001", "secret1");
		String token = Common.gUser.token;
		// a restart: the application starts again in a new process
		Common.gUser = null;
		((NailApplication) RuntimeEnvironment.getApplication()).onCreate();
		// gUser was cleared first, so a token here can only come from what the application saved,
		// read again by onCreate.
		assertEquals(token, Common.gUser.token);

		// the server drops the token (signed in on another phone); the next signed-in call answers 99
		Db.find("user", "mobile", "13800000001").put("_token", "");
		// With _token emptied in Db the server refuses this user's calls, and opening the tab host
		// makes such a call.
		start(MLYTabhostMainActivity.class, null);
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		// latest first: sign-in over the refreshed tab host
		assertEquals(MLYSigninActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The tab host is started again after the refusal, beneath the sign-in screen.
		assertEquals(MLYTabhostMainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// the user is cleared, also for the next start
		assertNull(Common.gUser);
		((NailApplication) RuntimeEnvironment.getApplication()).onCreate();
		// A second onCreate still finds no user, so the saved sign-in was erased too, not only the
		// in-memory one.
		assertNull(Common.gUser);
	}
}
