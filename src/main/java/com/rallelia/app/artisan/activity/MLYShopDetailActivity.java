/*
 * Shows one shop's details and its location on a Baidu map. onCreate reads the shop id and name
 * from the intent extras, wires the views and makes the map square, then requestData posts the
 * shop id, city, optional user credentials and current location to the shop-detail endpoint. On
 * success the response map fills the string fields, and fillData writes the text views, centres
 * the map and drops a marker. The click handlers then use that loaded state: the phone list, the
 * web link, and navigation from the device position saved at request time to the shop coordinates.
 * Lifecycle calls are forwarded to the MapView.
 */
package com.rallelia.app.artisan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYShopDetailActivity extends MLYBaseActivity implements
		View.OnClickListener {

	/**
	 * Response values are stored as strings built with "" + value, so a missing key becomes the
	 * text "null" rather than a Java null; fillData relies on this when it checks the coordinates.
	 */
	private String shop_id;
	private String shop_name;
	private String des;
	private String traffic;
	private String skill;
	private String icon;
	private String url;
	private String distance;
	private String is_open;
	private String longitude;
	private String latitude;
	private String address;
	private Bundle mExtra = null;
	private TextView tv_shop_name;
	private TextView tv_principal;
	private TextView tv_address;
	private TextView tv_business_time;
	private TextView tv_traffic;
	private TextView title_shop_name;
	private ImageView phone;
	private ImageView navigation;
	private TextView real;
	/**
	 * Replaced wholesale in onSucceed; phones_number is filled on each phone tap in the same order
	 * as the dialog entries, so a dialog index can look up its number.
	 */
	private ArrayList<HashMap<String, Object>> phones = new ArrayList<HashMap<String, Object>>();
	private ArrayList<String> phones_number = new ArrayList<String>();
	private ScrollView scrollview;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	/**
	 * Screen width in pixels, later reused as the map height.
	 */
	int width;
	private ImageButton back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_shopdetail);
		WindowManager wm = this.getWindowManager();
		width = wm.getDefaultDisplay().getWidth();
		// 先把extras swap到变量
		mExtra = getIntent().getExtras();
		// Without a shop_id no request is sent, and the screen shows only the title from the
		// extras.
		shop_id = mExtra.getString("shop_id");
		shop_name = mExtra.getString("shop_name");
		// 获取组件
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_principal = (TextView) findViewById(R.id.tv_principal);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_business_time = (TextView) findViewById(R.id.business_time);
		tv_traffic = (TextView) findViewById(R.id.traffic);
		title_shop_name = (TextView) findViewById(R.id.title_shop_name);
		real = (TextView) findViewById(R.id.real);
		phone = (ImageView) findViewById(R.id.phone);
		navigation = (ImageView) findViewById(R.id.navigation);

		scrollview = (ScrollView) findViewById(R.id.scrollview);
		mMapView = (MapView) findViewById(R.id.mapview);

		back = (ImageButton) findViewById(R.id.back);

		back.setOnClickListener(this);

		real.setOnClickListener(this);
		navigation.setOnClickListener(this);
		// This must come after setOnClickListener, which makes the view clickable again; it keeps
		// navigation off until onSucceed has set the shop coordinates.
		navigation.setClickable(false);
		phone.setOnClickListener(this);

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mMapView
				.getLayoutParams(); // 取控件当前的布局参数
		// This gives a square map; for example, a 1080-pixel-wide screen gets a 1080-pixel-high
		// map.
		linearParams.height = width;// 控件的高强制设成屏幕宽度

		mMapView.setLayoutParams(linearParams); // 使设置好的布局参数应用到地图控件
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// While a finger is down on the map's first child, the scroll view is told not to
		// intercept, so dragging pans the map instead of scrolling the page. ACTION_UP hands
		// control back, and returning false lets the map still handle the event.
		View v = mMapView.getChildAt(0);
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollview.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollview.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		title_shop_name.setText(shop_name);
		if (shop_id != null) {
			requestData(mOffset);
		}
	}

	@Override
	protected void requestData(int offset) {
		String requestURL = HttpConnection.SERVER_URL
				+ HttpConnection.GET_SHOP_DETAIL;
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("city", Common.gCurrentCity.code);
		if (Common.gUser != null) {
			paramMap.put("user_id", Common.gUser.user_id);
			paramMap.put("token", Common.gUser.token);
		}
		if (shop_id != null) {
			paramMap.put("shop_id", shop_id);
		}
		// 如果有当前位置，就一并提交
		NailApplication application = (NailApplication) getApplication();
		BDLocation location = application.getCurrentLocation();
		// begin_lati and begin_longi change only when a location is known; otherwise they keep
		// their default of 0.
		if (location != null) {
			paramMap.put("latitude", "" + location.getLatitude());
			paramMap.put("longitude", "" + location.getLongitude());
			begin_lati = location.getLatitude();
			begin_longi = location.getLongitude();
		}
		mLoadingDialog.display(101);
		HttpConnection.postData(requestURL, paramMap, this,
				new HttpConnection.OnConnectionListener() {

					@Override
					public void onSucceed(Object result) {
						if (result != null && "" != result) {
							// The result is treated as a HashMap keyed by response field names.
							shop_id = "" + ((HashMap) result).get("shop_id");
							shop_name = ""
									+ ((HashMap) result).get("shop_name");
							address = "" + ((HashMap) result).get("address");
							longitude = ""
									+ ((HashMap) result).get("longitude");
							latitude = ""
									+ ((HashMap) result).get("latitude");
							des = "" + ((HashMap) result).get("des");
							traffic = "" + ((HashMap) result).get("traffic");
							skill = "" + ((HashMap) result).get("skill");
							is_open = "" + ((HashMap) result).get("is_open");
							distance = "" + ((HashMap) result).get("distance");
							icon = "" + ((HashMap) result).get("icon");
							Object link = ((HashMap) result).get("shop_link");
							// A null shop_link becomes an empty string, so the real button stays
							// hidden and its click does nothing.
							url = link == null ? "" : "" + link;
							if (!TextUtils.isEmpty(url)) {
								real.setVisibility(View.VISIBLE);
							}
							phones = (ArrayList<HashMap<String, Object>>) ((HashMap) result)
									.get("phone");
							// A missing phone list becomes empty, so the phone dialog then shows
							// only the cancel entry.
							if (phones == null) {
								phones = new ArrayList<HashMap<String, Object>>();
							}
							fillData();
							navigation.setClickable(true);
							mLoadingDialog.dismiss();
						}
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						// The loading dialog is closed here too, so a failed request does not
						// leave it on screen.
						mLoadingDialog.dismiss();
						Util.displayToastShort(MLYShopDetailActivity.this,
								getString(R.string.network_error));
					}
				});
	}

	private void fillData() {
		tv_shop_name.setText(shop_name);
		String tv_skill = "";
		// The comma-separated skill codes are mapped to labels, and only the last element gets no
		// trailing comma; for example, "6,1" yields two labels joined by one comma. Codes other
		// than 1 to 7 add nothing, and a missing field ("null") gives an empty text.
		String[] skills = skill.split(",");
		for (int i = 0; i < skills.length; i++) {
			if (i != skills.length - 1) {
				if (skills[i].equals("6")) {
					tv_skill = tv_skill + "美发" + ",";
				} else if (skills[i].equals("1")) {
					tv_skill = tv_skill + "美甲" + ",";
				} else if (skills[i].equals("7")) {
					tv_skill = tv_skill + "美妆" + ",";
				} else if (skills[i].equals("3")) {
					tv_skill = tv_skill + "美睫" + ",";
				} else if (skills[i].equals("2")) {
					tv_skill = tv_skill + "美足" + ",";
				} else if (skills[i].equals("4")) {
					tv_skill = tv_skill + "脱毛" + ",";
				} else if (skills[i].equals("5")) {
					tv_skill = tv_skill + "护理" + ",";
				}
			} else {
				if (skills[i].equals("6")) {
					tv_skill = tv_skill + "美发";
				} else if (skills[i].equals("1")) {
					tv_skill = tv_skill + "美甲";
				} else if (skills[i].equals("7")) {
					tv_skill = tv_skill + "美妆";
				} else if (skills[i].equals("3")) {
					tv_skill = tv_skill + "美睫";
				} else if (skills[i].equals("2")) {
					tv_skill = tv_skill + "美足";
				} else if (skills[i].equals("4")) {
					tv_skill = tv_skill + "脱毛";
				} else if (skills[i].equals("5")) {
					tv_skill = tv_skill + "护理";
				}
			}

		}
		tv_principal.setText(tv_skill);
		tv_address.setText(address);
		tv_business_time.setText(des);
		tv_traffic.setText(traffic);
		// 定义Maker坐标点
		if (!"".equals(longitude) && !"null".equals(longitude)
				&& !"null".equals(latitude)) {
			longi = Double.valueOf(longitude);
			lati = Double.valueOf(latitude);
		} else {
			longi = 0;
			lati = 0;
		}
		LatLng point = new LatLng(lati, longi);

		// The map is centred on the shop at zoom level 16 before the marker is added at the same
		// point.
		MapStatus mMapStatus = new MapStatus.Builder().target(point).zoom(16)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);

		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_red_pushpin);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		// This screen has no list, so it supplies no adapter.
		return null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			Util.hideInput(this);
			mApplication.stopLocation();
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
			break;
		case R.id.phone:
			int size = phones.size();
			// One slot more than the phone count holds the cancel entry at index size; the which <
			// phones.size() check then ignores a tap on cancel.
			String[] array = new String[size + 1];
			for (int i = 0; i < phones.size(); i++) {
				array[i] = (String) phones.get(i).get("title");
				phones_number.add((String) phones.get(i).get("number"));
			}
			array[size] = "取消";
			AlertDialog.Builder builder = new AlertDialog.Builder(getMySelf(),
					R.style.app_theme_dialog);
			builder.setTitle("请选择电话");
			builder.setItems(array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (which < phones.size()) {
						Util.makeCall(MLYShopDetailActivity.this,
								phones_number.get(which));
					}
				}
			});
			builder.show();
			break;
		case R.id.real:
			Bundle extra = new Bundle();
			extra.putString("url", url);
			if (!TextUtils.isEmpty(url)) {
				showIntent(MLYWebviewActivity.class, extra);
			}
			break;
		case R.id.navigation:
			// Navigation runs from the device position captured in requestData to the shop
			// coordinates set in fillData.
			Util.startBaiduMap(this, begin_lati, begin_longi, lati, longi,
					shop_name);
			break;
		}

	}

	/**
	 * begin_lati and begin_longi hold the device position at request time; lati and longi hold the
	 * shop position parsed in fillData.
	 */
	double begin_lati;
	double begin_longi;
	double lati;
	double longi;

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before the activity's own teardown.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled; it repeats the back button's steps, and
		// returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Util.hideInput(this);
			mApplication.stopLocation();
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
