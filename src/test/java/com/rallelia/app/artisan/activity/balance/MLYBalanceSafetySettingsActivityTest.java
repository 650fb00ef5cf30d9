/*
 * Walks through setting the payment password from the balance screen. The add button opens the
 * safety settings, and its password row opens an identity check by SMS code. A correct code
 * finishes the check and opens password entry, where a popup keypad takes six digits and saving
 * stores the password and sets is_pay_pwd. The second test checks that an empty, non-numeric or
 * wrong code is refused and nothing is started. Each test first starts the stub server and opens a
 * fresh balance screen, kept in mBalance for reopening the settings.
 */
package com.rallelia.app.artisan.activity.balance;

import static com.rallelia.app.artisan.activity.balance.MLYBalanceActivityTest.balance;
import static com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivityTest.open;
import static com.rallelia.app.artisan.activity.mine.user.MLYSigninActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.util.RSAUtil;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;
import stubserver.StubServer;

public class MLYBalanceSafetySettingsActivityTest extends AppTestCase {

	/**
	 * Indexed by digit value, so DIGITS[d] is the button for d; for '7', '7' - '0' = 7 picks
	 * keyboard_btn7.
	 */
	private static final int[] DIGITS = { R.id.keyboard_btn0, R.id.keyboard_btn1, R.id.keyboard_btn2, R.id.keyboard_btn3,
			R.id.keyboard_btn4, R.id.keyboard_btn5, R.id.keyboard_btn6, R.id.keyboard_btn7, R.id.keyboard_btn8,
			R.id.keyboard_btn9 };

	private MLYBalanceActivity mBalance;

	@Before
	public void freshData() throws Exception {
		StubServer.start(StubServer.port());
		mBalance = balance();
	}

	/**
	 * User 1 is the account signedIn uses, so its record holds the stored password and the flag.
	 */
	private static Map<String, Object> user() {
		return Db.find("user", "user_id", "1");
	}

	/** The identity check, as the safety settings open it. */
	private MLYBalanceIDCheckActivity identityCheck() throws InterruptedException {
		mBalance.findViewById(R.id.add).performClick();
		MLYBalanceSafetySettingsActivity safety = open(nextStarted(), MLYBalanceSafetySettingsActivity.class);
		// Before a password exists the row reads 设置支付密码; after saving, it must read 重置支付密码.
		assertEquals("设置支付密码", ((TextView) safety.findViewById(R.id.set_psd_text)).getText().toString());
		assertEquals("1995-06-18", ((TextView) safety.findViewById(R.id.userbirthday)).getText().toString());
		((View) safety.findViewById(R.id.set_psd_text).getParent()).performClick();
		return open(nextStarted(), MLYBalanceIDCheckActivity.class);
	}

	/** Clicks "下一步" (the button has no id). */
	private static void next(MLYBalanceIDCheckActivity check) throws InterruptedException {
		// The button is found by its text among the touchables of the code field's grandparent,
		// the view that holds the form.
		View code = check.findViewById(R.id.jiaoyanma_value);
		View form = (View) code.getParent().getParent();
		// Every touchable TextView reading 下一步 is clicked, and runOn follows so the check's answer
		// arrives before any assertion.
		for (View view : form.getTouchables()) {
			if (view instanceof TextView && "下一步".equals(((TextView) view).getText().toString())) {
				view.performClick();
			}
		}
		runOn();
	}

	@Test
	public void setThePaymentPasswordWithTheSmsCode() throws Exception {
		MLYBalanceIDCheckActivity check = identityCheck();
		// The number is masked to its first three and last four digits: 13800000001 shows as
		// 138****0001.
		assertEquals("请通过138****0001手机短信验证身份",
				((TextView) check.findViewById(R.id.phone_tips_title)).getText().toString());
		check.findViewById(R.id.getCodeView).performClick();
		runOn();
		assertEquals("获取验证码成功", ShadowToast.getTextOfLatestToast());
		// The code is read back from the stub server for the user's number, so the test does not
		// depend on its value.
		type(check, R.id.jiaoyanma_value, StubServer.lastSmsCode("13800000001"));
		next(check);
		// A correct code finishes the check and starts the password screen.
		assertTrue(check.isFinishing());

		MLYBalanceSetAmountPasswordActivity password = open(nextStarted(), MLYBalanceSetAmountPasswordActivity.class);
		View boxes = password.findViewById(R.id.pwd_edittext);
		long time = SystemClock.uptimeMillis();
		// A down and up pair at 5,5 on the boxes counts as a tap, which shows the keypad popup.
		boxes.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
		boxes.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 5, 5, 0));
		PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Each character picks its button through DIGITS. After the sixth digit the popup must
		// hide, as the next assertion checks.
		for (char digit : "135790".toCharArray()) {
			keypad.getContentView().findViewById(DIGITS[digit - '0']).performClick();
		}
		assertFalse(keypad.isShowing());
		password.findViewById(R.id.button_setpwd).performClick();
		runOn();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(password.isFinishing());
		// kept as the text that the pay keypad sends for these digits
		assertEquals(RSAUtil.sign("135790", RSAUtil.Public_Key), Db.str(user(), "_pay_password"));
		assertEquals("1", Db.str(user(), "is_pay_pwd"));
		// The in-memory Common.gUser is updated as well as the stored record.
		assertEquals("1", Common.gUser.is_pay_pwd);

		// Reopening the settings now shows the reset label, so the label follows the saved flag.
		mBalance.findViewById(R.id.add).performClick();
		MLYBalanceSafetySettingsActivity safety = open(nextStarted(), MLYBalanceSafetySettingsActivity.class);
		assertEquals("重置支付密码", ((TextView) safety.findViewById(R.id.set_psd_text)).getText().toString());
	}

	@Test
	public void aMissingMalformedOrWrongCodeIsRefused() throws Exception {
		MLYBalanceIDCheckActivity check = identityCheck();
		// With nothing typed, the code is refused with a prompt to enter one.
		next(check);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// The input has six characters but is not all digits, so it is refused as malformed.
		type(check, R.id.jiaoyanma_value, "12a456");
		next(check);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

		check.findViewById(R.id.getCodeView).performClick();
		runOn();
		// A six-digit code that differs from the one sent: 000000, or 111111 if 000000 was the
		// code.
		type(check, R.id.jiaoyanma_value, "000000".equals(StubServer.lastSmsCode("13800000001")) ? "111111" : "000000");
		next(check);
		assertEquals("验证码验证失败", ShadowToast.getTextOfLatestToast());
		assertFalse(check.isFinishing());
		// A null from nextStarted shows that no screen was started after the refusal.
		assertNull(nextStarted());
	}
}
