// Stand-in for the Baidu location SDK (no GPS or location server here): one location fix, in bd09ll coordinates.
package com.baidu.location;

public class BDLocation {

	private double mLatitude;
	private double mLongitude;
	private float mRadius;
	private String mCity;
	private String mAddrStr;

	BDLocation(double latitude, double longitude, float radius, String city, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mRadius = radius;
		mCity = city;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return mRadius;
	}

	/** The city, e.g. "广州市"; null when the option did not ask for an address. */
	public String getCity() {
		return mCity;
	}

	/** The full address; null when the option did not ask for an address. */
	public String getAddrStr() {
		return mAddrStr;
	}
}
