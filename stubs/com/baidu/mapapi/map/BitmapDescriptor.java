// Stand-in for the Baidu map SDK (a native map renderer; none here): a marker image, kept as its drawable id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
