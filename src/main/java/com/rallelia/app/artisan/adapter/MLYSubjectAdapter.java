/*
 * Renders each MLYChoice as a themed block: a title, a "more" button, and one large and two small
 * images taken from the first three products of its productList. Image sizes are derived from the
 * screen width so that the large image is as tall as the two stacked small ones. The adapter is
 * itself the click listener for the button and all three images: getView and loadImage store the
 * row position as each view's tag, and onClick uses that tag to find the row and the view id to
 * find the slot. It then forwards either the subject id or the chosen product to
 * OnImageClickListener and records a statistics event.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.MLYChoice;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;

public class MLYSubjectAdapter extends PPBaseAdapter implements View.OnClickListener {
	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Raw list whose elements must be MLYChoice; getView and onClick cast them.
	 */
	private ArrayList mItems;
	/**
	 * These four sizes are recomputed in getView each time a row is inflated, not in the
	 * constructor.
	 */
	private int mSmallIVWidth;
	private int mBigIVWidth;
	private int mScreenWidth;
	private int mPaddingWidth;
	
	/**
	 * Must be set before any click, since onClick calls it for each handled view id. Click gets a
	 * subject id with a null product, or a null id with a product.
	 */
	protected OnImageClickListener mOnImageClickListener;

	public MLYSubjectAdapter(Context context) {
		Log.d(MLYSubjectAdapter.class.getSimpleName(), "初始化");
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
		mOnImageClickListener = onImageClickListener;
	}
	@Override
	public ArrayList getItems() {
		return mItems;
	}

	@Override
	public void setItems(ArrayList items) {
		mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_view_discover_product, parent, false);
			
			viewHolder.mVTag = convertView.findViewById(R.id.theme_title_tag);
			viewHolder.mTVTitle = (TextView) convertView.findViewById(R.id.theme_title_content);
			viewHolder.mTVMore = (TextView) convertView.findViewById(R.id.button_more);
			viewHolder.mIVBig = (ImageView) convertView.findViewById(R.id.discover_big_image);
			viewHolder.mIVSmallTop = (ImageView) convertView.findViewById(R.id.discover_small_image_top);
			viewHolder.mIVSmallBottom = (ImageView) convertView.findViewById(R.id.discover_small_image_bottom);
			
			// Worked example: a 1080px screen with 10dp = 30px gives small = (1080 - 120) / 3 =
			// 320 and big = 2 * 320 + 30 = 670, so big, gap and small fill 1020px, leaving 30px on
			// each side.
			mScreenWidth = Util.getScreenWidth(mContext);
			mPaddingWidth = Util.dp2px(mContext, 10);
			mSmallIVWidth = (mScreenWidth - mPaddingWidth*4)/3;
			mBigIVWidth = mSmallIVWidth*2 + mPaddingWidth;
			LinearLayout.LayoutParams bLayoutParams = new LinearLayout.LayoutParams(mBigIVWidth, mBigIVWidth);
			viewHolder.mIVBig.setLayoutParams(bLayoutParams);
			LinearLayout.LayoutParams sLayoutParams = new LinearLayout.LayoutParams(mSmallIVWidth, mSmallIVWidth);
			// The top small image gets only a left gap. The bottom one also gets a top gap, so 320
			// + 30 + 320 matches the big image's 670.
			sLayoutParams.setMargins(mPaddingWidth, 0, 0, 0);
			viewHolder.mIVSmallTop.setLayoutParams(sLayoutParams);
			LinearLayout.LayoutParams sLayoutParams1 = new LinearLayout.LayoutParams(mSmallIVWidth, mSmallIVWidth);
			sLayoutParams1.setMargins(mPaddingWidth, mPaddingWidth, 0, 0);
			viewHolder.mIVSmallBottom.setLayoutParams(sLayoutParams1);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Set on each bind because recycled rows move between positions: only the last row gets
		// the 15dp bottom padding.
		if (position == mItems.size() - 1) {
			convertView.setPadding(0, Util.dp2px(mContext, 15), 0, Util.dp2px(mContext, 15));
		} else {
			convertView.setPadding(0, Util.dp2px(mContext, 15), 0, 0);
		}
		
		final MLYChoice choice = (MLYChoice) mItems.get(position);
		viewHolder.mTVTitle.setText(choice.sug_name);
		// Slots beyond the list size are loaded with a null URL; with an empty productList all
		// three slots get a null URL.
		if (choice.productList.size() >= 3) {
			loadImage(viewHolder.mIVBig, choice.productList.get(0).img_cover, position);
			loadImage(viewHolder.mIVSmallTop, choice.productList.get(1).img_cover, position);
			loadImage(viewHolder.mIVSmallBottom, choice.productList.get(2).img_cover, position);
		} else if (choice.productList.size() == 2) {
			loadImage(viewHolder.mIVBig, choice.productList.get(0).img_cover, position);
			loadImage(viewHolder.mIVSmallTop, choice.productList.get(1).img_cover, position);
			loadImage(viewHolder.mIVSmallBottom, null, position);
		} else if (choice.productList.size() == 1) {
			loadImage(viewHolder.mIVBig, choice.productList.get(0).img_cover, position);
			loadImage(viewHolder.mIVSmallTop, null, position);
			loadImage(viewHolder.mIVSmallBottom, null, position);
		} else {
			loadImage(viewHolder.mIVBig, null, position);
			loadImage(viewHolder.mIVSmallTop, null, position);
			loadImage(viewHolder.mIVSmallBottom, null, position);
		}
		// onClick reads this position back to find the MLYChoice for the "more" button.
		viewHolder.mTVMore.setTag(position);
		viewHolder.mTVMore.setOnClickListener(this);
		
		return convertView;
	}

	/**
	 * Loads the URL into the slot, then tags the view with the row position and routes its clicks
	 * to onClick. It runs on every bind, even when the view already shows that URL.
	 */
	private void loadImage(ImageView imageView, String url, int position) {
		ImageCacheUtil.getInstance().displayImage(imageView, url, ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default));
		imageView.setTag(position);
		imageView.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the Integer position set in getView or loadImage. statistics is 1-based, so a
		// tap on the big image of row 0 logs "(1,1)".
		int clickPosition = (Integer) v.getTag();
		int statistics = clickPosition + 1;
		MLYChoice choice = (MLYChoice) mItems.get(clickPosition);
		switch (v.getId()) {
		case R.id.button_more:
			// "More" passes the subject id and no product.
			mOnImageClickListener.Click(choice.sug_id, null);
			EventStatistics.setStatService(mContext, EventStatistics.SELECTED_MORE, "("+statistics+")");
			break;
		case R.id.discover_big_image:
			// Each slot checks that its product exists. When it doesn't, a dialog shows msg
			// instead of the callback, and the statistics event is logged either way.
			if (choice.productList.size() >= 1) {
				mOnImageClickListener.Click(null, choice.productList.get(0));
			} else {
				Util.displayDialog("提示", msg, mContext);
			}
			EventStatistics.setStatService(mContext, EventStatistics.SELECTED_SUBJECT, "("+statistics+",1)");
			break;
		case R.id.discover_small_image_top:
			if (choice.productList.size() >= 2) {
				mOnImageClickListener.Click(null, choice.productList.get(1));
			} else {
				Util.displayDialog("提示", msg, mContext);
			}
			EventStatistics.setStatService(mContext, EventStatistics.SELECTED_SUBJECT, "("+statistics+",2)");
			break;
		case R.id.discover_small_image_bottom:
			if (choice.productList.size() >= 3) {
				mOnImageClickListener.Click(null, choice.productList.get(2));
			} else {
				Util.displayDialog("提示", msg, mContext);
			}
			EventStatistics.setStatService(mContext, EventStatistics.SELECTED_SUBJECT, "("+statistics+",3)");
			break;
		}
	}
	
	private class ViewHolder {
		View mVTag;
		TextView mTVTitle;
		TextView mTVMore;
		ImageView mIVBig;
		ImageView mIVSmallTop;
		ImageView mIVSmallBottom;
	}

	/**
	 * Dialog text shown when a tapped image slot has no product behind it.
	 */
	private String msg = "该作品不存在！";
	
	public interface OnImageClickListener {
		public void Click(String id, PPProduct choice);
	}
}
