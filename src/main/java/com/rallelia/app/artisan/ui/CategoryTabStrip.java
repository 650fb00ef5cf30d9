/*
 * Builds a row of equal-width text tabs from a filter list and colors at most one of them as
 * selected. setView rebuilds every child, and select recolors the children by position, so the
 * strip keeps no selection field of its own. The listener is read when a tab is clicked, so it can
 * be set before or after setView.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.bean.MLYFilter;

import java.util.ArrayList;

/**
 * Row of tags sharing the width equally. Tapping a tag marks it and hands it, with its index,
 * to the OnGetFilterListener. The first tag starts marked.
 */
public class CategoryTabStrip extends LinearLayout {

	/**
	 * Opaque ARGB text colors for normal and marked tabs.
	 */
	private static final int TEXT_COLOR = 0xff666666;
	private static final int SELECTED_COLOR = 0xffff5000;

	public interface OnGetFilterListener {
		void GetFilter(MLYFilter filter, int index);
	}

	private OnGetFilterListener mOnGetFilterListener;

	public CategoryTabStrip(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public CategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Removes the old tabs first, so a second call replaces the strip instead of adding to it. An
	 * empty list adds no tabs, and select(0) then colors nothing.
	 */
	public void setView(ArrayList<MLYFilter> tags) {
		removeAllViews();
		for (int i = 0; i < tags.size(); i++) {
			final MLYFilter filter = tags.get(i);
			// The anonymous click listener cannot capture the loop variable i, so the index is
			// copied into a final local.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setText(filter.label_name);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(index);
					if (mOnGetFilterListener != null) {
						mOnGetFilterListener.GetFilter(filter, index);
					}
				}
			});
			// Zero width with weight 1 splits the strip evenly: three tags each get a third of the
			// width.
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			addView(tab, lp);
		}
		select(0);
	}

	/**
	 * Each child is colored by comparing its position to index, and an index with no child leaves
	 * every tab unmarked. The cast holds while setView is the only code adding children.
	 */
	private void select(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(i == index ? SELECTED_COLOR : TEXT_COLOR);
		}
	}

	public void setOnGetFilterListener(OnGetFilterListener listener) {
		mOnGetFilterListener = listener;
	}
}
