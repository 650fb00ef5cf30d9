/*
 * Drives the red-packet share screen that opens for a rated order, against the stub server, and
 * checks the coupon it shows and what a share sends. The @Before method starts the stub server,
 * signs in, marks order 1 rated and empties the recorded WeChat requests, so each test sees only
 * its own sends. The @After method clears the WeChat flag and the signed-in user that the tests
 * set. One test follows a share to a chat through WeChat's answer to the closing dialog. The other
 * leaves the flag unset and expects the install prompt, with no share row and no request.
 */
package com.rallelia.app.artisan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.Db;
import stubserver.StubServer;

public class MLYShareActivityTest extends AppTestCase {

	/** Signed in as user 1, whose finished order 1 has just been rated. */
	@Before
	public void ratedOrder() throws Exception {
		StubServer.start(StubServer.port());
		// Runs the work queued on the main looper for up to an hour of virtual time before signing
		// in, so nothing left over from startup fires in the middle of a test.
		ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
		signIn();
		Common.gUser.nickname = "小美";
		Db.find("order", "order_id", "1").put("is_comment", "2");
		// The list of sent requests is static, so a send from an earlier test would otherwise sit
		// at index 0 and be read as this test's request.
		WXAPIFactory.sSentReqs.clear();
	}

	@After
	public void signOutWithoutWeChat() {
		// System properties live for the whole JVM: if this one stayed set, the no-WeChat test
		// would see WeChat as installed.
		System.clearProperty("stub.wechat.installed");
		// Dropping the user keeps this sign-in from leaking into test classes that expect to start
		// signed out.
		Common.gUser = null;
	}

	/** The share screen as the comment screen opens it after rating. */
	private static MLYShareActivity open() throws InterruptedException {
		Bundle extras = new Bundle();
		// The screen reads the order id from its extras; order 1 is the order that ratedOrder
		// marks as rated.
		extras.putString("order_id", "1");
		return start(MLYShareActivity.class, extras);
	}

	private static String text(MLYShareActivity share, int id) {
		return ((TextView) share.findViewById(id)).getText().toString();
	}

	@Test
	public void shareTheCouponWithAFriendOnWeChat() throws Exception {
		// The property is set before the screen opens, so the share check finds WeChat installed.
		System.setProperty("stub.wechat.installed", "true");
		MLYShareActivity share = open();
		assertEquals(View.VISIBLE, share.findViewById(R.id.ll_share).getVisibility());
		assertEquals("20", text(share, R.id.coupon_price));
		assertEquals("分享得红包", text(share, R.id.coupon_title));
		assertEquals("全场通用", text(share, R.id.coupon_type));
		assertEquals("小美分享", text(share, R.id.coupon_from_user));
		assertEquals("红包说明", text(share, R.id.rule_title));

		share.findViewById(R.id.btn_share).performClick();
		// Lets the click's queued work run, so the share picker is showing before it is read back
		// as the latest dialog.
		runOn();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.button_share_weixin_friend).performClick();
		assertTrue(!picker.isShowing());

		// the link of the red packet that the server made for this order, sent to a chat
		List<Map<String, Object>> shared = Db.where("share", "order_id", "1");
		// Exactly one share row means the click asked the server for one code, and the link sent
		// must end with that code.
		assertEquals(1, shared.size());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sSentReqs.get(0);
		// WXSceneSession sends to a single chat, unlike the timeline scene that the comment
		// screen's share uses.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("分享得红包", req.message.title);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("code=" + Db.str(shared.get(0), "code")));

		// WeChat answers through the app's entry, and the screen tells the share went out
		Intent answer = nextStarted();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building the entry activity with the captured intent replays WeChat's answer, and that
		// answer raises the success dialog.
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享成功~", shadowOf(done).getMessage().toString());
		// Confirming the success dialog has to close the share screen as well.
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runOn();
		assertTrue(share.isFinishing());
	}

	@Test
	public void withoutWeChatItAsksToInstallIt() throws Exception {
		MLYShareActivity share = open();
		share.findViewById(R.id.btn_share).performClick();
		runOn();
		// With the flag unset, the click stops at the install prompt.
		assertEquals("请安装微信客户端", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Neither the server nor the SDK was reached: there is no share row and no request.
		assertTrue(Db.where("share", "order_id", "1").isEmpty());
		assertTrue(WXAPIFactory.sSentReqs.isEmpty());
	}
}
