// Stand-in for the Baidu location SDK (no GPS or location server here): answers the place named by the
// System properties stub.location.lat/.lng/.city/.address (default: 天河城, 广州市), on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {

	private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted = false;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	/** There is no SDK log to turn on. */
	public void setDebug(boolean debug) {
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** Starts the client; the first fix follows on the main looper. */
	public void start() {
		mStarted = true;
		postFix();
	}

	public void stop() {
		mStarted = false;
	}

	/** Asks for one more fix: 0 when asked, 1 when the client is not started (nothing is delivered then). */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		postFix();
		return 0;
	}

	private void postFix() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A client stopped in the meantime delivers nothing.
				if (!mStarted) {
					return;
				}
				BDLocation location = currentFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation currentFix() {
		double lat = Double.parseDouble(System.getProperty("stub.location.lat", "23.1385"));
		double lng = Double.parseDouble(System.getProperty("stub.location.lng", "113.3293"));
		String city = null;
		String address = null;
		if (mOption.mIsNeedAddress) {
			city = System.getProperty("stub.location.city", "广州市");
			address = System.getProperty("stub.location.address", "广东省广州市天河区天河路208号");
		}
		return new BDLocation(lat, lng, 30.0f, city, address);
	}
}
