/*
 * Follows a rated order from its status page to the comment share screen, and checks that sharing
 * sends the campaign link to the WeChat timeline. The test does its own setup: the stub server,
 * sign-in, order 1 marked rated, an empty request list and the WeChat flag. The @After method
 * clears the flag and the user. The title and link it expects come from the stub database's
 * share_campaign object and from the code on the one share row that the share creates.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.order.MLYOrderStatusActivity;
import com.rallelia.app.artisan.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Db;
import stubserver.StubServer;

public class MLYShareCommentActivityTest extends AppTestCase {

	@After
	public void signOutWithoutWeChat() {
		System.clearProperty("stub.wechat.installed");
		Common.gUser = null;
	}

	@Test
	public void aRatedOrderSharesItsRedPacketToMoments() throws Exception {
		StubServer.start(StubServer.port());
		// Runs leftover main-looper work before signing in, as the share screen test does, so it
		// can't fire midway through this test.
		ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
		signIn();
		Db.find("order", "order_id", "1").put("is_comment", "2");
		// The recorded requests are static, so they are emptied before this share is read at index
		// 0.
		WXAPIFactory.sSentReqs.clear();
		System.setProperty("stub.wechat.installed", "true");

		// the rated order's page: its button now opens the share screen
		Bundle extras = new Bundle();
		extras.putString("order_id", "1");
		MLYOrderStatusActivity status = start(MLYOrderStatusActivity.class, extras);
		// On a rated order, the button with the cancel id leads to the share screen, so this click
		// is the way in.
		status.findViewById(R.id.button_cancel).performClick();
		Intent intent = nextStarted();
		assertEquals(MLYShareCommentActivity.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not start the next activity by itself, so the captured intent is built
		// here by hand.
		MLYShareCommentActivity share = Robolectric.buildActivity(MLYShareCommentActivity.class, intent).setup().get();

		share.findViewById(R.id.button_share).performClick();
		runOn();
		List<Map<String, Object>> shared = Db.where("share", "order_id", "1");
		assertEquals(1, shared.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sSentReqs.get(0);
		// WXSceneTimeline posts to the timeline, not to a single chat.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(Db.str(Db.obj("share_campaign"), "description"), req.message.title);
		// The expected link is the campaign's _url with the share code appended directly, with no
		// separator added by the test.
		assertEquals(Db.str(Db.obj("share_campaign"), "_url") + Db.str(shared.get(0), "code"),
				((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// After the send, the app starts its WeChat entry activity.
		assertEquals(WXEntryActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
