/*
 * Runs the appointment screen, where the user picks a service category, a time and a place, and is
 * shown a horizontal row of artisans for that category. Each category button sets mSelectType,
 * which drives everything else: how the location is chosen (a shop for the haircut category, an
 * address for the others), which cached artisan lists are shown, and which type is sent with each
 * request. Artisan lists come from two HTTP calls: suggestions for everyone, and artisans who
 * already served a logged-in user. Replies are stored in one field per category, and a flag or
 * null check decides when to fetch again. Bus events for network, sign-in, sign-out, city, address
 * and module changes clear these caches and fetch again. The OK button checks the form, then opens
 * artisan selection with a Bundle built from the screen's state.
 */
package com.rallelia.app.artisan.activity.appointment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.MLYGetShopList;
import com.rallelia.app.artisan.MLYGetShopList.OnGetShopListListener;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.address.MLYAddAddressActivity;
import com.rallelia.app.artisan.activity.address.MLYHaircutShopAddressActivity;
import com.rallelia.app.artisan.activity.address.MLYMyAddressesActivity;
import com.rallelia.app.artisan.activity.artisan.MLYSelectArtisanActivity;
import com.rallelia.app.artisan.activity.order.MLYEditOrderByDirectActivity;
import com.rallelia.app.artisan.adapter.MLYNailServicesedAdapter;
import com.rallelia.app.artisan.adapter.MLYNailServicesedAdapter.OnClickAppointmentButtonListener;
import com.rallelia.app.artisan.adapter.MLYNailServicesedAdapter.OnClickNailListener;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYHomeModule;
import com.rallelia.app.artisan.bean.MLYShop;
import com.rallelia.app.artisan.bean.PPAddress;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.HListView;
import com.rallelia.app.artisan.ui.schedule.picker.SchedulePickerListener;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.HttpConnection.OnConnectionListener;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.MLYChangeIndexModuleEvent;
import com.rallelia.app.artisan.util.events.PPAddressChangeEvent;
import com.rallelia.app.artisan.util.events.PPChangeCityEvent;
import com.rallelia.app.artisan.util.events.PPNetworkEvent;
import com.rallelia.app.artisan.util.events.PPSigninEvent;
import com.rallelia.app.artisan.util.events.PPSignoutEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One class serves both booking modes. mAppointmentType 1 books for the user, and 2 books for
 * someone else, which shows a back button and a contacts picker.
 */
public class MLYAppointmentActivity extends MLYBaseActivity
{
	private TextView mEditTime = null;
	private TextView mEditLocation = null;
	private View mCategory = null;
	private Button mOKButton = null;
	/**
	 * mSelfDate null and mSelfTime -1 mean no time has been picked. checkEditIsNull(true) tests
	 * only mSelfDate.
	 */
	private String mSelfDate = null;
	private int mSelfTime = -1;
	/**
	 * -1 marks an unknown coordinate. It is sent as is in the artisan-selection extras.
	 */
	private double mSelfCurrentSelectedlatitude = -1;
	private double mSelfCurrentSelectedlongitude = -1;
	/**
	 * Holds the selected category button. Several handlers compare its id with button_haircut, so
	 * setCategoryButtonEnabled must assign it before any event or result arrives.
	 */
	private Button mCurrentSelfStyleButton = null;
	private String mSelectType = Common.ProductType_MEIFA;
	/**
	 * 1 books for oneself, 2 for another person. The value comes from the "appointmentType" intent
	 * extra.
	 */
	private int mAppointmentType = 1;
	/**
	 * A served list that is null has not been fetched yet. Its flag turns true only after a fetch
	 * for that category succeeds for a logged-in user.
	 */
	private ArrayList<PPNail> mNailArtisanList = null;
	private Boolean nailRequest = false;
	private ArrayList<PPNail> mEyelashArtisanList = null;
	private Boolean eyelashRequest = false;
	private ArrayList<PPNail> mHaircutArtisanList = null;
	private Boolean haircutRequest = false;
	private ArrayList<PPNail> mMakeupArtisanList = null;
	private Boolean makeupRequest = false;
	private PPAddress ppAddress;
	TextView mOtherTextView;
	ImageButton mMailList;
	/**
	 * Count failed checks in a row, so checkEditIsNull can add a dialog from the third failure
	 * onward.
	 */
	private int countTime = 0;
	private int countAddress = 0;
	/**
	 * A suggestion list that is null has not been requested yet. haveRequested reads only these
	 * four fields.
	 */
	private ArrayList<PPNail> mSuggestNailArtisans = null;
	private ArrayList<PPNail> mSuggestEyelashArtisans = null;
	private ArrayList<PPNail> mSuggestHaircutArtisans = null;
	private ArrayList<PPNail> mSuggestMakeupArtisans = null;
	private PPAddress mCurrentAddress = null;
	HListView mListViewServiced;
	ImageButton mBackButton;
	TextView mTitle;
	LinearLayout mServiced;
	private MLYNailServicesedAdapter mServicedAdapter;
	/**
	 * Both artisan-click listeners reuse this Bundle, so a key written by one stays in it unless
	 * the other writes the same key.
	 */
	private Bundle mExtra;
	private TextView mServicedTitle;
	private String myAddress;
	private ImageView mIvBottomJiantou;
	/**
	 * Slot (0 to 3) where the bottom arrow now sits. animationIndex starts its slide from this
	 * slot.
	 */
	private int mIndex = 0;
	private MLYShop mCurrentShop;
	private MLYGetShopList mGetShopList = new MLYGetShopList(this);
	/**
	 * When a shop-list fetch succeeds, refreshes the location text, but only if the haircut
	 * category is still selected.
	 */
	private OnGetShopListListener mGetShopListener = new OnGetShopListListener() {

		@Override
		public void onSuccess(boolean isSuccess)
		{
			if (isSuccess)
			{
				if (mCurrentSelfStyleButton.getId() == R.id.button_haircut)
				{
					setEditLoaction(true);
				}
			}
		}
	};

