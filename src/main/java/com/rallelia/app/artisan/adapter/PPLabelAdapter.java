/*
 * Binds a list of label rows to views. Each row is a map holding a "label_name" text and a "logo"
 * image URL. `getView` inflates one row layout, or reuses a recycled one, and fills it from the
 * map at that position. `setItems` swaps the whole list and redraws, and until it is called the
 * adapter reports zero rows.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class PPLabelAdapter extends BaseAdapter {
    private final Context mContext;
    private LayoutInflater mInflater;
    /**
     * Stays null until `setItems` runs; `getCount` treats null as an empty list.
     */
    private ArrayList<HashMap<String, String>> mstyle= null;

    public PPLabelAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show after the next notify.
     */
    public void setItems(ArrayList<HashMap<String, String>> items) {
        mstyle = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mstyle == null ? 0 :mstyle.size();
    }

    @Override
    public Object getItem(int i) {
        return mstyle.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGrop) {

        ViewHolder holder = null;
        // Child lookups run only when a view is first inflated and are cached in its tag; recycled
        // views take the holder back from the tag.
        if (null == view) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.layout_listview_item_label, viewGrop,false);
            holder.mImageView = (RoundImageView) view.findViewById(R.id.label_logo);
            holder.mTextView = (TextView) view.findViewById(R.id.label_name);
            view.setTag(holder);
            // The corner radius does not depend on position, so it is set once per inflated view.
            holder.mImageView.setRectAdius(Util.dp2px(mContext, 56));
        } else {
            holder = (ViewHolder) view.getTag();
        }

        HashMap<String, String> map = mstyle.get(position);
        holder.mTextView.setText(map.get("label_name"));
        String  avatarUrl = map.get("logo");
        // The image view's tag remembers the last URL requested. A recycled row that already shows
        // this logo skips the reload, and a new URL is stored before its load starts.
        if (!avatarUrl.equals(holder.mImageView.getTag())) {
            holder.mImageView.setTag(avatarUrl);
            ImageCacheUtil.getInstance().displayImage(holder.mImageView, avatarUrl, ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar, R.drawable.default_avatar, R.drawable.default_avatar));
        }
        return view;
    }

    public class ViewHolder{ 
        RoundImageView mImageView;
        TextView mTextView;
    }

 }
