// Stand-in for the Baidu statistics SDK (a vendor's analytics service; none here): remembers the settings,
// the page in front and every event it is told, and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

import java.util.ArrayList;

public class StatService {

	public static String sAppKey;
	public static String sAppChannel;
	public static boolean sSaveChannel;
	public static int sOn;
	public static SendStrategyEnum sSendStrategy;
	public static int sSendInterval;
	public static boolean sSendOnlyWifi;
	public static int sSessionTimeOut;
	public static boolean sDebugOn = false;
	/** Class name of the page last resumed, null after its pause. */
	public static String sResumedPage;
	/** Each event as "id|label", in order. */
	public static final ArrayList<String> sEvents = new ArrayList<String>();

	public static void setAppKey(String appKey) {
		sAppKey = appKey;
	}

	public static void setAppChannel(Context context, String channel, boolean saveChannel) {
		sAppChannel = channel;
		sSaveChannel = saveChannel;
	}

	public static void setOn(Context context, int on) {
		sOn = on;
	}

	public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean onlyWifi) {
		sSendStrategy = strategy;
		sSendInterval = interval;
		sSendOnlyWifi = onlyWifi;
	}

	public static void setSessionTimeOut(int seconds) {
		sSessionTimeOut = seconds;
	}

	public static void setDebugOn(boolean debugOn) {
		sDebugOn = debugOn;
	}

	public static void onResume(Context context) {
		sResumedPage = context.getClass().getName();
	}

	public static void onPause(Context context) {
		sResumedPage = null;
	}

	public static void onEvent(Context context, String eventId, String label) {
		sEvents.add(eventId + "|" + label);
	}
}
