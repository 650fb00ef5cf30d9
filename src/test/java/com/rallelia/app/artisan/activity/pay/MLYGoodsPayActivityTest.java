/*
 * Drives the goods pay screen the way a user reaches it: from the link in a message's detail page,
 * against the StubServer's data. Before each test the server is started and the user signed in.
 * Each test opens the screen through fromTheMessage and checks the screen and the stored rows. A
 * cancelled Alipay attempt leaves the goods order unpaid and the balance at 200.00. An order
 * already marked paid brings up a dialog whose button closes the screen.
 */
package com.rallelia.app.artisan.activity.pay;

import static com.rallelia.app.artisan.activity.balance.MLYBalanceActivityTest.rows;
import static com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivityTest.open;
import static com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivityTest.signedIn;
import static com.rallelia.app.artisan.activity.mine.user.MLYSigninActivityTest.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.mine.news.MLYNewsDetailActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;
import stubserver.StubServer;

public class MLYGoodsPayActivityTest extends AppTestCase {

	@Before
	public void freshData() throws Exception {
		// Starts the StubServer anew before each test, then signs in through the coupons test's
		// helper so the screen's requests carry a user.
		StubServer.start(StubServer.port());
		signedIn();
	}

	private static Map<String, Object> goodsOrder() {
		return Db.find("goods_order", "order_goods_id", "1");
	}

	/** The goods pay screen, opened by the link of message 1 as its detail page shows it. */
	private static MLYGoodsPayActivity fromTheMessage() throws InterruptedException {
		Bundle extras = new Bundle();
		extras.putString("title", "您有一个待支付的商品订单");
		extras.putString("content", "您购买的护甲精华油套装尚未支付，点击查看详情并支付。");
		extras.putString("msg_id", "1");
		extras.putString("msg_type", "0");
		extras.putString("is_read", "1");
		extras.putString("created_ts", "2016-06-15 12:01:00");
		extras.putString("read_ts", "2016-06-15 12:05:00");
		extras.putString("param", "http://jump.example?scene_id=109&order_goods_id=1");
		// The param link carries order_goods_id=1, the row goodsOrder() reads; clicking the detail
		// button starts the next screen, and open builds it from the last started intent.
		start(MLYNewsDetailActivity.class, extras).findViewById(R.id.button_show_detail).performClick();
		return open(nextStarted(), MLYGoodsPayActivity.class);
	}

	@Test
	public void aGoodsOrderFromItsLinkPaidThroughAlipayStaysUnpaid() throws Exception {
		MLYGoodsPayActivity activity = fromTheMessage();
		assertEquals("96.00", ((TextView) activity.findViewById(R.id.need_pay_total)).getText().toString());
		ListView goods = (ListView) activity.findViewById(R.id.goods_info_list);
		assertEquals(1, rows(goods).size());
		activity.findViewById(R.id.goods_info_list_more_button).performClick();
		// Only one goods row shows until the more button is pressed; the total 96.00 is 68.00 plus
		// 28.00.
		assertEquals("[[护甲精华油, ￥68.00, 数量:1], [指缘软化剂, ￥28.00, 数量:2]]", rows(goods).toString());

		activity.findViewById(R.id.payment_more).performClick();
		// payment_more reveals the other methods and order_pay2 picks Alipay, which the payment
		// row below records with pay_type_id 1.
		activity.findViewById(R.id.order_pay2).performClick();
		activity.findViewById(R.id.button_pay).performClick();
		runOn();
		// the Alipay stand-in answers "cancelled by the user"; the screen stays for another try
		assertEquals("支付结果通知：支付已取消", ShadowToast.getTextOfLatestToast());
		// The payment row is written with stat 0, while the goods order keeps stat 0 and the
		// 200.00 balance is untouched.
		assertEquals("0", Db.str(goodsOrder(), "order_goods_stat"));
		assertEquals("1", Db.str(Db.list("payment").get(0), "pay_type_id"));
		assertEquals("0", Db.str(Db.list("payment").get(0), "stat"));
		assertEquals("200.00", Db.str(Db.find("user", "user_id", "1"), "amount"));
	}

	@Test
	public void aPaidOrderCantBePaidAgain() throws Exception {
		// Stat 10 on the stored goods order marks it paid before the screen loads it.
		goodsOrder().put("order_goods_stat", "10");
		MLYGoodsPayActivity activity = fromTheMessage();
		assertEquals("订单已支付", dialogMessage());
		// Confirming the dialog finishes the screen once the looper has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runOn();
		assertTrue(activity.isFinishing());
	}
}
