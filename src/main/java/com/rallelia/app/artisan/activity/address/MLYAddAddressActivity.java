/*
 * Lets the user pick a location on a Baidu map and save it as an address. The first location fix
 * from the application centres the map and reverse-geocodes it. A long press on the map, or a
 * place returned from MLYSearchAddressActivity, replaces that pick. Reverse-geocode results and
 * the search result both write the shared longitude, latitude and location fields, which the OK
 * button reads. With no logged-in user, OK hands the pick back to the caller as a PPAddress extra;
 * otherwise it posts it to the server and returns only an "update" flag.
 */
package com.rallelia.app.artisan.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.appointment.MLYAppointmentActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPAddress;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.util.HashMap;

/**
 * 编辑地址
 * 
 */
public class MLYAddAddressActivity extends MLYBaseActivity implements OnGetGeoCoderResultListener {

	private BaiduMap mBaiduMap;
	private GeoCoder mSearch = null;
	/**
	 * Coordinates are kept as decimal strings and stay null until a point has been resolved; the
	 * OK button refuses to save while either is null.
	 */
	private String longitude = null;
	private String latitude = null;
	private String location = null;
	private String address = null;
	MapView mMapView;

	EditText mEditLocation;
	EditText mEditAddress;

	ImageButton back;
	Button mButtonOk;
	/**
	 * Only the first location fix moves the camera and triggers a reverse geocode, so later fixes
	 * update the location dot without overwriting a point the user picked.
	 */
	private boolean isFirstLoc = true;

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// Location updates in the application are stopped before leaving, the same as for the
			// hardware back key in onKeyDown.
			case R.id.back:
				Util.hideInput(MLYAddAddressActivity.this);
				mApplication.stopLocation();
				finish();
				overridePendingTransition(0, R.anim.zoom_out);
				break;

			// The place chosen on the search screen comes back through onActivityResult.
			case R.id.edit_location:
				showIntentForResult(MLYSearchAddressActivity.class);
				break;
			case R.id.button_ok:
				// The network check runs first; the completeness check needs coordinates and a
				// non-empty location field, while the detail address field may stay empty.
				if (Common.gNetworkStatus != 0) {
					Util.displayToastShort(MLYAddAddressActivity.this, getString(R.string.network_error));
					return;
				}
				if ((longitude == null) || (latitude == null) || TextUtils.isEmpty(mEditLocation.getText())) {
					Util.displayToastShort(MLYAddAddressActivity.this, "地址信息不完整,请重新获取并保存");
					return;
				}

				// Without a logged-in user nothing is sent to the server; the pick is passed back
				// to the calling screen instead.
				if (Common.gUser == null) {
					returnExtra();
				} else {
					requestData();// 添加新地址，保存
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_add_address);

