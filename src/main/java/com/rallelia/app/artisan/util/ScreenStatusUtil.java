package com.rallelia.app.artisan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on, screen off and unlock (user present) to one listener, or to none once it is
 * set to null. The receiver is registered on the first request; later requests only replace the
 * listener.
 */
public class ScreenStatusUtil {

	private Context mContext;
	private ScreenStateListener mListener;
	private BroadcastReceiver mReceiver;

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}

	public ScreenStatusUtil(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mListener = listener;
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (mListener == null) {
						return;
					}
					String action = intent.getAction();
					if (Intent.ACTION_SCREEN_ON.equals(action)) {
						mListener.onScreenOn();
					} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
						mListener.onScreenOff();
					} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
						mListener.onUserPresent();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			mContext.registerReceiver(mReceiver, filter);
		}
	}
}
