/*
 * Checks the order status page. A balance-paid order is cancelled after the server's refund notice
 * and then deleted. An order's time is moved past an hour the artisan is busy, and the artisan is
 * called. A finished order is rated once, and a direct booking shows its description. freshData
 * starts StubServer again and signs in before each test. open waits until the state text is
 * filled, because the page loads the order after it starts. bookedOrder creates an order and pays
 * it through OrderData posts, without the pay screen.
 */
package com.rallelia.app.artisan.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYCommentActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Db;
import stubserver.StubServer;

public class MLYOrderStatusActivityTest extends AppTestCase {

	@Before
	public void freshData() throws Exception {
		StubServer.start(StubServer.port());
		signIn();
	}

	/** The status page as the order list opens it. */
	static MLYOrderStatusActivity open(String orderId) throws InterruptedException {
		Bundle extras = new Bundle();
		extras.putString("from", Common.FROM_ORDER_GROUP);
		extras.putString("order_id", orderId);
		MLYOrderStatusActivity status = start(MLYOrderStatusActivity.class, extras);
		// Non-empty state text means the order's answer has arrived and the page is filled.
		OrderData.until(() -> text(status, R.id.order_state).length() > 0);
		return status;
	}

	static String text(MLYOrderStatusActivity status, int id) {
		return ((TextView) status.findViewById(id)).getText().toString();
	}

	/** A new order paid from the balance (98.00), so booked (state 10). */
	static String bookedOrder(int day) throws Exception {
		String id = OrderData.create("3", day, 10);
		// The payment is posted straight to the server, paying the order from the balance.
		OrderData.post("order_get_pay_info", "user_id=1&token=test-token-1&city=510000&pay_type_id=5&order_id=" + id);
		return id;
	}

	@Test
	public void cancelShowsTheServersNoticeFirstThenTheOrderCanBeDeleted() throws Exception {
		String id = bookedOrder(1);
		Map<String, Object> user = Db.find("user", "user_id", "1");
		// 102.00 after the 98.00 payment, so the balance stood at 200.00, the amount the refund
		// later restores.
		assertEquals("102.00", Db.str(user, "amount"));
		MLYOrderStatusActivity status = open(id);
		assertEquals("已预约", text(status, R.id.order_state));

		status.findViewById(R.id.button_comment_text).performClick();
		runOn();
		// The notice names the amount paid, 98.00, as the refund.
		assertEquals("取消订单后，已支付的98.00元将退回您的余额，确定要取消订单吗？", OrderData.dialogMessage());
		OrderData.answerYes();
		runOn();
		assertEquals("已取消", text(status, R.id.order_state));
		assertEquals("81", Db.str(Db.find("order", "order_id", id), "order_stat"));
		// The cancel refunds the full 98.00, bringing the balance back to 200.00.
		assertEquals("200.00", Db.str(user, "amount"));

		// After cancelling, the same button turns into delete.
		assertEquals("删除订单", text(status, R.id.button_comment_text));
		status.findViewById(R.id.button_comment_text).performClick();
		assertEquals("是否删除订单?", OrderData.dialogMessage());
		OrderData.answerYes();
		runOn();
		assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(status.isFinishing());
		// Deleting marks the row with _deleted "1" instead of removing it, so it can still be
		// found.
		assertEquals("1", Db.str(Db.find("order", "order_id", id), "_deleted"));
	}

