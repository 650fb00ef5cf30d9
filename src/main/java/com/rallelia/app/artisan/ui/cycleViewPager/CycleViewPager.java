/*
 * Builds the pager and the dot row in onCreateView, then fills them through showData, which
 * setData also calls whenever the caller passes new views and items. Page indexes go through
 * getRealPosition in three places: the dot to light, the item a click reports, and the start page.
 * The page listener keeps the dots in step and makes the jump off the copy pages. mWheelRunnable
 * reposts itself on mHandler for the automatic turn and reads mLastTouchTime, which the touch
 * listener writes. setCycle has to come before setDataBanners or setDataString, because each
 * view's click position is worked out once, when the data is set.
 */
package com.rallelia.app.artisan.ui.cycleViewPager;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.ViewsPagerAdapter;
import com.rallelia.app.artisan.bean.PPBanners;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel fragment with a row of dots.
 *
 * With cycle on, the caller's view list is [last, item 1 ... item n, first]: when the pager
 * comes to rest on one of the two copies it jumps, without animation, to the real page, so
 * swiping goes round in both directions. With cycle off the list is just the items. With wheel
 * on it turns to the next page every setTime() ms, waiting that long again after a touch.
 * Clicks on a page report the item's index (0 to n-1) and its banner or url.
 */
public class CycleViewPager extends Fragment {

	public interface ImageCycleViewListener {
		void onImageClick(PPBanners info, int position, View imageView);
	}

	public interface ImageStringCycleViewListener {
		void onImageStringClick(String info, int position, View imageView);
	}

	public interface OnCycleViewPagerListener {
		void onTouch(View v, MotionEvent event);
	}

	private static final int DOT_COLOR = 0x88ffffff;
	private static final int DOT_SELECTED_COLOR = 0xffffffff;

	private ViewPager mViewPager;
	private LinearLayout mIndicatorLayout;
	private ArrayList<View> mViews = new ArrayList<View>();
	private List<?> mItems = new ArrayList<Object>();
	private ImageCycleViewListener mImageCycleViewListener;
	private ImageStringCycleViewListener mImageStringCycleViewListener;
	private OnCycleViewPagerListener mOnCycleViewPagerListener;
	private boolean mCycle = false;
	private boolean mWheel = false;
	private int mTime = 5000;
	private boolean mIndicatorCenter = false;
	/**
	 * Uptime of the last touch on the pager; it is 0 until the first touch, so the first turn is
	 * not held back.
	 */
	private long mLastTouchTime = 0;
	private Handler mHandler = new Handler();

