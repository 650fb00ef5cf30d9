// Stand-in for the Baidu map SDK (a native map renderer; none here): the SDK set-up call.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** The stand-ins need no native library or key check, so there is nothing to set up. */
	public static void initialize(Context context) {
	}
}
