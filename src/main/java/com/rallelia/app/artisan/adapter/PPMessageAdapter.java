/*
 * Fills message rows from a list given through setItems, keeping each row's views in a ViewHolder
 * stored as the row's tag so recycled rows skip the view lookups.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPMessage;

import java.util.ArrayList;

/**
 * Rows of messages: title, content, time, and a red dot while the message is unread.
 */
public class PPMessageAdapter extends PPBaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<PPMessage> mItems = null;

	public PPMessageAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public ArrayList getItems() {
		return mItems;
	}

	@Override
	public void setItems(ArrayList items) {
		mItems = (ArrayList<PPMessage>) items;
	}

	@Override
	public int getCount() {
		// The list is null until setItems runs, which counts as zero rows.
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes setItems has run; with a null list getCount is zero, so the list does not ask
		// for items.
		return mItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its holder tagged once; a recycled row reuses the holder from
		// its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_listview_item_message, parent, false);
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mContent = (TextView) convertView.findViewById(R.id.content);
			holder.mTime = (TextView) convertView.findViewById(R.id.time);
			holder.mRedDot = convertView.findViewById(R.id.red_dot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PPMessage message = mItems.get(position);
		holder.mTitle.setText(message.title);
		holder.mContent.setText(message.content);
		// created_ts is shown as given, without formatting.
		holder.mTime.setText(message.created_ts);
		// "0" is unread; a message without the flag counts as read.
		holder.mRedDot.setVisibility("0".equals(message.is_read) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	/**
	 * Holds the four views of one row.
	 */
	private class ViewHolder {
		TextView mTitle;
		TextView mContent;
		TextView mTime;
		View mRedDot;
	}
}