	/**
	 * Runs every mTime ms while wheel is on. A tick that finds a touch less than mTime ago skips
	 * its turn, so the page turns on the first tick that comes at least mTime after the touch.
	 */
	private Runnable mWheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (mWheel && mViewPager != null && mViews.size() > 1
					&& SystemClock.uptimeMillis() - mLastTouchTime >= mTime) {
				int current = mViewPager.getCurrentItem();
				// Example with three items (five pages): on page 4 it jumps to page 1, then
				// animates to page 2.
				if (mCycle && mViews.size() >= 3 && current == mViews.size() - 1) {
					// Still on the copy of the first item: go to the item itself first.
					current = 1;
					mViewPager.setCurrentItem(current, false);
				}
				int next = current + 1;
				// Without cycle, the last page wraps back to page 0 with animation. With cycle, a
				// move onto the final copy page is left to the idle jump in mPageChangeListener.
				if (next >= mViews.size()) {
					next = 0;
				}
				mViewPager.setCurrentItem(next, true);
			}
			// Reposted whether or not the page turned, so the ticking stops only through
			// setWheel(false) or onDestroy.
			mHandler.postDelayed(this, mTime);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mIndicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLastTouchTime = SystemClock.uptimeMillis();
				if (mOnCycleViewPagerListener != null) {
					mOnCycleViewPagerListener.onTouch(v, event);
				}
				// Returning false leaves the touch to the pager, so swiping still works; this
				// listener only records the time and forwards the touch.
				return false;
			}
		});
		// Gravity and data set before the view existed are applied here, because
		// setIndicatorCenter and setData skip the layout while it is null.
		showIndicatorGravity();
		showData();
		return view;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mWheelRunnable);
		super.onDestroy();
	}

	public void setCycle(boolean cycle) {
		mCycle = cycle;
	}

	public boolean isCycle() {
		return mCycle;
	}

	public void setWheel(boolean wheel) {
		mWheel = wheel;
		// Clears any pending tick first, so repeated calls never stack two runnables on the
		// handler.
		mHandler.removeCallbacks(mWheelRunnable);
		if (wheel) {
			mHandler.postDelayed(mWheelRunnable, mTime);
		}
	}

	public void setTime(int time) {
		mTime = time;
		if (mWheel) {
			mHandler.removeCallbacks(mWheelRunnable);
			mHandler.postDelayed(mWheelRunnable, mTime);
		}
	}

	public void setIndicatorCenter() {
		mIndicatorCenter = true;
		showIndicatorGravity();
	}

	public void setDataBanners(List<ImageView> views, ArrayList<PPBanners> banners, ImageCycleViewListener listener) {
		mImageCycleViewListener = listener;
		// Only one listener is kept at a time, so onItemClick casts the entries of mItems to the
		// type that matches the listener left set.
		mImageStringCycleViewListener = null;
		setData(views, banners);
	}

	public void setDataString(List<ImageView> views, ArrayList<String> urls, ImageStringCycleViewListener listener) {
		mImageStringCycleViewListener = listener;
		mImageCycleViewListener = null;
		setData(views, urls);
	}

	public void setOnCycleViewPagerListener(OnCycleViewPagerListener listener) {
		mOnCycleViewPagerListener = listener;
	}

	/**
	 * The lists are copied, since callers clear and refill theirs for the next load.
	 */
	private void setData(List<ImageView> views, List<?> items) {
		mViews = new ArrayList<View>(views);
		mItems = new ArrayList<Object>(items);
		for (int i = 0; i < mViews.size(); i++) {
			// Fixed here from mCycle and the list size, so a later setCycle call does not change
			// what a click reports.
			final int position = getRealPosition(i);
			mViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(position, v);
				}
			});
		}
		showData();
	}

	private void onItemClick(int position, View view) {
		// Clicks on pages that have no matching item, for example when there are more views than
		// items, are dropped.
		if (position < 0 || position >= mItems.size()) {
			return;
		}
		if (mImageCycleViewListener != null) {
			mImageCycleViewListener.onImageClick((PPBanners) mItems.get(position), position, view);
		} else if (mImageStringCycleViewListener != null) {
			mImageStringCycleViewListener.onImageStringClick((String) mItems.get(position), position, view);
		}
	}

	/**
	 * Item index of a page: with cycle on page 0 is the last item and the final page the first.
	 */
	private int getRealPosition(int page) {
		// With fewer than three views there is no room for the copies, so pages map straight to
		// items even with cycle on.
		if (!mCycle || mViews.size() < 3) {
			return page;
		}
		int count = mViews.size() - 2;
		// Example with three items (five pages): page 0 gives (0 - 1 + 3) % 3 = 2, the last item;
		// page 4 gives 6 % 3 = 0; page 2 gives 1. Adding count keeps page 0 from going negative.
		return (page - 1 + count) % count;
	}

	private void showData() {
		if (mViewPager == null) {
			return;
		}
		mViewPager.setAdapter(new ViewsPagerAdapter(mViews));
		mIndicatorLayout.removeAllViews();
		// One dot per real item, and none for the copy pages. A single item shows no dots, and
		// showIndicator then has nothing to colour.
		int dotCount = mCycle && mViews.size() >= 3 ? mViews.size() - 2 : mViews.size();
		if (dotCount > 1) {
			int size = (int) (6 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < dotCount; i++) {
				ImageView dot = new ImageView(mViewPager.getContext());
				GradientDrawable shape = new GradientDrawable();
				shape.setShape(GradientDrawable.OVAL);
				dot.setImageDrawable(shape);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(size / 2, 0, size / 2, 0);
				mIndicatorLayout.addView(dot, lp);
			}
		}
		// With cycle on it starts on page 1, the first real item, so the copy at page 0 is not
		// shown on load.
		int first = mCycle && mViews.size() >= 3 ? 1 : 0;
		mViewPager.setCurrentItem(first, false);
		showIndicator(getRealPosition(first));
	}

	private void showIndicator(int position) {
		for (int i = 0; i < mIndicatorLayout.getChildCount(); i++) {
			ImageView dot = (ImageView) mIndicatorLayout.getChildAt(i);
			((GradientDrawable) dot.getDrawable()).setColor(i == position ? DOT_SELECTED_COLOR : DOT_COLOR);
		}
	}

	private void showIndicatorGravity() {
		if (mIndicatorLayout != null) {
			mIndicatorLayout.setGravity(mIndicatorCenter ? Gravity.CENTER : Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			showIndicator(getRealPosition(position));
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Waits for the idle state, so an animated move onto a copy page finishes before the
			// silent jump.
			if (state != ViewPager.SCROLL_STATE_IDLE || !mCycle || mViews.size() < 3) {
				return;
			}
			int current = mViewPager.getCurrentItem();
			// Page 0 copies the last item, so it goes to page size - 2. The final page copies the
			// first item, so it goes to page 1.
			if (current == 0) {
				mViewPager.setCurrentItem(mViews.size() - 2, false);
			} else if (current == mViews.size() - 1) {
				mViewPager.setCurrentItem(1, false);
			}
		}
	};
}
