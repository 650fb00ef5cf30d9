// Stand-in for the Baidu push SDK (a vendor's push service; none here): remembers whether push was started
// and with which key, and answers startWork with a bind result broadcast to the app's PushMessageReceiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

	public static boolean sWorking = false;
	public static int sLoginType;
	public static String sApiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		sWorking = true;
		sLoginType = loginType;
		sApiKey = apiKey;
		String device = Integer.toHexString(context.getPackageName().hashCode() ^ String.valueOf(apiKey).hashCode());
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
				.putExtra("error_code", 0).putExtra("app_id", apiKey).putExtra("user_id", "u" + device)
				.putExtra("channel_id", "c" + device).putExtra("request_id", Long.toString(System.currentTimeMillis())));
	}

	public static void stopWork(Context context) {
		sWorking = false;
	}
}
