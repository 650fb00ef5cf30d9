/*
 * Drives an order-confirmation screen. It reads the booking details from the launching intent's
 * extras, fills the product, artisan, time, contact and location views, and posts an order to the
 * server when the confirm button is pressed. onCreate registers on the bus, sets the layout, reads
 * the extras and then binds the views. setProduct, setArtisan, setOrderTime and setOrderLocation
 * fill views from shared fields, so they need initView to have run first. The fields mAddress,
 * DAddress, mLocation and the two coordinates are shared by the location helpers, the address bus
 * event and onActivityResult, and createOrder sends whatever they last hold. A successful create
 * opens the pay screen and finishes this one.
 */
package com.rallelia.app.artisan.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYNailAuthenActivity;
import com.rallelia.app.artisan.activity.MLYShopDetailActivity;
import com.rallelia.app.artisan.activity.address.MLYMyAddressesActivity;
import com.rallelia.app.artisan.activity.pay.MLYOrderPayByNormalActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYShop;
import com.rallelia.app.artisan.bean.PPAddress;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.ui.schedule.picker.SchedulePickerListener;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPAddressChangeEvent;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * Subclasses must supply initCategoryBySkills and setView; the rest of the booking flow lives
 * here.
 */
public abstract class MLYSubmitOrderBaseActivity extends MLYBaseActivity {
	protected RoundImageView mIVArtisanLogo;
	protected TextView mTVArtisanName;

	protected ImageView mIVProductImage;
	protected TextView mTVProductName;
	protected RelativeLayout mRLProductDescContainer;
	protected TextView mTVProductDesc;
	protected TextView mTVProductPrice;
	/**
	 * These count confirm taps made while the time or location view is still empty. createOrder
	 * highlights the field on the first two such taps and shows a dialog from the third on. Each
	 * counter is reset to 0 once its field has text.
	 */
	private int countTime = 0;
	private int countAddress = 0;

	/**
	 * 分类
	 */
	protected LinearLayout mCategoryContainer;
	protected Button mButtonNail;
	protected Button mButtonEyelash;
	protected Button mButtonHaircut;
	protected Button mButtonMakeup;

	protected TextView mTVOrderName;
	protected TextView mTVOrderPhone;
	protected TextView mTVOrderTime;
	protected TextView mTVLocation;
	protected EditText mETOrderComment;

	protected TextView mTVOrderPrice;
	protected Button mButtonConfirm;
	
	/**
	 * 美发分类
	 */
	protected LinearLayout mHaircutCategory;
	protected Button mButtonPerm;
	protected Button mButtonColor;
	protected Button mButtonCut;
	protected Button mButtonNurse;
	protected Button mCurrentHairType;
	protected Button mButtonJoin;
	
	protected String mSkill = null;

	protected PPNail mArtisan;
	/**
	 * Seeded from the "is_serviced" extra, then overwritten by setArtisan from the artisan's
	 * is_service flag.
	 */
	protected Boolean mIsServiced = false;
	/**
	 * Filled by the picker listener's getSchedule callback and handed back to
	 * displaySchedulePicker on later picks.
	 */
	protected HashMap<String, Object> mArtisanSchedule = null;

	protected PPProduct mProduct = null;

	protected Button mCurrentStyleButton = null;
	/**
	 * Compared against the hair type to choose between the shop flow and the address flow. It is
	 * sent as "type" only for direct orders.
	 */
	protected String mCurrentType = Common.ProductType_MEIJIA;

	private Bundle mExtra;
	protected String mProduct_id = null;
	protected String mProduct_name = null;
	protected String mDescription = null;
	protected String mArtisan_id = null;
	protected String mProduct_price = null;
	protected String mProductImage = null;

