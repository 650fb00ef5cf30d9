/*
 * Shows a list of PPNail entries, each row with a round avatar, a nickname and a spacer view below
 * every row except the last. The caller supplies the list through setItems and a click callback
 * through setOnClickNailListener. Each getView binds the row at that position and hands its PPNail
 * to that callback when the row's container is tapped. Rows are recycled through a ViewHolder kept
 * in the row view's tag.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;

public class MLYNailServicesedAdapter extends BaseAdapter {
	private final Context mContext;
	private ArrayList<PPNail> mItems = null;
	private LayoutInflater mInflater;
	private OnClickAppointmentButtonListener mOnClickListener;
	private OnClickNailListener mOnClickNailListener;
	
	public interface OnClickNailListener{
		public void selectArtisan(PPNail nail);
	}

	public MLYNailServicesedAdapter(Context context) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference rather than a copy and redraws; passing null leaves the
	 * list empty because getCount reports 0.
	 */
	public void setItems(ArrayList<PPNail> items) {
		mItems = items;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Every row reports id 0, so the id can't tell rows apart.
		return 0;
	}

	public interface OnClickAppointmentButtonListener{
		void appointment(PPNail nail);
	}

	
	public void setOnClickNailListener(OnClickNailListener onClickListener) {
		mOnClickNailListener = onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_listview_item_serviced_artisan, parent, false);
			
			holder.mNail  = (LinearLayout) convertView.findViewById(R.id.nail);
			holder.mImageView = (RoundImageView) convertView.findViewById(R.id.nail_logo);
			holder.mTextView = (TextView) convertView.findViewById(R.id.nail_name);
			holder.mWhite = convertView.findViewById(R.id.white_blank);
			if (position!= mItems.size() -1){
				holder.mWhite.setVisibility(View.VISIBLE);
			}
			
			convertView.setTag(holder);
			// Runs only when a row is first inflated: 56dp is converted to pixels and applied as
			// the avatar's corner radius, which a recycled row keeps.
			holder.mImageView.setRectAdius(Util.dp2px(mContext, 56));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PPNail item = mItems.get(position);
		// Set on every bind because a recycled row keeps the visibility of its earlier position;
		// with 4 items, positions 0 to 2 show the spacer and position 3 hides it.
		holder.mWhite.setVisibility(position != mItems.size() - 1 ? View.VISIBLE : View.GONE);
		holder.mTextView.setText(item.nickname);
		// The image view's tag holds the avatar URL last requested for it, so a recycled row
		// already showing this avatar skips a second load.
		if (!item.avatar.equals(holder.mImageView.getTag())) {
			holder.mImageView.setTag(item.avatar);
			// 异步设置图片
			ImageCacheUtil.getInstance().displayImage(holder.mImageView, item.avatar,
					ImageCacheUtil.getInstance().getDisplayConfig(
							R.drawable.default_avatar,
							R.drawable.default_avatar,
							R.drawable.default_avatar));
		}
	
		
		// Replaced on each bind so the click hands over the item bound now, not the item the
		// recycled row first showed.
		holder.mNail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOnClickNailListener.selectArtisan(item);
			}
		});
		
		return convertView;
	}

	public class ViewHolder {
		RoundImageView mImageView;
		LinearLayout mNail;
		TextView mTextView;
		View mWhite;

	}

}
