/*
 * Binds PPProduct entries to grid cells showing a cover image, the product name, a trade-count
 * line, a whole-number price and an optional tag badge. setItems replaces the list and redraws.
 * getView inflates a cell once, caches its views in a ViewHolder stored as the view's tag, and
 * rebinds every field on each call so recycled cells don't keep an earlier product's values.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.util.ImageCacheLocalUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYProductMainAdapter extends PPBaseAdapter {
	private ArrayList<PPProduct> mItems = null;
	private Context mContext;
	private LayoutInflater mInflater;
	private GridView mGridView;

	public MLYProductMainAdapter(Context context) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void setItems(ArrayList items) {
		mItems = (ArrayList<PPProduct>) items;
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
	public Object getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_product_gridview_item, viewgroup, false);
			holder.mRootView = convertView;
			holder.mImageView = (ImageView) convertView.findViewById(R.id.produt_imageview);
			holder.mContentContainer = convertView.findViewById(R.id.content_container);
			holder.mDescTextView = (TextView) convertView.findViewById(R.id.product_desc);
			holder.mPriceTextView = (TextView) convertView.findViewById(R.id.product_price);
			holder.mReversTimes = (TextView) convertView.findViewById(R.id.product_revers_numbers);
			holder.mButtonTag = (TextView) convertView.findViewById(R.id.product_tag);
			holder.mRLButtonTag = (RelativeLayout)convertView.findViewById(R.id.rl_product_tag);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PPProduct product = (PPProduct) mItems.get(position);
		holder.mProduct = product;

		holder.mDescTextView.setText(product.product_name);
		
		// Despite its name, this view shows the trade count with a text suffix, while mReversTimes
		// shows the price.
		holder.mPriceTextView.setText(product.trade_number+ "人已做");
		
		
		// The price string is parsed as a float and truncated: "59.9" shows as ￥59. A non-numeric
		// price makes parseFloat throw NumberFormatException.
		holder.mReversTimes.setText("￥"+(int)Float.parseFloat(product.price));

		// The tag remembers the cover URL last requested for this image view, so a recycled cell
		// already holding this cover isn't reloaded.
		if (!product.img_cover.equals(holder.mImageView.getTag())) {
			// 异步设置图片
			ImageCacheLocalUtil.getInstance().displayImage(holder.mImageView, product.img_cover, ImageCacheLocalUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default));
			holder.mImageView.setTag(product.img_cover);
		}
		
		//标签
		if(product.tag != null){
			// Only the first tag's name is shown. A non-null tag list must hold at least one map,
			// or get(0) throws.
			HashMap<String,String> hm = product.tag.get(0);
			//取出第一个标签的名称
			holder.mButtonTag.setText(Util.ToSBC(hm.get("name")));
			holder.mButtonTag.setVisibility(View.VISIBLE);
			holder.mRLButtonTag.setVisibility(View.VISIBLE);
		}else{
			// Both the badge and its container are hidden so a recycled cell doesn't keep the
			// previous product's tag.
			holder.mRLButtonTag.setVisibility(View.GONE);
			holder.mButtonTag.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder {
		View mRootView;
		ImageView mImageView;
		View mContentContainer;
		TextView mDescTextView;
		TextView mPriceTextView;
		TextView mReversTimes;
		TextView mButtonTag;
		PPProduct mProduct;
		RelativeLayout mRLButtonTag;
	}
}
