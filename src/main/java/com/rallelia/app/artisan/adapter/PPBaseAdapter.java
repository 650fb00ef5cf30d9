package com.rallelia.app.artisan.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Base of the app's list and grid adapters: each one holds its own items and hands them out as a
 * raw list, so the screens can read the paging offset from getItems().size().
 */
public abstract class PPBaseAdapter extends BaseAdapter {

	/**
	 * Server time of the last response, for adapters whose rows count down from it.
	 */
	protected String mServerResponseTime = null;

	public abstract ArrayList getItems();

	public abstract void setItems(ArrayList items);

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setServerResponseTime(String time) {
		mServerResponseTime = time;
	}
}
