/*
 * Activity that WeChat's SDK opens with a result intent; handleIntent decodes the intent and calls
 * onReq or onResp on this instance. A pay response (type 5) becomes a PPWeixinPayEvent carrying
 * errCode, which is posted on the PPBusProvider bus before the activity finishes.
 */
package com.rallelia.app.artisan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPWeixinPayEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	private boolean mHasFinish = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	api = WXAPIFactory.createWXAPI(this, WeixinHelper.WEIXIN_API_KEY);
        api.handleIntent(this.getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest result delivered to a reused instance.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Util.log("Weixin onReq:"+baseReq);
	}

	@Override
	public void onResp(BaseResp resp) {
		// Ensures one instance posts at most one pay event, even if several responses arrive.
		if(mHasFinish) return;
		
		// 5: 微信支付结果
		if (resp.getType() == 5) {
			mHasFinish = true;
			PPWeixinPayEvent event = new PPWeixinPayEvent();
			event.errCode = resp.errCode;
			PPBusProvider.getInstance().post(event);
			this.finish();
		}
	}
	
}
