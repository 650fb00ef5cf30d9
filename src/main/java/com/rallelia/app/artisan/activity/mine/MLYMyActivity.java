/*
 * Shows the signed-in user's profile header (avatar, name, point score, grade badge) and opens
 * other screens when its rows are tapped, logging a statistics event for each tap. onCreate binds
 * the views and one shared click listener, then afterViews fills the header from the global
 * Common.gUser and registers with the event bus; onDestroy unregisters. fillcontent draws from the
 * cached user and starts a server reload whose success refreshes the name, score and badge.
 * Sign-in, sign-out and reload events, and an OK result from the user-info screen, redraw the
 * header, and onResume recomputes the badge.
 */
package com.rallelia.app.artisan.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.PPGetUserInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYTabhostMainActivity;
import com.rallelia.app.artisan.activity.address.MLYMyAddressesActivity;
import com.rallelia.app.artisan.activity.balance.MLYBalanceActivity;
import com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivity;
import com.rallelia.app.artisan.activity.discovery.MLYCheckinActivity;
import com.rallelia.app.artisan.activity.mine.news.MLYMyNewsActivity;
import com.rallelia.app.artisan.activity.mine.user.MLYUserInfoActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderGroupActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.ui.PPHighLightImageButton;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPReloadUserInfoEvent;
import com.rallelia.app.artisan.util.events.PPSigninEvent;
import com.rallelia.app.artisan.util.events.PPSignoutEvent;
import com.zbar.lib.PPScanActivity;

