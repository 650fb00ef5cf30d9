/*
 * The loop is a Runnable on the view's Handler that turns once and re-posts itself; start, stop,
 * touches and window attach and detach cancel or re-post it, while mAutoScroll records whether the
 * loop should run. The slower automatic slide comes from a Scroller put into ViewPager by
 * reflection, whose duration factor is raised only during the automatic turn.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.rallelia.app.artisan.Common;

import java.lang.reflect.Field;

/**
 * ViewPager that turns to the next page by itself every interval (Common.AUTO_SCROLL_INTERVAL
 * unless set) between startAutoScroll() and stopAutoScroll(). With cycle on, the last page is
 * followed by the first. An automatic turn slides durationFactor times slower than a swipe. While
 * a finger is on the pager it does not turn.
 */
public class AutoScrollViewPager extends ViewPager {

	private long mInterval = Common.AUTO_SCROLL_INTERVAL;
	private double mAutoScrollDurationFactor = Common.AUTO_SCROLL_DURATION_FACTOR;
	private boolean mCycle = true;
	private boolean mAutoScroll = false;
	private Handler mHandler = new Handler();
	/**
	 * Null when the reflective swap failed; automatic turns then slide at normal speed.
	 */
	private FactorScroller mScroller;

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			mHandler.postDelayed(this, mInterval);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		setScroller(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScroller(context);
	}

	/**
	 * ViewPager has no setter for its Scroller, so the field is replaced.
	 */
	private void setScroller(Context context) {
		mScroller = new FactorScroller(context);
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, mScroller);
		} catch (Exception e) {
			mScroller = null;
		}
	}

	public void setCycle(boolean cycle) {
		mCycle = cycle;
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setAutoScrollDurationFactor(double factor) {
		mAutoScrollDurationFactor = factor;
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing first means repeated starts leave a single pending turn, not two loops.
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.postDelayed(mScrollRunnable, mInterval);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mScrollRunnable);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// At the last page, with cycle on, the pager jumps to page 0 without animation; with cycle
		// off it stays put and the loop keeps firing without moving.
		if (next >= adapter.getCount()) {
			if (mCycle) {
				setCurrentItem(0, false);
			}
			return;
		}
		if (mScroller != null) {
			// The factor applies only to this slide and is reset to 1 afterwards so swipes keep
			// their normal speed; a factor of 3 makes a 250 ms slide last 750 ms.
			mScroller.mFactor = mAutoScrollDurationFactor;
		}
		setCurrentItem(next, true);
		if (mScroller != null) {
			mScroller.mFactor = 1;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mAutoScroll) {
			int action = ev.getAction();
			// A press cancels the pending turn; release or cancel re-posts it, so the next turn
			// comes a full interval after the finger lifts.
			if (action == MotionEvent.ACTION_DOWN) {
				mHandler.removeCallbacks(mScrollRunnable);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mHandler.removeCallbacks(mScrollRunnable);
				mHandler.postDelayed(mScrollRunnable, mInterval);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop while detached but keeps mAutoScroll, so onAttachedToWindow can resume
		// it.
		mHandler.removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScroll) {
			mHandler.removeCallbacks(mScrollRunnable);
			mHandler.postDelayed(mScrollRunnable, mInterval);
		}
	}

	/**
	 * Scroller whose slides last mFactor times their normal time.
	 */
	private static class FactorScroller extends Scroller {

		double mFactor = 1;

		FactorScroller(Context context) {
			super(context, new DecelerateInterpolator());
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The scaled duration is truncated to whole milliseconds.
			super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
		}
	}
}
