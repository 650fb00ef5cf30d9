// Stand-in for the Baidu map SDK (a native map renderer; none here): the map's state, kept as it is given
// (nothing is drawn).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mBuildingsEnabled = false;
	private boolean mMyLocationEnabled = false;
	private MyLocationConfiguration mMyLocationConfiguration;
	private MyLocationData mMyLocationData;
	private OnMapLongClickListener mOnMapLongClickListener;
	private final ArrayList<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();
	private MapStatus mMapStatus = new MapStatus(null, 12f);

	BaiduMap() {
	}

	public void setMapType(int mapType) {
		mMapType = mapType;
	}

	public void setBuildingsEnabled(boolean enabled) {
		mBuildingsEnabled = enabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mMyLocationConfiguration = configuration;
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	public void addOverlay(OverlayOptions options) {
		mOverlays.add(options);
	}

	/** Removes every overlay (markers). */
	public void clear() {
		mOverlays.clear();
	}

	public void setMapStatus(MapStatusUpdate update) {
		mMapStatus = update.applyTo(mMapStatus);
	}

	/** Without a renderer there is nothing to animate: the new status is taken at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		mMapStatus = update.applyTo(mMapStatus);
	}

	/** A long press on the map (MapView turns the touch into the point pressed). */
	void longClick(LatLng point) {
		if (mOnMapLongClickListener != null) {
			mOnMapLongClickListener.onMapLongClick(point);
		}
	}

	MapStatus getMapStatus() {
		return mMapStatus;
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}
}
