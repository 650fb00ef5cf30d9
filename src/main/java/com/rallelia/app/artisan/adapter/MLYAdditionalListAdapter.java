/*
 * Shows a list of order add-on items, each as its name and a price that carries a minus sign when
 * the item is not an addition. The list stays null until setItems hands one in, so getCount
 * reports 0 until then. getView reuses the single row layout through a ViewHolder stored in the
 * view's tag.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.MLYOrderItem;

import java.util.ArrayList;

public class MLYAdditionalListAdapter extends PPBaseAdapter {

    private Context mContext;
    /**
     * Null until setItems is called; the caller's list is kept by reference, not copied.
     */
    private ArrayList<MLYOrderItem> mItems;
    private LayoutInflater mInflater;

    public MLYAdditionalListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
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
    public ArrayList getItems() {
        return mItems;
    }

    @Override
    public void setItems(ArrayList items) {
        mItems = items;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView additionalTitle;
        TextView additionalPrice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only one layout is inflated here, so the tag of any reused view is taken to be this
        // adapter's ViewHolder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // 引入布局
            convertView = mInflater.inflate(R.layout.layout_additional_view, parent, false);
            viewHolder.additionalTitle = (TextView) convertView.findViewById(R.id.additional_title);
            viewHolder.additionalPrice = (TextView) convertView.findViewById(R.id.additional_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MLYOrderItem additional = mItems.get(position);
        viewHolder.additionalTitle.setText(additional.item_name);
        // isAdd picks the sign: an amount of 15 shows "￥15" when true and "-￥15" when false, with
        // the amount itself printed unchanged.
        if (additional.isAdd) {
            viewHolder.additionalPrice.setText("￥" + additional.amount);
        } else {
            viewHolder.additionalPrice.setText("-￥" + additional.amount);
        }
        return convertView;
    }

}
