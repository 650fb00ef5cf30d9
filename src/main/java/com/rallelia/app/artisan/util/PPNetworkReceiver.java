/*
 * The shared status is written before the event is posted, so a subscriber that reads
 * Common.gNetworkStatus in its handler already sees the new value.
 */
package com.rallelia.app.artisan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.util.events.PPNetworkEvent;

/**
 * 网络连接变化：更新 Common.gNetworkStatus（0 可用，1 不可用），并发出 PPNetworkEvent。
 */
public class PPNetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Common.gNetworkStatus = NetworkHelper.isNetConnected(context) ? Common.NETWORK_OK
				: Common.NETWORK_DISCONNECT;
		PPBusProvider.getInstance().post(new PPNetworkEvent(Common.gNetworkStatus));
	}
}
