/*
 * Submits an order for a product that has no preset artisan. The category and product type are
 * fixed from the product, and an artisan is picked from a server query once the user chooses a
 * date and time. Choosing a time stores mDate and mTime, fills in the time field and requests
 * artisans near mLatitude and mLongitude. The first result becomes mArtisan, and its price
 * replaces the product's displayed price. The "other artisan" row opens a selection screen with
 * the fetched list; a different pick returned from it replaces mArtisan and hides the recommended
 * badge.
 */
package com.rallelia.app.artisan.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.artisan.MLYCommonSelectArtisanActivity;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.schedule.picker.SchedulePickerListener;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYSubmitOrderByPublicProductActivity extends MLYSubmitOrderBaseActivity {

	private ImageView mArtisanRecommendView;
	private RelativeLayout mOtherArtisan;
	private View mOtherArtisanLine;

	/**
	 * True while the shown artisan is the server's first result. A manual pick clears it, and each
	 * new time pick sets it again.
	 */
	private boolean mRecommend = true;

	/**
	 * Rebuilt on every non-empty server reply and handed whole to the selection screen. Its size
	 * decides whether the other-artisan row is shown.
	 */
	private ArrayList<PPNail> mArtisanList = new ArrayList<PPNail>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Category fields are set first, then the product, time, location and artisan views are
		// filled in that order.
		setView();
	}

	@Override
	protected void initView() {
		super.initView();
		mOtherArtisanLine = findViewById(R.id.other_artisan_line);
		mOtherArtisan = (RelativeLayout) findViewById(R.id.other_artisan);
		mCategoryContainer = (LinearLayout) findViewById(R.id.catogray_container);
		mArtisanRecommendView = (ImageView) findViewById(R.id.artisan_recommend);
		// Opens the schedule picker with the current category, date and time. Its results arrive
		// through schedulePickerListener below.
		mTVOrderTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideInput(getMySelf());
				Util.displaySchedulePicker(
						MLYSubmitOrderByPublicProductActivity.this, null,
						mCurrentType, mDate, mTime,
						schedulePickerListener);

				// One analytics event per known category; any other category sends no event.
				if (Common.ProductType_MEIJIA.equals(mProduct.category_id)) {
					EventStatistics.setStatService(
							MLYSubmitOrderByPublicProductActivity.this,
							EventStatistics.MANICURE_ORDER_TIME, null);
				} else if (Common.ProductType_MEIJIE
						.equals(mProduct.category_id)) {
					EventStatistics.setStatService(
							MLYSubmitOrderByPublicProductActivity.this,
							EventStatistics.EYELASH_ORDER_TIME, null);
				} else if (Common.ProductType_MEIFA
						.equals(mProduct.category_id)) {
					EventStatistics.setStatService(
							MLYSubmitOrderByPublicProductActivity.this,
							EventStatistics.SALON_ORDER_TIME, null);
				} else if (Common.ProductType_MEIZHUANG
						.equals(mProduct.category_id)) {
					EventStatistics.setStatService(
							MLYSubmitOrderByPublicProductActivity.this,
							EventStatistics.COSMETIC_ORDER_TIME, null);
				}
			}
		});
		mOtherArtisan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Common.ProductType_MEIJIA.equals(mProduct.category_id)) {
					EventStatistics.setStatService(
							MLYSubmitOrderByPublicProductActivity.this,
							EventStatistics.MANICURE_ORDER_CHOOSE_DESIGNER,
							null);
				} else if (Common.ProductType_MEIJIE
						.equals(mProduct.category_id)) {
					EventStatistics.setStatService(
							MLYSubmitOrderByPublicProductActivity.this,
							EventStatistics.EYELASH_ORDER_CHOOSE_DESIGNER,
							null);
				} else if (Common.ProductType_MEIFA
						.equals(mProduct.category_id)) {
					EventStatistics.setStatService(
							MLYSubmitOrderByPublicProductActivity.this,
							EventStatistics.SALON_ORDER_CHOOSER_DESIGNER, null);
				} else if (Common.ProductType_MEIZHUANG
						.equals(mProduct.category_id)) {
					EventStatistics.setStatService(
							MLYSubmitOrderByPublicProductActivity.this,
							EventStatistics.COSMETIC_ORDER_CHOOSE_DESIGNER,
							null);
				}

				// Passes the fetched list together with the inputs of the current query (product,
				// date, time, coordinates and category). Coordinates become strings by
				// concatenation, so 31.2 is sent as "31.2".
				Bundle extra = new Bundle();
				extra.putSerializable("artisan_list", mArtisanList);
				extra.putString("product_id", mProduct.product_id);
				extra.putString("date", mDate);
				extra.putString("time", mTime);
				extra.putString("longitude", mLongitude + "");
				extra.putString("latitude", mLatitude + "");
				extra.putString("category_id", mProduct.category_id);
				// The chosen artisan comes back in onActivityResult under
				// REQUEST_CODE_SELECTED_ARTIST.
				showIntentForResult(MLYCommonSelectArtisanActivity.class,
						Common.REQUEST_CODE_SELECTED_ARTIST, extra);
			}
		});
	}

	SchedulePickerListener schedulePickerListener = new SchedulePickerListener() {

		@Override
		public void getSchedule(HashMap<String, Object> schedule) {
			mArtisanSchedule = schedule;
		}

		@Override
		public void OnSelectSchedule(String date, String time) {
			mDate = date;
			mTime = time;
			// The time is an hour only, so "14" is shown as "<date> 14:00".
			mTVOrderTime.setText(mDate + " " + mTime + ":00");
			requestArtisanList();

			// Setting this after starting the request still works, because the reply is handled
			// later in a callback that reads mRecommend.
			mRecommend = true;
		}

	};

	protected void setView() {
		initCategoryBySkills();
		setProduct();
		setOrderTime();
		setOrderLocation();
		setArtisan();
	}

	@Override
	public void setProduct() {
		// With no product, the product views are left as they are.
		if (mProduct == null) {
			return;
		}
		ImageCacheUtil.getInstance().displayImage(mIVProductImage,
				mProduct.img_cover,
				ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default));
		mTVProductName.setText(mProduct.product_name);
		mRLProductDescContainer.setVisibility(View.GONE);
		mTVProductPrice.setText("￥" + mProduct.price);

		// Once an artisan is known, the total uses that artisan's price rather than the product's
		// list price.
		if (mArtisan != null) {
			mPrice = mArtisan.product_price;
			mTVOrderPrice.setText(Html
					.fromHtml("合计:<font color='#FF5000'>￥" + mPrice + "</font>"));
		}
	}

	@Override
	public void initCategoryBySkills() {
		mCurrentType = mProduct.category_id;
		mSelectType = mProduct.product_type;
		// The user cannot change the category here, so its selector is hidden.
		mCategoryContainer.setVisibility(View.GONE);
	}

	@Override
	public void setArtisan() {
		// Does nothing until a time has been chosen, so the "no artisan" dialog does not appear
		// when the screen first opens.
		if (TextUtils.isEmpty(mTVOrderTime.getText())) {
			return;
		}
		if (mArtisan == null) {
			Util.displayDialog("提示", "没有可服务技师,请选择其他时间或者服务地点。", this);
		} else {
			// The other-artisan row is only made visible here, when there is more than one result;
			// it is hidden only by an empty reply.
			if (mArtisanList.size() > 1) {
				mOtherArtisan.setVisibility(View.VISIBLE);
				mOtherArtisanLine.setVisibility(View.VISIBLE);
			}
			super.setArtisan();
			if (mRecommend) {
				mArtisanRecommendView.setVisibility(View.VISIBLE);
			} else {
				mArtisanRecommendView.setVisibility(View.GONE);
			}
			// The artisan's price overrides the shown product price, mPrice and mProduct_price, so
			// the order is priced per artisan.
			mTVOrderPrice.setText(Html
					.fromHtml("合计:<font color='#FF5000'>￥"
							+ mArtisan.product_price + "</font>"));
			mTVProductPrice.setText("￥" + mArtisan.product_price);
			mPrice = mArtisan.product_price;
			mProduct_price = mArtisan.product_price;
		}
	}

	private void requestArtisanList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("offset", "0");
		params.put("user_id", Common.gUser.user_id);
		params.put("token", Common.gUser.token);
		// Offset 0 with size 2 asks for the first page of two artisans.
		params.put("size", "2");
		params.put("city", Common.gCurrentCity.code);
		params.put("date", mDate);
		params.put("hour", mTime);
		params.put("product_id", mProduct.product_id);
		params.put("latitude", mLatitude + "");
		params.put("longitude", mLongitude + "");
		// Both callbacks dismiss this dialog.
		mLoadingDialog.display();
		HttpConnection.postData(HttpConnection.SERVER_URL
				+ HttpConnection.NAIL_LIST_URL, params, this,
				new HttpConnection.OnConnectionListener() {

					@Override
					public void onSucceed(Object result) {
						mLoadingDialog.dismiss();
						// A null result leaves the current list and views untouched.
						if (result != null && "" != result) {
							// Cleared before refilling, so artisans from an earlier time do not
							// remain.
							mArtisanList.clear();
							ArrayList<HashMap<String, Object>> hashList = (ArrayList<HashMap<String, Object>>) ((HashMap<?, ?>) result)
									.get("artisan");
							for (HashMap<String, Object> artisanHash : hashList) {
								PPNail artisan = PPDataProvider
										.getNailObject(artisanHash);
								mArtisanList.add(artisan);
							}

							// With no artisans, the selection is cleared and every artisan row and
							// the badge are hidden. For the MEIFA category the location field is
							// hidden too.
							if (mArtisanList == null
									|| mArtisanList.size() == 0) {
								Util.displayDialog("提示",
										"没有可服务的技师,请选择其他时间或者地点。",
										MLYSubmitOrderByPublicProductActivity.this);
								mArtisan = null;
								mOtherArtisan.setVisibility(View.GONE);
								mOtherArtisanLine.setVisibility(View.GONE);
								mHaircutArtisan.setVisibility(View.GONE);
								mNotHaircutArtisan.setVisibility(View.GONE);

								mArtisanRecommendView.setVisibility(View.GONE);
								if (mProduct.category_id
										.equals(Common.ProductType_MEIFA)) {
									mTVLocation.setVisibility(View.GONE);
								}
								return;
							}
							// The first result is taken as the recommended artisan. setArtisan
							// shows the badge because mRecommend is true after a time pick.
							mArtisan = mArtisanList.get(0);
							setArtisan();
							setOrderLocation();
						}
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						// On failure, the previous list and artisan are kept and only a toast is
						// shown.
						mLoadingDialog.dismiss();
						Util.displayToastShort(
								MLYSubmitOrderByPublicProductActivity.this,
								getString(R.string.network_error));
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case Common.REQUEST_CODE_SELECTED_ARTIST:
				// Picking the same artisan returns early, so the badge and location stay as they
				// were.
				if (!mArtisan
						.artisan_id
						.equals(((PPNail) data
								.getSerializableExtra("artisan"))
								.artisan_id)) {
					mArtisan = ((PPNail) data
							.getSerializableExtra("artisan"));
				} else {
					return;
				}

				// Location is refreshed for the new artisan. mRecommend is cleared before
				// setArtisan so that the badge is hidden.
				setOrderLocation();
				mRecommend = false;
				setArtisan();
				break;
			}
		}
	}
}