public class MLYMyActivity extends MLYBaseActivity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_my);
		
		// initView must run first, because afterViews and fillcontent use the view fields that it
		// assigns.
		initView();
		afterViews ();
	}
	
	private void initView () {
		
		mUserLogo = (RoundImageView) findViewById(R.id.user_logo);
		mUserName = (TextView) findViewById(R.id.user_name);
		mUserScore = (TextView) findViewById(R.id.user_score);
		mUserVip = (ImageView) findViewById(R.id.user_vip);
		
		mButtonSetting = (PPHighLightImageButton) findViewById(R.id.button_setting);
		mButtonUserInfo = (RelativeLayout) findViewById(R.id.button_userinfo);
		mButtonOrders = (RelativeLayout) findViewById(R.id.button_my_orders);
		mButtonNews = (PPHighLightImageButton) findViewById(R.id.button_my_news);
		mButtonBalance = (RelativeLayout) findViewById(R.id.button_balance);
		mButtonCoupon = (RelativeLayout) findViewById(R.id.button_my_coupon);
		mButtonInvite = (RelativeLayout) findViewById(R.id.button_invite);
		mButtonFeedBack = (RelativeLayout) findViewById(R.id.button_feedback);
		mButtonQRCode = (RelativeLayout) findViewById(R.id.button_qrcode);
		mButtonRegistration = (RelativeLayout) findViewById(R.id.button_registration);
		mButtonAddress = (RelativeLayout) findViewById(R.id.button_address);
		mButtonCollection = (RelativeLayout) findViewById(R.id.button_collection);
		
	
		// All twelve tappable views share this one listener, which picks the action by view id.
		mButtonSetting.setOnClickListener(clickListenr);
		
		mButtonUserInfo.setOnClickListener(clickListenr);
		mButtonOrders.setOnClickListener(clickListenr);
		mButtonNews.setOnClickListener(clickListenr);
		mButtonBalance.setOnClickListener(clickListenr);
		mButtonCoupon.setOnClickListener(clickListenr);
		
		mButtonInvite.setOnClickListener(clickListenr);
		mButtonFeedBack.setOnClickListener(clickListenr);
		mButtonQRCode.setOnClickListener(clickListenr);
		mButtonRegistration.setOnClickListener(clickListenr);
		mButtonAddress.setOnClickListener(clickListenr);
		mButtonCollection.setOnClickListener(clickListenr);
	}

	
	void afterViews () {
		// The 60 dp radius is converted to pixels for the device's screen density before it is
		// handed to the round image view.
		mUserLogo.setRectAdius(Util.dp2px(this, 60.0F));
		fillcontent();
		
		// Registration comes after the first fill, and onDestroy undoes it. Sign-in, sign-out and
		// reload events posted to the bus reach onEvent.
		PPBusProvider.getInstance().register(this);
	}
	
	@Override
	public void onDestroy () {
		PPBusProvider.getInstance().unregister(this);
	 	super.onDestroy();
	}
	
	/**
	 * With no signed-in user, this shows the default avatar, an empty name and score, and no
	 * badge. Otherwise the nickname is shown, or the mobile number when the nickname is empty. A
	 * server reload of the profile is then started.
	 */
	private void fillcontent() {
			if (Common.gUser == null) {
				mUserLogo.setImageResource(R.drawable.default_avatar);
				mUserName.setText("");
				mUserScore.setText("");
				mUserVip.setVisibility(View.GONE);
			} else {
				ImageCacheUtil.getInstance().displayImage(mUserLogo,
						Common.gUser.avatar, 
						ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar, R.drawable.default_avatar, R.drawable.default_avatar)
						);
				userVip();
				if (Common.gUser.nickname.equals("")) {
					mUserName.setText(Common.gUser.mobile);
				} else {
					mUserName.setText(Common.gUser.nickname);
				}
				reloadUserPoint();
			}
	}

	public void reloadUserPoint() {
		// The success handler reads Common.gUser, not the user argument, so it shows whatever the
		// global holds when the callback runs. On failure the header keeps what fillcontent drew,
		// so the score stays empty until a later success.
		mApplication.getUserInfo(new PPGetUserInfo.GetUserInfoHandler() {

			@Override
			public void onSucceed(PPUser user) {
				if (Common.gUser.nickname.equals("")) {
					mUserName.setText(Common.gUser.mobile);
				} else {
					mUserName.setText(Common.gUser.nickname);
				}
				// The score appears only after a successful reload. For example, a user_point of
				// 120 shows as "积分：120".
				mUserScore.setText("积分：" + Common.gUser.user_point);
				userVip();	
			}

			@Override
			public void onFail(String errorMsg, int errorCode) {
			}
		});

	}

	private void showSetting () {
		showIntent(MLYSettingActivity.class);
	}
	
	public void onEvent (Object event) {
		if(event instanceof PPSignoutEvent){
			((MLYTabhostMainActivity)getParent()).onEvent(event);
			fillcontent();
		}else if(event instanceof PPSigninEvent) {
			fillcontent();
		}else if(event instanceof PPReloadUserInfoEvent) {
			// A reload event refreshes only the name and score. The avatar and badge are left as
			// they are, and Common.gUser is assumed to be non-null here.
			if (Common.gUser.nickname.equals("")) {
				mUserName.setText(Common.gUser.mobile);
			} else {
				mUserName.setText(Common.gUser.nickname);
			}
			mUserScore.setText("积分：" + Common.gUser.user_point);

		}
	}

	View.OnClickListener clickListenr = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each case opens a screen and then records a statistics event keyed by its constant.
			// An id not listed here does nothing.
			switch (v.getId()) {
			
				case R.id.button_userinfo: 
					
					// The user-info screen is opened for a result, so that onActivityResult can
					// redraw the header after an edit.
					showIntentForResult(MLYUserInfoActivity.class, Common.REQUEST_CODE_UPDATE_USERINFO);
					EventStatistics.setStatService(MLYMyActivity.this, EventStatistics.ME_PORTRAIT, null);
					break;

				case R.id.button_setting:
					showSetting();
					EventStatistics.setStatService(MLYMyActivity.this,
							EventStatistics.ME_SETTING, null);
					break;
					
				case R.id.button_my_news:
					showIntent(MLYMyNewsActivity.class);
					EventStatistics.setStatService(MLYMyActivity.this, EventStatistics.ME_MESSAGES, null);
					
					break;
				case R.id.button_my_orders:
					showIntent(MLYOrderGroupActivity.class);
					EventStatistics.setStatService(MLYMyActivity.this, EventStatistics.ME_ORDERS, null);
					
					break;
				case R.id.button_collection:
					showIntent(MLYMyCollectionActivity.class);
					EventStatistics.setStatService(MLYMyActivity.this, EventStatistics.ME_MYCOLLECTION, null);
					
					break;
				case R.id.button_balance:
					showIntent(MLYBalanceActivity.class);
					EventStatistics.setStatService(MLYMyActivity.this, EventStatistics.ME_BALANCE, null);
					
					break;
				case R.id.button_my_coupon:
					showIntent(MLYMyCouponsActivity.class);
					EventStatistics.setStatService(MLYMyActivity.this, EventStatistics.ME_COUPON, null);
					
					break;
	
				case R.id.button_qrcode:
					showIntent(PPScanActivity.class);
					EventStatistics.setStatService(MLYMyActivity.this, EventStatistics.ME_SCANCODE, null);
					break;
					
				case R.id.button_registration:
					showIntent(MLYCheckinActivity.class);
					EventStatistics.setStatService(MLYMyActivity.this, EventStatistics.ME_CHECKIN, null);
					break;
					
				case R.id.button_invite:
					showIntent(MLYInviteActivity.class);
					EventStatistics.setStatService(MLYMyActivity.this, EventStatistics.ME_INVITE, null);
					break;
					
				case R.id.button_address:
					showIntent(MLYMyAddressesActivity.class);
					EventStatistics.setStatService(MLYMyActivity.this, EventStatistics.ME_COMMONADDRESS, null);
					break;
				case R.id.button_feedback:
					showIntent(MLYFeedbackActivity.class);
					EventStatistics.setStatService(MLYMyActivity.this, EventStatistics.ME_FEEDBACK, null);
					break;
			}
		}
	};
	

	// Views ////////////////////////////////////////////////////
	RoundImageView mUserLogo;
	TextView mUserName;
	TextView mUserScore;

	/**
	 * Grade badge: hidden when signed out or at grade 0, and otherwise drawn by userVip.
	 */
	ImageView mUserVip;
	/**
	 * Settings and news are image buttons, while each of the other tappable views is a whole
	 * layout row.
	 */
	PPHighLightImageButton mButtonSetting;
	RelativeLayout mButtonUserInfo;
	RelativeLayout mButtonOrders;
	PPHighLightImageButton mButtonNews;
	RelativeLayout mButtonBalance;
	RelativeLayout mButtonCoupon;
	
	RelativeLayout mButtonFeedBack;
	RelativeLayout mButtonQRCode;
	RelativeLayout mButtonRegistration;
	RelativeLayout mButtonInvite;
	RelativeLayout mButtonAddress;
	RelativeLayout mButtonCollection;

	//for super class ///////////////////////////////////////////
	@Override
	protected PPBaseAdapter getAdapter() {
		// This screen shows no list, so the base class gets no adapter and requestData loads
		// nothing.
		return null;
	}

	@Override
	protected void requestData(int offset) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the user-info request redraws the header. A cancelled or
		// unrelated result leaves it unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == Common.REQUEST_CODE_UPDATE_USERINFO) {
				fillcontent();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The badge is recomputed on each resume, so a grade change stored in Common.gUser while
		// another screen was open shows on return.
		userVip();
	}

	public void userVip() {
		if (Common.gUser != null && Common.gUser.grade != null) {
			// The grade is stored as a string and parsed here. A non-numeric grade makes parseInt
			// throw NumberFormatException.
			int grade = Integer.parseInt(Common.gUser.grade);
			// 0 hides the badge, 1 shows the silver card, 2 the gold card and 3 the diamond. Any
			// other number leaves the badge's visibility and image as they were.
			switch (grade) {
			case 0:
				mUserVip.setVisibility(View.GONE);

				break;
			case 1:
				mUserVip.setVisibility(View.VISIBLE);
				mUserVip.setImageResource(R.drawable.icon_user_vip_silvery_card);
				break;
			case 2:
				mUserVip.setVisibility(View.VISIBLE);
				mUserVip.setImageResource(R.drawable.icon_user_vip_gold_card);
				break;
			case 3:
				mUserVip.setVisibility(View.VISIBLE);
				mUserVip.setImageResource(R.drawable.icon_user_vip_diamond);
				break;

			default:
				break;
			}
		}
	}
	
}