	@Test
	public void timeChangesToAFreeHourAndTheArtisanCanBeCalled() throws Exception {
		MLYOrderStatusActivity status = open(bookedOrder(2));
		status.findViewById(R.id.change_time).performClick();
		runOn();
		Dialog picker = ShadowDialog.getLatestDialog();
		Button dayAfterTomorrow = (Button) picker.findViewById(R.id.date3);
		// The date button's tag holds its date string, used to place the clashing order on that
		// day.
		String date = (String) dayAfterTomorrow.getTag(R.id.tag_key);
		// A second order is created and moved to that date at 12, so the artisan is busy then.
		String busy = OrderData.create("5", 3, 10);
		Db.find("order", "order_id", busy).put("book_date", date);
		Db.find("order", "order_id", busy).put("book_hour", "12");
		dayAfterTomorrow.performClick();
		// the third hour of the day, 12:00: the artisan has another order then
		((GridView) picker.findViewById(R.id.gridView)).performItemClick(null, 2, 0);
		assertEquals("是否确认将时间修改为:" + date + " 12:00", OrderData.dialogMessage());
		OrderData.answerYes();
		runOn();
		// The server refuses the busy hour, and the toast shows its error code in parentheses.
		assertEquals("该美容师此时段已有预约，请选择其他时间(9)", ShadowToast.getTextOfLatestToast());

		status.findViewById(R.id.change_time).performClick();
		runOn();
		picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.date3).performClick();
		((GridView) picker.findViewById(R.id.gridView)).performItemClick(null, 3, 0);
		// Position 3 is 13:00, which is free; the confirm dialog is answered without checking its
		// text.
		OrderData.answerYes();
		runOn();
		assertEquals("修改订单时间成功", ShadowToast.getTextOfLatestToast());
		// The page shows the new time after the change without being reopened.
		assertEquals("预约时间：" + date + " 13:00", text(status, R.id.order_time));

		status.findViewById(R.id.button_call_nail).performClick();
		assertEquals("是否要拨打设计师电话？", OrderData.dialogMessage());
		OrderData.answerYes();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// ACTION_DIAL only opens the dialer with the artisan's number; no call is placed.
		assertEquals("tel:13900000101", call.getDataString());
	}

	@Test
	public void finishedOrderIsRatedOnceThenOnlyDeleted() throws Exception {
		// Order "1" is the finished order already in Db.
		MLYOrderStatusActivity status = open("1");
		assertEquals("交易完成", text(status, R.id.order_state));
		assertEquals("去评价", text(status, R.id.button_cancel_text));
		status.findViewById(R.id.button_cancel).performClick();
		Intent rate = nextStarted();
		assertEquals(MLYCommentActivity.class.getName(), rate.getComponent().getClassName());
		assertEquals("1", rate.getStringExtra("order_id"));
		// The total is passed as a plain amount, without the currency sign the page shows.
		assertEquals("168.00", rate.getStringExtra("total_price"));

		// The rating is posted straight to the server with URL-encoded content, then the page is
		// opened again to load the rated order.
		OrderData.post("add_comment", "user_id=1&token=test-token-1&order_id=1&star=5&content=%E5%BE%88%E5%A5%BD");
		status = open("1");
		assertEquals("订单已完成", text(status, R.id.order_state));
		// Once rated, the rate button is gone and only delete is left.
		assertEquals(View.GONE, status.findViewById(R.id.button_cancel).getVisibility());
		assertEquals("删除订单", text(status, R.id.button_comment_text));
	}

	/** A direct booking (no work chosen) shows what the booked service is; a booked work does not. */
	@Test
	@SuppressWarnings("unchecked")
	public void aDirectBookingShowsItsServiceDescription() throws Exception {
		// An order made with an artisan and a time but no product, so a direct booking.
		Map<String, Object> created = OrderData.post("order_create",
				"user_id=1&token=test-token-1&city=510000&artisan_id=1&type=1&book_date=2030-01-05&book_hour=11");
		// The new order's id is read from the data map of the server's answer.
		String id = (String) ((Map<String, Object>) created.get("data")).get("order_id");
		MLYOrderStatusActivity status = open(id);
		assertEquals(View.VISIBLE, status.findViewById(R.id.product_desc_container).getVisibility());
		assertEquals(Db.str(Db.find("order", "order_id", id), "product_des"), text(status, R.id.product_desc));
		// A paid order with a work booked keeps the description box hidden.
		assertEquals(View.GONE, open(bookedOrder(6)).findViewById(R.id.product_desc_container).getVisibility());
	}
}
