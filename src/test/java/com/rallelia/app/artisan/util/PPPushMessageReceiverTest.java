/*
 * Checks push handling. Starting the main tab screen for a signed-in user binds a push channel,
 * and the server records that channel with the user's id. Clicking a pushed notification opens the
 * screen that the scene_id in its custom content chooses. click() sends the click, lets it run and
 * returns the first intent it started. When signed out, an order push opens the welcome screen
 * instead.
 */
package com.rallelia.app.artisan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.activity.MLYTabhostMainActivity;
import com.rallelia.app.artisan.activity.MLYWelcomePageActivity;
import com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderStatusActivity;
import com.rallelia.app.artisan.activity.pay.MLYOrderPayActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Db;

public class PPPushMessageReceiverTest extends AppTestCase {

	/** A click on a pushed notification, as the push service broadcasts it; the screen it opens. */
	private static Intent click(String customContent) throws InterruptedException {
		// runOn lets the receiver handle the click before the started intent is read.
		pushClicked(customContent);
		runOn();
		return nextStarted();
	}

	@Test
	public void startBindsTheSignedInUsersChannelAndAnOrderPushOpensTheOrder() throws Exception {
		signIn();
		start(MLYTabhostMainActivity.class, null);
		// The bound channel id is read from the default shared preferences under "channel_id",
		// with "" if none is stored yet.
		String channelId = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("channel_id", "");
		assertTrue(Util.hasBind(RuntimeEnvironment.getApplication()));
		// The server's record of the channel appears only after posted work runs, so up to 10
		// runOn passes are made.
		for (int i = 0; i < 10 && Db.find("push", "channel_id", channelId) == null; i++) {
			runOn();
		}
		Map<String, Object> push = Db.find("push", "channel_id", channelId);
		assertEquals("1", Db.str(push, "user_id"));
		// Empties the queue of started intents, so the next nextStarted returns the push's screen
		// rather than one the main screen opened.
		while (nextStarted() != null) {
			// the screens that the start opened
		}

		// Scene 100 opens the order status screen, 101 the payment screen and 102 the coupon list.
		// Each screen receives the id given in the content.
		Intent status = click("{\"scene_id\":100,\"order_id\":\"1\"}");
		assertEquals(MLYOrderStatusActivity.class.getName(), status.getComponent().getClassName());
		assertEquals("1", status.getStringExtra("order_id"));
	}

	@Test
	public void payAndCouponPushesOpenTheirScreensAndAnOrderPushWithoutSignInTheWelcome() throws Exception {
		signIn();
		Intent pay = click("{\"scene_id\":101,\"order_id\":\"7\"}");
		assertEquals(MLYOrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("7", pay.getStringExtra("order_id"));
		Intent coupons = click("{\"scene_id\":102,\"coupon_id\":\"3\"}");
		assertEquals(MLYMyCouponsActivity.class.getName(), coupons.getComponent().getClassName());
		assertEquals("3", coupons.getStringExtra("coupon_id"));

		signedOut();
		// The same order push as before now leads to the welcome screen, because no user is signed
		// in.
		Intent welcome = click("{\"scene_id\":100,\"order_id\":\"1\"}");
		assertEquals(MLYWelcomePageActivity.class.getName(), welcome.getComponent().getClassName());
	}
}