		initView();
		afterViews();
	}

	private void initView() {
		mMapView = (MapView) findViewById(R.id.mapview);
		mEditLocation = (EditText) findViewById(R.id.edit_location);
		mEditAddress = (EditText) findViewById(R.id.edit_address);
		back = (ImageButton) findViewById(R.id.back);
		mButtonOk = (Button) findViewById(R.id.button_ok);
		mButtonOk.setOnClickListener(clickListener);
		mEditLocation.setOnClickListener(clickListener);
		mMapView.showZoomControls(false);
	}

	void afterViews() {
		back.setOnClickListener(clickListener);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setBuildingsEnabled(true);
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Normal mode with direction enabled and a null custom icon, so the map draws its default
		// location marker.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
				null));

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// The pin is dropped at the pressed point at once; the reverse geocode then redraws it at
		// the result position and fills the fields.
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng point) {
				mBaiduMap.clear();
				mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.icon_red_pushpin)));
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(point));
			}
		});

		((NailApplication) getApplication()).setOnRequestLocationListener(new NailApplication.OnRequestLocationListener() {
			@Override
			public void onGetPoi(PoiInfo poi) {
			}

			@Override
			public void onFinish(BDLocation location) {
				// mMapView is set to null in onDestroy, so a fix that arrives after teardown is
				// ignored.
				if (location != null && mMapView != null) {
					MyLocationData locData = new MyLocationData.Builder()
							.accuracy(location.getRadius()).direction(100).latitude(location.getLatitude())
							.longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locData);
					if (isFirstLoc) {
						isFirstLoc = false;
						LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

						// Zoom level 15 is applied only here; later moves from onActivityResult
						// keep the user's current zoom.
						MapStatusUpdate statusUpdate = MapStatusUpdateFactory.newLatLngZoom(ll, 15f);
						mBaiduMap.animateMapStatus(statusUpdate);

						mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
					}
				}
			}
		});

		Util.displayToastLong(this, "长按可以选中目标地点");

	}

	@Override
	protected void onDestroy() {
		((NailApplication) getApplication()).setOnRequestLocationListener(null);
		mBaiduMap.setMyLocationEnabled(false);
		mSearch.destroy();
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * Builds a PPAddress from the current fields, with an empty detail address stored as "". When
	 * the activity runs inside a parent activity, the result is set on the parent so that the
	 * caller receives it.
	 */
	private void returnExtra() {
		Bundle extra = new Bundle();

		String address = mEditAddress.getText().toString();
		PPAddress selectAddress = new PPAddress();
		if (!TextUtils.isEmpty(address)) {
			selectAddress.address = address;
		} else {
			selectAddress.address = "";
		}
		selectAddress.longitude = longitude;
		selectAddress.latitude = latitude;
		selectAddress.location = location;

		extra.putSerializable("addressobj", selectAddress);

		Intent intent = new Intent(this, MLYAppointmentActivity.class);
		intent.putExtras(extra);
		if (getParent() == null) {
			setResult(RESULT_OK, intent);
		} else {
			getParent().setResult(RESULT_OK, intent);
		}
		finish();

	}

	/**
	 * 请求数据
	 */
	private void requestData() {
		assert (Common.gUser != null);

		// Posts the picked point to the add-address endpoint. The detail address is sent only when
		// it is non-empty, and the loading dialog is dismissed on both success and failure.
		String address = mEditAddress.getText().toString();
		if (longitude == null) {
			Util.displayDialog("提示", "地址不能为空", MLYAddAddressActivity.this);
			return;
		}

		mLoadingDialog.display();

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);
		paramMap.put("longitude", longitude);
		paramMap.put("latitude", latitude);
		paramMap.put("location", location);
		// New addresses are always saved as non-default.
		paramMap.put("is_default", "0");
		if (!TextUtils.isEmpty(address)) {
			paramMap.put("address", address);
		}
		String url = HttpConnection.SERVER_URL + HttpConnection.ADD_ADDRESSES_URL;
		HttpConnection.postData(url, paramMap, this, new HttpConnection.OnConnectionListener() {

			@Override
			public void onSucceed(Object data) {
				mLoadingDialog.dismiss();
				Toast.makeText(MLYAddAddressActivity.this, "添加地址成功", Toast.LENGTH_SHORT).show();

				// Success returns only an "update" marker and no address object, so the caller has
				// to reload its list to see the new entry.
				Bundle conData = new Bundle();
				conData.putString("update", "update");
				Intent it = new Intent();
				it.putExtras(conData);
				if (getParent() == null) {
					setResult(RESULT_OK, it);
				} else {
					getParent().setResult(RESULT_OK, it);
				}
				mApplication.stopLocation();
				finish();
			}

			@Override
			public void onFail(String msg, int errorCode) {
				// On failure the screen stays open with its fields intact, so the user can retry.
				mLoadingDialog.dismiss();
				Toast.makeText(MLYAddAddressActivity.this, msg, Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a failed lookup the previous pin, text and coordinates are left unchanged.
		if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR)) {
			Toast.makeText(MLYAddAddressActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}

		if (mMapView != null) {
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.icon_red_pushpin)));

			// If the result has no POIs, the pin moves but the fields keep their old values.
			// Otherwise the coordinates come from the first POI, not from the pin position, the
			// location text is the full result address, and the detail field is cleared.
			if ((result != null) && (result.getPoiList() != null) && (result.getPoiList().size() > 0)) {
				PoiInfo info = result.getPoiList().get(0);
				location = result.getAddress();
				mEditLocation.setText(location);
				mEditAddress.setText(null);
				// String concatenation of a double gives a decimal string; for example, 116.404
				// becomes "116.404".
				longitude = "" + info.location.longitude;
				latitude = "" + info.location.latitude;
			}

		}
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	protected void requestData(int offset) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Missing coordinate extras default to -1, which would be stored as "-1.0" and pass the
		// null check on OK.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			address = data.getStringExtra("address");
			location = data.getStringExtra("location");
			double longi = data.getDoubleExtra("longitude", -1);
			longitude = longi + "";
			double lati = data.getDoubleExtra("latitude", -1);
			latitude = lati + "";

			mEditLocation.setText(location);
			mEditAddress.setText(address);

			LatLng latLng = new LatLng(lati, longi);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.animateMapStatus(u);

			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(latLng).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.icon_red_pushpin)));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first event of a held key, so finish runs once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Util.hideInput(MLYAddAddressActivity.this);
			mApplication.stopLocation();
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
