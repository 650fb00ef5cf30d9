/*
 * Covers the password screen in both of its modes. Opened while signed in, it hides the mobile
 * field and sends the code to the signed-in number. Opened with the extras from sign-in's
 * forgot-password button, it is titled as forgot-password and asks for the number. In both, the
 * code from StubServer plus a new password of six or more characters must finish the screen and
 * store the RSAUtil signature of that password. A short password or a wrong code must leave the
 * stored value unchanged.
 */
package com.rallelia.app.artisan.activity.mine;

import static com.rallelia.app.artisan.activity.mine.user.MLYSigninActivityTest.dialogMessage;
import static com.rallelia.app.artisan.activity.mine.user.MLYSigninActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.util.RSAUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;
import stubserver.StubServer;

public class MLYChangePasswordActivityTest extends AppTestCase {

	/**
	 * Every click is followed by runOn(), so the assertions after it see the result of whatever
	 * the click set going.
	 */
	private static void click(MLYChangePasswordActivity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		runOn();
	}

	private static String password(String mobile) {
		return Db.str(Db.find("user", "mobile", mobile), "_password");
	}

	@Test
	public void changeThePasswordWithTheSmsCode() throws Exception {
		signIn();
		// as the profile screen opens it
		MLYChangePasswordActivity activity = start(MLYChangePasswordActivity.class, null);
		assertEquals(View.GONE, activity.findViewById(R.id.edit_mobile).getVisibility());
		click(activity, R.id.button_mobile_code);
		assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.edit_mobile_code, StubServer.lastSmsCode("13800000001"));
		type(activity, R.id.edit_password, "newpass1");
		click(activity, R.id.button_ok);

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The expected value comes from the same signing call, so the stored _password and the
		// signed-in user's sign_password must both equal it exactly.
		String signed = RSAUtil.sign("newpass1", RSAUtil.Public_Key);
		assertEquals(signed, password("13800000001"));
		assertEquals(signed, Common.gUser.sign_password);
	}

	@Test
	public void resetAForgottenPasswordFromSignin() throws Exception {
		// With no signed-in user, the number has to be typed into the mobile field.
		Common.gUser = null;
		MLYSigninActivity signin = start(MLYSigninActivity.class, null);
		signin.findViewById(R.id.button_forgot_password).performClick();
		Intent forgot = nextStarted();
		assertEquals(MLYChangePasswordActivity.class.getName(), forgot.getComponent().getClassName());
		// Starting with the forgot intent's extras is what gives the screen its forgot-password
		// title and visible mobile field here, unlike the first test.
		MLYChangePasswordActivity activity = start(MLYChangePasswordActivity.class, forgot.getExtras());
		assertEquals("忘记密码", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_mobile).getVisibility());
		type(activity, R.id.edit_mobile, "13800000002");
		click(activity, R.id.button_mobile_code);
		type(activity, R.id.edit_mobile_code, StubServer.lastSmsCode("13800000002"));
		type(activity, R.id.edit_password, "newpass2");
		click(activity, R.id.button_ok);

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(RSAUtil.sign("newpass2", RSAUtil.Public_Key), password("13800000002"));
	}

	@Test
	public void shortPasswordAndWrongCodeAreRefused() throws Exception {
		signIn();
		MLYChangePasswordActivity activity = start(MLYChangePasswordActivity.class, null);
		// Five characters is one short of the six the message asks for, so the refusal comes
		// before any code is requested.
		type(activity, R.id.edit_password, "12345");
		click(activity, R.id.button_ok);
		assertEquals("请输入6位以上的密码", dialogMessage());

		String before = password("13800000001");
		click(activity, R.id.button_mobile_code);
		// Picks a code sure to differ from the one sent: 000000, unless that is what was sent,
		// then 111111.
		type(activity, R.id.edit_mobile_code, "000000".equals(StubServer.lastSmsCode("13800000001")) ? "111111" : "000000");
		type(activity, R.id.edit_password, "123456");
		click(activity, R.id.button_ok);
		assertEquals("修改失败:验证码错误(4)", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(before, password("13800000001"));
	}
}
