/*
 * Checks when the app reopens the payment of an unpaid order. It must do so on a screen-unlock
 * broadcast and when the app returns from another app, but not when one of its own screens gives
 * way to another. Each test signs in, creates an unpaid order with OrderData.create, empties the
 * queue of started intents and then waits for the pay screen. stop() stops a screen and waits for
 * the foreground flag that the app writes to preferences later on.
 */
package com.rallelia.app.artisan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.activity.MLYTabhostMainActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderGroupActivity;
import com.rallelia.app.artisan.activity.order.OrderData;
import com.rallelia.app.artisan.activity.pay.MLYOrderPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

public class ScreenStatusUtilTest extends AppTestCase {

	@Before
	public void freshData() throws Exception {
		// Before every test, the server starts again on its port and the user signs in.
		StubServer.start(StubServer.port());
		signIn();
	}

	/** Waits for the unpaid-order check's answer: the pay screen it opens. */
	private static void assertPayOpened(String orderId) throws InterruptedException {
		Intent pay = nextStarted();
		// The unpaid-order check answers only after posted work runs, so up to 10 runOn passes are
		// made.
		for (int i = 0; i < 10 && pay == null; i++) {
			runOn();
			pay = nextStarted();
		}
		assertEquals(MLYOrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(orderId, pay.getStringExtra("order_id"));
		// The "from" extra tells the pay screen that the order-pay flow opened it.
		assertEquals(Common.FROM_ORDER_PAY_ACTIVITY, pay.getStringExtra("from"));
	}

	/** Stops the screen and waits for what it notes 0.5 s later: whether the app was still in front. */
	private static void stop(ActivityController<?> screen, boolean appInFront) throws InterruptedException {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// The flag is removed first, so the loop waits for a newly written value rather than an
		// old one.
		preferences.edit().remove("isCurrentRunningForeground").commit();
		screen.pause().stop();
		// The flag is written off the looper, so the loop uses real sleep: up to 100 × 50 ms, or 5
		// seconds.
		for (int i = 0; i < 100 && !preferences.contains("isCurrentRunningForeground"); i++) {
			Thread.sleep(50);
		}
		// The default is the opposite of the expected value, so a flag that never appears fails
		// the assertion.
		assertEquals(appInFront, preferences.getBoolean("isCurrentRunningForeground", !appInFront));
	}

	private static void clearStarted() {
		while (nextStarted() != null) {
		}
	}

	@Test
	public void unlockingTheScreenOpensThePaymentOfAnUnpaidOrder() throws Exception {
		start(MLYTabhostMainActivity.class, null);
		clearStarted();
		String id = OrderData.create("3", 4, 10);
		// ACTION_USER_PRESENT is the broadcast the system sends when the screen is unlocked.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertPayOpened(id);
	}

	@Test
	public void unlockingAfterAnUnpaidOrdersPaymentWasLeftOpensItAgain() throws Exception {
		// The orders screen is set up first and then paused while a pay screen opens for the new
		// order.
		ActivityController<MLYOrderGroupActivity> orders = Robolectric.buildActivity(MLYOrderGroupActivity.class).setup();
		String id = OrderData.create("3", 4, 10);
		orders.pause();
		ActivityController<MLYOrderPayActivity> pay = Robolectric.buildActivity(MLYOrderPayActivity.class,
				new Intent().putExtra("order_id", id)).setup();
		runOn();
		// The payment is left unpaid: the orders screen comes back and the pay screen is
		// destroyed. A later unlock must still reopen that payment.
		pay.pause();
		orders.resume();
		pay.stop().destroy();
		clearStarted();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertPayOpened(id);
	}

	@Test
	public void comingBackFromAnotherAppOpensThePaymentButMovingInsideTheAppDoesNot() throws Exception {
		ActivityController<MLYOrderGroupActivity> orders = Robolectric.buildActivity(MLYOrderGroupActivity.class).setup();
		runOn();
		String id = OrderData.create("3", 4, 10);
		clearStarted();
		// another screen of the app comes in front
		stop(orders, true);
		orders.restart().resume();
		runOn();
		assertNull(nextStarted());

		// the user goes to another app and back
		inFront(false);
		stop(orders, false);
		inFront(true);
		orders.restart().resume();
		assertPayOpened(id);
	}
}
