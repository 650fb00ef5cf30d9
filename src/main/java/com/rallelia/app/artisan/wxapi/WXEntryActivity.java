/*
 * Receives WeChat's callback intent, whether the activity is newly created or already open, and
 * hands it to the SDK's handleIntent, which calls back onReq or onResp on this activity. onResp
 * turns the response code into one share-result event, posts it to the app's event bus, and closes
 * the screen.
 */
package com.rallelia.app.artisan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.MLYWechatShareResponseEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享回调：把分享结果作为 MLYWechatShareResponseEvent 发到事件总线，然后关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The api field is set only here, and onNewIntent relies on it; Android runs onCreate
		// before any onNewIntent.
		api = WXAPIFactory.createWXAPI(this, WeixinHelper.WEIXIN_API_KEY);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, a later getIntent() would still return the intent the activity was
		// created with, not this newer callback.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Util.log("Weixin onReq:" + baseReq);
	}

	@Override
	public void onResp(BaseResp resp) {
		// 微信的结果码：0 成功，-2 用户取消，-4 授权失败
		MLYWechatShareResponseEvent event = new MLYWechatShareResponseEvent();
		if (resp.errCode == 0) {
			event.responseResult = MLYWechatShareResponseEvent.WECHAT_SHARE_SUCCESS;
		} else if (resp.errCode == -2) {
			event.responseResult = MLYWechatShareResponseEvent.WECHAT_SHARE_ERR_USER_CANCEL;
		} else if (resp.errCode == -4) {
			event.responseResult = MLYWechatShareResponseEvent.WECHAT_SHARE_ERR_AUTH_DENIED;
		} else {
			// Any other code, for example 1, is reported as unknown rather than dropped, so the
			// bus still gets exactly one event for each response.
			event.responseResult = MLYWechatShareResponseEvent.WECHAT_SHARE_UNKNOWN;
		}
		PPBusProvider.getInstance().post(event);
		finish();
	}
}