	protected boolean mIsHaircut = false;
	/**
	 * Overwritten by the "book_type" extra, which may be null. createOrder then falls back to "1"
	 * and to the user's own name and phone.
	 */
	protected String mType = "1";
	protected boolean mIsDirect = false;
	protected String mSelectType = null;
	protected String mPackage_id = null;
	protected String mPackage_price = null;
	protected String mDate = null;
	protected String mTime = null;
	protected String mOrderName = null;
	protected String mOrderPhone = null;
	protected String mLocation = null;
	/**
	 * Sent as order_price, shown in the total, and preferred over mProduct_price when setProduct
	 * shows the price.
	 */
	protected String mPrice = null;
	/**
	 * mAddress holds the full display text, while DAddress is the plain address sent as "address".
	 * Both start from the same extra.
	 */
	protected String mAddress = null;
	protected String DAddress = null;
	/**
	 * -1 marks an unknown coordinate. Bundle.getDouble returns 0.0 for a missing key, so
	 * getExtraParams can replace this with 0.0.
	 */
	protected double mLatitude = -1;
	protected double mLongitude = -1;
	// 美发
	protected LinearLayout mHaircutArtisan;
	protected LinearLayout mNotHaircutArtisan;
	protected LinearLayout mLLArtisanGradInfo;
	protected TextView mTVArtisanGrad;
	protected ImageView mIVTagAppointed;
	protected TextView mTVArtisanOrderNumbers;
	protected RatingBar mRBArtisanRatingbar;
	protected TextView mTVArtisanDistance;
	protected TextView mTVShopName;
	/**
	 * The shop the order is placed at. setArtisan sets it to the artisan's first shop, or the
	 * hair-address result sets it. createOrder reads its shop_id for hair orders.
	 */
	protected MLYShop mCurrentShop = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers so onEvent receives address-change events; onDestroy unregisters.
		PPBusProvider.getInstance().register(this);
		setContentView(R.layout.layout_activity_order_direct);

		// Must run before initView, because setContactContainer shows mOrderName and mOrderPhone
		// read here.
		getExtraParams();
		
