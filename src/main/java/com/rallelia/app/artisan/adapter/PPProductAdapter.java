/*
 * Shows products in a grid and opens a product's details when it is tapped. If a LoadMoreGridView
 * is passed in, the constructor adds an item-click handler that maps the tapped position to a
 * product and calls showDetail, except when the context is MLYMainActivity. showDetail either
 * gives the product to an OnProductClickListener or starts MLYProductDetailActivity, passing on
 * the caller's intent extras and logging a statistic chosen by their "type" value.
 */
package com.rallelia.app.artisan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYMainActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.ui.LoadMoreGridView;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class PPProductAdapter extends PPBaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private LoadMoreGridView mListView;
	private ArrayList<PPProduct> mItems = null;
	private OnProductClickListener mListener;
	public OnProductClickListener getListener() {
		return mListener;
	}

	public void setListener(OnProductClickListener mListener) {
		this.mListener = mListener;
	}

	public PPProductAdapter(Context context) {
		this(context, null);
	}

	/**
	 * The grid is kept so getView can choose a layout by its column count and so the click handler
	 * can allow for header views.
	 */
	public PPProductAdapter(Context context, LoadMoreGridView listView) {
		mContext = context;
		mInflater = LayoutInflater.from(context);

		if (listView != null) {
			mListView = listView;
			// For an MLYMainActivity context no click handler is added here, so taps on grid items
			// do nothing unless something else handles them.
			if (!(context instanceof MLYMainActivity)) {
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// The position counts header views plus one more slot before the products.
						// For example, with one header a tap at position 3 maps to product index
						// 1.
						if (mListView.getHeaderViewCount() != 0) {
							position = position - mListView.getHeaderViewCount() - 1;
						}
						if (mItems != null && position < mItems.size()) {
							PPProduct item = mItems.get(position);
							showDetail(item);
						}
					}

				});
			}
		}
	}

	/**
	 * A set listener fully replaces the default navigation, so no activity is started and no
	 * statistic is logged.
	 */
	protected void showDetail(PPProduct item) {
		if (mListener != null) {
			mListener.click(item);
		} else {
			Intent intent = new Intent(mContext, MLYProductDetailActivity.class);
			String productID = item.product_id;
			Bundle b = new Bundle();
			Bundle oriExtra = new Bundle();
			// Copying the calling activity's extras keeps its context, such as "type", in the
			// detail screen's intent; product_id and artisan_id are put in afterwards and so
			// override any copied values.
			if (mContext instanceof Activity) {
				oriExtra = ((Activity) mContext).getIntent().getExtras();
				if (oriExtra != null) {
					b.putAll(oriExtra);
				} else {
					oriExtra = new Bundle();
				}

			}


			b.putString("product_id", productID);
			b.putString("artisan_id", item.artisan_id);
			intent.putExtras(b);
			mContext.startActivity(intent);
			// mContext is cast to Activity without a check here, so without a listener the adapter
			// must be built with an Activity. The transition runs on the parent when one is
			// hosting this activity.
			if (((Activity) mContext).getParent() != null) {
				((Activity) mContext).getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
			} else {
				((Activity) mContext).overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
			}

			// oriExtra stays empty when the caller had no extras, so getString returns null and no
			// statistic is logged.
			if (Common.ProductType_MEIJIA.equals(oriExtra.getString("type"))) {
				EventStatistics.setStatService(mContext,EventStatistics.MANICURE_TAB_WORKS, null);
			} else if (Common.ProductType_MEIJIE.equals(oriExtra.getString("type"))) {
				EventStatistics.setStatService(mContext,EventStatistics.EYELASH_TAB_WORKS, null);
			} else if (Common.ProductType_MEIZHUANG.equals(oriExtra.getString("type"))) {
				EventStatistics.setStatService(mContext,EventStatistics.COSMETIC_TAB_WORKS, null);
			}
		}

	}

	@Override
	public void setItems(ArrayList items) {
		this.mItems = items;
		notifyDataSetChanged();
	}

	@Override
	public ArrayList getItems() {
		return mItems;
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
			// A three-column grid gets its own item layout, while other grids, or no grid, use the
			// default one.
			if (mListView == null) {
				convertView = mInflater.inflate(R.layout.layout_product_gridview_item, parent, false);
			} else if (mListView.getNumColumns() == 3) {
				convertView = mInflater.inflate(R.layout.layout_product_gridview_meizhuang_item, parent, false);
			} else {
				convertView = mInflater.inflate(R.layout.layout_product_gridview_item, parent, false);
			}
			holder.mRootView = convertView;
			holder.mImageView = (ImageView) convertView.findViewById(R.id.produt_imageview);
			holder.mContentContainer = convertView.findViewById(R.id.content_container);
			holder.mDescTextView = (TextView) convertView.findViewById(R.id.product_desc);
			holder.mPriceTextView = (TextView) convertView.findViewById(R.id.product_price);
			holder.mReversTimes = (TextView) convertView.findViewById(R.id.product_revers_numbers);
			holder.mButtonTag = (TextView) convertView.findViewById(R.id.product_tag);
			holder.mRLButtonTag = (RelativeLayout) convertView.findViewById(R.id.rl_product_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PPProduct item = mItems.get(position);
		holder.mProduct = item;

		holder.mDescTextView.setText(item.product_name);
		holder.mPriceTextView.setText(item.trade_number + "人已做");
		// The trade count goes into mPriceTextView and the price into mReversTimes, with the price
		// cut to a whole number: "99.9" shows as "￥99". The price must parse as a float.
		holder.mReversTimes.setText("￥" + (int) Float.parseFloat(item.price));
		// The tag is set only after displayImage is called, and it lets a recycled cell with the
		// same cover skip reloading; img_cover must be non-null.
		if (!item.img_cover.equals(holder.mImageView.getTag())) {
			ImageCacheUtil.getInstance().displayImage(
					holder.mImageView,
					item.img_cover,
					ImageCacheUtil.getInstance().getDisplayConfig(
							R.drawable.img_loading_default,
							R.drawable.img_loading_default,
							R.drawable.img_loading_default));
			holder.mImageView.setTag(item.img_cover);
		}


		// Only the first tag entry is shown, so a non-null tag list must hold at least one entry.
		if(item.tag != null){
			HashMap<String, String> tag = item.tag.get(0);
			holder.mButtonTag.setText(Util.ToSBC(tag.get("name")));
			holder.mButtonTag.setVisibility(View.VISIBLE);
			holder.mRLButtonTag.setVisibility(View.VISIBLE);

		}else{
			holder.mRLButtonTag.setVisibility(View.GONE);
			holder.mButtonTag.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		View mRootView;
		ImageView mImageView;
		View mContentContainer;
		TextView mReversTimes;
		TextView mPriceTextView;
		TextView mDescTextView;
		TextView mButtonTag;
		RelativeLayout mRLButtonTag;
		PPProduct mProduct;
	}

	/**
	 * Set through setListener to handle product taps instead of the default detail screen.
	 */
	public static abstract interface OnProductClickListener {
		void click(final PPProduct product);
	}
}
