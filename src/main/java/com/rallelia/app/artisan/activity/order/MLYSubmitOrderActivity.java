/*
 * Shows a confirmation screen for an appointment whose details all come from the launching
 * intent's extras, then posts them to the order-create endpoint. onCreate copies the extras into
 * fields, looks up the views, then fills them and attaches click handlers. createOrder sends the
 * fields as request parameters; on success it posts an order-change event and opens either the
 * order status screen or the payment screen, then closes this one. The activity stays registered
 * on the event bus from onCreate to onDestroy, so an address change can resume a navigate request
 * made before any location was known.
 */
package com.rallelia.app.artisan.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.pay.MLYOrderPayActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYAppointProduct;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPAddressChangeEvent;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;

import java.util.HashMap;

public class MLYSubmitOrderActivity extends MLYBaseActivity {

	private LinearLayout mLLArtisan;
	private TextView mTVArtisanName;
	private TextView mTVProductName;
	private ImageView mIVProduct;
	private TextView mTVProductPrice;
	private TextView mTVBookName;
	private TextView mTVBookPhone;
	private TextView mTVBookDate;
	private TextView mTVBookAddress;
	private TextView mTVRemark;
	private Button mButtonSubmit;
	private PPNail mArtisan;
	private PPProduct mProduct;
	private ImageView mIVNavigate;
	private String mBookType;
	private String mBookName;
	private String mBookPhone;
	private String mBookDate;
	private String mBookHour;
	private String mLocation;
	private String mAddress;
	private String mLongitude;
	private String mLatitude;
	private String mRemark;

