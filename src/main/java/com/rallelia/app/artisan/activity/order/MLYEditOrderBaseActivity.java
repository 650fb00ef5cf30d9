/*
 * Drives a booking form for an artisan order. onCreate must read the intent extras before
 * initView, because setContactContainer fills the name and phone fields from them. Subclasses
 * supply setView, initCategoryBySkills and setProduct. The location, shop and time values are kept
 * in shared protected fields. setOrderLocation, setArtisan, onEvent, onActivityResult and the
 * schedule picker callback all overwrite those fields, and createOrder reads them. createOrder
 * validates the form, posts an order-create request and, on success, opens either the status
 * screen or the payment screen and closes this one.
 */
package com.rallelia.app.artisan.activity.order;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.MLYShopDetailActivity;
import com.rallelia.app.artisan.activity.address.MLYMyAddressesActivity;
import com.rallelia.app.artisan.activity.pay.MLYOrderPayActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYAppointProduct;
import com.rallelia.app.artisan.bean.MLYShop;
import com.rallelia.app.artisan.bean.PPAddress;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.ui.schedule.picker.SchedulePickerListener;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPAddressChangeEvent;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Raw types are suppressed for the untyped HashMap casts on the server result in createOrder's
 * success callback.
 */
@SuppressWarnings("rawtypes")
public abstract class MLYEditOrderBaseActivity extends MLYBaseActivity {
	protected ImageButton mIvBtnRight;

	protected TextView mTVNotice;// 订单页面顶部推荐到达时间提醒
	protected LinearLayout mLLArtisanName; // 工匠名字布局
	protected TextView mTVArtisanName; // 工匠名
	protected ImageView mIVProductImage;// 产品图片
	protected TextView mTVProductName; // 产品名
	protected TextView mTVProductPrice; // 产品价格
	protected ImageView mIVCankaoPrice; // 参考价格
	protected TextView mTVOrderName; // 预约人名字
	protected ImageButton mIvBtnMailList; // 通讯录
	protected EditText mTVOrderPhone; // 预约人电话
	protected TextView mTVOrderTime; // 预约时间 点此选择
	protected TextView mTVLocation; // 预约地点 点此选择
	protected EditText mETOrderComment; // 备注text
	protected Button mButtonConfirm; // 确认预约按钮
	protected RelativeLayout mRlSuggestLabel;
	protected TextView mTvSuggestPhone;

	private Bundle mExtra;

	/**
	 * Counts consecutive failed phone checks in createOrder. The first two failures only prompt on
	 * the field. From the third on, a dialog is also shown. The count returns to 0 once the phone
	 * passes.
	 */
	private int mCountName = 0;
	/**
	 * Same scheme as mCountName, but for an empty order time.
	 */
	private int countTime = 0;
	/**
	 * Same scheme as mCountName, but for an empty location label.
	 */
	private int countAddress = 0;

	protected PPNail mArtisan; // 小鲜肉一个
	protected String mSkill = null; // 小鲜肉的技能文字
	protected Boolean mIsServiced = false; // 小鲜肉是否支持上门服务
	protected HashMap<String, Object> mArtisanSchedule = null; // 小鲜肉和商店的日程安排
	protected PPProduct mProduct = null; // 订单上的产品
	protected MLYAppointProduct mDirectProduct = null; // 直接下单没有产品
	protected String mCurrentType = Common.ProductType_MEIJIA; // 订单的产品类型
	protected String mProduct_id = null;
	protected String mProduct_name = null;
	protected String mDescription = null;
	protected String mArtisan_id = null;
	protected String mProduct_price = null;
	protected String mProductImage = null;
	/**
	 * getExtraParams overwrites this with the "book_type" extra, which may be null, so createOrder
	 * falls back to "1" when sending.
	 */
	protected String mType = "1"; // 1是上门，2到店，3快递
	/**
	 * Only when true does createOrder send mCurrentType as the "type" parameter.
	 */
	protected boolean mIsDirect = false; // true是直接下单 false是产品下单
	protected String mSelectType = null;
	protected String mDate = null;
	protected String mTime = null;
	protected String mOrderName = null;
	protected String mOrderPhone = null;
	protected String mLocation = null;
	protected String mPrice = null;
	protected String mAddress = null;
	/**
	 * Plain address sent as the "address" parameter. mAddress instead holds the detailed text
	 * shown in the location field.
	 */
	protected String DAddress = null;
	/**
	 * -1 marks an unknown coordinate. onActivityResult maps a picked 0 to -1 to match this.
	 */
	protected double mLatitude = -1;
	protected double mLongitude = -1;

