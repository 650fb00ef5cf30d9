/*
 * Checks the order list and its tabs. The first test finds the one order already in Db in the all
 * tab, opens its status page, and from there the fee breakdown. The second adds 21 orders through
 * OrderData and checks paging, pull to refresh, and each tab's rows. freshData starts StubServer
 * again on its port before each test, then signs in. shownList, rows and orderId read the list on
 * screen now and are package-visible for other order tests.
 */
package com.rallelia.app.artisan.activity.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPOrderBean;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class MLYOrderGroupActivityTest extends AppTestCase {

	@Before
	public void freshData() throws Exception {
		StubServer.start(StubServer.port());
		signIn();
	}

	/** The list of the pager's current tab page (pages are laid out side by side, one pager width each). */
	static ListView shownList(MLYOrderGroupActivity group) {
		// Pages lie side by side one pager width apart, so the shown page is the child whose left
		// edge is the current item times the width, e.g. item 1 on a 480-pixel pager is the child
		// at left 480.
		ViewPager pager = (ViewPager) group.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (ListView) pager.getChildAt(i).findViewById(R.id.listview);
			}
		}
		// Throwing here makes a missing page fail at once instead of giving a null list to the
		// caller.
		throw new AssertionError("no page in view");
	}

	static int rows(ListView list) {
		// The count includes footer views, so they are taken off to count orders only.
		return list.getCount() - list.getFooterViewsCount();
	}

	static String orderId(ListView list, int row) {
		return ((PPOrderBean) list.getItemAtPosition(row)).order_id;
	}


	@Test
	public void myOrdersOpenAnOrderAndItsFeeBreakdown() throws Exception {
		MLYOrderGroupActivity group = start(MLYOrderGroupActivity.class, null);
		ListView all = shownList(group);
		// The list fills only after its request answers, so the check waits on the row count.
		OrderData.until(() -> rows(all) > 0);
		assertEquals(1, rows(all));
		// The first visible row is read for its texts and then clicked.
		View row = all.getChildAt(0);
		assertEquals("美甲师Lily", ((TextView) row.findViewById(R.id.nail_name)).getText().toString());
		assertEquals("服务完成", ((TextView) row.findViewById(R.id.order_state)).getText().toString());
		assertEquals("￥168.00", ((TextView) row.findViewById(R.id.order_amount)).getText().toString());

		all.performItemClick(row, 0, 0);
		Intent intent = nextStarted();
		assertEquals(MLYOrderStatusActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("order_id"));
		assertEquals(Common.FROM_ORDER_GROUP, intent.getStringExtra("from"));
		// The click only records the start, so the status page is built from the same intent.
		MLYOrderStatusActivity status = Robolectric.buildActivity(MLYOrderStatusActivity.class, intent).setup().get();
		runOn();
		assertEquals("交易完成", ((TextView) status.findViewById(R.id.order_state)).getText().toString());
		assertEquals("去评价", ((TextView) status.findViewById(R.id.button_cancel_text)).getText().toString());
		assertEquals("￥168.00", ((TextView) status.findViewById(R.id.order_total)).getText().toString());

		status.findViewById(R.id.show_detail_button).performClick();
		intent = nextStarted();
		assertEquals(MLYOrderItemDetailActivity.class.getName(), intent.getComponent().getClassName());
		MLYOrderItemDetailActivity fees = Robolectric.buildActivity(MLYOrderItemDetailActivity.class, intent).setup().get();
		runOn();
		// the work, then how it was paid: all of it from the balance
		assertEquals("[作品(樱花手绘美甲), ￥168.00]", texts(fees.findViewById(R.id.order_additional_list)).toString());
		// Amounts come in label and value pairs: 168.00 from the balance and 0.00 in cash, which
		// matches the total.
		assertEquals("[余额支付, ￥168.00, 现金支付, ￥0.00]", texts(fees.findViewById(R.id.order_subtract_list)).toString());
		assertEquals("￥168.00", ((TextView) fees.findViewById(R.id.order_total)).getText().toString());
		assertEquals("￥168.00", ((TextView) fees.findViewById(R.id.order_total_pay)).getText().toString());
	}

	@Test
	public void tabsListTheirOrdersByPagesAndPullingReloads() throws Exception {
		for (int i = 0; i < 21; i++) {
			// Each order gets its own slot: i from 0 to 9 gives day 1 at 10 to 19, 10 to 19 gives
			// day 2, and 20 gives day 3 at 10.
			OrderData.create("5", 1 + i / 10, 10 + i % 10);
		}
		MLYOrderGroupActivity group = start(MLYOrderGroupActivity.class, null);
		ListView all = shownList(group);
		OrderData.until(() -> rows(all) > 0);
		// A page holds 20 rows, so the 22 orders, 21 new and the one already there, come as 20 and
		// then 2.
		assertEquals(20, rows(all));
		// Scrolling to the last item loads the next page.
		all.smoothScrollToPosition(all.getCount() - 1);
		runOn();
		assertEquals(22, rows(all));
		// The older order "1" is last at row 21, so newer orders come first.
		assertEquals("1", orderId(all, 21));

		// a new order, then the list is pulled down
		String id = OrderData.create("5", 9, 10);
		all.setSelection(0);
		runOn();
		View frame = (View) all.getParent();
		// Every event shares one time: down at y 100, moves of 40 pixels down to 700, then up, a
		// 600-pixel drag on the list's parent.
		long time = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 140; y <= 700; y += 40) {
			frame.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 700, 0));
		runOn();
		// Pulling reloads from the first page, so the list is back to 20 rows with the new order
		// first.
		assertEquals(20, rows(all));
		assertEquals(id, orderId(all, 0));

		group.findViewById(R.id.button_unfinish).performClick();
		runOn();
		ListView todo = shownList(group);
		// New orders are unpaid, so the unpaid tab fills a whole page and its first row shows that
		// state.
		assertEquals(20, rows(todo));
		assertEquals("待付款", ((TextView) todo.getChildAt(0).findViewById(R.id.order_state)).getText().toString());
		group.findViewById(R.id.button_uncomment).performClick();
		runOn();
		ListView toRate = shownList(group);
		// Only order "1" waits to be rated.
		assertEquals(1, rows(toRate));
		assertEquals("1", orderId(toRate, 0));
		group.findViewById(R.id.button_finish).performClick();
		runOn();
		assertEquals(0, rows(shownList(group)));
		// With no rows, the empty message shows in the list's parent.
		assertTrue(texts((View) shownList(group).getParent()).contains("您还没有相关订单"));
	}
}