	/**
	 * Clicking the selected button does nothing. Each other button slides the arrow to its
	 * quarter-width slot, sets the type, switches the location mode, clears the chosen time, shows
	 * any cached artisans and fetches if the served flag is false. Statistics are logged only when
	 * booking for oneself.
	 */
	private android.view.View.OnClickListener onClickSelfStyleListener = new android.view.View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (v != mCurrentSelfStyleButton)
			{
				mCurrentSelfStyleButton.setSelected(false);
				mCurrentSelfStyleButton = (Button) v;
				mCurrentSelfStyleButton.setSelected(true);
				switch (mCurrentSelfStyleButton.getId())
				{
					case R.id.button_haircut:
						animationIndex(Util.getScreenWidth(MLYAppointmentActivity.this) / 4, 0);
						mSelectType = Common.ProductType_MEIFA;
						setEditLoaction(true);
						setEditTime();
						setServicedArtisan();
						// For a guest this flag never becomes true, so every switch calls
						// requestArtisanList. Its suggestion request still skips categories
						// already cached.
						if (!haircutRequest)
						{
							requestArtisanList();
						}
						if (mAppointmentType != 2)
						{
							EventStatistics.setStatService(MLYAppointmentActivity.this, EventStatistics.APPOINTMENT_SALON, null);
						}
						break;
					case R.id.button_nail:
						animationIndex(Util.getScreenWidth(MLYAppointmentActivity.this) / 4, 1);
						mSelectType = Common.ProductType_MEIJIA;
						setEditLoaction(false);
						setEditTime();
						setServicedArtisan();
						if (!nailRequest)
						{
							requestArtisanList();
						}
						if (mAppointmentType != 2)
						{
							EventStatistics.setStatService(MLYAppointmentActivity.this, EventStatistics.APPOINTMENT_MANICURE, null);
						}
						break;
					case R.id.button_eyelash:
						animationIndex(Util.getScreenWidth(MLYAppointmentActivity.this) / 4, 2);
						mSelectType = Common.ProductType_MEIJIE;
						setEditLoaction(false);
						setEditTime();
						setServicedArtisan();
						if (!eyelashRequest)
						{
							requestArtisanList();
						}
						if (mAppointmentType != 2)
						{
							EventStatistics.setStatService(MLYAppointmentActivity.this, EventStatistics.APPOINTMENT_EYELASH, null);
						}
						break;
					case R.id.button_makeup:
						animationIndex(Util.getScreenWidth(MLYAppointmentActivity.this) / 4, 3);
						mSelectType = Common.ProductType_MEIZHUANG;
						setEditLoaction(false);
						setEditTime();
						setServicedArtisan();
						if (!makeupRequest)
						{
							requestArtisanList();
						}
						if (mAppointmentType != 2)
						{
							EventStatistics.setStatService(MLYAppointmentActivity.this, EventStatistics.APPOINTMENT_COSMETIC, null);
						}
						break;
				}
			}
		}
	};

	/**
	 * The adapter's book button checks only the location, then goes straight to the direct order
	 * page. Date null and time "-1" leave the time to be chosen there.
	 */
	private OnClickAppointmentButtonListener clickAppointmentButtonListener = new OnClickAppointmentButtonListener()
	{
		@Override
		public void appointment(PPNail artisan)
		{
			if (!checkEditIsNull(false))
			{
				if (mExtra == null)
				{
					mExtra = new Bundle();
				}
				mExtra.putString("from", MLYAppointmentActivity.class.getSimpleName());
				mExtra.putSerializable("artisan", artisan);
				mExtra.putString("book_type", mAppointmentType == 1 ? "1" : "2");
				mExtra.putString("date", null);
				mExtra.putString("time", "-1");
				mExtra.putString("type", mSelectType);
				mExtra.putBoolean("is_serviced", true);

				showIntent(MLYEditOrderByDirectActivity.class, mExtra);

				// 设置统计
				EventStatistics.setStatService(MLYAppointmentActivity.this, EventStatistics.APPOINTMENT_DESIGNER, null);
			}

		}
	};

	/**
	 * In other-person mode a location must be present before opening the artisan page. In self
	 * mode it opens at once.
	 */
	private OnClickNailListener clickNailListener = new OnClickNailListener()
	{
		public void selectArtisan(PPNail artisan)
		{
			if (mAppointmentType == 2 && checkEditIsNull(false))
			{
				return;
			}

			if (mExtra == null)
			{
				mExtra = new Bundle();
			}
			mExtra.putString("from", MLYAppointmentActivity.class.getSimpleName());
			mExtra.putString("book_type", mAppointmentType == 1 ? "1" : "2");

			mExtra.putString("date", null);
			mExtra.putString("time", "-1");
			mExtra.putString("type", mSelectType);
			mExtra.putString("artisan_id", artisan.artisan_id);
			mExtra.putString("nickname", artisan.nickname);

			showIntent(MLYNailActivity.class, mExtra);
		}
	};

	/**
	 * The picker's time is an hour string parsed as an int. For time "14" the field shows the date
	 * followed by " 14:00". Text that is not a number makes parseInt throw.
	 */
	SchedulePickerListener schedulePickerListener = new SchedulePickerListener()
	{

		@Override
		public void OnSelectSchedule(String date, String time)
		{
			mSelfDate = date;
			mSelfTime = Integer.parseInt(time);

			mEditTime.setText(mSelfDate + " " + mSelfTime + ":00");
			mEditTime.setTextColor(getResources().getColor(R.color.Black));
			Util.setEditTextLeftCompound(mEditTime, MLYAppointmentActivity.this, R.drawable.appointment_time, Common.EDIT_TEXT_LEFT_ICON_SIZE);

		}

		// The picker's schedule map is not used here.
		@Override
		public void getSchedule(HashMap<String, Object> schedule)
		{

		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initView must run before onAfterViews, because initSelfView uses mTitle, mBackButton and
		// mOtherTextView, which it looks up.
		setContentView(R.layout.layout_activity_preorder);
		initView();
		onAfterViews();

	}

	private void initView()
	{
		mOtherTextView = (TextView) findViewById(R.id.button_call_other);
		mMailList = (ImageButton) findViewById(R.id.mail_list);
		mBackButton = (ImageButton) findViewById(R.id.button_back);
		mTitle = (TextView) findViewById(R.id.textview_title);
		mServiced = (LinearLayout) findViewById(R.id.view_serviced);
		mServicedTitle = (TextView) findViewById(R.id.serviced_title);
		mListViewServiced = (HListView) findViewById(R.id.listview_serviced_arstisan);
		mIvBottomJiantou = (ImageView) findViewById(R.id.icon_bottom_jiantou);
		// The arrow is a quarter of the screen wide, one slot for each of the four category
		// buttons, and is pinned to the bottom.
		int width = Util.getScreenWidth(this);
		LayoutParams params = new FrameLayout.LayoutParams(width / 4,
				LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		mIvBottomJiantou.setLayoutParams(params);
	}

	void onAfterViews()
	{
		// Registering here is what lets onEvent and onEventMainThread receive bus events.
		PPBusProvider.getInstance().register(this);

		Intent intent = getIntent();
		if (intent != null)
		{
			// A missing extra falls back to 1, self booking.
			mAppointmentType = intent.getIntExtra("appointmentType", 1);
		}
		// mAppointmentType must be read before initSelfView, which branches on it. The adapter
		// must also exist before initCategory, because setButton calls setServicedArtisan, which
		// uses it.
		initSelfView();
		mServicedAdapter = new MLYNailServicesedAdapter(this);
		mCategory.setVisibility(View.VISIBLE);
		mOKButton.setText("预约一下");
		initCategory();
		// Fetches shops only if the global city shop list has never been loaded.
		requestShopList(false);
		// The location mode is chosen from the city name alone, and it overrides the mode
		// initCategory set for the default category.
		if ("广州市".equals(Common.gCurrentCity.name))
		{
			setEditLoaction(true);
		} else
		{
			setEditLoaction(false);
		}
		// Fetches for the default category that initCategory chose. The setServicedArtisan call
		// after it shows whatever is already cached, which is usually nothing, so the row stays
		// hidden until a reply arrives.
		requestArtisanList();
		setServicedArtisan();
	}

	/**
	 * With haveChangeCity false, a list that is already loaded (even an empty one) is reused. The
	 * listener is attached right after the fetch starts, and its result reaches mGetShopListener.
	 */
	private void requestShopList(boolean haveChangeCity)
	{
		if (Common.gCurrentCityShopList == null || haveChangeCity)
		{
			mGetShopList.getCurrentCityShopList(this);
			mGetShopList.setOnGetShopList(mGetShopListener);
		}

	}

	/**
	 * Wires all four buttons and enables each from its home module. Each setCategoryButtonEnabled
	 * call also resets the selection, so the selection is returned to the default even when the
	 * user had chosen another category.
	 */
	private void initCategory()
	{
		View button = mCategory.findViewById(R.id.button_haircut);
		button.setOnClickListener(onClickSelfStyleListener);
		button.setSelected(false);
		setCategoryButtonEnabled(button, Common.ProductType_MEIFA);

		button = mCategory.findViewById(R.id.button_nail);
		button.setOnClickListener(onClickSelfStyleListener);
		button.setSelected(false);
		setCategoryButtonEnabled(button, Common.ProductType_MEIJIA);

		button = mCategory.findViewById(R.id.button_eyelash);
		button.setOnClickListener(onClickSelfStyleListener);
		button.setSelected(false);
		setCategoryButtonEnabled(button, Common.ProductType_MEIJIE);

		button = mCategory.findViewById(R.id.button_makeup);
		button.setOnClickListener(onClickSelfStyleListener);
		button.setSelected(false);
		setCategoryButtonEnabled(button, Common.ProductType_MEIZHUANG);

		// mSelectType was just reset by setCategoryButtonEnabled, so the location mode here
		// follows the default category, not the button the user had picked.
		if (mSelectType.equals(Common.ProductType_MEIFA))
		{
			setEditLoaction(true);
		} else
		{
			setEditLoaction(false);
		}
	}

	/**
	 * The productType argument picks only which module enables the button. The selection after it
	 * never depends on the argument: haircut when the haircut module exists and is served,
	 * otherwise nail. After the four calls from initCategory the arrow has moved once, and the
	 * later calls slide from the target slot to the same slot.
	 */
	private void setCategoryButtonEnabled(View button, String productType)
	{
		if (productType.equals(Common.ProductType_MEIJIA))
		{
			setButton(Common.gNailModule, button);
		} else if (productType.equals(Common.ProductType_MEIZHUANG))
		{
			setButton(Common.gMakeupModule, button);
		} else if (productType.equals(Common.ProductType_MEIJIE))
		{
			setButton(Common.gEyelashModule, button);
		} else if (productType.equals(Common.ProductType_MEIFA))
		{
			setButton(Common.gHaircutModule, button);
		}
		/**
		 * 条件如果满足则自动选择并设置剪发为目前选择
		 */
		if ((Common.gHaircutModule != null && (Common.gHaircutModule.is_service != Common.IS_NOT_SERVICE)))
		{
			mCurrentSelfStyleButton = (Button) mCategory.findViewById(R.id.button_haircut);
			mSelectType = Common.ProductType_MEIFA;
			animationIndex(Util.getScreenWidth(MLYAppointmentActivity.this) / 4, 0);

		} else
		{
			mCurrentSelfStyleButton = (Button) mCategory.findViewById(R.id.button_nail);
			mSelectType = Common.ProductType_MEIJIA;
			animationIndex(Util.getScreenWidth(MLYAppointmentActivity.this) / 4, 1);
		}
		// initCategory cleared every button's selected state before this point, so only the
		// default button ends up selected.
		mCurrentSelfStyleButton.setSelected(true);
	}

	/**
	 * A null module leaves the button's enabled state and the location mode untouched. Otherwise
	 * the button is disabled only when is_service equals IS_NOT_SERVICE.
	 */
	private void setButton(MLYHomeModule obj, View button)
	{
		if (obj != null)
		{
			if (Common.IS_NOT_SERVICE == obj.is_service)
			{
				button.setEnabled(false);
			} else
			{
				button.setEnabled(true);
			}
			if (button.getId() == R.id.button_haircut)
			{
				setEditLoaction(true);
			} else
			{
				setEditLoaction(false);
			}
			setServicedArtisan();
		}

	}

	/**
	 * True only when the suggestion list for a known type is not null. Unknown types always return
	 * false, so a request would be sent.
	 */
	private boolean haveRequested(String type)
	{
		return (Common.ProductType_MEIJIA.equals(type) && mSuggestNailArtisans != null) || (Common.ProductType_MEIFA.equals(type) && mSuggestHaircutArtisans != null)
				|| (Common.ProductType_MEIZHUANG.equals(type) && mSuggestMakeupArtisans != null) || (Common.ProductType_MEIJIE.equals(type) && mSuggestEyelashArtisans != null);
	}

	/*
	 * 请求推荐美甲师
	 */
	private void requestSuggestArtisanList()
	{
		// 若已经被请求过，则不再请求
		if (!haveRequested(mSelectType))
		{

			// Suggestions depend on city, category and, when known, the current address
			// coordinates. This is why an address change drops them.
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("city", Common.gCurrentCity.code);
			paramMap.put("skill", mSelectType);

			PPAddress address = ((NailApplication) getApplication()).getCurrentAddressDetailObject();
			if (address != null)
			{
				paramMap.put("latitude", address.latitude);
				paramMap.put("longitude", address.longitude);
			}
			// The type is captured now, so the reply is stored under the category that was active
			// when the request was sent, even if the user has switched since.
			final String requestType = mSelectType;
			HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_APPOINTMENT_SUGGEST, paramMap, this, new OnConnectionListener()
			{
				@Override
				public void onSucceed(Object result)
				{
					if (result != null && "" != result)
					{
						ArrayList<HashMap<String, Object>> artisans;
						ArrayList<PPNail> list = new ArrayList<PPNail>();

						// A map reply is parsed from its "artisan" array. An empty list reply
						// returns without storing anything, so haveRequested stays false and the
						// next call asks again.
						if (!(result instanceof ArrayList))
						{
							HashMap<String, Object> responseMap = ((HashMap<String, Object>) result);
							artisans = ((ArrayList<HashMap<String, Object>>) responseMap.get("artisan"));

							if (artisans != null && artisans.size() > 0)
							{
								for (HashMap<String, Object> map : artisans)
								{
									PPNail artisanObj = PPDataProvider.getNailObject(map);
									list.add(artisanObj);
								}
							}
						} else if ((ArrayList) result != null && ((ArrayList) result).size() == 0)
						{
							return;
						}

						else
						{
							HashMap<String, Object> responseMap = ((HashMap<String, Object>) result);
							artisans = ((ArrayList<HashMap<String, Object>>) responseMap.get("artisan"));

							if (artisans != null && artisans.size() > 0)
							{
								for (HashMap<String, Object> map : artisans)
								{
									PPNail artisanObj = PPDataProvider.getNailObject(map);
									list.add(artisanObj);
								}
							}
						}

						// The old list is cleared, then the field points at the new one. The reply
						// then goes through setSuggestArtisans with that category's served flag.
						if (requestType.equals(Common.ProductType_MEIJIA))
						{
							if (mSuggestNailArtisans != null)
							{
								mSuggestNailArtisans.clear();
							}
							mSuggestNailArtisans = list;
							setSuggestArtisans(nailRequest);
						} else if (requestType.equals(Common.ProductType_MEIFA))
						{
							if (mSuggestHaircutArtisans != null)
							{
								mSuggestHaircutArtisans.clear();
							}
							mSuggestHaircutArtisans = list;
							setSuggestArtisans(haircutRequest);
						} else if (requestType.equals(Common.ProductType_MEIJIE))
						{
							if (mSuggestEyelashArtisans != null)
							{
								mSuggestEyelashArtisans.clear();
							}
							mSuggestEyelashArtisans = list;
							setSuggestArtisans(eyelashRequest);
						} else if (requestType.equals(Common.ProductType_MEIZHUANG))
						{
							if (mSuggestMakeupArtisans != null)
							{
								mSuggestMakeupArtisans.clear();
							}
							mSuggestMakeupArtisans = list;
							setSuggestArtisans(makeupRequest);
						}
					}

				}

				@Override
				public void onFail(String errorMsg, int errorCode)
				{

				}

			});
		}
	}

	/**
	 * Refreshes the row for a guest, or for a logged-in user whose served list has already come
	 * back. Otherwise the served reply calls setServicedArtisan itself, so the row is not filled
	 * twice with differing choices.
	 */
	private void setSuggestArtisans(boolean isRequestServiced)
	{
		// 判断是否加载过服务
		if ((Common.gUser != null && isRequestServiced) || Common.gUser == null)
		{
			setServicedArtisan();
		}
	}

	/*
	 * 请求服务过的美甲师
	 */

	private void requestArtisanList()
	{
		requestSuggestArtisanList();
		if (Common.gUser != null)
		{
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("city", Common.gCurrentCity.code);
			paramMap.put("skill", mSelectType);
			paramMap.put("user_id", Common.gUser.user_id);
			paramMap.put("token", Common.gUser.token);

			final String requestType = mSelectType;
			HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_ARTISAN_BY_SERVICE_URL, paramMap, this, new OnConnectionListener()
			{
				// These live on the listener object, so each request collects into its own fresh
				// list.
				ArrayList<HashMap<String, Object>> artisans;
				ArrayList<PPNail> list = new ArrayList<PPNail>();

				@Override
				public void onSucceed(Object result)
				{
					if (result != null && "" != result)
					{
						HashMap<String, Object> responseMap = ((HashMap<String, Object>) result);
						artisans = ((ArrayList<HashMap<String, Object>>) responseMap.get("artisan_service"));
						if (artisans != null && artisans.size() > 0)
						{
							for (HashMap<String, Object> map : artisans)
							{
								PPNail artisanObj = PPDataProvider.getNailObject(map);
								list.add(artisanObj);
							}
						}
						// An empty reply still stores an empty list and sets the flag.
						// setServicedArtisan then falls back to suggestions for that category.
						if (requestType.equals(Common.ProductType_MEIJIA))
						{
							mNailArtisanList = list;
							nailRequest = true;

						} else if (requestType.equals(Common.ProductType_MEIFA))
						{
							mHaircutArtisanList = list;
							haircutRequest = true;

						} else if (requestType.equals(Common.ProductType_MEIJIE))
						{
							mEyelashArtisanList = list;
							eyelashRequest = true;

						} else if (requestType.equals(Common.ProductType_MEIZHUANG))
						{
							mMakeupArtisanList = list;
							makeupRequest = true;

						}
						setServicedArtisan();
					}

				}

				@Override
				public void onFail(String errorMsg, int errorCode)
				{

				}

			});
		}
	}

	/*
	 * 重置美甲师请求状态
	 */
	private void resetArtisanRequest()
	{
		this.nailRequest = false;
		this.eyelashRequest = false;
		this.haircutRequest = false;
		this.makeupRequest = false;
		requestArtisanList();
	}

	/**
	 * Nulling all four makes haveRequested false for every type. Only the current category is
	 * fetched at once; the others are fetched when selected.
	 */
	private void resetArtisanSuggest()
	{
		mSuggestEyelashArtisans = null;
		mSuggestMakeupArtisans = null;
		mSuggestHaircutArtisans = null;
		mSuggestNailArtisans = null;
		requestSuggestArtisanList();
	}

	/*
	 * 设置服务过的美甲师
	 */
	private void setServicedArtisan()
	{
		// Reset here; only the fill paths make the row clickable again.
		mServiced.setClickable(false);
		if (mSelectType.equals(Common.ProductType_MEIJIA))
		{
			if (Common.gUser != null && (mNailArtisanList == null || mNailArtisanList.size() != 0))
			{
				if (mNailArtisanList != null)
				{
					fillServicedArtisan(mNailArtisanList);
				} else if (mNailArtisanList == null)
				{
					mServiced.setVisibility(View.GONE);

				}

			} else
			{
				setSuggestArtisan(mSuggestNailArtisans, Common.ProductType_MEIJIA);

			}
		} else if (mSelectType.equals(Common.ProductType_MEIJIE))
		{
			if (Common.gUser != null && (mEyelashArtisanList == null || mEyelashArtisanList.size() != 0))
			{
				if (mEyelashArtisanList != null)
				{
					fillServicedArtisan(mEyelashArtisanList);
				} else if (mEyelashArtisanList == null)
				{
					mServiced.setVisibility(View.GONE);
				}
			} else
			{
				setSuggestArtisan(mSuggestEyelashArtisans, Common.ProductType_MEIJIE);
			}

		} else if (mSelectType.equals(Common.ProductType_MEIFA))
		{
			if (Common.gUser != null && (mHaircutArtisanList == null || mHaircutArtisanList.size() != 0))
			{
				if (mHaircutArtisanList != null)
				{
					fillServicedArtisan(mHaircutArtisanList);
				} else if (mHaircutArtisanList == null)
				{
					mServiced.setVisibility(View.GONE);
				}
			} else
			{
				setSuggestArtisan(mSuggestHaircutArtisans, Common.ProductType_MEIFA);
			}
		} else if (mSelectType.equals(Common.ProductType_MEIZHUANG))
		{
			if (Common.gUser != null && (mMakeupArtisanList == null || mMakeupArtisanList.size() != 0))
			{
				if (mMakeupArtisanList != null)
				{
					fillServicedArtisan(mMakeupArtisanList);
				} else if (mMakeupArtisanList == null)
				{
					mServiced.setVisibility(View.GONE);
				}
			} else
			{
				setSuggestArtisan(mSuggestMakeupArtisans, Common.ProductType_MEIZHUANG);
			}
		}
		// The adapter and click listener are set on every call, so the first call already wires
		// them.
		mListViewServiced.setAdapter(mServicedAdapter);
		mServicedAdapter.setOnClickNailListener(clickNailListener);
	}

	/*
	 * fill服务过的美甲师
	 */
	private void fillServicedArtisan(ArrayList<PPNail> arg)
	{
		if (arg == null || arg.size() == 0)
		{
			mServiced.setVisibility(View.GONE);
		} else
		{
			mServiced.setClickable(true);
			mServicedTitle.setText(getString(R.string.appointment_serviced_artisan));
			mServiced.setVisibility(View.VISIBLE);
			mServicedAdapter.setItems(arg);
			mServicedAdapter.notifyDataSetChanged();
		}
	}

	/*
	 * 设置推荐美甲师
	 */
	private void setSuggestArtisan(ArrayList<PPNail> args, String type)
	{
		if (args != null && args.size() != 0)
		{
			mServiced.setClickable(true);
			mServiced.setVisibility(View.VISIBLE);

			mServicedTitle.setText("值得一试的技师");
			mServicedAdapter.setItems(args);
			mServicedAdapter.notifyDataSetChanged();

		} else
		{
			mServiced.setVisibility(View.GONE);

		}
	}

	/**
	 * In haircut mode the location is always the first shop of the city list, which replaces any
	 * shop the user picked before. Other modes use the application's current address.
	 */
	private void setEditLoaction(boolean isHairCut)
	{
		if (isHairCut)
		{
			if (Common.gCurrentCityShopList != null && Common.gCurrentCityShopList.size() > 0)
			{
				mCurrentShop = Common.gCurrentCityShopList.get(0);

				mEditLocation.setText(mCurrentShop.shop_name);
				mEditLocation.setHintTextColor(getResources().getColor(R.color.theme_color_888888));
				Util.setEditTextLeftCompound(mEditLocation, this, R.drawable.appointment_position, Common.EDIT_TEXT_LEFT_ICON_SIZE);
			}

			else
			{
				// This placeholder text counts as no location in checkEditIsNull, and a
				// network-restored event restarts location lookup while it is shown.
				mEditLocation.setText("定位中");
				requestShopList(false);
			}
			mEditLocation.setClickable(true);
		}
		else
		{
			mCurrentAddress = ((NailApplication) getApplication()).getCurrentAddressDetailObject();
			mEditLocation.setClickable(true);
			if (mCurrentAddress != null)
			{
				mEditLocation.setText(mCurrentAddress.detailAddress());
				ppAddress = mCurrentAddress;

				mEditLocation.setHintTextColor(getResources().getColor(R.color.theme_color_888888));
				Util.setEditTextLeftCompound(mEditLocation, this, R.drawable.appointment_position, Common.EDIT_TEXT_LEFT_ICON_SIZE);
				// These coordinates are stored raw. Unlike onActivityResult, a 0 is not mapped to
				// -1 here.
				mSelfCurrentSelectedlatitude = Double.parseDouble(mCurrentAddress.latitude);
				mSelfCurrentSelectedlongitude = Double.parseDouble(mCurrentAddress.longitude);

			} else
			{
				mEditLocation.setText("定位中");
				((NailApplication) getApplication()).startLocation();
			}

		}
	}

	/**
	 * Runs on every category switch, so a time chosen for one category does not carry over. A null
	 * mSelfDate makes the OK button check fail.
	 */
	private void setEditTime()
	{
		mSelfTime = -1;
		mSelfDate = null;
		mEditTime.setText(null);
		Util.setEditTextLeftCompound(mEditTime, this, R.drawable.appointment_time, Common.EDIT_TEXT_LEFT_ICON_SIZE);
	}

	@Override
	protected void onDestroy()
	{
		((NailApplication) getApplication()).setOnRequestLocationListener(null);
		PPBusProvider.getInstance();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Checks the time and the location, then sends the choices to artisan selection. Self booking
	 * also passes the logged-in user's nickname and mobile number.
	 */
	private void onClickSelectNail()
	{
		if (mAppointmentType != 2)
		{
			EventStatistics.setStatService(this, EventStatistics.APPOINTMENT_ORDER_BUTTON, null);
		}
		if (!checkEditIsNull(true))
		{
			Bundle extra = new Bundle();
			if (mAppointmentType == 2)
			{
				extra.putString("book_type", "2");
			} else
			{
				if (Common.gUser != null)
				{
					extra.putString("order_name", Common.gUser.nickname);
					extra.putString("order_phone", Common.gUser.mobile);
				}
				extra.putString("book_type", "1");
			}
			// A shop id is sent only for a haircut booking with a known shop.
			if (mSelectType.equals(Common.ProductType_MEIFA) && mCurrentShop != null)
			{
				extra.putString("shop_id", "" + mCurrentShop.shop_id);
			}
			extra.putString("date", mSelfDate);
			extra.putString("time", "" + mSelfTime);
			// Coordinates go both as doubles and as strings. For example, -1 becomes "-1.0" in
			// latitude1.
			extra.putDouble("latitude", mSelfCurrentSelectedlatitude);
			extra.putDouble("longitude", mSelfCurrentSelectedlongitude);
			extra.putString("latitude1", "" + mSelfCurrentSelectedlatitude);
			extra.putString("longitude1", "" + mSelfCurrentSelectedlongitude);
			extra.putString("location", mEditLocation.getText().toString());
			extra.putString("address", mEditLocation.getText().toString());
			extra.putString("type", mSelectType);
			extra.putString("from", "MLYAppointmentActivity");

			showIntent(MLYSelectArtisanActivity.class, extra);
		}
	}

	/**
	 * Binds the time and location fields and sets up the mode-specific header.
	 */
	private void initSelfView()
	{
		mEditTime = (TextView) findViewById(R.id.edit_select_time);
		mEditLocation = (TextView) findViewById(R.id.edit_location);
		mCategory = findViewById(R.id.catogray_container);
		mOKButton = (Button) findViewById(R.id.button_select_nail);

		Util.setEditTextLeftCompound(mEditTime, this, R.drawable.appointment_time, Common.EDIT_TEXT_LEFT_ICON_SIZE);
		Util.setEditTextLeftCompound(mEditLocation, this, R.drawable.appointment_position, Common.EDIT_TEXT_LEFT_ICON_SIZE);

		// In other-person mode the contacts button is wired. In self mode the other-person link
		// opens this same activity again with appointmentType 2 added to the existing bundle.
		if (mAppointmentType == 2)
		{
			mTitle.setText(R.string.tab_title_order_other);
			mBackButton.setVisibility(View.VISIBLE);
			initOtherView();
		} else
		{
			mTitle.setText(R.string.title_preorder);
			mBackButton.setVisibility(View.GONE);
			mOtherTextView.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					EventStatistics.setStatService(MLYAppointmentActivity.this, EventStatistics.APPOINTMENT_ORDER_FRIEND, null);
					Bundle bundle = getBundleFromExist();
					bundle.putInt("appointmentType", 2);

					showIntent(MLYAppointmentActivity.class, bundle);
				}
			});

		}

		mOKButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onClickSelectNail();
			}
		});

		mEditTime.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Util.hideInput(getMySelf());
				// The picker opens at the current choice. An unset time is passed as "-1".
				Util.displaySchedulePicker(MLYAppointmentActivity.this, null, mSelectType, mSelfDate, String.valueOf(mSelfTime), schedulePickerListener);
			}
		});

		mEditLocation.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The shop picker opens only in haircut mode once a shop is known. Otherwise,
				// including haircut with no shop yet, the address flow runs.
				if (mSelectType.equals(Common.ProductType_MEIFA) && mCurrentShop != null)
				{
					Bundle extra = new Bundle();
					extra.putSerializable("shop_list", Common.gCurrentCityShopList);
					extra.putSerializable("justSelect", true);
					extra.putInt("current_shop_id", mCurrentShop.shop_id);
					showIntentForResult(MLYHaircutShopAddressActivity.class, Common.REQUEST_CODE_GET_HAIRCUT_ADDRESS, extra);
				}

				else
				{
					clickCommonAddress();
				}

			}
		});
	}

	/**
	 * Returns true when something is missing. When checkTime is set and no date was picked, only
	 * the time is flagged and the location is not checked.
	 */
	private boolean checkEditIsNull(boolean checkTime)
	{
		boolean iserror = false;
		if (checkTime && mSelfDate == null)
		{
			mEditTime.setText(R.string.order_hint_time);
			mEditTime.setTextColor(getResources().getColor(R.color.theme_color_db660f));
			Util.setEditTextLeftCompound(mEditTime, this, R.drawable.pay_icon_time, Common.EDIT_TEXT_LEFT_ICON_SIZE);
			iserror = true;
			// On the first two failures in a row only the field prompt is shown. Example: the
			// third press without a time also shows the dialog, and since countTime stays at 2,
			// every later press does too until a time is set.
			if (countTime < 2)
			{
				Util.errorPrompt(this, mEditTime);
				countTime++;
			} else
			{
				Util.errorPrompt(this, mEditTime);
				Util.displayDialog("提示", getResources().getString(R.string.appointment_date), this);
			}
		} else
		{
			// Reaching here means the time passed or was not checked, so its counter is reset.
			countTime = 0;
			// An empty field and the placeholder text both count as no location.
			if (TextUtils.isEmpty(mEditLocation.getText().toString()) || "定位中".equals(mEditLocation.getText().toString()))
			{
				// The icon and hint color change only on the first two failures. After that the
				// prompt and dialog are shown without restyling.
				if (countAddress < 2)
				{
					Util.setEditTextLeftCompound(mEditLocation, this, R.drawable.pay_icon_ad, Common.EDIT_TEXT_LEFT_ICON_SIZE);
					mEditLocation.setHintTextColor(getResources().getColor(R.color.theme_color_db660f));
					iserror = true;
					Util.errorPrompt(this, mEditLocation);
					countAddress++;
				} else
				{
					Util.errorPrompt(this, mEditLocation);
					Util.displayDialog("提示", getResources().getString(R.string.appointment_address), this);
					iserror = true;
				}

			} else
			{
				countAddress = 0;
				iserror = false;
			}
		}
		return iserror;
	}

	/**
	 * The picked contact comes back in onActivityResult under REQUEST_CODE_GET_CONTRACT.
	 */
	private void initOtherView()
	{
		mMailList.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
				startActivityForResult(intent, Common.REQUEST_CODE_GET_CONTRACT);
			}
		});
	}

	private void clickCommonAddress()
	{
		// Ignores rapid repeat taps. Any nonzero gNetworkStatus shows a network error toast
		// instead of opening a page.
		if (!Util.isFastDoubleClick())
		{
			if (Common.gNetworkStatus != 0)
			{
				Util.displayToastShort(this, getString(R.string.network_error));
			} else
			{
				Bundle extra = new Bundle();
				// A logged-in user picks from saved addresses. A guest goes to the add-address
				// page while location lookup starts. Both results come back under
				// REQUEST_CODE_GET_MY_ADDRESS.
				if (Common.gUser != null)
				{
					extra.putBoolean("justSelect", true);
					showIntentForResult(MLYMyAddressesActivity.class, Common.REQUEST_CODE_GET_MY_ADDRESS, extra);
				} else
				{
					((NailApplication) getApplication()).startLocation();
					showIntentForResult(MLYAddAddressActivity.class, Common.REQUEST_CODE_GET_MY_ADDRESS, extra);
				}
			}
		}
	}

	@Override
	protected PPBaseAdapter getAdapter()
	{
		// This screen gives no adapter to the base class.
		return null;
	}

	@Override
	protected void requestData(int offset)
	{

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Address results apply only outside haircut mode. A cancelled pick re-applies the last
		// known ppAddress, if there is one.
		if (requestCode == Common.REQUEST_CODE_GET_ADDRESS || requestCode == Common.REQUEST_CODE_GET_MY_ADDRESS)
		{
			if (resultCode == Activity.RESULT_OK && mCurrentSelfStyleButton.getId() != R.id.button_haircut)
			{
				PPAddress address = (PPAddress) data.getSerializableExtra("addressobj");

				ppAddress = address;
				// A coordinate of 0 is treated as unknown. For example, "0" becomes -1.0 and
				// "23.1" stays 23.1.
				Double latitude = Double.parseDouble(address.latitude);
				latitude = latitude == 0 ? -1 : latitude;
				Double longitude = Double.parseDouble(address.longitude);
				longitude = longitude == 0 ? -1 : longitude;
				mSelfCurrentSelectedlatitude = latitude;
				mSelfCurrentSelectedlongitude = longitude;

				mEditLocation.setText(address.detailAddress());
				mEditLocation.setHintTextColor(getResources().getColor(R.color.theme_color_888888));
				Util.setEditTextLeftCompound(mEditLocation, this, R.drawable.appointment_position, Common.EDIT_TEXT_LEFT_ICON_SIZE);
				((NailApplication) getApplication()).setCurrentAddressDetailObject(address, false);
			} else if (ppAddress != null && mCurrentSelfStyleButton.getId() != R.id.button_haircut)
			{
				Double latitude = Double.parseDouble(ppAddress.latitude);
				latitude = latitude == 0 ? -1 : latitude;
				Double longitude = Double.parseDouble(ppAddress.longitude);
				longitude = longitude == 0 ? -1 : longitude;
				mSelfCurrentSelectedlatitude = latitude;
				mSelfCurrentSelectedlongitude = longitude;
				mEditLocation.setText(ppAddress.detailAddress());
				mEditLocation.setHintTextColor(getResources().getColor(R.color.theme_color_888888));
				Util.setEditTextLeftCompound(mEditLocation, this, R.drawable.appointment_position, Common.EDIT_TEXT_LEFT_ICON_SIZE);
				((NailApplication) getApplication()).setCurrentAddressDetailObject(ppAddress, false);
			}

		} else if (requestCode == Common.REQUEST_CODE_GET_CONTRACT)
		{
			// A HAS_PHONE_NUMBER of "1" becomes "true", and any other non-empty value becomes
			// "false". An empty value parses as false, so no phone lookup runs. Any exception
			// while reading is caught and ignored.
			if (data != null)
			{
				try
				{
					Util.log("" + data);
					Uri uri = data.getData();
					if (uri != null)
					{
						Cursor c = this.getContentResolver().query(uri, null, null, null, null);
						if (c != null)
						{
							if (c.moveToFirst())
							{
								String hasPhone = "";
								String contactId = c.getString(c.getColumnIndex(Contacts._ID));
								String name = c.getString(c.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));

								hasPhone = c.getString(c.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
								if (!TextUtils.isEmpty(hasPhone))
								{
									if (hasPhone.equalsIgnoreCase("1"))
									{
										hasPhone = "true";
									} else
									{
										hasPhone = "false";
									}
								}

								if (Boolean.parseBoolean(hasPhone))
								{
									Cursor phones = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null,
											CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
									if (phones != null)
									{
										if (phones.moveToFirst())
										{
											String no = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.NUMBER));
										}
										// Each cursor is closed after it is read.
										phones.close();
									}
								}

							}
							c.close();
						}
					}
				} catch (Exception e)
				{
				}

			}
		} else if (requestCode == Common.REQUEST_CODE_GET_HAIRCUT_ADDRESS && resultCode == Activity.RESULT_OK)
		{
			// Stores the picked shop, which becomes the shop_id sent by onClickSelectNail.
			mCurrentShop = (MLYShop) data.getSerializableExtra("shop");

			mEditLocation.setText(mCurrentShop.shop_name);
			mEditLocation.setHintTextColor(getResources().getColor(R.color.theme_color_888888));
			Util.setEditTextLeftCompound(mEditLocation, this, R.drawable.appointment_position, Common.EDIT_TEXT_LEFT_ICON_SIZE);
		}
	}

	/**
	 * Updates the coordinates in every mode but the text only outside haircut, then stops location
	 * lookup, which was usually started because no address was known.
	 */
	public void onEventMainThread(PPAddressChangeEvent event)
	{
		Log.d(event.LOGTAG, "preorder activity  PPAddressChangeEvent");

		PPAddress address = event.mAddress;

		Double latitude = Double.parseDouble(address.latitude);
		latitude = latitude == 0 ? -1 : latitude;
		Double longitude = Double.parseDouble(address.longitude);
		longitude = longitude == 0 ? -1 : longitude;
		mSelfCurrentSelectedlatitude = latitude;
		mSelfCurrentSelectedlongitude = longitude;

		if (mCurrentSelfStyleButton.getId() != R.id.button_haircut)
		{
			mEditLocation.setText(address.detailAddress());
			mEditLocation.setHintTextColor(getResources().getColor(R.color.theme_color_888888));
			Util.setEditTextLeftCompound(mEditLocation, this, R.drawable.appointment_position, Common.EDIT_TEXT_LEFT_ICON_SIZE);
		}

		((NailApplication) getApplication()).stopLocation();
	}

	/**
	 * With all lists null, setServicedArtisan hides the row for both guests and logged-in users
	 * until new replies arrive.
	 */
	private void clearServicedArtisan()
	{
		mNailArtisanList = null;
		mMakeupArtisanList = null;
		mHaircutArtisanList = null;
		mEyelashArtisanList = null;
		mSuggestNailArtisans = null;
		mSuggestHaircutArtisans = null;
		mSuggestMakeupArtisans = null;
		mSuggestEyelashArtisans = null;
		eyelashRequest = false;
		makeupRequest = false;
		nailRequest = false;
		haircutRequest = false;
		setServicedArtisan();
	}

	/**
	 * Handles bus events by their runtime type.
	 */
	public void onEvent(Object event)
	{
		if (event instanceof PPNetworkEvent)
		{
			int statue = ((PPNetworkEvent) event).mStatus;
			// Status 0 reloads the screen: location restarts if still pending, caches are dropped,
			// the default category is chosen again, and that category is fetched.
			if (statue == 0)
			{
				if ("定位中".equals(mEditLocation.getText().toString()))
				{
					Log.d(MLYAppointmentActivity.class.getSimpleName(), "定位中,开启中定位");
					((NailApplication) getApplication()).startLocation();
				}
				clearServicedArtisan();
				// The served and suggestion lists are fetched for the category that initCategory
				// chooses next.
				requestShopList(false);
				initCategory();
				requestArtisanList();
			} else if (statue == 1)
			{
				// Only status 1 is written to gNetworkStatus here, which then blocks
				// clickCommonAddress.
				Common.gNetworkStatus = 1;
			}
		} else if (event instanceof PPSignoutEvent)
		{
			// After sign-out only suggestions apply, so the served request is not sent.
			clearServicedArtisan();
			requestSuggestArtisanList();
		} else if (event instanceof PPSigninEvent)
		{
			// Fetches served artisans for the current category. Its suggestion request is skipped
			// when suggestions are cached.
			requestArtisanList();
		} else if (event instanceof PPChangeCityEvent)
		{
			// Forces a new shop list for the new city and marks served lists stale.
			requestShopList(true);
			resetArtisanRequest();
		} else if (event instanceof PPAddressChangeEvent)
		{
			// In haircut mode the location text is a shop and is left unchanged. Suggestions are
			// dropped in every mode because they depend on the address.
			if (!mSelectType.equals(Common.ProductType_MEIFA))
			{
				PPAddress address = ((PPAddressChangeEvent) event).mAddress;
				mEditLocation.setText(address.detailAddress());

				mSelfCurrentSelectedlatitude = Double.parseDouble(address.latitude);
				mSelfCurrentSelectedlongitude = Double.parseDouble(address.longitude);
			}
			resetArtisanSuggest();
			((NailApplication) getApplication()).stopLocation();
		} else if (event instanceof MLYChangeIndexModuleEvent)
		{
			// Enablement and the default category are worked out again from the changed modules,
			// then that category is fetched.
			initCategory();
			requestArtisanList();
		}
	}

	/**
	 * Slides the arrow from slot mIndex to slot index. Example: with offset 270 (a 1080-pixel
	 * screen divided by 4), moving from 0 to 2 goes from 0 to 540 pixels.
	 */
	private void animationIndex(int offset, int index)
	{
		TranslateAnimation ta = new TranslateAnimation(mIndex * offset, offset * index, 0, 0);
		// Updated before the animation runs, so the next call starts from the new slot.
		mIndex = index;
		// Fill-after keeps the arrow at its end position, because the animation does not move the
		// view's layout.
		ta.setFillAfter(true);
		ta.setDuration(300);
		ta.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
			}
		});
		mIvBottomJiantou.startAnimation(ta);
	}
}