	private TextView mTVNotice;
	private String mShopId;
	private String mOrderPrice;
	private String mProductPrice;
	private String mType;
	private Bundle mExtra;
	private MLYAppointProduct mDirectProduct;
	private ImageView mIVCankaoPrice;
	private boolean mWaitingForNavigate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_order_submit);
		// Registration is undone in onDestroy; while registered, onEvent receives every posted
		// event, not only address changes.
		PPBusProvider.getInstance().register(this);
		// The order matters: afterView reads the fields set by initExtra and the views found by
		// initView.
		initExtra();
		initView();
		afterView();

	}

	private void initExtra() {
		// getExtras returns null when the intent carries no extras, which would make the next line
		// throw. A key missing from the bundle leaves its field null.
		mExtra = getIntent().getExtras();
		mArtisan = (PPNail) mExtra.getSerializable("artisan");
		mProduct = (PPProduct) mExtra.getSerializable("product");
		mDirectProduct = (MLYAppointProduct) mExtra.getSerializable("direct_product");
		mBookType = mExtra.getString("book_type");
		mBookName = mExtra.getString("book_name");
		mBookPhone = mExtra.getString("book_phone");
		mBookDate = mExtra.getString("book_date");
		mBookHour = mExtra.getString("book_hour");
		mLocation = mExtra.getString("location");
		mAddress = mExtra.getString("address");
		mLongitude = mExtra.getString("longitude");
		mLatitude = mExtra.getString("latitude");
		mRemark = mExtra.getString("remark");
		mType = mExtra.getString("type");
		mShopId = mExtra.getString("shop_id");
		mOrderPrice = mExtra.getString("order_price");
		mProductPrice = mExtra.getString("product_price");
	}

	private void initView() {
		mTVNotice = (TextView) findViewById(R.id.notice);
		mLLArtisan = (LinearLayout) findViewById(R.id.artisan_name_container);
		mTVArtisanName = (TextView) findViewById(R.id.artisan_name);
		mIVProduct = (ImageView) findViewById(R.id.product_image);
		mIVCankaoPrice = (ImageView) findViewById(R.id.cankao_price);
		mTVProductName = (TextView) findViewById(R.id.product_name);
		mTVProductPrice = (TextView) findViewById(R.id.product_price);
		mTVBookName = (TextView) findViewById(R.id.order_name);
		mTVBookPhone = (TextView) findViewById(R.id.order_phone);
		mTVBookDate = (TextView) findViewById(R.id.order_time);
		mTVBookAddress = (TextView) findViewById(R.id.order_address);
		mTVRemark = (TextView) findViewById(R.id.order_remark);
		mButtonSubmit = (Button) findViewById(R.id.button_submit);
		mIVNavigate = (ImageView) findViewById(R.id.address_navigate);
	}

	private void afterView() {

		// Both products may be present; the direct product block runs second, so its name, price,
		// image and icon visibility win. With neither set, the product views keep their layout
		// defaults.
		if (mProduct != null) {
			mTVProductName.setText(mProduct.product_name);
			mTVProductPrice.setText("￥" + mProduct.price);
			ImageCacheUtil.getInstance().displayImage(mIVProduct, mProduct.img_cover);
			// category_id must be non-null because equals is called on it. Only the category equal
			// to Common.ProductType_MEIFA shows the navigate and reference-price icons.
			if (mProduct.category_id.equals(Common.ProductType_MEIFA)) {
				mIVNavigate.setVisibility(View.VISIBLE);
				mIVCankaoPrice.setVisibility(View.VISIBLE);
			} else {
				mIVNavigate.setVisibility(View.GONE);
				mIVCankaoPrice.setVisibility(View.GONE);
			}
		}
		
		if (mDirectProduct != null) {
			mTVProductName.setText(mDirectProduct.product_name);
			mTVProductPrice.setText("￥" + mDirectProduct.price);
			ImageCacheUtil.getInstance().displayImage(mIVProduct, mDirectProduct.img_cover);
			if (mDirectProduct.category_id.equals(Common.ProductType_MEIFA)) {
				mIVNavigate.setVisibility(View.VISIBLE);
				mIVCankaoPrice.setVisibility(View.VISIBLE);
			} else {
				mIVNavigate.setVisibility(View.GONE);
				mIVCankaoPrice.setVisibility(View.GONE);
			}
		}
		
		mTVNotice.setText(getResources().getString(R.string.appointment_description));

		mIVNavigate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BDLocation location = ((NailApplication) getApplication()).getCurrentLocation();
				if (location != null) {
					startNavigate();
				} else {
					// no location yet: start locating and navigate once the address change event arrives
					((NailApplication) getApplication()).startLocation();
					mWaitingForNavigate = true;
					mLoadingDialog.display();
				}
			}
		});

		// The artisan extra is required here and in createOrder, since both read its fields
		// without a null check.
		mTVArtisanName.setText(mArtisan.nickname);
		mTVBookName.setText("预约人：" + mBookName);
		mTVBookPhone.setText(mBookPhone);
		// The hour is shown with ":00" appended, so a book_hour of "14" is displayed as "14:00"
		// after the date.
		mTVBookDate.setText("预约时间：" + mBookDate + " " + mBookHour + ":00");
		// A null location drops out of the text, leaving the address alone. Because of string
		// concatenation, a null address would appear as the text "null".
		mTVBookAddress.setText((mLocation == null ? "" : mLocation) + mAddress);
		// Without a remark, the view keeps whatever text the layout gives it.
		if (mRemark != null) {
			mTVRemark.setText(mRemark);
		}

		mLLArtisan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle extra = new Bundle();
				if (mArtisan != null) {
					extra.putString("artisan_id", mArtisan.artisan_id);
					showIntent(MLYNailActivity.class, extra);
				}
			}
		});
		
		mIVCankaoPrice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.displayDialog(getResources().getString(R.string.cankao_price_title), 
						getResources().getString(R.string.cankao_price_content), MLYSubmitOrderActivity.this);
			}
		});

		mButtonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createOrder();
			}
		});
	}

	@Override
	protected void requestData(int offset) {
	}

	public void createOrder() {
		mLoadingDialog.display(-1);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Common.gUser and Common.gCurrentCity must already be set, because their fields are read
		// directly.
		paramMap.put("token", Common.gUser.token);
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("city", Common.gCurrentCity.code);
		paramMap.put("artisan_id", mArtisan.artisan_id);

		// Only the regular product sends a product_id; a direct product adds no product parameter
		// here.
		if (mProduct != null) {
			paramMap.put("product_id", mProduct.product_id);
		}

		paramMap.put("book_type", mBookType);
		paramMap.put("book_name", mBookName);
		paramMap.put("book_phone", mBookPhone);
		paramMap.put("book_date", mBookDate);
		paramMap.put("book_hour", mBookHour);
		paramMap.put("longitude", mLongitude);
		paramMap.put("latitude", mLatitude);
		// Location is left out entirely when null. Most other fields are put even when null, since
		// HashMap accepts null values.
		if (mLocation != null) {
			paramMap.put("location", mLocation);
		}
		paramMap.put("address", mAddress);
		paramMap.put("remark", mRemark);
		paramMap.put("order_from", "android");
		// type and shop_id are sent only if their keys exist in the extras. A present key with a
		// null value still adds the parameter.
		if (mExtra.containsKey("type")) {
			paramMap.put("type", mType);
		}
		paramMap.put("product_price", mProductPrice);
		if (mExtra.containsKey("shop_id")) {
			paramMap.put("shop_id", mShopId);
		}
		paramMap.put("order_price", mOrderPrice);

		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_CREATE_URL, paramMap, this, new HttpConnection.OnConnectionListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSucceed(Object result) {
				mLoadingDialog.dismiss();
				if (result != null && "" != result) {
					PPOrderDataChangeEvent event = new PPOrderDataChangeEvent();
					PPBusProvider.getInstance().post(event);
					// The result must be a map holding a String order_id and an Integer
					// order_stat. A missing order_stat would throw when unboxed to int.
					String orderId = (String) ((HashMap<String, Object>) result).get("order_id");
					int orderState = (Integer) ((HashMap<String, Object>) result).get("order_stat");
					// The change event is posted before leaving, so registered listeners see the
					// new order even though this screen finishes.
					showOrderDetail(orderId, orderState);
				}
			}

			@Override
			public void onFail(String errorMsg, int errorCode) {
				mLoadingDialog.dismiss();
				// Failures with code 99 close the dialog silently. Any other failure shows a short
				// toast with the message and code, and the user stays on this screen to retry.
				if (errorCode != 99) {
					Util.displayToastShort(MLYSubmitOrderActivity.this, "提交订单失败:" + errorMsg + "(" + errorCode + ")");
				}
			}
		});
	}

	/**
	 * Callers reach this only once a current location exists: either directly from the navigate
	 * click, or from onEvent after locating. parseDouble throws NullPointerException on a null
	 * coordinate and NumberFormatException on text that is not a number.
	 */
	private void startNavigate() {
		BDLocation location= ((NailApplication) getApplication()).getCurrentLocation();
		double begin_lati = location.getLatitude();
		double begin_long = location.getLongitude();
		double lati = Double.parseDouble(mLatitude);
		double longi = Double.parseDouble(mLongitude);
		Util.startBaiduMap(this, begin_lati, begin_long, lati, longi, "");
	}

	private void showOrderDetail(String order_id, int orderState) {

		Toast.makeText(this, "创建订单成功:", Toast.LENGTH_LONG).show();
		Bundle extra = new Bundle();
		extra.putString("from", "confirm");
		extra.putString("order_id", order_id);
		// Order state 10 opens the status screen; every other state opens the payment screen. Both
		// receive the same extras, marked as coming from confirm.
		if (orderState == 10) {
			showIntent(MLYOrderStatusActivity.class, extra);
		} else {
			showIntent(MLYOrderPayActivity.class, extra);
		}

		// finish runs after the next screen is launched, so this confirmation screen does not
		// remain on the back stack.
		finish();
	}

	@Override
	protected void onDestroy() {
		PPBusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	/**
	 * Navigation resumes only after the navigate click left the loading dialog showing because no
	 * location was known yet. Other address changes are ignored.
	 */
	public void onEvent(Object event) {
		// Events of other types are ignored.
		if (event instanceof PPAddressChangeEvent) {
			// Checking that the dialog is still showing means a dialog the user has dismissed
			// cancels the pending navigation, although the flag stays set.
			if (mWaitingForNavigate && mLoadingDialog.mDialog.isShowing()) {
				mWaitingForNavigate = false;
				mLoadingDialog.dismiss();
				startNavigate();
			}

		}
	}	
}
