package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Underline under a row of tabs: the row is split into count equal segments and only the
 * current one is coloured. setCurrentItem slides it to the new tab; initUnderline builds the
 * segments from count, params and colour set before it.
 */
public class Underline extends LinearLayout {

	private static final int DEFAULT_COLOR = 0xffff5000;

	private int mCount = 2;
	private int mCurrentItem = 0;
	private int mColor = DEFAULT_COLOR;
	private LinearLayout.LayoutParams mParam = null;

	public Underline(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public Underline(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setParam(LinearLayout.LayoutParams param) {
		mParam = param;
	}

	/**
	 * colorRes is a colour resource id.
	 */
	public void setUnderlineColor(int colorRes) {
		mColor = getResources().getColor(colorRes);
	}

	public void setCount(int count) {
		mCount = count;
	}

	public void initUnderline(Context context) {
		removeAllViews();
		for (int i = 0; i < mCount; i++) {
			View segment = new View(context);
			LinearLayout.LayoutParams lp;
			if (mParam != null) {
				lp = new LinearLayout.LayoutParams(mParam);
			} else {
				lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
				lp.weight = 1;
			}
			addView(segment, lp);
		}
		if (mCurrentItem >= mCount) {
			mCurrentItem = 0;
		}
		showCurrent();
	}

	public void setCurrentItem(int index) {
		View from = getChildAt(mCurrentItem);
		View to = getChildAt(index);
		mCurrentItem = index;
		showCurrent();
		if (from != null && to != null && from != to) {
			TranslateAnimation animation = new TranslateAnimation(from.getLeft() - to.getLeft(), 0, 0, 0);
			animation.setDuration(200);
			to.startAnimation(animation);
		}
	}

	public void setCurrentItemWithoutAni(int index) {
		mCurrentItem = index;
		showCurrent();
	}

	private void showCurrent() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundColor(i == mCurrentItem ? mColor : 0);
		}
	}
}
