/*
 * Mirrors a ListAdapter into a horizontal LinearLayout inside the scroll view. fill discards and
 * recreates every child on each call, with no view reuse. The observer links adapter changes to
 * fill, and setAdapter moves it from the old adapter to the new one.
 */
package com.rallelia.app.artisan.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontal list: the adapter's rows side by side in a row that scrolls sideways. The row is
 * rebuilt whenever the adapter's data changes.
 */
public class HListView extends HorizontalScrollView {

	private LinearLayout mContainer;
	private ListAdapter mAdapter;
	/**
	 * A change and an invalidation rebuild the row in the same way.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HListView(Context context) {
		super(context);
		init(context);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		// WRAP_CONTENT width lets the row grow wider than the screen, which gives the scroll view
		// something to scroll.
		addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Detaching from the old adapter stops its changes from refilling this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fill();
	}

	private void fill() {
		mContainer.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Passing null as convertView means each row view is newly created.
			mContainer.addView(mAdapter.getView(i, null, mContainer));
		}
	}
}
