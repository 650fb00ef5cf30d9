/*
 * Shows a share prompt for an order with share and cancel buttons. Share checks that the Weixin
 * client is installed, posts the order id to the share-coupon endpoint, and on a reply shares the
 * returned url straight away with msg as both title and description, then posts
 * PPReloadUserPointEvent. There is no picker step and no bus registration here, and requestData
 * does nothing.
 */
package com.rallelia.app.artisan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

public class MLYShareCommentActivity extends MLYBaseActivity {
	// 微信分享
	private WeixinHelper mWeixinHelper = null;

	/**
	 * Stays null when the intent has no extras, and share then puts null into the request map.
	 */
	private String mOrderId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_activity_share_red);
		initView();
		// initView only wires the listeners; afterViews creates the mWeixinHelper that share and
		// onDestroy rely on.
		afterViews();
	}

	private void initView() {
		Button buttonCancel = (Button) findViewById(R.id.button_cancel);
		Button buttonShare = (Button) findViewById(R.id.button_share);
		buttonCancel.setOnClickListener(clickListener);
		buttonShare.setOnClickListener(clickListener);
	}

	private void afterViews() {
		mWeixinHelper = new WeixinHelper(this);
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();
		if (extra != null) {
			mOrderId = extra.getString("order_id");
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the helper made in afterViews.
		mWeixinHelper.unregWeixin();
		super.onDestroy();
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	protected void requestData(int offset) {
	}

	/**
	 * One listener serves both buttons, dispatched by view id; any other id does nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.button_share:
				share();
				break;
			case R.id.button_cancel:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	private void share() {
		if (mWeixinHelper.checkInstall()) {
			mLoadingDialog.display();
			final HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("user_id", Common.gUser.user_id);
			paramMap.put("token", Common.gUser.token);
			paramMap.put("order_id", mOrderId);
			paramMap.put("share_type", "weixin");
			HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.SHARE_COUPON_URL, paramMap,
					this, new HttpConnection.OnConnectionListener() {
						@Override
						public void onSucceed(Object result) {
							mLoadingDialog.dismiss();
							// On a null reply only the loading dialog is closed, and nothing is
							// shared.
							if (result != null && "" != result) {
								Util.log("Load nail schedule finish");
								@SuppressWarnings("unchecked")
								HashMap<String, String> detail  = (HashMap<String, String>) result;
								String url = detail.get("url");
								String msg = detail.get("msg");
								Bitmap drawable = ((BitmapDrawable)getResources().getDrawable(R.drawable.icon_share) ).getBitmap();
								byte[] bitmapdata = ImageUtil.getBitmapByte(drawable);
								// The last argument is false, the same value displayAlert in
								// MLYShareActivity passes for "weixin_cycle".
								mWeixinHelper.shareToWeiXin(msg, msg, bitmapdata, url, false);
								PPReloadUserPointEvent event = new PPReloadUserPointEvent();
								PPBusProvider.getInstance().post(event);
							}						
						}
		
						@Override
						public void onFail(String errorMsg, int errorCode) {
							mLoadingDialog.dismiss();
							// Failures with code 99 are silent; others toast the message followed
							// by the code.
							if(errorCode!=99)
								Toast.makeText(getMySelf(),"获取分享信息失败:"+errorMsg+"("+errorCode+")", Toast.LENGTH_LONG).show();
						}
					});
		} else {
			Util.displayDialog("提示", "请安装微信客户端", getMySelf());
		}

	}

}
