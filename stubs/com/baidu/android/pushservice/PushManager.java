// Stand-in for the Baidu push SDK (a vendor's push service; none here): remembers whether push was started
// and with which key.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	public static boolean sWorking = false;
	public static int sLoginType;
	public static String sApiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		sWorking = true;
		sLoginType = loginType;
		sApiKey = apiKey;
	}

	public static void stopWork(Context context) {
		sWorking = false;
	}
}
