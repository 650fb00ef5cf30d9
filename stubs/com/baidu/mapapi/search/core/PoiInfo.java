// Stand-in for the Baidu search SDK (a vendor's server; answered here from places.txt): one place.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String name;
	public String address;
	public LatLng location;
}
