/*
 * Renders products as grid cells showing the cover image, name, trade count, whole-number price
 * and first tag, and opens the product detail when a cell is tapped. The grid passed to the
 * constructor picks the cell layout, and a three-column grid gets a separate one. Each cell's
 * ViewHolder keeps the product bound last. Its touch listener sets a pressed state on the content
 * container and calls showDetail on release. showDetail defers to an OnProductClickListener when
 * one is set, and otherwise starts the detail activity itself.
 */
package com.rallelia.app.artisan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.ui.LoadMoreGridView;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.RandomHelper;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class PPDiscoverAdapter extends PPBaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<PPProduct> mItems = null;
    /**
     * Color strings from a resource array. Each newly inflated cell gets one at random as the
     * background behind its image.
     */
    private String[] mRandomColors = null;
    /**
     * Used only to read the column count when choosing a layout. When it is null, the default cell
     * layout is used.
     */
    private LoadMoreGridView mListView;
    private OnProductClickListener mListener;

    public OnProductClickListener getListener() {
        return mListener;
    }

    public void setListener(OnProductClickListener mListener) {
        this.mListener = mListener;
    }

    public PPDiscoverAdapter(Context context,LoadMoreGridView listView) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mRandomColors = context.getResources().getStringArray(R.array.product_random_colors);
        if (listView != null)
            mListView = listView;
    }

    public PPDiscoverAdapter(Context context) {
        this(context, null);
    }

    /**
     * When no listener is set, mContext must be an Activity, because it is cast to one to apply
     * the transition.
     */
    protected void showDetail(PPProduct item) {
        if(mListener != null) {
            mListener.click(item);
        } else {
            Intent intent = new Intent(mContext, MLYProductDetailActivity.class);
            Bundle data = new Bundle();
            // The current screen's extras are copied first, so the product_id and artisan_id
            // written after them replace any values under the same keys.
            if(mContext instanceof Activity) {
                Bundle bundle = ((Activity) mContext).getIntent().getExtras();
                if (bundle != null) {
                    data.putAll(bundle);
                }
            }
            data.putString("product_id", item.product_id);
            data.putString("artisan_id", item.artisan_id);
            intent.putExtras(data);
            EventStatistics.setStatService(mContext,EventStatistics.DISCOVER_WORKS,null);
            mContext.startActivity(intent);
            // Inside a parent activity the transition is set on the parent; otherwise it is set on
            // this activity.
            if (null!=((Activity) mContext).getParent()) {
                ((Activity) mContext).getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
            } else {
                ((Activity) mContext).overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
            }
        }
    }



    @Override
    public void setItems(ArrayList items) {
        mItems = items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout is chosen only at inflation, so a recycled view keeps the layout it was
            // first inflated with.
            if (mListView == null){
                convertView = mInflater.inflate(R.layout.layout_product_gridview_item, parent, false);
            } else if (mListView.getNumColumns() == 3) { //判断是美妆还是其他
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
            // Picked once per inflated cell, so a recycled cell keeps its color under a new
            // product.
            int color = Color.parseColor(mRandomColors[RandomHelper.random(mRandomColors.length)]);
            holder.mImageView.setBackgroundColor(color);
            holder.setOnTouchListener();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PPProduct item = mItems.get(position);
        // Stored so that the touch listener, made at inflation, opens the product bound now and
        // not the first one.
        holder.mProduct = item;
        holder.mDescTextView.setText(item.product_name);
        holder.mPriceTextView.setText(item.trade_number+"人已做");
        // price must parse as a float, and the value is truncated to whole units: "59.9" shows
        // ￥59.
        holder.mReversTimes.setText("￥"+(int)Float.parseFloat(item.price));
        // The cover is reloaded only when its URL differs from the one stored in the view's tag.
        // The tag is updated right after the request.
        if (!item.img_cover.equals(holder.mImageView.getTag())) {
            ImageCacheUtil.getInstance().displayImage(holder.mImageView,item.img_cover);
            holder.mImageView.setTag(item.img_cover);
        }
        // Only the first tag's name is shown. Without a tag list, both the label and its container
        // are hidden.
        if(item.tag != null) {
            HashMap<String, String> tags = item.tag.get(0);
            holder.mButtonTag.setText(Util.ToSBC(tags.get("name")));
            holder.mButtonTag.setVisibility(View.VISIBLE);
            holder.mRLButtonTag.setVisibility(View.VISIBLE);
        } else {
            holder.mButtonTag.setVisibility(View.GONE);
            holder.mRLButtonTag.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView mImageView;
        TextView mDescTextView;
        TextView mPriceTextView;
        TextView mReversTimes;
        TextView mButtonTag;
        RelativeLayout mRLButtonTag;
        View mContentContainer;
        View mRootView;
        PPProduct mProduct;

        public void setOnTouchListener() {
            mRootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true consumes ACTION_DOWN, which is what lets the view receive the
                    // later ACTION_UP or ACTION_CANCEL of the same gesture.
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                            mContentContainer.setPressed(false);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            mContentContainer.setPressed(true);
                            break;
                       // Release opens the detail for the bound product and clears the pressed
                       // look. Cancel only clears the pressed look.
                       case MotionEvent.ACTION_UP:
                           showDetail(mProduct);
                           mContentContainer.setPressed(false);
                           break;
                    }
                    return true;
                }
            });
        }
    }

    public static interface OnProductClickListener {
        public void click(PPProduct product);
    }
}
