// Stand-in for the Baidu push SDK (a vendor's push service; none here): remembers the debug setting.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

	public static boolean sDebugMode = false;

	public static void enableDebugMode(Context context, boolean debugMode) {
		sDebugMode = debugMode;
	}
}
