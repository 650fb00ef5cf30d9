// Stand-in for the Baidu location SDK (no GPS or location server here): the options of a LocationClient.
package com.baidu.location;

public class LocationClientOption {

	boolean mIsNeedAddress = false;

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	/** The fixes come from a setting, not from GPS, so this changes nothing. */
	public void setOpenGps(boolean openGps) {
	}

	/** The fixes are always given in bd09ll, the type the app asks for. */
	public void setCoorType(String coorType) {
	}
}
