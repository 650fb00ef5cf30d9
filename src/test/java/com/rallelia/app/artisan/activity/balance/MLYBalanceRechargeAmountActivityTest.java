/*
 * Tests the recharge screen reached by picking the 500 offer on the balance screen. Before each
 * test the stub server is started, the offer is tapped, and the started intent is kept so each
 * test builds the screen from it. One test pays with the second listed method and checks that the
 * cancelled result leaves an unpaid recharge and the balance unchanged. The other checks the
 * agreement checkbox, the error when the first method's app is not installed, and that the method
 * used last is listed first on the next visit.
 */
package com.rallelia.app.artisan.activity.balance;

import static com.rallelia.app.artisan.activity.balance.MLYBalanceActivityTest.balance;
import static com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivityTest.open;
import static com.rallelia.app.artisan.activity.mine.user.MLYSigninActivityTest.dialogMessage;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;
import stubserver.StubServer;

public class MLYBalanceRechargeAmountActivityTest extends AppTestCase {

	/**
	 * The intent the balance screen started, kept so a test can build the recharge screen more
	 * than once.
	 */
	private Intent mRecharge;

	@Before
	public void chooseAnOffer() throws Exception {
		StubServer.start(StubServer.port());
		ListView list = (ListView) balance().findViewById(R.id.listview);
		list.performItemClick(list.getChildAt(2), 2, 2);
		mRecharge = nextStarted();
	}

	private static String text(MLYBalanceRechargeAmountActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aRechargeThroughAlipayStaysUnpaid() throws Exception {
		MLYBalanceRechargeAmountActivity activity = open(mRecharge, MLYBalanceRechargeAmountActivity.class);
		assertEquals("手机号码：13800000001", text(activity, R.id.mobile_title));
		// The amount is the chosen offer's 500, printed with one decimal place.
		assertEquals("充值金额：500.0元", text(activity, R.id.rechage_amount_title));
		// payment_more reveals the second method, and order_pay2 selects it before the charge.
		activity.findViewById(R.id.payment_more).performClick();
		assertEquals("支付宝支付", text(activity, R.id.pay_text2));
		activity.findViewById(R.id.order_pay2).performClick();
		activity.findViewById(R.id.button_charge).performClick();
		runOn();

		// the Alipay stand-in answers "cancelled by the user"
		assertEquals("支付结果通知：支付已取消", ShadowToast.getTextOfLatestToast());
		// A recharge row for discount 2 is created even though payment was cancelled. Its stat of
		// 0 marks it unpaid, and user 1's amount stays 200.00.
		assertEquals("2", Db.str(Db.list("recharge").get(0), "discount_id"));
		assertEquals("0", Db.str(Db.list("recharge").get(0), "stat"));
		assertEquals("200.00", Db.str(Db.find("user", "user_id", "1"), "amount"));
	}

	@Test
	public void theAgreementAndAnInstalledWechatAreNeededAndTheLastMethodComesFirst() throws Exception {
		MLYBalanceRechargeAmountActivity activity = open(mRecharge, MLYBalanceRechargeAmountActivity.class);
		((CheckBox) activity.findViewById(R.id.agreement_checkbox)).setChecked(false);
		// With the box unchecked, the charge is refused with a toast naming the agreement.
		activity.findViewById(R.id.button_charge).performClick();
		assertEquals("未同意《美丽多会员协议》", ShadowToast.getTextOfLatestToast());

		((CheckBox) activity.findViewById(R.id.agreement_checkbox)).setChecked(true);
		// On a first visit the first slot holds the default method.
		assertEquals("微信支付", text(activity, R.id.pay_text));
		activity.findViewById(R.id.button_charge).performClick();
		runOn();
		// The first method needs its own app, and none is installed under Robolectric, so a dialog
		// asks for it and no recharge row is created.
		assertEquals("请安装微信客户端", dialogMessage());
		assertEquals(0, Db.list("recharge").size());

		// WeChat was chosen last: it stays first; Alipay chosen then comes first on the next visit
		activity.findViewById(R.id.payment_more).performClick();
		activity.findViewById(R.id.order_pay2).performClick();
		activity.findViewById(R.id.button_charge).performClick();
		runOn();
		// A new instance built from the kept intent is what shows the remembered order: the second
		// method now sits in the first slot and the first method in the second.
		activity = Robolectric.buildActivity(MLYBalanceRechargeAmountActivity.class, mRecharge).setup().get();
		assertEquals("支付宝支付", text(activity, R.id.pay_text));
		assertEquals("微信支付", text(activity, R.id.pay_text2));
	}
}
