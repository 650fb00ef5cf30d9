// Stand-in for the Baidu map SDK (a native map renderer; none here): how the user's own location is drawn.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	final LocationMode mLocationMode;
	final boolean mEnableDirection;
	final BitmapDescriptor mCustomMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		mLocationMode = mode;
		mEnableDirection = enableDirection;
		mCustomMarker = customMarker;
	}

	public enum LocationMode {
		NORMAL
	}
}
