/*
 * Shares a coupon link for an order to WeChat. afterViews creates the WeixinHelper and reads
 * order_id from the intent. The share button asks the server for the share link and message for
 * that order and user, passes them with the app icon to WeixinHelper, and posts a
 * PPReloadUserPointEvent on the app bus. onDestroy unregisters the helper, so it relies on
 * afterViews having created it.
 */
package com.rallelia.app.artisan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPReloadUserPointEvent;
import com.rallelia.app.artisan.wxapi.WeixinHelper;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * 分享
 */
@EActivity(R.layout.layout_activity_share_red)
public class PPShareCommentActivity extends PPBaseActivity {

	private WeixinHelper mWeixinHelper = null;
	/**
	 * Stays null if the intent had no extras, and is sent as-is in the share request.
	 */
	private String mOrderId = null;

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	protected void requestData(int offset) {

	}

	@AfterViews
	void afterViews() {
		mWeixinHelper = new WeixinHelper(this);
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		if (extra != null) {
			mOrderId = extra.getString("order_id");
		}
	}

	@Override
	protected void onDestroy() {
		mWeixinHelper.unregWeixin();
		super.onDestroy();
	}

	@Click({ R.id.button_cancel, R.id.button_share })
	void onButtonClickListener(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			onBackPressed();
			break;
		case R.id.button_share:
			share();
			break;
		default:
			break;
		}
	}

	private void share() {
		// Without the WeChat client installed, no request is made and a dialog asks the user to
		// install it.
		if (mWeixinHelper.checkInstall()) {
			mLoadingDialog.display();
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("user_id", Common.gUser.user_id);
			paramMap.put("token", Common.gUser.token);
			paramMap.put("order_id", mOrderId);
			paramMap.put("share_type", "weixin");
			HttpConnection.postData(HttpConnection.SERVER_URL
					+ HttpConnection.SHARE_COUPON_URL, paramMap, this,
					new HttpConnection.OnConnectionListener() {

						@Override
						public void onSucceed(Object result) {

							mLoadingDialog.dismiss();
							// The reply is read as a string map holding the share url and message;
							// the message serves as both title and description.
							if (result != null && "" != result) {

								Util.log("Load nail schedule finish");
								HashMap<String,String> detail = (HashMap<String, String>) result;
								String url = detail.get("url");
								String msg = detail.get("msg");
								// The app icon is converted to bytes to serve as the share
								// thumbnail.
								Bitmap bitmap=((BitmapDrawable)getResources().getDrawable(R.drawable.icon)).getBitmap();
								
								byte[] bitmapdata = ImageUtil.getBitmapByte(bitmap);
								mWeixinHelper.shareToWeiXin(msg, msg, bitmapdata,url,false);

								// Posted after the share is handed off, so subscribers can reload
								// the user's points.
								PPReloadUserPointEvent event = new PPReloadUserPointEvent();
								PPBusProvider.getInstance().post(event);
							}
						}

						@Override
						public void onFail(String errorMsg, int errorCode) {
							mLoadingDialog.dismiss();
							// Failures with error code 99 close the dialog without a message; any
							// other code shows a toast with the message and code.
							if (errorCode != 99)
								Toast.makeText(getMySelf(),
										"获取分享信息失败:" + errorMsg + "(" + errorCode + ")",
										Toast.LENGTH_LONG).show();
						}
					});
		} else {
			Util.displayDialog("提示", "请安装微信客户端", getMySelf());
		}
	}
}
