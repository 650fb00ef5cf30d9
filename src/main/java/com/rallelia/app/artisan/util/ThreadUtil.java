/*
 * Posts work to the main thread. The delayed form ignores the activity and uses a Handler on the
 * main looper, so the activity's state is never checked.
 */
package com.rallelia.app.artisan.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ThreadUtil {

	public static void runInMainThread(Activity activity, Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	/** 延迟 delayMillis 毫秒后在主线程执行 */
	public static void runInMainThread(Activity activity, Runnable runnable, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
	}
}
