/*
 * Binds a list of products to grid cells and opens a product's detail screen when a cell is
 * tapped. Items arrive through setItems, which replaces the list and redraws. getView picks one of
 * two cell layouts based on the grid's column count, then fills in the image, name, sales count,
 * price and an optional tag. When a grid is passed in, the constructor installs a click handler on
 * it. That handler maps the tapped position past any header views to a list index and calls
 * showDetail. showDetail logs a statistics event, then either passes the product to a registered
 * listener or starts the detail activity.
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

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.ui.LoadMoreGridView;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class PPProductCommonAdapter extends PPBaseAdapter
{
	/**
	 * Stays null until setItems is called; getCount treats null as an empty list.
	 */
	private ArrayList<PPProduct> mItems = null;
	/**
	 * Null when the two-argument constructor is used; getView then always uses the standard cell
	 * layout, and no item-click handling is installed.
	 */
	private LoadMoreGridView mListView = null;
	private PPNail mNail = null;
	private Context mContext;
	private LayoutInflater mInflater;

    public interface OnProductClickListener
    {
	    public void click(PPProduct product);
    }

    /**
     * When set, this listener receives the tapped product instead of the adapter opening the
     * detail activity.
     */
    private OnProductClickListener mListener;

    public OnProductClickListener getListener() {
        return mListener;
    }

    public void setListener(OnProductClickListener mListener) {
        this.mListener = mListener;
    }

	public PPProductCommonAdapter(Context context, PPNail nail, LoadMoreGridView listView)
	{
        this.mNail = nail;
		mInflater = LayoutInflater.from(context);
		if (listView != null) {
			mListView = listView;
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int realPosition = position;
					if (mListView.getHeaderViewCount() != 0) {
						// Skips the header views plus one more slot. For example, with one header,
						// a tap at position 3 maps to item index 1.
						realPosition = position - mListView.getHeaderViewCount()-1;
					}
					// Positions that land on headers or past the end of the list give an
					// out-of-range index and are ignored.
					if (realPosition < mItems.size() && realPosition >= 0) {
						PPProduct product = mItems.get(realPosition);
						showDetail(product);
					}
				}
			});
		}
		this.mContext = context;
	}

	public PPProductCommonAdapter(Context context, PPNail nail)
	{
		this(context, nail, null);
	}

    protected void showDetail(PPProduct product) {
        // The event label is built as "(artisan_id,product_id)" from the nail's artisan id, so
        // mNail must be non-null here.
        EventStatistics.setStatService(mContext, EventStatistics.DESIGNERS_DETAIL_PRODUCT_CLICK, "(" + mNail.artisan_id + "," + product.product_id + ")");
        // The listener takes precedence, and the early return means no activity is started.
        if (mListener != null) {
            mListener.click(product);
            return;
        }
        Intent intent = new Intent(mContext, MLYProductDetailActivity.class);
        Bundle extra = new Bundle();
        // The caller activity's own incoming extras are copied first, so the product_id,
        // artisan_id and nail keys put afterwards overwrite any same-named entries.
        if (mContext instanceof Activity) {
            Bundle oriExtra = ((Activity) mContext).getIntent().getExtras();
            if (oriExtra != null) {
                extra.putAll(oriExtra);
            }
        }
        extra.putString("product_id", product.product_id);
        extra.putString("artisan_id", product.artisan_id);
        //美甲调用传nail
        extra.putSerializable("nail", mNail);
        intent.putExtras(extra);
        mContext.startActivity(intent);
        // Casts the context to Activity. When the activity sits inside a parent activity, the
        // transition animation is applied to the parent instead.
        if (((Activity)mContext).getParent() != null) {
            ((Activity)mContext).getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        } else {
            ((Activity)mContext).overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
        }
    }
	
	@Override
	public void setItems(ArrayList items)
	{
		// The list is kept by reference, so later changes to it show up only after another
		// notifyDataSetChanged.
		this.mItems = items;
		this.notifyDataSetChanged();
	}
	
	@Override
	public ArrayList getItems()
	{
		return this.mItems;
	}
	
	@Override
	public int getCount() {
		return mItems == null ? 0: mItems.size();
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
			// Layout choice: with no grid, the standard cell is used; a 3-column grid gets the
			// alternate cell; any other column count gets the standard one.
			if (mListView == null) {
			    convertView = mInflater.inflate(R.layout.layout_product_gridview_item,
                        parent, false);
			} else if (mListView.getNumColumns() == 3) {
				convertView = mInflater.inflate(R.layout.layout_product_gridview_meizhuang_item,
						parent, false);
			} else {
			    convertView = mInflater.inflate(R.layout.layout_product_gridview_item,
                        parent, false);
			}
			holder.mRootView = convertView;
			holder.mImageView = (ImageView) convertView.findViewById(R.id.produt_imageview);
			holder.mContentContainer = convertView.findViewById(R.id.content_container);
			holder.mDescTextView = (TextView) convertView.findViewById(R.id.product_desc);
			holder.mPriceTextView = (TextView) convertView.findViewById(R.id.product_price);
			holder.mReversTimes = (TextView)convertView.findViewById(R.id.product_revers_numbers);
			holder.mButtonTag = (TextView) convertView.findViewById(R.id.product_tag);
			holder.mRLButtonTag = (RelativeLayout) convertView.findViewById(R.id.rl_product_tag);
			holder.rl_layout = (RelativeLayout)convertView.findViewById(R.id.rl_layout);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}

		PPProduct product = mItems.get(position);
		holder.mProduct = product;
		//手动设置Item的margin
		if((position + 1) % 2 == 1){
			holder.rl_layout.setPadding(Util.dp2px(mContext, 5),
					0, 0, 0);
		}else{
			holder.rl_layout.setPadding(0, 0,
					Util.dp2px(mContext, 5), 0);
		}
		
		holder.mDescTextView.setText(product.product_name);
		holder.mPriceTextView.setText(product.trade_number+"人已做");
		// The price string is parsed as a float and truncated, so "12.9" is shown as "￥12"; a
		// non-numeric price throws NumberFormatException.
		holder.mReversTimes.setText("￥"+(int)(Float.parseFloat(product.price)));
		// The image view's tag holds the last URL loaded into it, so a recycled cell showing the
		// same cover skips reloading; img_cover must be non-null.
		if(!product.img_cover.equals(holder.mImageView.getTag())){
			ImageCacheUtil.getInstance().displayImage(holder.mImageView, product.img_cover,
					ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default,
                    		R.drawable.img_loading_default,
                    		R.drawable.img_loading_default));
			holder.mImageView.setTag(product.img_cover);
		}

        // Only the first entry of a non-null tag list is shown, so a non-null list must hold at
        // least one map.
        if ( product.tag != null) {
            HashMap<String, String> tag = product.tag.get(0);
            holder.mButtonTag.setText(Util.ToSBC(tag.get("name")));
            holder.mButtonTag.setVisibility(View.VISIBLE);
            holder.mRLButtonTag.setVisibility(View.VISIBLE);
        } else {
            holder.mButtonTag.setVisibility(View.GONE);
            holder.mRLButtonTag.setVisibility(View.GONE);
        }

		return convertView;
	}

	
	/**
	 * Caches the cell's child views and is stored as the cell's tag, so recycled cells skip
	 * findViewById.
	 */
	private class ViewHolder
	{
		View mRootView;
		ImageView mImageView;
		View mContentContainer;
		
		TextView mDescTextView;
		TextView mPriceTextView;
		TextView mReversTimes;
		TextView mButtonTag;
		RelativeLayout mRLButtonTag;
		RelativeLayout rl_layout;
		PPProduct mProduct;
	}
}
