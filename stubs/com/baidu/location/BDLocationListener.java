// Stand-in for the Baidu location SDK (no GPS or location server here): the listener that receives a fix.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
