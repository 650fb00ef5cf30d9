/*
 * Exercises the order pay screen end to end against the StubServer. Each test makes orders through
 * OrderData's form posts, opens the screen with the extras the booking form or the status page
 * uses, and waits for the server's answer to fill the total. It then pays and checks the toast,
 * the next screen started and the stored order, payment and balance rows. Balance pay with no
 * payment password goes through a dialog, a set password goes through the PIN keypad, and
 * third-party channels come back cancelled, leaving the order unpaid. Common.gUser.is_pay_pwd is
 * set by hand so the screen's path matches the server's state.
 */
package com.rallelia.app.artisan.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYCommentActivity;
import com.rallelia.app.artisan.activity.balance.MLYBalanceIDCheckActivity;
import com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderStatusActivity;
import com.rallelia.app.artisan.activity.order.OrderData;
import com.rallelia.app.artisan.util.RSAUtil;
import com.rallelia.app.artisan.wxapi.WXPayEntryActivity;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;
import stubserver.StubServer;

public class MLYOrderPayActivityTest extends AppTestCase {

	@Before
	public void freshData() throws Exception {
		// Runs before each test; the orders below are posted with user_id 1 and test-token-1, so
		// the server and the sign-in must both be up first.
		StubServer.start(StubServer.port());
		signIn();
		// as the seeded user's saved sign-in has it
		Common.gUser.is_pay_pwd = "0";
	}

	/** The pay page as the booking form opens it for a new order. */
	static MLYOrderPayActivity open(String orderId) throws InterruptedException {
		Bundle extras = new Bundle();
		extras.putString("from", "confirm");
		extras.putString("order_id", orderId);
		// from=confirm is passed on to the status page after a successful pay, as
		// payingByBalanceCompletesTheOrderAndShowsIt checks.
		return ready(start(MLYOrderPayActivity.class, extras));
	}

