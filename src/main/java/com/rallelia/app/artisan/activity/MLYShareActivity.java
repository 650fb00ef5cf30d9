/*
 * Shows a share screen for an order. onCreate builds decorative image strips, asks the server for
 * share tips to fill a coupon card, and wires the share and complete buttons. Tapping share posts
 * the order id to the share-coupon endpoint, and its reply fills url, msg and title, which the
 * picker opened by displayAlert then hands to WeixinHelper. The instance is registered on
 * PPBusProvider from onCreate to onDestroy, and onEvent closes the screen after a share result of
 * 100. The application flag gIsOnShareActivity is set true in onCreate and cleared in onDestroy,
 * in onBackPressed and on a result of 100.
 */
package com.rallelia.app.artisan.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYShare;
import com.rallelia.app.artisan.ui.PPHighLightImageButton;
import com.rallelia.app.artisan.ui.PPsharePicker;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.MLYRefreshOrderStatusEvent;
import com.rallelia.app.artisan.util.events.MLYWechatShareResponseEvent;
import com.rallelia.app.artisan.util.events.PPReloadUserPointEvent;
import com.rallelia.app.artisan.wxapi.WeixinHelper;

import java.util.HashMap;

public class MLYShareActivity extends MLYBaseActivity {

	private ImageView mIamge;

	private ImageView mIamge1;

	private ImageView mIamge2;

	private LinearLayout mLlShare;

	private RelativeLayout mBtnShare;

	private PPHighLightImageButton mButtonComplete = null;

	private WeixinHelper mWeixinHelper = null;

	private TextView mCouponPrice;
	
	private TextView mCouponitle;
	
	private TextView mCouponType;
	
	private TextView mCouponFromUser;
	
	private TextView mCouponDescription;
	
	private TextView mRuleTitle;
	
	private TextView mRuleContent;
	
	/**
	 * title, msg and url are set from the share-coupon reply in share() and read later by the
	 * picker callback in displayAlert, so they stay null until a share request has succeeded.
	 */
	private String title;
	
	private String msg;
	
	/**
	 * Screen width in pixels, read once in onCreate and used only to size the repeated image
	 * strips.
	 */
	private int width;
	
	/**
	 * Last share-tips reply, assigned in the success callback of requestData.
	 */
	private MLYShare mShare;
	
	private String url;
	
