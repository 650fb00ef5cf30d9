/*
 * Base for wheel item sources; WheelView reads getItemsCount for its bounds and calls getItemText
 * only for indices from 0 to count minus one.
 */
package com.rallelia.app.artisan.ui.wheel.widget.adapters;

import android.content.Context;

/**
 * Items of a WheelView, given as text.
 */
public abstract class AbstractWheelTextAdapter {

	protected Context mContext;

	protected AbstractWheelTextAdapter(Context context) {
		mContext = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);
}
