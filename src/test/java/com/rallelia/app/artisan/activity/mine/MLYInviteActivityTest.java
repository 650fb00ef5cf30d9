/*
 * Opens the invite screen for a user with a set invite code and checks that its web view loads the
 * invite page for that code. It then checks that sharing to Moments hands one request to the
 * WeChat API. The stub.wechat.installed property is set before the screen opens and cleared after
 * each test, so no other test sees it. sSentReqs is emptied first, so index 0 holds this test's
 * request.
 */
package com.rallelia.app.artisan.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.rallelia.app.artisan.AppTestCase;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.discovery.MLYMyQRCodeActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class MLYInviteActivityTest extends AppTestCase {

	@After
	public void noWeChat() {
		System.clearProperty("stub.wechat.installed");
	}

	@Test
	public void invitePageAndShareToWeChatMoments() throws Exception {
		System.setProperty("stub.wechat.installed", "true");
		WXAPIFactory.sSentReqs.clear();
		// the clock starts again for each test, while Util.isFastDoubleClick keeps the last click's time
		ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
		signIn();
		Common.gUser.invite_code = "RL8K2Q";
		MLYInviteActivity invite = start(MLYInviteActivity.class, null);
		WebView page = (WebView) invite.findViewById(R.id.webview);
		assertEquals("http://hd.app.example/qrcode/index.html?code=RL8K2Q", shadowOf(page).getLastLoadedUrl());

		invite.findViewById(R.id.button_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_share_weixin_cycle).performClick();
		// The request must target the timeline scene, and its web page link must be
		// MLYMyQRCodeActivity.SHARE_URL followed by the invite code.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sSentReqs.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("100元现金券在等您，最低28元享受高端上门美妆服务", req.message.title);
		assertEquals(MLYMyQRCodeActivity.SHARE_URL + "RL8K2Q", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}
}
