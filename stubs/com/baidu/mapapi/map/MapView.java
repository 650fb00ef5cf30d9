// Stand-in for the Baidu map SDK (a native map renderer; none here): a view group holding one plain child
// view where the map would be drawn (a long press on it reports the place pressed), and the BaiduMap state
// behind it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

	private final BaiduMap mMap = new BaiduMap();
	private float mTouchX;
	private float mTouchY;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View surface = new View(context);
		surface.setBackgroundColor(0xffeae6df);
		surface.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mTouchX = event.getX();
				mTouchY = event.getY();
				return false;
			}
		});
		// A long press gives the place under the finger: the map's centre moved by the finger's offset
		// from the middle of the view, at 2^(18 - zoom) metres a pixel. Before the map has a centre it
		// gives nothing.
		surface.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				MapStatus status = mMap.getMapStatus();
				if (status.target == null) {
					return false;
				}
				double metres = Math.pow(2, 18 - status.zoom);
				double north = (v.getHeight() / 2f - mTouchY) * metres;
				double east = (mTouchX - v.getWidth() / 2f) * metres;
				mMap.longClick(new LatLng(status.target.latitude + north / 111320,
						status.target.longitude + east / (111320 * Math.cos(Math.toRadians(status.target.latitude)))));
				return true;
			}
		});
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** There are no zoom buttons to show or hide. */
	public void showZoomControls(boolean show) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
