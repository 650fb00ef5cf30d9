/*
 * Lists title and content pairs from MLYCommonBean objects, one row per bean. setItems stores the
 * caller's list and triggers a redraw; until then the list is null and getCount reports 0. getView
 * inflates the row layout only when no view is offered for reuse, and otherwise takes its
 * ViewHolder from the view's tag.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.MLYCommonBean;

import java.util.ArrayList;

public class MLYBuyGoodsInfoAdapter extends PPBaseAdapter {

    private Context mContext;
    /**
     * Null until setItems is called; getItem and getView index into it directly, so they are only
     * reached once a list is set and the count is non-zero.
     */
    private ArrayList<MLYCommonBean> mItems;
    private LayoutInflater mInflater;

    public MLYBuyGoodsInfoAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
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
    public Object getItem(int i) {
        return mItems.get(i);
    }

    class ViewHolder {
        TextView mTvTitle;
        TextView mTvContent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A single row layout is used, so any reused view already carries a ViewHolder in its tag,
        // and its two TextViews can be rebound in place.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // 引入布局
            convertView = mInflater.inflate(R.layout.layout_view_bug_goods_info, parent, false);
            viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.info_title);
            viewHolder.mTvContent = (TextView) convertView.findViewById(R.id.info_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MLYCommonBean commonBean = mItems.get(position);
        // Null fields are cleared to empty text instead of passed to setText. Non-null ones replace
        // the text the recycled view held.
        if (commonBean.title != null) {
            viewHolder.mTvTitle.setText(commonBean.title);
        } else {
            viewHolder.mTvTitle.setText("");
        }
        if (commonBean.content != null) {
            viewHolder.mTvContent.setText(commonBean.content);
        } else {
            viewHolder.mTvContent.setText("");
        }
        return convertView;
    }

}
