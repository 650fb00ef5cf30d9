/*
 * Lists shops by name and shows a check image on every row whose shop_id equals the selected ID.
 * The selection is a single ID, with -1 meaning none. It is stored apart from the items, so it is
 * kept across setItems calls.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.MLYShop;

import java.util.ArrayList;

public class MLYHaircutShopAddressAdapter extends PPBaseAdapter {
// 门店地址列表适配器
	private final Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<MLYShop> mItems = null;

	private int mSelectedShopID = -1;
	private boolean mJustSelect = false;

	public MLYHaircutShopAddressAdapter(Context context, boolean justSelect) {
		mJustSelect = justSelect;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the ID; rows change on their next getView, so the mark moves only after the
	 * caller triggers a refresh such as notifyDataSetChanged.
	 */
	public void setSelectedShopID(int shop_id) {
		this.mSelectedShopID = shop_id;
	}

	public void setJustSelect(boolean just_select) {
		this.mJustSelect = just_select;

	}

	@Override
	public void setItems(ArrayList labels) {
		mItems = labels;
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.layout_listview_item_address, parent, false);
			holder.mAddressTextView = (TextView) convertView
					.findViewById(R.id.address);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.image_selected);
			holder.setClickListener();
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MLYShop item = mItems.get(position);
		// The holder is given the row's shop on every bind, so a view recycled for another
		// position refers to its current shop.
		holder.mItem = item;
	

		// -1 is tested first so that no row is marked while nothing is selected; the else branch
		// clears a mark left on a recycled view.
		if(mSelectedShopID != -1 && mSelectedShopID == ((MLYShop) getItem(position)).shop_id){
			holder.mImageView.setVisibility(View.VISIBLE);
		}else{
			holder.mImageView.setVisibility(View.GONE);
		}
		holder.mAddressTextView.setText(item.shop_name);
		return convertView;
	}

	@Override
	public ArrayList getItems() {
		return mItems;
	}

	private class ViewHolder {
		TextView mAddressTextView;
		ImageView mImageView;
		MLYShop mItem;

		public void setClickListener() {
		}
	}
}
