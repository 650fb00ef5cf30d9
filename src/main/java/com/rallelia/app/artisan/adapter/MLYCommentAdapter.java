package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.MLYTips;

import java.util.ArrayList;

/**
 * Grid of comment tips. A tip whose click flag is set is shown selected.
 */
public class MLYCommentAdapter extends PPBaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<MLYTips> mItems = null;

	public MLYCommentAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public ArrayList getItems() {
		return mItems;
	}

	/**
	 * Also redraws, since the caller passes the same list back after toggling a tip.
	 */
	@Override
	public void setItems(ArrayList items) {
		mItems = (ArrayList<MLYTips>) items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_gridview_item_comment, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		MLYTips tips = mItems.get(position);
		text.setText(tips.tips);
		text.setSelected(tips.click);
		text.setTextColor(tips.click ? 0xffff5000 : 0xff666666);
		return convertView;
	}
}