	static MLYOrderPayActivity ready(MLYOrderPayActivity pay) throws InterruptedException {
		// need_pay_total stays empty until the order's data arrives, so the main looper is run for
		// at most OrderData.until's 20 rounds; if it is still empty, the test goes on and its
		// first assertion fails.
		OrderData.until(() -> text(pay, R.id.need_pay_total).length() > 0);
		return pay;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static Map<String, Object> order(String id) {
		return Db.find("order", "order_id", id);
	}

	static String balance() {
		return Db.str(Db.find("user", "user_id", "1"), "amount");
	}

	/** Types the PIN on the keypad that the pay button brought up. */
	static void typePin(String pin) throws InterruptedException {
		PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(keypad.isShowing());
		// keys[d] is the button for digit d, and each PIN character indexes it by digit - '0': '7'
		// clicks keyboard_btn7, while a non-digit character would go out of range.
		int[] keys = { R.id.keyboard_btn0, R.id.keyboard_btn1, R.id.keyboard_btn2, R.id.keyboard_btn3, R.id.keyboard_btn4,
				R.id.keyboard_btn5, R.id.keyboard_btn6, R.id.keyboard_btn7, R.id.keyboard_btn8, R.id.keyboard_btn9 };
		for (char digit : pin.toCharArray()) {
			keypad.getContentView().findViewById(keys[digit - '0']).performClick();
		}
		// Runs the looper once the last digit is in, so whatever the keypad triggers has finished
		// before the test checks it.
		runOn();
	}

	@Test
	public void payingByBalanceCompletesTheOrderAndShowsIt() throws Exception {
		// Product 3 booked for day 1 at hour 10; each test books a different day or hour.
		String id = OrderData.create("3", 1, 10);
		MLYOrderPayActivity pay = open(id);
		assertEquals("￥98.00", text(pay, R.id.order_payable));
		// the largest saving is offered first: 15% off
		assertEquals("美甲8.5折券", text(pay, R.id.order_coupon_text));
		// 98.00 less 15% is 98.00 - 14.70 = 83.30, all of it covered by the 200.00 balance, so
		// payment_method stays hidden.
		assertEquals("￥14.70", text(pay, R.id.order_coupon));
		assertEquals("83.30", text(pay, R.id.need_pay_total));
		assertEquals("(使用余额支付:￥83.30)", text(pay, R.id.balance_pay));
		assertEquals(View.GONE, pay.findViewById(R.id.payment_method).getVisibility());

		pay.findViewById(R.id.button_pay).performClick();
		runOn();
		assertEquals("你的账号当前未设置支付密码,可能存在资金安全隐患,是否设置支付密码?", OrderData.dialogMessage());
		// "不设置"
		OrderData.answerYes();
		runOn();
		assertEquals("支付结果通知：支付成功", ShadowToast.getTextOfLatestToast());
		// After success the screen starts the status page with the same order id and from value,
		// then finishes itself.
		Intent next = nextStarted();
		assertEquals(MLYOrderStatusActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("order_id"));
		assertEquals("confirm", next.getStringExtra("from"));
		assertTrue(pay.isFinishing());
		assertEquals("1", Db.str(order(id), "pay_stat"));
		assertEquals("10", Db.str(order(id), "order_stat"));
		assertEquals("14.70", Db.str(order(id), "amount_coupon"));
		// 200.00 - 83.30 = 116.70; pay_stat 1 and order_stat 10 mark the order paid, with the
		// coupon's 14.70 stored on it.
		assertEquals("116.70", balance());
	}

	@Test
	public void aMissingPaymentPasswordIsOfferedAndASetOneIsCheckedByTheServer() throws Exception {
		// Product 5 on day 2 at 10, paid while no password is set.
		String first = OrderData.create("5", 2, 10);
		MLYOrderPayActivity pay = open(first);
		pay.findViewById(R.id.button_pay).performClick();
		runOn();
		// "去设置"
		OrderData.answer(DialogInterface.BUTTON_NEGATIVE);
		// BUTTON_NEGATIVE leads to the identity check, yet the assertion after it shows the first
		// order was still paid from the balance.
		assertEquals(MLYBalanceIDCheckActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("1", Db.str(order(first), "pay_stat"));

		// the identity check and the password screens set it with an SMS code
		OrderData.post("get_password_mobile_code", "user_id=1&token=test-token-1&mobile=13800000001");
		// The password is set by posting as those screens do: an SMS code is asked for and read
		// back from the StubServer, then sent with the PIN signed by RSAUtil with its public key
		// and URL-encoded; gUser.is_pay_pwd is then set to 1 to match.
		OrderData.post("set_payment_password", "user_id=1&token=test-token-1&code=" + StubServer.lastSmsCode("13800000001")
				+ "&password=" + URLEncoder.encode(RSAUtil.sign("123456", RSAUtil.Public_Key), "UTF-8"));
		Common.gUser.is_pay_pwd = "1";

		String id = OrderData.create("3", 2, 11);
		pay = open(id);
		pay.findViewById(R.id.button_pay).performClick();
		PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// With a password set, the pay button brings up the keypad instead of the dialog; it shows
		// 88.00 for product 3, which is 10.00 below the 98.00 payable in
		// payingByBalanceCompletesTheOrderAndShowsIt.
		assertEquals("￥88.00", ((TextView) keypad.getContentView().findViewById(R.id.pay_price)).getText().toString());
		typePin("111111");
		// A wrong PIN brings the server's error up in a dialog and leaves the order unpaid;
		// confirming the dialog lets the pay button be pressed again.
		assertEquals("支付密码错误", OrderData.dialogMessage());
		assertEquals("0", Db.str(order(id), "pay_stat"));
		OrderData.answerYes();
		runOn();

		// The second try, with the PIN set above, pays the order and opens its status page.
		pay.findViewById(R.id.button_pay).performClick();
		typePin("123456");
		runOn();
		assertEquals("支付结果通知：支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MLYOrderStatusActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("1", Db.str(order(id), "pay_stat"));
	}

	@Test
	public void wechatAlipayAndUnionPayComeBackUnpaid() throws Exception {
		// The property is set for this test alone and cleared in finally, so no other test sees
		// it.
		System.setProperty("stub.wechat.installed", "true");
		try {
			String id = OrderData.create("9", 3, 10);
			MLYOrderPayActivity pay = open(id);
			assertEquals("￥888.00", text(pay, R.id.order_payable));
			assertEquals("878.00", text(pay, R.id.need_pay_total));
			// 888.00 payable less the 10.00 coupon is 878.00; the balance covers only 200.00 of
			// it, and the rest goes through the channel in pay_text, WeChat at first.
			assertEquals("(使用余额支付:￥200.00)", text(pay, R.id.balance_pay));
			assertEquals("微信支付", text(pay, R.id.pay_text));

			pay.findViewById(R.id.button_pay).performClick();
			runOn();
			Intent wechat = nextStarted();
			assertEquals(WXPayEntryActivity.class.getName(), wechat.getComponent().getClassName());
			// The WeChat callback screen is built from the started intent; setting it up sends its
			// cancel back through the looper.
			Robolectric.buildActivity(WXPayEntryActivity.class, wechat).setup();
			runOn();
			assertEquals("支付结果通知：支付已取消", ShadowToast.getTextOfLatestToast());

			pay.findViewById(R.id.payment_more).performClick();
			assertEquals("支付宝支付", text(pay, R.id.pay_text2));
			assertEquals("银联支付", text(pay, R.id.pay_text3));
			for (int row : new int[] { R.id.order_pay2, R.id.order_pay3 }) {
				// Clears the last toast so the assertion checks this channel's own cancel message.
				ShadowToast.reset();
				pay.findViewById(row).performClick();
				pay.findViewById(R.id.button_pay).performClick();
				runOn();
				assertEquals("支付结果通知：支付已取消", ShadowToast.getTextOfLatestToast());
			}
			assertEquals("0", Db.str(order(id), "pay_stat"));
			// Each of the three attempts left a payment row for the order; none was paid, so the
			// balance stays 200.00 and the screen stays open.
			assertEquals(3, Db.where("payment", "target_id", id).size());
			assertEquals("200.00", balance());
			assertTrue(!pay.isFinishing());
		} finally {
			System.clearProperty("stub.wechat.installed");
		}
	}

	@Test
	public void theCouponPickedChangesWhatIsPaid() throws Exception {
		String id = OrderData.create("3", 4, 10);
		MLYOrderPayActivity pay = open(id);
		// First picks the 10.00 cash coupon, then no coupon; the second pass is the one the order
		// is paid with.
		for (String choice : new String[] { "10元现金券", null }) {
			pay.findViewById(R.id.coupon_container).performClick();
			Intent request = nextStarted();
			assertEquals(MLYMyCouponsActivity.class.getName(), request.getComponent().getClassName());
			// The coupon list is built from the request intent, then given time to load more than
			// two rows.
			MLYMyCouponsActivity coupons = Robolectric.buildActivity(MLYMyCouponsActivity.class, request).setup().get();
			ListView list = (ListView) coupons.findViewById(R.id.listview_coupon);
			OrderData.until(() -> list.getChildCount() > 2);
			if (choice == null) {
				coupons.findViewById(R.id.donot_use_coupon).performClick();
			} else {
				for (int i = 0; i < list.getChildCount(); i++) {
					View row = list.getChildAt(i);
					TextView title = (TextView) row.findViewById(R.id.coupon_title);
					if (title != null && choice.equals(title.getText().toString())) {
						// A row is chosen by a down and an up touch, at the same time and at point
						// (5, 5), on the row whose title matches.
						long time = SystemClock.uptimeMillis();
						row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
						row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 5, 5, 0));
					}
				}
			}
			assertTrue(coupons.isFinishing());
			// The list has finished itself; its result code and intent are handed to the pay
			// screen as the answer to the request.
			shadowOf(pay).receiveResult(request, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
			if (choice != null) {
				assertEquals("10元现金券", text(pay, R.id.order_coupon_text));
				assertEquals("￥10.00", text(pay, R.id.order_coupon));
				// With the cash coupon, 98.00 - 10.00 = 88.00.
				assertEquals("88.00", text(pay, R.id.need_pay_total));
			}
		}
		assertEquals("不使用优惠券", text(pay, R.id.order_coupon_text));
		// Without a coupon the full 98.00 comes from the balance, leaving 200.00 - 98.00 = 102.00
		// after paying.
		assertEquals("98.00", text(pay, R.id.need_pay_total));
		assertEquals("(使用余额支付:￥98.00)", text(pay, R.id.balance_pay));

		pay.findViewById(R.id.button_pay).performClick();
		runOn();
		// answerYes presses the no-password dialog's positive button and pays from the balance.
		OrderData.answerYes();
		runOn();
		assertEquals("0.00", Db.str(order(id), "amount_coupon"));
		assertEquals("102.00", balance());
	}

	@Test
	public void anAddOnPaidAfterTheServiceLeadsToRating() throws Exception {
		// An unpaid add-on of 30.00 (stat 0) is appended to order 1's additional list, where the
		// status page reads it.
		Map<String, Object> addOn = new LinkedHashMap<String, Object>();
		addOn.put("order_additional_id", "100");
		addOn.put("order_id", "1");
		addOn.put("title", "加钻");
		addOn.put("amount", "30.00");
		addOn.put("work_time", "30");
		addOn.put("type", "1");
		addOn.put("stat", "0");
		addOn.put("created_ts", "2016-06-18 15:00:00");
		addOn.put("updated_ts", "");
		addOn.put("amount_account", "0.00");
		addOn.put("amount_coupon", "0.00");
		addOn.put("is_send", "0");
		Db.strings(order("1"), "order_additional_list").add(addOn);

		// the finished order's status page asks for the add-on's payment
		Bundle extras = new Bundle();
		// Common.FROM_ORDER_GROUP opens the status page for order 1, and the test waits until the
		// pay button has its text.
		extras.putString("from", Common.FROM_ORDER_GROUP);
		extras.putString("order_id", "1");
		MLYOrderStatusActivity status = start(MLYOrderStatusActivity.class, extras);
		OrderData.until(() -> text(status, R.id.button_pay_text).length() > 0);
		assertEquals("服务已完成", text(status, R.id.order_state));
		assertEquals("去付款", text(status, R.id.button_pay_text));
		status.findViewById(R.id.button_pay).performClick();
		// The pay screen is built from the intent the status page started, then waited on like the
		// others.
		MLYOrderPayActivity pay = ready(Robolectric.buildActivity(MLYOrderPayActivity.class, nextStarted()).setup().get());
		assertEquals("￥198.00", text(pay, R.id.order_payable));
		assertEquals("￥10.00", text(pay, R.id.order_coupon));
		// 20.00 is what is due after the 10.00 coupon, and paying it leaves the balance at 200.00
		// - 20.00 = 180.00.
		assertEquals("20.00", text(pay, R.id.need_pay_total));

		pay.findViewById(R.id.button_pay).performClick();
		runOn();
		OrderData.answerYes();
		runOn();
		Intent next = nextStarted();
		// Paying an add-on on a finished order leads to the rating screen for order 1, not to the
		// status page, and sets the add-on's stat to 1.
		assertEquals(MLYCommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("order_id"));
		assertEquals("1", Db.str(addOn, "stat"));
		assertEquals("180.00", balance());
	}
}
