/*
 * Sets up the application, but only in the app's main process: it restores the persisted uid,
 * channel, user and city into the static Common fields, starts the image caches, screen-state
 * tracking and statistics, and creates the Volley queue that HttpConnection sends through. It also
 * runs on-demand location. The Baidu location client is created lazily, and each fix that has an
 * address is cached, reverse-geocoded until a POI is found, turned into a location address and
 * passed to the single registered listener and to the event bus. City and saved-address lists are
 * fetched from the server and cached. User, city and coupon work is handed to helper objects built
 * on the same shared preferences.
 */
package com.rallelia.app.artisan;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.android.volley.toolbox.Volley;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.rallelia.app.artisan.bean.PPAddress;
import com.rallelia.app.artisan.bean.PPCity;
import com.rallelia.app.artisan.bean.PPOrderBean;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.bean.PPUserCoupon;
import com.rallelia.app.artisan.util.Base64;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheLocalUtil;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ScreenStatusUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPAddressChangeEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class NailApplication extends Application implements OnGetGeoCoderResultListener {

	public LocationClient mLocationClient = null;
	private GeoCoder mSearch = null;
	private BDLocationListener mLocationListener = new LocationListener();
	private BDLocation mLocation = null;
	private PoiInfo mPoiInfo = null;
	private OnRequestLocationListener mRequestLocationListener = null;
	private SharedPreferences mSharedPreferences = null;
	private PPGetUserInfo userInfo = null;
	private PPGetCityInfo cityInfo;
	private ArrayList<PPAddress> mMyAddressList = null;

	public String mNeedPayOrderId;
	public String mCurrentOrderId;

	public boolean mIsGoodsPayActivityRun = false;

	public boolean gIsOnCommentActivity = false;

	public boolean gIsOnShareActivity = false;

	private PPGetCouponInfo couponInfo;

	private PPAddress mCurrentAddress = null;

	private PPAddress mLocationAddress = null;

	private boolean mOnRequest = false;

	@Override
	public void onCreate() {
		super.onCreate();

		// onCreate runs in every process of the app, and comparing the process name with the
		// package name limits setup to the main process. initApp must run before loadPreference,
		// because it creates mSharedPreferences and the default city that a saved city then
		// replaces.
		if (getPackageName().equals(getCurProcessName(this))) {
			initApp();
			loadPreference();
			ImageCacheUtil.getInstance().initImageCacheData(
					getApplicationContext());
			ImageCacheLocalUtil.getInstance().initImageCacheData(
					getApplicationContext());
			initScreenStatusUtil();
			initStatic();
			initNetWork();
		}

	}

	/**
	 * 获取当前进程的名字
	 */

	private String getCurProcessName(Context context) {

		// Scans the running processes for the one whose pid matches this process and returns its
		// name, or "" when none matches, which makes the check in onCreate fail.
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {

			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return "";
	}

	private ScreenStatusUtil mScreenStatusUtil;

	private ScreenStatusUtil.ScreenStateListener mScreenStateListener;

	// 初始化屏幕状态监听
	private void initScreenStatusUtil() {
		mScreenStatusUtil = new ScreenStatusUtil(this);
	}

	public void setOnScreenStatusListener(ScreenStatusUtil.ScreenStateListener stateListener) {
		// Before initScreenStatusUtil has run, or in any non-main process, the listener is neither
		// stored nor registered.
		if (null != mScreenStatusUtil) {
			mScreenStateListener = stateListener;
			mScreenStatusUtil.requestScreenStateUpdate(mScreenStateListener);
		}
	}

	/**
	 * Drops the listener only while it is still the given one, so a closed screen isn't kept.
	 */
	public void removeOnScreenStatusListener(ScreenStatusUtil.ScreenStateListener stateListener) {
		if (mScreenStateListener == stateListener) {
			// Clears by sending null through setOnScreenStatusListener, which also passes null on
			// to ScreenStatusUtil.
			setOnScreenStatusListener(null);
		}
	}

	private void initStatic() {
		StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
		StatService.setAppChannel(this, "android_wandoujia", true);
		StatService.setOn(this, 1);
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 0,
				false);
		StatService.setSessionTimeOut(30);
		// Debug output and test mode are switched on only when Util.DEBUG is set.
		if (Util.DEBUG) {
			StatService.setDebugOn(true);
			StatUpdateAgent.setTestMode();
		}

	}

	/**
	 * The listener is registered before the first start, so no fix is missed. Calling
	 * startLocation here with a non-null client makes that call start the client.
	 */
	private void initLocation() {
		SDKInitializer.initialize(getApplicationContext());
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(mLocationListener);
		mLocationClient.setDebug(false);
		LocationClientOption option = new LocationClientOption();
		// Needed because LocationListener throws away any fix that has no address string.
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		mLocationClient.setLocOption(option);
		startLocation();
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
	}

	/**
	 * 初始化应用程序
	 */
	private void initApp() {
		Util.getScreenWidth(this);
		Util.getScreenHeight(this);
		mSharedPreferences = getSharedPreferences(getPackageName(), 0);

		// The uid is generated only once and stored, so later launches reuse the same value.
		Common.gUid = mSharedPreferences.getString(
				Common.PREFERENCE_KEY_UID, "");
		if (TextUtils.isEmpty(Common.gUid)) {
			Common.gUid = Util.getUID(this);
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(Common.PREFERENCE_KEY_UID, Common.gUid);
			editor.commit();
		}

		Common.gChannel = mSharedPreferences.getString(
				Common.PREFERENCE_KEY_CHANNEL, "");
		if (TextUtils.isEmpty(Common.gChannel)) {
			Common.gChannel = "android_wandoujia";
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(Common.PREFERENCE_KEY_CHANNEL, Common.gChannel);
			editor.commit();
		}

		// A fixed default city; loadPreference replaces it whenever a saved city exists.
		Common.gCurrentCity = new PPCity();
		Common.gCurrentCity.code = "510000";
		Common.gCurrentCity.name = "广州市";

		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// 0: 网络可用, 1: 网络不可用
		if (null != info && info.isConnectedOrConnecting()) {
			Common.gNetworkStatus = 0;
		} else {
			Common.gNetworkStatus = 1;
		}

	}

	/**
	 * 初始化网络请求队列
	 */
	private void initNetWork() {
		// HttpConnection requests go through this static queue, so it must exist before any
		// postData call, and it is created only in the main process.
		HttpConnection.mQueue = Volley.newRequestQueue(this);
		HttpConnection.mQueue.start();
	}

	/**
	 * 设置位置监听
	 * 
	 * @param locationListener
	 */
	public void setOnRequestLocationListener(
			OnRequestLocationListener locationListener) {

		mRequestLocationListener = locationListener;
		// When a fix is already cached, the new listener gets it, and the POI if one is known, at
		// once, without a new request. Otherwise the client is created if needed and a location
		// request is started.
		if (null != mLocation && mRequestLocationListener != null) {
			mRequestLocationListener.onFinish(mLocation);
			if (null != mPoiInfo) {
				mRequestLocationListener.onGetPoi(mPoiInfo);
			}
		} else {
			if (null == mLocationClient) {
				initLocation();
			}
			startLocation();
		}
	}

	/**
	 * 获取当前位置
	 */
	public BDLocation getCurrentLocation() {
		return mLocation;
	}

	private class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix without an address string is dropped and the client is stopped, so the
			// listener gets no onFinish for it. A good fix also stops the client below, which
			// makes every startLocation a one-shot request.
			if (null == location || null == location.getAddrStr()) {
				stopLocation();
			} else {
				mLocation = location;
				// Reverse geocoding runs only until the first POI is found; later fixes reuse that
				// POI.
				if (null == mPoiInfo) {
					mSearch.reverseGeoCode(new ReverseGeoCodeOption()
							.location(new LatLng(location.getLatitude(),
									location.getLongitude())));
				}
				if (mRequestLocationListener != null) {
					mRequestLocationListener.onFinish(mLocation);
				}

				// 转换成PPAddress
				PPAddress address = new PPAddress();
				address.location = mLocation.getAddrStr();
				address.latitude = String.valueOf(mLocation.getLatitude());
				address.longitude = String.valueOf(mLocation.getLongitude());
				address.address = "";
				setCurrentAddressDetailObject(address, true);

				stopLocation();

			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	/**
	 * 经纬度反查地址
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On an error or an empty POI list the previous POI stays and no one is told. Otherwise
		// the first POI in the list is kept and passed to the listener.
		if (null == result || result.error != SearchResult.ERRORNO.NO_ERROR
				|| null == result.getPoiList()
				|| result.getPoiList().size() <= 0) {
		} else {
			mPoiInfo = result.getPoiList().get(0);
			if (mRequestLocationListener != null && null != mPoiInfo) {
				mRequestLocationListener.onGetPoi(mPoiInfo);
			}
		}
	}

	/**
	 * 第一次运行或更新了新版本
	 */
	public boolean isFirstRunOrUpdate() {
		// An empty stored value counts as a first run. For example, a stored "1.0" against a
		// current "1.1" also gives true, and matching strings give false.
		String version = mSharedPreferences.getString(
				Common.PREFERENCE_KEY_VERSION, "");
		String currenVersion = getVersionName();
		return !currenVersion.equals(version);

	}

	/**
	 * 读取保存的用户信息和城市
	 */
	private void loadPreference() {

		// 用户信息
		String userInfoBase64 = mSharedPreferences.getString(
				Common.PREFERENCE_KEY_USRR, "");
		// The saved user is a Base64 string of a Java-serialized PPUser. If it can't be read, the
		// error is printed and Common.gUser is left unset.
		if (userInfoBase64 != null && !"".equals(userInfoBase64)) {
			byte[] userInfoByte = Base64.decode(userInfoBase64);
			ByteArrayInputStream bais = new ByteArrayInputStream(userInfoByte);
			ObjectInputStream ois;
			try {
				ois = new ObjectInputStream(bais);
				Common.gUser = (PPUser) ois.readObject();
			} catch (IOException | ClassNotFoundException e) {
				e.printStackTrace();
			}

		}

		PPCity city = getCurrentCity();
		if (null != city) {
			Common.gCurrentCity = city;
		}

	}

	// 保存城市
	public void saveCity(PPCity city) {
		// A city helper is fetched from its factory on each call, always with the shared
		// preferences that initApp opened.
		cityInfo = PPGetCityInfo.getCityInfo(mSharedPreferences);
		cityInfo.saveCity(city);
	}

	// 获取城市
	public PPCity getCurrentCity() {
		cityInfo = PPGetCityInfo.getCityInfo(mSharedPreferences);
		return cityInfo.getCurrentCity();
	}

	public void getUserInfo(PPGetUserInfo.GetUserInfoHandler userInfoHandler) {
		userInfo = PPGetUserInfo.getPPUserInfo(mSharedPreferences,
				getApplicationContext());
		userInfo.getUserInfo(userInfoHandler, getApplicationContext());
	}

	public void saveUser(PPUser user) {
		userInfo = PPGetUserInfo.getPPUserInfo(mSharedPreferences,
				getApplicationContext());
		userInfo.saveUser(user);
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {

		if (null == mLocationClient) {
			initLocation();
		} else if (mLocationClient.isStarted()) {
			Util.log("定位服务 正在运行");
			mLocationClient.requestLocation();
		} else {
			Util.log("开启定位");
			mLocationClient.start();
		}
	}

	/**
	 * 停止定位服务
	 */
	public void stopLocation() {
		Util.log("关闭定位服务");
		if (null != mLocationClient && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	/** 定位结果监听 */
	public interface OnRequestLocationListener {
		void onFinish(BDLocation location);

		void onGetPoi(PoiInfo poiInfo);
	}

	/** Interface to get data by server manager */
	public interface OnRequestListener {
		void onFinish(Object object);

		void onFinish(Object object, boolean forceReload);

		void onFail(Object object, int code);

	}

	public void requestCitys(final OnRequestListener listener) {
		// The city list is fetched once per process. After that, the listener gets onFinish(null)
		// instead of the list, so callers read Common.gCitys themselves.
		if (null == Common.gCitys) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			HttpConnection.postData(HttpConnection.SERVER_URL
					+ HttpConnection.CITY_LIST_URL, paramMap, this,
					new HttpConnection.OnConnectionListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSucceed(Object result) {
							ArrayList<HashMap<String, String>> citys = (ArrayList<HashMap<String, String>>) ((HashMap<String, Object>) result)
									.get("city");
							// A missing or empty "city" array leaves gCitys null and calls neither
							// onFinish nor onFail, so the next call asks the server again.
							if (null != citys && citys.size() > 0) {
								ArrayList<PPCity> cityList = new ArrayList<PPCity>();
								for (HashMap<String, String> item : citys) {
									PPCity city = new PPCity();
									city.name = item.get("name");
									city.code = item.get("code");
									cityList.add(city);
								}
								Common.gCitys = cityList;

								if (null != listener) {
									listener.onFinish(Common.gCitys);
								}
							}
						}

						@Override
						public void onFail(String errorMsg, int statusCode) {
							// 网络链接失败

							if (null != listener) {
								listener.onFail(errorMsg, statusCode);
							}
						}
					});
		} else {
			if (null != listener) {
				listener.onFinish(null);
			}
		}
	}

	public void requestCoupons(int offset, String size, String stat,
			String productID, String type,
			ArrayList<PPUserCoupon> currentCouponList, PPGetCouponInfo.OnRequestListener listener) {

		// Both coupon calls hand their arguments, unchanged, to a PPGetCouponInfo fetched with the
		// application context.
		couponInfo = PPGetCouponInfo.getPPUserInfo(getApplicationContext());

		couponInfo.requestCoupons(offset, size, stat, productID, type,
				currentCouponList, listener);
	}

	public void requestOrderCoupons(PPOrderBean orderBean,
			ArrayList<PPUserCoupon> currentCouponList, PPGetCouponInfo.OnRequestListener listener) {

		couponInfo = PPGetCouponInfo.getPPUserInfo(getApplicationContext());

		couponInfo.requestOrderCoupons(orderBean, currentCouponList, listener);

	}

	// 收藏地址
	/**
	 * 请求服务器地址列表
	 * 
	 * @param reload
	 * @param listener
	 */
	public void requestFaverAddress(boolean reload, final OnRequestListener listener) {

		// With no logged-in user the call returns at once and the listener is never called.
		if (null == Common.gUser)
			return;
		
		// reload drops the cache to force a request. Otherwise a cached list is handed back
		// synchronously, before this method returns.
		if (reload) {
			mMyAddressList = null;
		}
		if (null != mMyAddressList) {
			listener.onFinish(mMyAddressList);
		} else {
			// Each request builds its own list, which is cached only when the request succeeds,
			// so a call made while a request is pending sends its own request.
			final ArrayList<PPAddress> addressList = new ArrayList<PPAddress>();// 清除数据

			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("user_id", Common.gUser.user_id);
			paramMap.put("token", Common.gUser.token);
			HttpConnection.postData(HttpConnection.SERVER_URL
					+ HttpConnection.GET_MY_ADDRESSES_URL, paramMap, this,
					new HttpConnection.OnConnectionListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onSucceed(Object result) {
							if (null != result && "" != result) {
								ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) ((HashMap<?, ?>) result)
										.get("address");
								if (null != list && list.size() > 0) {
									for (HashMap<String, Object> item : list) {
										PPAddress itemObject = new PPAddress();
										itemObject.address_id = (String) item
												.get("address_id");
										itemObject.address = (String) item
												.get("address");
										itemObject.location = (String) item
												.get("location");
										itemObject.longitude = (String) item
												.get("longitude");
										itemObject.latitude = (String) item
												.get("latitude");
										itemObject.is_default = ""
												+ item.get("is_default");
										addressList.add(itemObject);

										// A default address becomes current only while
										// getCurrentAddressDetailObject returns null. That method
										// falls back to the location address, so once a fix has
										// been stored the default is not applied.
										if (itemObject.is_default
												.equalsIgnoreCase("1")) {

											// 尚无当前地址时使用默认地址
											if (null == getCurrentAddressDetailObject()) {
												setCurrentAddressDetailObject(
														itemObject, false);
											}
										}

									}
								}
							}
							// The list is cached even when the reply was null or had no addresses.
							// An empty list is then returned to later calls until one passes
							// reload.
							mMyAddressList = addressList;
							if (null != listener) {
								listener.onFinish(mMyAddressList);
							}
						}

						@Override
						public void onFail(String errorMsg, int statusCode) {
							// 网络链接失败
							if (null != listener) {
								listener.onFail(errorMsg, statusCode);
							}
						}
					});
		}
	}

	// 设置常用地址
	public void setCurrentAddressDetailObject(PPAddress mAddress,
			boolean isLocation) {

		// Location and chosen addresses are kept apart, and either kind of change posts a
		// PPAddressChangeEvent carrying the new address.
		if (isLocation) {
			mLocationAddress = mAddress;
		} else {
			// 设置
			mCurrentAddress = mAddress;
		}
		
		// 发送通知
		PPBusProvider.getInstance().post(
				new PPAddressChangeEvent(mAddress));

	}

	// 获取常用地址
	public PPAddress getCurrentAddressDetailObject() {

		// An address that has been chosen always wins over the located one.
		if (null != mCurrentAddress) {
			return mCurrentAddress;
		}
		return mLocationAddress;
	}

	/**
	 * 获取当前版本号
	 */
	public String getVersionName() {
		// Returned unchanged when the package info can't be found.
		String version = "1.0.0";

		PackageManager pm = getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(this.getPackageName(), 0);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return version;
	}

	public PPAddress getDefaultAddress() {

		PPAddress address = null;

		if (null != mMyAddressList) {

			for (PPAddress item : mMyAddressList) {

				// Any non-zero is_default counts, and the first such address in list order is
				// returned. A list that has not been loaded gives null.
				int result = Integer.parseInt(item.is_default);

				if (0 == result) {
				} else {
					address = item;
					break;
				}
			}
		}

		return address;
	}
}
