/*
 * Backs a wheel with an array held by reference, so changes to that array show on the next redraw.
 */
package com.rallelia.app.artisan.ui.wheel.widget.adapters;

import android.content.Context;

/**
 * Wheel items from an array; each shows its toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		mItems = items;
	}

	public T getItemAt(int index) {
		return mItems[index];
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		T item = mItems[index];
		// A null element is shown as empty text instead of failing on toString.
		return item == null ? "" : item.toString();
	}
}