		initView();
		// A network status of 1 shows the error state and disables confirm. requestData enables
		// the button again when the status is anything else.
		if (Common.gNetworkStatus == 1) {
			finishLoadingWithError();
			mButtonConfirm.setEnabled(false);
		}
		mPullToUpdate.setEnabled(false);
	}

	private void getExtraParams() {
		// Kept in a field because clickArtisanListener and setProduct read it later. getExtras
		// returns null when the intent carries no bundle, so the launching intent must provide
		// one.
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
		mType = mExtra.getString("book_type");
		mSelectType = mExtra.getString("type");
		mDate = mExtra.getString("date");
		mTime = mExtra.getString("time");
		mOrderName = mExtra.getString("order_name");
		// The literal text "null" is treated like a missing value. The logged-in user's nickname
		// is used instead, which needs Common.gUser to be set.
		if (mOrderName == null
				|| "null".equals(mOrderName)) {
			mOrderName = Common.gUser.nickname;
		}
		mOrderPhone = mExtra.getString("order_phone");
		// Same fallback as the name, using the user's mobile number.
		if (mOrderPhone == null
				|| "null".equals(mOrderPhone)) {
			mOrderPhone = Common.gUser.mobile;
		}
		mLocation = mExtra.getString("location");
		mPrice = mExtra.getString("price");
		mAddress = mExtra.getString("address_detail");
		DAddress = mExtra.getString("address_detail");
		mLatitude = mExtra.getDouble("latitude");
		mLongitude = mExtra.getDouble("longitude");
	}

	protected void initView() {
		// Bound from the whole layout here. The init*ArtisanView methods later rebind it to the
		// name inside the visible artisan card.
		mTVArtisanName = (TextView) findViewById(R.id.artisan_name);

		mIVProductImage = (ImageView) findViewById(R.id.product_image);
		mTVProductName = (TextView) findViewById(R.id.product_name);
		mRLProductDescContainer = (RelativeLayout) findViewById(R.id.product_desc_container);
		mTVProductDesc = (TextView) findViewById(R.id.product_desc);
		mTVProductPrice = (TextView) findViewById(R.id.product_price);

		mCategoryContainer = (LinearLayout) findViewById(R.id.catogray_container);
		mButtonNail = (Button) findViewById(R.id.button_nail);
		mButtonEyelash = (Button) findViewById(R.id.button_eyelash);
		mButtonHaircut = (Button) findViewById(R.id.button_haircut);
		mButtonMakeup = (Button) findViewById(R.id.button_makeup);

		mTVOrderName = (TextView) findViewById(R.id.order_name);
		mTVOrderPhone = (TextView) findViewById(R.id.order_phone);
		mTVOrderTime = (TextView) findViewById(R.id.order_time);
		mTVLocation = (TextView) findViewById(R.id.order_location);

		mNotHaircutArtisan = (LinearLayout) findViewById(R.id.not_haircut_artisan);
		mHaircutArtisan = (LinearLayout) findViewById(R.id.haircut_artisan);
		mETOrderComment = (EditText) findViewById(R.id.order_comment);
		mTVOrderPrice = (TextView) findViewById(R.id.order_price);
		mButtonConfirm = (Button) findViewById(R.id.button_confirm);
		mHaircutCategory = (LinearLayout) findViewById(R.id.category_haircut);
		mButtonPerm = (Button) findViewById(R.id.button_perm);
		mButtonColor = (Button) findViewById(R.id.button_color);
		mButtonCut = (Button) findViewById(R.id.button_cut);
		mButtonNurse = (Button) findViewById(R.id.button_nurse);
		mButtonJoin = (Button) findViewById(R.id.button_join);
		// All four category buttons start disabled; setCategory enables one per skill code.
		mButtonNail.setEnabled(false);
		mButtonEyelash.setEnabled(false);
		mButtonHaircut.setEnabled(false);
		mButtonMakeup.setEnabled(false);

		Util.setEditTextLeftCompound(mTVOrderTime, this,
				R.drawable.appointment_time, Common.EDIT_TEXT_LEFT_ICON_SIZE);
		Util.setEditTextLeftCompound(mTVLocation, this,
				R.drawable.appointment_address, Common.EDIT_TEXT_LEFT_ICON_SIZE);
		Util.setEditTextLeftCompound(mTVOrderName, this,
				R.drawable.appointment_name, Common.EDIT_TEXT_LEFT_ICON_SIZE);

		mButtonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs a statistics event chosen by the product's category, or by mCurrentType
				// when there is no product. Unknown categories log nothing, and createOrder runs
				// in every case.
				if (mProduct != null) {
					if (Common.ProductType_MEIJIA.equals(mProduct.category_id)) {
						EventStatistics.setStatService(
								MLYSubmitOrderBaseActivity.this,
								EventStatistics.MANICURE_ORDER_CONFIRMATION,
								null);
					} else if (Common.ProductType_MEIJIE
							.equals(mProduct.category_id)) {
						EventStatistics.setStatService(
								MLYSubmitOrderBaseActivity.this,
								EventStatistics.EYELASH_ORDER_CONFIRMATION,
								null);
					} else if (Common.ProductType_MEIFA
							.equals(mProduct.category_id)) {
						EventStatistics.setStatService(
								MLYSubmitOrderBaseActivity.this,
								EventStatistics.SALON_ORDER_CONFIRMATION, null);
					} else if (Common.ProductType_MEIZHUANG
							.equals(mProduct.category_id)) {
						EventStatistics.setStatService(
								MLYSubmitOrderBaseActivity.this,
								EventStatistics.COSMETIC_ORDER_CONFIRMATION,
								null);
					}
				} else {
					if (mCurrentType != null) {
						if (Common.ProductType_MEIJIA.equals(mCurrentType)) {
							EventStatistics.setStatService(
									MLYSubmitOrderBaseActivity.this,
									EventStatistics.MANICURE_ORDER_CONFIRMATION,
									null);
						} else if (Common.ProductType_MEIJIE
								.equals(mCurrentType)) {
							EventStatistics.setStatService(
									MLYSubmitOrderBaseActivity.this,
									EventStatistics.EYELASH_ORDER_CONFIRMATION,
									null);
						} else if (Common.ProductType_MEIFA
								.equals(mCurrentType)) {
							EventStatistics.setStatService(
									MLYSubmitOrderBaseActivity.this,
									EventStatistics.SALON_ORDER_CONFIRMATION,
									null);
						} else if (Common.ProductType_MEIZHUANG
								.equals(mCurrentType)) {
							EventStatistics.setStatService(
									MLYSubmitOrderBaseActivity.this,
									EventStatistics.COSMETIC_ORDER_CONFIRMATION,
									null);
						}
					}
				}
				createOrder();
			}
		});

		mTVLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hair orders show a shop instead of an address. The detail screen gets the
				// artisan's first shop, so mArtisan must be set and its shops list non-empty here.
				// All other types open the address picker.
				if ((mProduct != null && mProduct.category_id
						.equals(Common.ProductType_MEIFA))
						|| mCurrentType.equals(Common.ProductType_MEIFA)) {
					Bundle extra = new Bundle();
					extra.putString("shop_id", "" + mArtisan.shops.get(0).shop_id);
					extra.putString("shop_name", mArtisan.shops.get(0).shop_name);
					mApplication.startLocation();
					showIntent(MLYShopDetailActivity.class, extra);
				} else {
					clickCommonAddress();
				}
			}
		});

		// Runs last because it needs the name and phone views bound above.
		setContactContainer();
	}

	@Override
	protected void onDestroy() {
		((NailApplication) getApplication()).setOnRequestLocationListener(null);
		PPBusProvider.getInstance();
		// Unregisters from the default EventBus so onEvent stops firing after destroy.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Shows the non-hair artisan card, hides the hair card, and rebinds the shared artisan view
	 * fields to children of the visible card. Later writes, such as setArtisan's name, then land
	 * on the card the user sees. Only this variant binds mTVArtisanDistance.
	 */
	protected void initNotHaircutArtisanView() {
		mNotHaircutArtisan.setVisibility(View.VISIBLE);
		mHaircutArtisan.setVisibility(View.GONE);

		mIVArtisanLogo = (RoundImageView) mNotHaircutArtisan
				.findViewById(R.id.artisan_logo);
		mTVArtisanName = (TextView) mNotHaircutArtisan
				.findViewById(R.id.artisan_name);
		mLLArtisanGradInfo = (LinearLayout) mNotHaircutArtisan
				.findViewById(R.id.artisan_grad_info);
		mTVArtisanGrad = (TextView) mNotHaircutArtisan
				.findViewById(R.id.artisan_grad);
		mIVTagAppointed = (ImageView) mNotHaircutArtisan
				.findViewById(R.id.tag_appointed);
		mTVArtisanOrderNumbers = (TextView) mNotHaircutArtisan
				.findViewById(R.id.artisan_order_numbers);
		mRBArtisanRatingbar = (RatingBar) mNotHaircutArtisan
				.findViewById(R.id.artisan_ratingbar);
		mTVArtisanDistance = (TextView) mNotHaircutArtisan
				.findViewById(R.id.artisan_distance);

		// The radius is 50 dp converted to pixels for the current screen density.
		mIVArtisanLogo.setRectAdius(Util.dp2px(this, 50));
		mNotHaircutArtisan.setOnClickListener(clickArtisanListener);
	}

	/**
	 * Mirror of initNotHaircutArtisanView for the hair card. It binds mTVShopName instead of the
	 * distance view.
	 */
	protected void initHaircutArtisanView() {
		mHaircutArtisan.setVisibility(View.VISIBLE);
		mNotHaircutArtisan.setVisibility(View.GONE);

		mIVArtisanLogo = (RoundImageView) mHaircutArtisan
				.findViewById(R.id.artisan_logo);
		mTVArtisanName = (TextView) mHaircutArtisan
				.findViewById(R.id.artisan_name);
		mLLArtisanGradInfo = (LinearLayout) mHaircutArtisan
				.findViewById(R.id.artisan_grad_info);
		mTVArtisanGrad = (TextView) mHaircutArtisan
				.findViewById(R.id.artisan_grad);
		mIVTagAppointed = (ImageView) mHaircutArtisan
				.findViewById(R.id.tag_appointed);
		mTVArtisanOrderNumbers = (TextView) mHaircutArtisan
				.findViewById(R.id.artisan_order_numbers);
		mRBArtisanRatingbar = (RatingBar) mHaircutArtisan
				.findViewById(R.id.artisan_ratingbar);
		mTVShopName = (TextView) mHaircutArtisan.findViewById(R.id.shop_name);

		mIVArtisanLogo.setRectAdius(Util.dp2px(this, 50));
		mHaircutArtisan.setOnClickListener(clickArtisanListener);

	}

	/**
	 * Tapping the name opens the contact editor for a result, pre-filled with the current values.
	 * onActivityResult writes the edited name and phone back under REQUEST_CODE_EDIT_CONTACT.
	 */
	protected void setContactContainer() {
		mTVOrderName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle extra = new Bundle();
				extra.putString("order_name", mOrderName);
				extra.putString("order_phone", mOrderPhone);
				showIntentForResult(MLYContactorEditActivity.class,
						Common.REQUEST_CODE_EDIT_CONTACT, extra);
			}
		});

		mTVOrderName.setText(mOrderName);
		mTVOrderPhone.setText(mOrderPhone);
	}

	/**
	 * Reuses the original extras bundle with "artisan" replaced by the current artisan, so the
	 * detail screen gets every booking extra as well. Does nothing when there is no artisan.
	 */
	private View.OnClickListener clickArtisanListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mArtisan != null) {
				mExtra.putSerializable("artisan", mArtisan);
				showIntent(MLYNailAuthenActivity.class, mExtra);
			}
		}
	};

	public void setProduct() {
		// The cover image comes from the product when one is set, otherwise from the "img_cover"
		// extra.
		ImageCacheUtil.getInstance().displayImage(
				mIVProductImage,
				mProduct == null ? mExtra.getString("img_cover")
						: mProduct.img_cover,
				ImageCacheUtil.getInstance().getDisplayConfig(
						R.drawable.img_loading_default,
						R.drawable.img_loading_default,
						R.drawable.img_loading_default));

		mTVProductName.setText(mProduct == null ? mProduct_name
				: mProduct.product_name);
		// Visibility always depends on the mDescription extra, while the text comes from the
		// product when one is set. For example, mDescription "x" with an empty product description
		// is shown by this block and then hidden by the next one.
		if (mDescription != null && !"".equals(mDescription)) {
			mRLProductDescContainer.setVisibility(View.VISIBLE);
			mTVProductDesc.setText(mProduct == null ? mDescription
					: mProduct.description);
		}

		// Hides the container when the extra description is empty, or when a product is set whose
		// own description is empty.
		if (mDescription == null || "".equals(mDescription)
				|| (mProduct != null && (mProduct.description == null
				|| "".equals(mProduct.description)))) {
			mRLProductDescContainer.setVisibility(View.GONE);
		}
		// mPrice wins over mProduct_price whenever it is non-null.
		mTVProductPrice.setText(mPrice != null ? mPrice : mProduct_price);
	}

	/**
	 * Skill codes 1, 3, 6 and 7 enable the nail, eyelash, haircut and makeup buttons. Any other
	 * code changes nothing.
	 */
	public void setCategory(int skill) {
		switch (skill) {
			case 1:
				mButtonNail.setEnabled(true);
				break;
			case 3:
				mButtonEyelash.setEnabled(true);
				break;
			case 6:
				mButtonHaircut.setEnabled(true);
				break;
			case 7:
				mButtonMakeup.setEnabled(true);
				break;
		}
	}

	/**
	 * Uses the same code-to-button mapping as setCategory. For any other code the previous button
	 * is kept and selected, so the first call must pass one of the four codes.
	 */
	public void setCurrentStyleButton(int skill) {
		switch (skill) {
			case 1:
				mCurrentStyleButton = mButtonNail;
				break;
			case 3:
				mCurrentStyleButton = mButtonEyelash;
				break;
			case 6:
				mCurrentStyleButton = mButtonHaircut;
				break;
			case 7:
				mCurrentStyleButton = mButtonMakeup;
				break;
		}
		mCurrentStyleButton.setSelected(true);
	}

	public abstract void initCategoryBySkills();

	public void setOrderTime() {
		// A time of "-1" means no hour was picked. For example, mTime "14" shows the date followed
		// by "14:00".
		if (mDate != null && mTime != null && !"-1".equals(mTime)) {
			mTVOrderTime.setText(mDate + " " + mTime + ":00");
		}
	}

	/**
	 * Without a product, the app's current address fills the text, the address fields and the
	 * coordinates. With a product, an incoming mLocation is shown as is; otherwise the app address
	 * is used, and hair products switch to the artisan's shop. When the app has no address yet, a
	 * placeholder is shown and location is started; the address-change event then fills the
	 * fields.
	 */
	public void setOrderLocation() {
		if (mProduct == null) {
			PPAddress address = ((NailApplication) getApplication())
					.getCurrentAddressDetailObject();
			if (address != null) {
				mAddress = address.detailAddress();
				mLocation = address.location;
				DAddress = address.address;
				mTVLocation.setText(address.detailAddress());
				Util.setEditTextLeftCompound(mTVLocation, this,
						R.drawable.appointment_position,
						Common.EDIT_TEXT_LEFT_ICON_SIZE);
				mLatitude = Double.parseDouble(address.latitude);
				mLongitude = Double.parseDouble(address.longitude);
			} else {
				mTVLocation.setText("定位中");
				((NailApplication) getApplication()).startLocation();
			}
		} else {
			if (mLocation != null) { // 含location
				mTVLocation.setText(mLocation); // 传入
				Util.setEditTextLeftCompound(mTVLocation, this,
						R.drawable.appointment_position,
						Common.EDIT_TEXT_LEFT_ICON_SIZE);
			} else { // 不含
				PPAddress address = ((NailApplication) getApplication())
						.getCurrentAddressDetailObject();
				if (address != null) {
					mLocation = address.location;
					DAddress = address.address;
					mAddress = address.detailAddress();
					mLatitude = Double.valueOf(address.latitude);
					mLongitude = Double.valueOf(address.longitude);
					// Forces the hair type. With no artisan the location row is hidden. Otherwise
					// the shop name is shown and mLocation is cleared, so createOrder omits
					// "location" and sends the shop address.
					if (mProduct.category_id.equals(Common.ProductType_MEIFA)) {
						mCurrentType = Common.ProductType_MEIFA;
						if (mArtisan == null) {
							mTVLocation.setVisibility(View.GONE);
						} else {
							mTVLocation.setVisibility(View.VISIBLE);
							mLocation = null;
							mAddress = mArtisan.mShop.address;
							DAddress = mArtisan.mShop.address;
							mTVLocation.setText(mArtisan.mShop.shop_name);
						}
					} else {
						mTVLocation.setText(mAddress);
					}
					Util.setEditTextLeftCompound(mTVLocation, this,
							R.drawable.appointment_position,
							Common.EDIT_TEXT_LEFT_ICON_SIZE);
				} else {
					mTVLocation.setText("定位中");
					((NailApplication) getApplication()).startLocation();
				}
			}
		}
	}

	/**
	 * The shop branch is taken for the hair type, or when the artisan has an mShop. It then uses
	 * the first entry of shops, overriding any address chosen earlier and clearing mLocation.
	 */
	public void setArtisan() {
		if (mArtisan != null) {
			if (mCurrentType.equals(Common.ProductType_MEIFA)
				|| (mArtisan.mShop !=null)) {
				mCurrentShop = mArtisan.shops.get(0);
				mAddress = mCurrentShop.address;
				DAddress = mAddress;
				mLocation = null;
				mTVLocation.setText(mCurrentShop.shop_name);
			}
			mIsServiced = "1".equals(mArtisan.is_service);
			// Opens the picker only when no date is set and no hour is picked. For example, a null
			// date with time "-1" opens it, while a set date with a null time does not.
			if (mDate == null
					&& (mTime == null || "-1".equals(mTime))) {
				selectSchedulTime();
			}
			mTVArtisanName.setText(mArtisan.nickname);
		}

	}

	/**
	 * Receives the picked date and hour and shows them the same way setOrderTime does. getSchedule
	 * only caches the schedule for later picks.
	 */
	SchedulePickerListener schedulePickerListener = new SchedulePickerListener() {
		@Override
		public void OnSelectSchedule(String date, String time) {
			mDate = date;
			mTime = time;
			mTVOrderTime.setText(mDate + " " + mTime + ":00");
			Util.setEditTextLeftCompound(mTVOrderTime,
					MLYSubmitOrderBaseActivity.this,
					R.drawable.appointment_time,
					Common.EDIT_TEXT_LEFT_ICON_SIZE);
		}

		@Override
		public void getSchedule(HashMap<String, Object> schedule) {
			mArtisanSchedule = schedule;
		}
	};

	protected void selectSchedulTime() {

		// 选择时间
		if (mArtisan != null) {
			// With an artisan, the cached schedule and the artisan id are passed. Without one, a
			// null schedule and no artisan id are passed.
			Util.displaySchedulePicker(this, mArtisanSchedule, mCurrentType,
					mArtisan.artisan_id, mDate, mTime, schedulePickerListener);
		} else {
			Util.displaySchedulePicker(this, null, mCurrentType, mDate, mTime,
					schedulePickerListener);
		}
	}

	protected void clickCommonAddress() {
		// Ignores fast double taps and requires a signed-in user. The list opens in select mode,
		// and its result returns under REQUEST_CODE_GET_MY_ADDRESS.
		if (!Util.isFastDoubleClick() && checkSignStatus()) {
			Bundle extra = new Bundle();
			extra.putBoolean("justSelect", true);
			showIntentForResult(MLYMyAddressesActivity.class,
					Common.REQUEST_CODE_GET_MY_ADDRESS, extra);
		}
	}

	public void createOrder() {
		// Validation checks the views' text rather than the fields, time first. With three taps on
		// an empty time, taps one and two recolor the hint and prompt (countTime becomes 1, then
		// 2). Tap three shows the dialog, and so does every later tap until a time is set.
		if (TextUtils.isEmpty(mTVOrderTime.getText())) {
			if (countTime < 2) {
				Util.setEditTextLeftCompound(mTVOrderTime, this,
						R.drawable.pay_icon_time,
						Common.EDIT_TEXT_LEFT_ICON_SIZE);
				mTVOrderTime.setHintTextColor(getResources().getColor(
						R.color.theme_color_db660f));
				Util.errorPrompt(this, mTVOrderTime);
				countTime++;
				return;
			} else {
				Util.errorPrompt(this, mTVOrderTime);
				Util.displayDialog("提示", getResources().getString(
						R.string.appointment_date), this);
				return;
			}
		}
		countTime = 0;
		// Same escalation for the location text, using countAddress.
		if (TextUtils.isEmpty(mTVLocation.getText())) {
			if (countAddress < 2) {
				Util.setEditTextLeftCompound(mTVLocation, this,
						R.drawable.pay_icon_time,
						Common.EDIT_TEXT_LEFT_ICON_SIZE);
				mTVLocation.setHintTextColor(getResources().getColor(
						R.color.theme_color_db660f));
				Util.errorPrompt(this, mTVLocation);
				countAddress++;
				return;
			} else {
				Util.errorPrompt(this, mTVLocation);
				Util.displayDialog("提示", getResources().getString(
						R.string.appointment_address), this);
				return;
			}
		}
		countAddress = 0;

		// Without an artisan only a toast is shown and no request is sent.
		if (mArtisan == null) {
			Util.displayToastShort(MLYSubmitOrderBaseActivity.this,
					getString(R.string.appointment_no_service_nail));
		} else {
			// The loading dialog stays up until either callback dismisses it.
			mLoadingDialog.display(-1);

			HashMap<String, String> paramMap = new HashMap<String, String>();
			// Needs the logged-in user and the current city to be set.
			paramMap.put("token", Common.gUser.token);
			paramMap.put("user_id", Common.gUser.user_id);
			paramMap.put("city", Common.gCurrentCity.code);

			paramMap.put("artisan_id", mArtisan.artisan_id);
			if (mProduct != null) {
				paramMap.put("product_id", mProduct.product_id);
			}

			// When mType is null, book_type "1" is sent together with the user's own nickname and
			// mobile rather than the edited contact.
			paramMap.put("book_type", mType != null ? mType : "1");
			paramMap.put("book_name", mType != null ? mOrderName
					: Common.gUser.nickname);
			paramMap.put("book_phone", mType != null ? mOrderPhone
					: Common.gUser.mobile);
			paramMap.put("book_date", mDate);
			paramMap.put("book_hour", mTime);
			// Unknown coordinates are sent as "-1.0", or as "0.0" when the extras lacked them.
			paramMap.put("longitude", "" + mLongitude);
			paramMap.put("latitude", "" + mLatitude);
			// Omitted when null, which is the case after the hair-shop flows clear it.
			if (mLocation != null) {
				paramMap.put("location", mLocation);
			}
			paramMap.put("address", DAddress);
			paramMap.put("remark", mETOrderComment.getText().toString());
			paramMap.put("order_from", "android");
			// Both branches send product_price; only direct orders also send the type.
			if (mIsDirect) {
				paramMap.put("type", mCurrentType);
				paramMap.put("product_price", mProduct_price);
			} else {
				paramMap.put("product_price", mProduct_price);
			}
			// 美发 + shop
			if (mCurrentType.equals(Common.ProductType_MEIFA)
					|| Common.ProductType_MEIFA.contains(mArtisan.skill)) {
				paramMap.put("shop_id", "" + mCurrentShop.shop_id);
			}
			paramMap.put("order_price", mPrice);

			HttpConnection.postData(HttpConnection.SERVER_URL
							+ HttpConnection.ORDER_CREATE_URL, paramMap, this,
					new HttpConnection.OnConnectionListener() {
						@Override
						public void onSucceed(Object result) {
							mLoadingDialog.dismiss();
							// Posts an order-data change event on the bus, then treats the result
							// as a map holding the new order.
							if (result != null && "" != result) {
								Util.log("Create order finish");
								PPOrderDataChangeEvent event = new PPOrderDataChangeEvent();
								PPBusProvider.getInstance().post(event);
								afterCreateOrder((HashMap<String, Object>) result);
							}
						}

						@Override
						public void onFail(String errorMsg, int errorCode) {
							mLoadingDialog.dismiss();
							// Error code 99 is dismissed silently; every other code shows a toast
							// with the message and code.
							if (errorCode != 99) {
								Util.displayToastShort(
										MLYSubmitOrderBaseActivity.this,
										"创建订单失败:" + errorMsg + "(" + errorCode
												+ ")");
							}

						}
					});
		}
	}

	private void afterCreateOrder(HashMap<String, Object> orderInfo) {
		Toast.makeText(MLYSubmitOrderBaseActivity.this,
				"创建订单成功:", Toast.LENGTH_LONG).show();
		// Expects the response map to hold "order_id" as a String.
		showOrderDetail((String) orderInfo.get("order_id"));
	}

	private void showOrderDetail(String order_id) {
		Bundle extra = new Bundle();
		extra.putString("from", "confirm");
		extra.putString("order_id", order_id);
		showIntent(MLYOrderPayByNormalActivity.class, extra);
		// Finishing removes the confirm form from the back stack, so back from the pay screen does
		// not return here.
		finish();
	}

	@Override
	protected void requestData(int offset) {
		// The offset is ignored. Offline shows the label without a price; otherwise the total is
		// shown in orange from mPrice and confirm is enabled.
		if (Common.gNetworkStatus == 1) {
			finishLoadingWithError();
			mTVOrderPrice.setText(Html.fromHtml("合计:"));
		} else {
			mTVOrderPrice.setText(Html.fromHtml("合计:<font color='#FF5000'>￥"
					+ mPrice + "</font>"));
			mButtonConfirm.setEnabled(true);
		}
		resetLoadingViewsAndDisenabled();
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		// A null adapter means this screen shows no list.
		return null;
	}

	protected abstract void setView();

	public void onEvent(Object event) {
		// Receives every object posted on the bus, but only address changes are handled here.
		if (event instanceof PPAddressChangeEvent) {
			// && binds tighter than ||, so the display updates when a non-hair product is set or
			// when the current type is not hair. The text, the coordinates, mAddress, DAddress and
			// mLocation change here. Location updates are stopped in every case.
			if ((mProduct != null && !Common.ProductType_MEIFA.equals(mProduct.category_id) 
					|| !mCurrentType.equals(Common.ProductType_MEIFA))) {
				// 不要美发
				PPAddress address = ((NailApplication) getApplication()).getCurrentAddressDetailObject();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both address request codes are handled the same way. The chosen address replaces the
		// display text, the address fields and the coordinates.
		if ((requestCode == Common.REQUEST_CODE_GET_ADDRESS || requestCode == Common.REQUEST_CODE_GET_MY_ADDRESS)
				&& resultCode == RESULT_OK) {
			PPAddress address = (PPAddress) data
					.getSerializableExtra("addressobj");

			Double latitude = Double.parseDouble(address.latitude);
			// A zero coordinate is treated as unknown. For example, "0" becomes -1, while "31.2"
			// is kept.
			latitude = latitude == 0 ? -1 : latitude;

			Double longitude = Double.parseDouble(address.longitude);
			longitude = longitude == 0 ? -1 : longitude;

			mLatitude = latitude;
			mLongitude = longitude;
			mAddress = address.detailAddress();
			DAddress = address.address;
			mLocation = address.location;
			mTVLocation.setText(mAddress);
			Util.setEditTextLeftCompound(mTVLocation, this,
					R.drawable.appointment_position,
					Common.EDIT_TEXT_LEFT_ICON_SIZE);

			((NailApplication) getApplication()).setCurrentAddressDetailObject(address, false);
		} else if (requestCode == Common.REQUEST_CODE_GET_HAIRCUT_ADDRESS
				&& resultCode == RESULT_OK) {
			// The picked shop replaces both addresses and the shown name, while mLocation and the
			// coordinates keep their earlier values.
			mCurrentShop = (MLYShop) data.getSerializableExtra("shop");
			
			DAddress = mCurrentShop.address;
			mAddress = mCurrentShop.address;
			mTVLocation.setText(mCurrentShop.shop_name);
			Util.setEditTextLeftCompound(mTVLocation,
					this,
					R.drawable.appointment_position,
					Common.EDIT_TEXT_LEFT_ICON_SIZE);
			
		} else if (requestCode == Common.REQUEST_CODE_EDIT_CONTACT
				&& resultCode == RESULT_OK) {
			// Applied only when a phone is returned; the name is copied as returned, even when
			// null.
			if (data.getStringExtra("order_phone") != null) {
				mOrderName = data.getStringExtra("order_name");
				mOrderPhone = data.getStringExtra("order_phone");
				mTVOrderName.setText(mOrderName);
				mTVOrderPhone.setText(mOrderPhone);
			}
		}
	}
}