	/**
	 * Order id from the launching intent's "order_id" extra, sent with each share request.
	 */
	private String mOrderId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NailApplication) getApplication()).gIsOnShareActivity = true;
		setContentView(R.layout.layout_activity_share);
		// Paired with unregister in onDestroy; while registered, onEvent receives bus posts.
		PPBusProvider.getInstance().register(this);
		width = Util.getScreenWidth(this);
		mButtonComplete = (PPHighLightImageButton) findViewById(R.id.button_complete);
		mIamge=(ImageView)findViewById(R.id.iamge);
		mIamge1=(ImageView)findViewById(R.id.iamge1);
		mIamge2=(ImageView)findViewById(R.id.iamge2);
		mCouponPrice = (TextView)findViewById(R.id.coupon_price);
		mCouponitle = (TextView)findViewById(R.id.coupon_title);
		mCouponType = (TextView)findViewById(R.id.coupon_type);
		mCouponFromUser = (TextView)findViewById(R.id.coupon_from_user);
		mCouponDescription = (TextView)findViewById(R.id.coupon_description);
		mRuleTitle = (TextView)findViewById(R.id.rule_title);
		mRuleContent = (TextView)findViewById(R.id.rule_content);
		mLlShare = (LinearLayout)findViewById(R.id.ll_share);
		mBtnShare = (RelativeLayout)findViewById(R.id.btn_share);
		mButtonComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Complete posts an order-status refresh before leaving, the same steps as the
				// success dialog in onEvent.
				PPBusProvider.getInstance().post(new MLYRefreshOrderStatusEvent());
				onBackPressed();
			}
		});
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.bg_share_triangle);
		Bitmap bitmap1=BitmapFactory.decodeResource(getResources(), R.drawable.icon_color_side);
		Bitmap bitmap2=BitmapFactory.decodeResource(getResources(), R.drawable.bg_share_line);
		mIamge.setImageBitmap(Util.createRepeater(width, bitmap));
		// The two inner strips are 60dp narrower than the screen; for example, on a 1080 px wide
		// screen where 60dp is 180 px, each repeats its bitmap across 900 px.
		mIamge1.setImageBitmap(Util.createRepeater(width-Util.dp2px(this, 60), bitmap1));
		mIamge2.setImageBitmap(Util.createRepeater(width-Util.dp2px(this, 60), bitmap2));
		mWeixinHelper = new WeixinHelper(this);
		// requestData ignores its offset and does not read mOrderId, so it can run before the
		// order id is read on the next line.
		requestData(mOffset);
		mOrderId = getIntent().getStringExtra("order_id");
		mBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	protected void requestData(int offset) {
		mLoadingDialog.display(100);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);
		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_SHARE_TIPS, paramMap,
				this, new HttpConnection.OnConnectionListener() {
					@Override
					public void onSucceed(Object result) {
						// Converts the untyped result into MLYShare by serializing it back to JSON
						// and parsing that JSON into the bean.
						Gson gson = new Gson();
						String json = gson.toJson(result);
						mShare = gson.fromJson(json, MLYShare.class);
						// A share_stat of 0 hides the whole coupon block; any other value shows it
						// and fills each field.
						if(mShare.share_stat == 0){
							mLlShare.setVisibility(View.GONE);
						}else{
							mLlShare.setVisibility(View.VISIBLE);
							mCouponPrice.setText(mShare.amount);
							mCouponitle.setText(mShare.title);
							mCouponType.setText(mShare.usable);
							mCouponDescription.setText(mShare.description);
							mRuleTitle.setText(mShare.rule_title);
							mRuleContent.setText(mShare.rule_content);
							// The sharer is named by mobile number when the nickname is empty,
							// otherwise by nickname.
							if(Common.gUser.nickname.equals(""))
								mCouponFromUser.setText(Common.gUser.mobile+"分享");
							else
								mCouponFromUser.setText(Common.gUser.nickname+"分享");
						}
						mLoadingDialog.dismiss();
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						mLoadingDialog.dismiss();
						// A failure with code 99 gets no toast; every other failure shows the
						// server message.
						if(errorCode!=99)
							Toast.makeText(MLYShareActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onDestroy() {
		((NailApplication) getApplication()).gIsOnShareActivity = false;
		// Releases the WeixinHelper created in onCreate, before the bus registration is removed.
		mWeixinHelper.unregWeixin();
		PPBusProvider.getInstance().unregister(this);
		super.onDestroy();
	}
	
	private void share() {
		// Without the client installed, no request is sent and only a dialog is shown.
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
							if (result != null && "" != result) {
								Util.log("Load nail schedule finish");
								@SuppressWarnings("unchecked")
								HashMap<String, String> detail  = (HashMap<String, String>) result;
								// Kept in fields rather than locals because the picker callback
								// reads them after this callback returns.
								url = detail.get("url");
								msg = detail.get("msg");
								title = detail.get("title");
								displayAlert();
							}						
						}
		
						@Override
						public void onFail(String errorMsg, int errorCode) {
							mLoadingDialog.dismiss();
							if(errorCode!=99)
								Toast.makeText(getMySelf(),"获取分享信息失败:"+errorMsg+"("+errorCode+")", Toast.LENGTH_LONG).show();
						}
					});
		} else {
			Util.displayDialog("提示", "请安装微信客户端", getMySelf());
		}
		
	}
	
	/**
	 * Opens PPsharePicker and acts on the chosen send type. Each share branch rechecks the client,
	 * shares the bundled icon_share image with the stored url, then posts PPReloadUserPointEvent.
	 * "weixin_friend" passes msg as the description with true as the last argument, while
	 * "weixin_cycle" passes title twice with false.
	 */
	private void displayAlert() {
		PPsharePicker picker = new PPsharePicker();
		picker.displayAlert(getMySelf(), new PPsharePicker.OnSelectedListener() {
			@Override
			public void onSelected(String sendType) {
				// The icon is encoded to bytes before the branch, so it is built for every send
				// type.
				Bitmap drawable = ((BitmapDrawable)getResources().getDrawable(R.drawable.icon_share) ).getBitmap();
				byte[] bitmapdata = ImageUtil.getBitmapByte(drawable);
				if ("weixin_friend".equals(sendType)) {
					if (mWeixinHelper.checkInstall()) {
						mWeixinHelper.shareToWeiXin(title, msg, bitmapdata,
								url, true);
						PPReloadUserPointEvent event = new PPReloadUserPointEvent();
						PPBusProvider.getInstance().post(event);
					} else {
						Util.displayDialog("提示", "请安装微信客户端", getMySelf());
					}
				} else if ("weixin_cycle".equals(sendType)) {
					if (mWeixinHelper.checkInstall()) {
						mWeixinHelper.shareToWeiXin(title, title, bitmapdata,
								url, false);
						PPReloadUserPointEvent event = new PPReloadUserPointEvent();
						PPBusProvider.getInstance().post(event);
					} else {
						Util.displayDialog("提示", "请安装微信客户端", getMySelf());
					}
				} else if ("sina".equals(sendType)) {
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A back key-down returns false without reaching the superclass; every other key is passed
		// on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else
			return super.onKeyDown(keyCode, event);

	}
	/**
	 * Receives every bus post; only an MLYWechatShareResponseEvent with result 100 has an effect,
	 * and other results are ignored.
	 */
	public void onEvent(Object event) {
		if (event instanceof MLYWechatShareResponseEvent) {
			int result = ((MLYWechatShareResponseEvent) event).responseResult;
			switch (result) {
			case 100:
				((NailApplication) getApplication()).gIsOnShareActivity = false;
				// The dialog's button posts the order refresh and leaves through onBackPressed,
				// which clears the flag a second time.
				Util.displayDialog("提示", "分享成功~", this, false,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								PPBusProvider.getInstance().post(new MLYRefreshOrderStatusEvent());
								onBackPressed();
							}
						}, null);
				break;
			}
		}
	}
	@Override
	public void onBackPressed() {
		((NailApplication) getApplication()).gIsOnShareActivity = false;
		super.onBackPressed();
		// checkUnPaidOrder runs after super.onBackPressed, once the activity has begun to finish.
		checkUnPaidOrder();
	}
}
