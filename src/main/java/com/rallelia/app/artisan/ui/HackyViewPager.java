package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rallelia.app.artisan.photoview.PhotoView;

/**
 * Pager of zoomable photos. It is locked (takes no swipes) while the photo on screen is zoomed
 * in, so a drag moves the photo instead of turning the page. It also survives the
 * IllegalArgumentException ViewPager can throw when a pinch ends on a page change.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * True while the page on screen is a PhotoView that is zoomed in.
	 */
	public boolean isLocked() {
		int scrollX = getScrollX();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PhotoView && child.getLeft() == scrollX) {
				return ((PhotoView) child).isZoomed();
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isLocked()) {
			return false;
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isLocked()) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