	protected String mSuggestPhone = null;

	protected MLYShop mCurrentShop = null; // 门店
	/**
	 * -1 means the hint color was not captured, so afterTextChanged leaves the hint color alone in
	 * that case.
	 */
	protected int mDefaultHintColor = -1; // 预约电话输入框默认颜色

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PPBusProvider.getInstance().register(this);
		setContentView(R.layout.layout_activity_order_direct);
		// Must run before initView, because initView ends in setContactContainer, which writes
		// mOrderName and mOrderPhone into the fields.
		getExtraParams();
		initView();
		// With network status 1, the error view is shown and confirming is blocked. requestData
		// enables the button again when the status differs.
		if (Common.gNetworkStatus == 1) {
			finishLoadingWithError();
			mButtonConfirm.setEnabled(false);
		}
		// The screen is a single form, so pull-to-refresh is turned off.
		mPullToUpdate.setEnabled(false);
	}

	// 获取参数
	private void getExtraParams() {
		mExtra = getIntent().getExtras();
		mArtisan = (PPNail) mExtra.getSerializable("artisan");
		mSkill = mExtra.getString("skill");
		mIsServiced = mExtra.getBoolean("is_serviced");
		mProduct = (PPProduct) mExtra.getSerializable("product");
		mProduct_id = mExtra.getString("product_id");
		mProduct_name = mExtra.getString("product_name");
		mDescription = mExtra.getString("description");
		mArtisan_id = mExtra.getString("artisan_id");
		mProduct_price = mExtra.getString("product_price");
		mProductImage = mExtra.getString("img_cover");
		mType = mExtra.getString("book_type"); // 1.上门，2.到店，3.邮寄。对应值为1，2，3
		mSelectType = mExtra.getString("type");
		mDate = mExtra.getString("date");
		mTime = mExtra.getString("time");
		mOrderName = mExtra.getString("order_name");
		// A literal "null" string is treated like a missing extra and falls back to the logged-in
		// user's nickname. The phone below gets the same fallback to the user's mobile.
		if (mOrderName == null || "null".equals(mOrderName))
			mOrderName = Common.gUser.nickname;
		mOrderPhone = mExtra.getString("order_phone");
		if (mOrderPhone == null || "null".equals(mOrderPhone))
			mOrderPhone = Common.gUser.mobile;
		mLocation = mExtra.getString("location");
		mPrice = mExtra.getString("price");
		mAddress = mExtra.getString("address_detail");
		// mAddress and DAddress start from the same extra. The location paths later give them
		// different values.
		DAddress = mExtra.getString("address_detail");
		// Bundle.getDouble returns 0.0 for a missing key, so an absent extra replaces the -1
		// default with 0.
		mLatitude = mExtra.getDouble("latitude");
		mLongitude = mExtra.getDouble("longitude");
	}

	protected abstract void setView();

	protected void initView() {
		mIvBtnRight = (ImageButton) findViewById(R.id.suggest_button);
		mTVNotice = (TextView) findViewById(R.id.notice);
		mLLArtisanName = (LinearLayout) findViewById(R.id.artisan_name_container);
		mTVArtisanName = (TextView) findViewById(R.id.artisan_name);
		mIVProductImage = (ImageView) findViewById(R.id.product_image);
		mTVProductName = (TextView) findViewById(R.id.product_name);
		mTVProductPrice = (TextView) findViewById(R.id.product_price);
		mIVCankaoPrice = (ImageView) findViewById(R.id.cankao_price);
		mTVOrderName = (TextView) findViewById(R.id.order_name);
		mIvBtnMailList = (ImageButton) findViewById(R.id.mail_list);
		mTVOrderPhone = (EditText) findViewById(R.id.order_phone);
		mTVOrderTime = (TextView) findViewById(R.id.order_time);
		mTVLocation = (TextView) findViewById(R.id.order_location);
		mETOrderComment = (EditText) findViewById(R.id.order_comment);
		mButtonConfirm = (Button) findViewById(R.id.button_confirm);
		mRlSuggestLabel = (RelativeLayout) findViewById(R.id.suggest_label);
		mTvSuggestPhone = (TextView) findViewById(R.id.suggest_phone);

		// 默认颜色 预约电话输入框默认hint的颜色
		mDefaultHintColor = mTVOrderPhone.getCurrentHintTextColor();
		mTVOrderPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mTVOrderPhone
						.setTextColor(getResources().getColor(R.color.Black));
				if (mDefaultHintColor != -1) {
					mTVOrderPhone.setHintTextColor(mDefaultHintColor);
				}
			}
		});
		// Opens the contact editor with any suggested phone. The reply comes back under
		// REQUEST_CODE_EDIT_CONTACT in onActivityResult.
		mIvBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extra = new Bundle();
				if (null != mSuggestPhone) {
					extra.putString("order_phone", mSuggestPhone);
				}
				extra.putString("from", "suggest");
				showIntentForResult(MLYContactorEditActivity.class,
						Common.REQUEST_CODE_EDIT_CONTACT, extra);
			}
		});
		mButtonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picks the analytics event from the product's category, or from mCurrentType when
				// there is no product. A category that matches none of the four types logs
				// nothing. createOrder runs in every case.
				if (null != mProduct) {
					if (Common.ProductType_MEIJIA.equals(mProduct.category_id)) {
						EventStatistics.setStatService(
								MLYEditOrderBaseActivity.this,
								EventStatistics.MANICURE_ORDER_CONFIRMATION,
								null);
					} else if (Common.ProductType_MEIJIE.equals(mProduct.category_id)) {
						EventStatistics
								.setStatService(
										MLYEditOrderBaseActivity.this,
										EventStatistics.EYELASH_ORDER_CONFIRMATION,
										null);
					} else if (Common.ProductType_MEIFA.equals(mProduct.category_id)) {
						EventStatistics.setStatService(
								MLYEditOrderBaseActivity.this,
								EventStatistics.SALON_ORDER_CONFIRMATION, null);
					} else if (Common.ProductType_MEIZHUANG
							.equals(mProduct.category_id)) {
						EventStatistics
								.setStatService(
										MLYEditOrderBaseActivity.this,
										EventStatistics.COSMETIC_ORDER_CONFIRMATION,
										null);
					}
				} else if (null != mCurrentType) {
					if (Common.ProductType_MEIJIA.equals(mCurrentType)) {
						EventStatistics.setStatService(
								MLYEditOrderBaseActivity.this,
								EventStatistics.MANICURE_ORDER_CONFIRMATION,
								null);
					} else if (Common.ProductType_MEIJIE.equals(mCurrentType)) {
						EventStatistics.setStatService(
								MLYEditOrderBaseActivity.this,
								EventStatistics.EYELASH_ORDER_CONFIRMATION,
								null);
					} else if (Common.ProductType_MEIFA.equals(mCurrentType)) {
						EventStatistics.setStatService(
								MLYEditOrderBaseActivity.this,
								EventStatistics.SALON_ORDER_CONFIRMATION, null);
					} else if (Common.ProductType_MEIZHUANG.equals(mCurrentType)) {
						EventStatistics.setStatService(
								MLYEditOrderBaseActivity.this,
								EventStatistics.COSMETIC_ORDER_CONFIRMATION,
								null);
					}
				}
				createOrder();
			}
		});
		mTVLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Evaluates as (product present and MEIFA) or current type MEIFA. The shop branch
				// reads the artisan's first shop, so it relies on mArtisan having at least one
				// shop.
				if ((null != mProduct
						&& mProduct.category_id.equals(Common.ProductType_MEIFA) || mCurrentType
						.equals(Common.ProductType_MEIFA))) {
					Bundle extra = new Bundle();
					extra.putString("shop_id",
							"" + mArtisan.shops.get(0).shop_id);
					extra.putString("shop_name", mArtisan.shops.get(0).shop_name);
					mApplication.startLocation();
					showIntent(MLYShopDetailActivity.class, extra);
				} else {
					// For any other type, the user picks one of their saved addresses instead of a
					// shop.
					clickCommonAddress();
				}
			}
		});
		mLLArtisanName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extra = new Bundle();
				// Nothing opens until an artisan has been loaded.
				if (mArtisan != null) {
					extra.putString("nickname", mArtisan.nickname);
					extra.putString("artisan_id", mArtisan.artisan_id);
					showIntent(MLYNailActivity.class, extra);
				}
			}
		});
		mIVCankaoPrice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.displayDialog(
						getResources().getString(R.string.cankao_price_title),
						getResources().getString(R.string.cankao_price_content),
						MLYEditOrderBaseActivity.this);
			}
		});
		// Same action as the suggest button: tapping the suggested phone reopens the editor with
		// that number.
		mTvSuggestPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle extra = new Bundle();
				if (null != mSuggestPhone) {
					extra.putString("order_phone", mSuggestPhone);
				}
				extra.putString("from", "suggest");
				showIntentForResult(MLYContactorEditActivity.class,
						Common.REQUEST_CODE_EDIT_CONTACT, extra);

			}
		});

		// Wires the contacts picker and shows the name and phone resolved in getExtraParams.
		setContactContainer();
	}

	@Override
	protected void onDestroy() {
		// Clears the application's location listener and unregisters from the event bus, so that
		// no address events reach a destroyed screen.
		NailApplication app = (NailApplication) getApplication();
		app.setOnRequestLocationListener(null);
		PPBusProvider.getInstance();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	protected void setContactContainer() {
		mIvBtnMailList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 启动系统联系人Intent
				Intent intent = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				// The picked contact returns under REQUEST_CODE_GET_CONTRACT. onActivityResult
				// reads its name and first phone number.
				startActivityForResult(intent, Common.REQUEST_CODE_GET_CONTRACT);
			}
		});

		mTVOrderName.setText(mOrderName);
		mTVOrderPhone.setText(mOrderPhone);
	}

	/**
	 * Subclass hook; its use is defined by the subclasses.
	 */
	public abstract void initCategoryBySkills();

	/**
	 * Subclass hook for filling the product part of the form.
	 */
	public abstract void setProduct();

	public void setOrderTime() {
		// A time of "-1" counts as unset. For example, mTime "14" shows as mDate followed by "
		// 14:00".
		if (null != mDate && null != mTime && !"-1".equals(mTime)) {
			mTVOrderTime.setText(mDate + " " + mTime + ":00");
		}
	}

	/**
	 * Without a product, the field always shows the application's current address. With a product,
	 * a location from the extras wins; otherwise the current address is used, and MEIFA products
	 * switch to the artisan's shop. When no address is known yet, a placeholder is shown and
	 * locating starts, and onEvent fills the field in later.
	 */
	public void setOrderLocation() {
		if (mProduct == null) {
			PPAddress address = ((NailApplication) getApplication())
					.getCurrentAddressDetailObject();
			if (null != address) {
				mAddress = address.detailAddress();
				mLocation = address.location;
				DAddress = address.address;
				mTVLocation.setText(address.detailAddress());
				// The address coordinates are strings. A non-numeric value throws
				// NumberFormatException here.
				mLatitude = Double.parseDouble(address.latitude);
				mLongitude = Double.parseDouble(address.longitude);
			} else {
				mTVLocation.setText("定位中");
				((NailApplication) getApplication()).startLocation();
			}
		} else {
			if (null != mLocation) {
				mTVLocation.setText(mLocation);
			}
			else {
				PPAddress address = ((NailApplication) getApplication())
						.getCurrentAddressDetailObject();
				if (null != address) {
					mLocation = address.location;
					DAddress = address.address;
					mAddress = address.detailAddress();
					mLatitude = Double.valueOf(address.latitude);
					mLongitude = Double.valueOf(address.longitude);
					if (mProduct.category_id.equals(Common.ProductType_MEIFA)) {
						mCurrentType = Common.ProductType_MEIFA;
						if (null == mArtisan) {
							mTVLocation.setVisibility(View.GONE);
						} else {
							mTVLocation.setVisibility(View.VISIBLE);
							// Cleared so that createOrder leaves out the "location" parameter for
							// shop bookings.
							mLocation = null;
							mAddress = mArtisan.mShop.address;
							DAddress = mAddress;
							mTVLocation.setText(mArtisan.mShop.shop_name);
						}
					} else {
						mTVLocation.setText(mAddress);
					}
				} else {
					mTVLocation.setText("定位中");
					((NailApplication) getApplication()).startLocation();
				}
			}
		}
	}

	/**
	 * The shop in the extras' shop_id, if the artisan has it, else the first shop in the artisan's
	 * list becomes the default for MEIFA, or whenever the artisan has a shop.
	 */
	public void setArtisan() {
		// The shop selection in this method also applies when mCurrentType is not MEIFA but
		// mArtisan.mShop is set, and it needs a non-empty shops list.
		if (mArtisan != null) {
			// 默认门店地址
			if (mCurrentType.equals(Common.ProductType_MEIFA) || mArtisan.mShop != null) {
				// With no "shop_id" extra, getString returns null. ("" + id) is never null, so
				// nothing matches and the first shop stays. When several shops match, the last one
				// wins.
				mCurrentShop = mArtisan.shops.get(0);
				for (MLYShop shop : mArtisan.shops) { // 预约时选择的门店
					if (("" + shop.shop_id).equals(mExtra.getString("shop_id"))) {
						mCurrentShop = shop;
					}
				}
				mAddress = mCurrentShop.address;
				DAddress = mAddress;
				// As in setOrderLocation, the location is cleared so that only the shop address is
				// sent.
				mLocation = null;
				mTVLocation.setText(mCurrentShop.shop_name);
			}
			// Only the string "1" counts as serviced. Null or any other value gives false.
			mIsServiced = "1".equals(mArtisan.is_service);
			// 刷新时间
			if (mDate == null && (mTime == null || "-1".equals(mTime))) {
				selectSchedulTime();
			}
			mTVArtisanName.setText(mArtisan.nickname);
		}
	}

	/**
	 * With an artisan, the cached schedule and the artisan id are passed. Without one, the picker
	 * gets no schedule.
	 */
	protected void selectSchedulTime() {
		if (mArtisan != null) {
			Util.displaySchedulePicker(this, mArtisanSchedule, mCurrentType,
					mArtisan.artisan_id, mDate, mTime, schedulePickerListener);
		} else {
			Util.displaySchedulePicker(this, null, mCurrentType, mDate, mTime,
					schedulePickerListener);
		}
	}

	SchedulePickerListener schedulePickerListener = new SchedulePickerListener() {
		@Override
		public void OnSelectSchedule(String date, String time) {
			mDate = date;
			mTime = time;
			mTVOrderTime.setText(mDate + " " + mTime + ":00");
		}

		@Override
		public void getSchedule(HashMap<String, Object> schedule) {
			mArtisanSchedule = schedule;
		}
	};

	protected void clickCommonAddress() {
		// Ignores rapid repeat taps and continues only when checkSignStatus passes. The choice
		// returns under REQUEST_CODE_GET_MY_ADDRESS.
		if (!Util.isFastDoubleClick() && checkSignStatus()) {
			Bundle extra = new Bundle();
			extra.putBoolean("justSelect", true);
			showIntentForResult(MLYMyAddressesActivity.class,
					Common.REQUEST_CODE_GET_MY_ADDRESS, extra);
		}
	}

	// 确认预约 创建订单
	public void createOrder() {
		// Checks run in order: phone, time, location, then artisan. Each failure returns before
		// any request is made. A counter resets only when its own check passes, so errors on later
		// fields keep the earlier counters at 0.
		if (TextUtils.isEmpty(mTVOrderPhone.getText())
				|| !Util.isPhoneNumberValid(mTVOrderPhone.getText().toString())) {
			mTVOrderPhone
					.setTextColor(getResources().getColor(R.color.theme_color_db660f));
			mTVOrderPhone.setHintTextColor(getResources().getColor(
					R.color.theme_color_db660f));
			if (mCountName < 2) {
				Util.errorPrompt(this, mTVOrderPhone);
				mCountName++;
			} else {
				Util.errorPrompt(this, mTVOrderPhone);
				Util.displayDialog("提示", getResources().getString(
						R.string.appointment_other_mobile), this);
			}
			return;
		}
		mCountName = 0;
		if (TextUtils.isEmpty(mTVOrderTime.getText())) {
			if (countTime < 2) {
				mTVOrderTime.setHintTextColor(getResources().getColor(
						R.color.theme_color_db660f));
				Util.errorPrompt(this, mTVOrderTime);
				countTime++;
			} else {
				Util.errorPrompt(this, mTVOrderTime);
				Util.displayDialog("提示", getResources().getString(
						R.string.appointment_date), this);
			}
			return;
		}
		countTime = 0;
		if (TextUtils.isEmpty(mTVLocation.getText())) {
			if (countAddress < 2) {
				mTVLocation.setHintTextColor(getResources().getColor(
						R.color.theme_color_db660f));
				Util.errorPrompt(this, mTVLocation);
				countAddress++;
			} else {
				Util.errorPrompt(this, mTVLocation);
				Util.displayDialog("提示", getResources().getString(
						R.string.appointment_address), this);
			}
			return;
		}
		countAddress = 0;

		// Every earlier check can pass with no artisan loaded, and artisan_id is required below,
		// so this stops with a toast.
		if (mArtisan == null) {
			Util.displayToastShort(MLYEditOrderBaseActivity.this,
					getString(R.string.appointment_no_service_nail));
			return;
		}
		// Shown only after validation. Both request callbacks dismiss it.
		mLoadingDialog.display(-1);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// An empty name is sent as an empty string rather than the value from the extras.
		if (TextUtils.isEmpty(mTVOrderName.getText())) {
			mOrderName = "";
		} else {
			mOrderName = mTVOrderName.getText().toString();
		}
		// The sent phone is the edited field text, not the extra or the user default.
		mOrderPhone = mTVOrderPhone.getText().toString();
		paramMap.put("token", Common.gUser.token);
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("city", Common.gCurrentCity.code);
		paramMap.put("artisan_id", mArtisan.artisan_id);
		if (mProduct != null) {
			paramMap.put("product_id", mProduct.product_id);
		}
		paramMap.put("book_type", mType != null ? mType : "1"); // 1.上门，2.到店，3.邮寄。对应值为1，2，3
		paramMap.put("book_name", mOrderName);
		paramMap.put("book_phone", mOrderPhone);
		paramMap.put("book_date", mDate);
		paramMap.put("book_hour", mTime);
		// Unknown coordinates are sent as the text "-1.0".
		paramMap.put("longitude", "" + mLongitude);
		paramMap.put("latitude", "" + mLatitude);
		if (null != mLocation) {
			paramMap.put("location", mLocation);
		}
		paramMap.put("address", DAddress == null ? "" : DAddress);
		paramMap.put("remark", mETOrderComment.getText().toString());
		paramMap.put("order_from", "android");
		if (mIsDirect) {
			paramMap.put("type", mCurrentType);
		}
		paramMap.put("product_price", mProduct_price);
		// mCurrentShop is set by setArtisan only when an artisan was loaded, so this path needs
		// setArtisan to have run whenever the extras carry shop_id.
		if (mExtra.containsKey("shop_id")) {
			paramMap.put("shop_id", "" + mCurrentShop.shop_id);
		}
		paramMap.put("order_price", mPrice);
		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_CREATE_URL, paramMap,
				MLYEditOrderBaseActivity.this,
				new HttpConnection.OnConnectionListener() {
					@Override
					public void onSucceed(Object result) {
						// Runs on success whatever the result, so the dialog never stays up.
						mLoadingDialog.dismiss();
						if (result != null && "" != result) {
							// Notifies the other screens that order data changed, before leaving
							// this one.
							PPOrderDataChangeEvent event = new PPOrderDataChangeEvent();
							PPBusProvider.getInstance().post(event);
							/* 创建订单返回成功 */
							String order_id = (String) ((HashMap) result)
									.get("order_id"); // 订单号
							// Unboxing needs "order_stat" to be an Integer in the result map. A
							// missing value throws here.
							int order_stat = (Integer) ((HashMap) result)
									.get("order_stat"); // 订单状态

							/* 显示订单信息 */
							showOrderDetail(order_id, order_stat);
						}
					}

					@Override
					public void onFail(String msg, int errorCode) {
						mLoadingDialog.dismiss();
						// Error code 99 gets no toast. Other failures show the server message
						// followed by the code in parentheses.
						if (errorCode != 99)
							Util.displayToastShort(
									MLYEditOrderBaseActivity.this, "提交订单失败:"
											+ msg + "(" + errorCode + ")");
					}
				});

	}

	private void showOrderDetail(String order_id, int order_status) {
		Toast.makeText(this, "创建订单成功:", Toast.LENGTH_LONG).show();
		Bundle extra = new Bundle();
		extra.putString("from", "confirm");
		extra.putString("order_id", order_id);
		// Status 10 opens the order status screen and any other status opens payment. finish()
		// then removes the form, so Back does not return to it.
		if (order_status == 10) {
			showIntent(MLYOrderStatusActivity.class, extra);
		} else {
			showIntent(MLYOrderPayActivity.class, extra);
		}
		finish();
	}

	@Override
	protected void requestData(int offset) {
		// Companion to the check in onCreate: the confirm button is enabled again only when the
		// network status is not 1.
		if (Common.gNetworkStatus == 1) {
			finishLoadingWithError();
		} else {
			mButtonConfirm.setEnabled(true);
		}
		resetLoadingViewsAndDisenabled();
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		// The form has no list, so no adapter is supplied.
		return null;
	}

	/**
	 * 事件总线回调，处理地址变化事件
	 * 
	 * @param event
	 */

	public void onEvent(Object event) {
		if (event instanceof PPAddressChangeEvent) {
			// Grouping is (product present and not MEIFA) or (current type not MEIFA). The label,
			// coordinates, mAddress, DAddress and mLocation are refreshed here.
			if (mProduct != null
					&& !Common.ProductType_MEIFA.equals(mProduct.category_id)
					|| !mCurrentType.equals(Common.ProductType_MEIFA)) {
				PPAddress address = ((NailApplication) getApplication())
						.getCurrentAddressDetailObject();
				mAddress = address.detailAddress();
				DAddress = address.address;
				mLocation = address.location;
				mTVLocation.setText(address.detailAddress());
				mLatitude = Double.parseDouble(address.latitude);
				mLongitude = Double.parseDouble(address.longitude);
			}
			((NailApplication) getApplication()).stopLocation();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		// Both address pickers return a serialized PPAddress under "addressobj".
		if (requestCode == Common.REQUEST_CODE_GET_ADDRESS || requestCode == Common.REQUEST_CODE_GET_MY_ADDRESS) {
			if (resultCode == RESULT_OK) {
				PPAddress address = (PPAddress) data
						.getSerializableExtra("addressobj");
				Double latitude = Double.parseDouble(address.latitude);
				// A zero coordinate becomes the -1 unknown marker, so createOrder sends "-1.0"
				// instead of "0.0".
				latitude = latitude == 0 ? -1 : latitude;
				Double longitude = Double.parseDouble(address.longitude);
				longitude = longitude == 0 ? -1 : longitude;
				mLatitude = latitude;
				mLongitude = longitude;
				mAddress = address.detailAddress();
				DAddress = address.address;
				mLocation = address.location;
				mTVLocation.setText(mAddress);
				((NailApplication) getApplication())
						.setCurrentAddressDetailObject(address, false);
			}
		} else if (requestCode == Common.REQUEST_CODE_GET_HAIRCUT_ADDRESS) {
			if (resultCode == RESULT_OK) {
				// The chosen shop replaces the default from setArtisan. createOrder sends its id
				// when shop_id was in the extras.
				mCurrentShop = (MLYShop) data.getSerializableExtra("shop");
				DAddress = mCurrentShop.address;
				mAddress = mCurrentShop.address;
				mTVLocation.setText(mCurrentShop.shop_name);
			}
		} else if (requestCode == Common.REQUEST_CODE_EDIT_CONTACT) {
			if (resultCode == RESULT_OK) {
				// The suggestion label is made visible when a phone comes back. A null phone
				// clears the stored value and the text, but leaves the label's visibility as it
				// was.
				if (data.getStringExtra("order_phone") != null) {
					mSuggestPhone = data.getStringExtra("order_phone");
					mRlSuggestLabel.setVisibility(View.VISIBLE);
				} else {
					mSuggestPhone = null;
				}
				mTvSuggestPhone.setText(mSuggestPhone);
			}
		} else if (requestCode == Common.REQUEST_CODE_GET_CONTRACT) {
			// A cancelled contact pick delivers no data, so there is nothing to read.
			if (data == null) {
				return;
			}
			try {
				Util.log("" + data);
				// A one-element array lets the Runnable flip the flag, so the contact is read at
				// most once even if the block runs again.
				final boolean[] success = new boolean[] { false };
				ThreadUtil.runInMainThread(this,new Runnable() {
					public void run() {
						if (!success[0]) {
							Uri contactData = data.getData();
							success[0] = true;
							if (contactData != null) {
								Cursor cursor = getContentResolver().query(
										contactData, null, null, null, null);
								// An empty cursor is closed before returning, and the fields stay
								// unchanged.
								if (cursor == null || !cursor.moveToFirst()) {
									if (cursor != null) {
										cursor.close();
									}
									return;
								}
								String contactId = cursor.getString(cursor
										.getColumnIndex(ContactsContract.Contacts._ID));
								String name = cursor
										.getString(cursor
												.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
								mTVOrderName.setText(name);

								String hasPhoneNumber = cursor
										.getString(cursor
												.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
								cursor.close();

								// The provider reports HAS_PHONE_NUMBER as "1" for true. Only then
								// are the phone rows for this contact id queried.
								if (!TextUtils.isEmpty(hasPhoneNumber)) {
									if (hasPhoneNumber
											.equalsIgnoreCase("1")) {
										hasPhoneNumber = "true";
									} else {
										hasPhoneNumber = "false";
									}
									if (Boolean.parseBoolean(hasPhoneNumber)) {
										Cursor phones = getContentResolver()
												.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+ contactId,null, null);
										if(phones!=null){
											// Only the first phone row is used. A contact with
											// several numbers fills the field with whichever the
											// provider returns first.
											if (phones.moveToFirst()) {
												String phoneNumber = phones
														.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
												mTVOrderPhone.setText(phoneNumber);
											}
											// Closed whether or not a row was found.
											phones.close();
										}
									}
								}
							}

						}
					}

				});
			} catch (Exception e) {
			}

		}
	}
}
