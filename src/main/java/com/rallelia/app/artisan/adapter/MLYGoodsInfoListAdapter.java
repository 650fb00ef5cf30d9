/*
 * Shows a list of goods, each row with a name, a price formatted to two decimals and a quantity.
 * The list can be collapsed to its first item and expanded again. Collapsing clears and refills
 * the very list object passed to setItems, keeping a full copy in mItemsBackup. Expanding switches
 * mItems to that separate copy, so afterwards getItems returns a different object from the one the
 * caller supplied.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.MLYGoodBean;

import java.util.ArrayList;

public class MLYGoodsInfoListAdapter extends PPBaseAdapter{
    
    private Context mContext;
    private ArrayList<MLYGoodBean> mItems;
    private LayoutInflater mInflater;
    private ArrayList<MLYGoodBean> mItemsBackup;

    public MLYGoodsInfoListAdapter(Context context) {
        
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        
    }

    @Override
    public int getCount() {
            return mItems == null ? 0 : mItems.size();
    }

    @Override
    public ArrayList getItems(){
        return mItems;
    }
    @Override
    public void setItems(ArrayList items){
        this.mItems = items;
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void showMoreGoods(boolean isShowMore){
        if (mItems != null && mItems.size() != 0) {
            if (!isShowMore) {
                // 使用新的备份列表，避免与当前显示的列表是同一对象
                mItemsBackup = new ArrayList<MLYGoodBean>();
                this.mItemsBackup.addAll(mItems);
                // Clearing changes the list object that setItems received, so any other holder of
                // that reference now sees a single item.
                mItems.clear();
                mItems.add(mItemsBackup.get(0));
            }else{
                mItems = this.mItemsBackup;
            }
            notifyDataSetChanged();
        }
        
    }
    @Override
    public Object getItem(int position) {
            return mItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.layout_view_goods_info_container, parent, false);
                    viewHolder.mTvGoodsInfoTitle = (TextView) convertView.findViewById(R.id.goods_info_title);
                    viewHolder.mTvGoodsInfoPrice = (TextView) convertView.findViewById(R.id.goods_info_price);
                    viewHolder.mTvGoodsInfoNum = (TextView) convertView.findViewById(R.id.goods_info_num);
                    convertView.setTag(viewHolder);
            }else{
                    viewHolder = (ViewHolder) convertView.getTag();
            }
            MLYGoodBean mGoodsBean = mItems.get(position);
            if (mGoodsBean.goods_name != null) {
                viewHolder.mTvGoodsInfoTitle.setText(mGoodsBean.goods_name);
            }
            float chargedAmount = 0.00f;
            if (mGoodsBean.amount != null) {
                // parseFloat throws NumberFormatException on a non-numeric amount; for example,
                // "12.5" is shown as ￥12.50.
                chargedAmount = Float.parseFloat(mGoodsBean.amount);
                viewHolder.mTvGoodsInfoPrice.setText(String.format("￥%.2f", chargedAmount));
            }
            if (mGoodsBean.goods_num!=null) {
                // The quantity is appended as received, without parsing, after a fixed label
                // prefix.
                viewHolder.mTvGoodsInfoNum.setText("数量:"+mGoodsBean.goods_num);
            }
            
            return convertView;
    }

    
    class ViewHolder{
            TextView mTvGoodsInfoTitle;
            TextView mTvGoodsInfoPrice;
            TextView mTvGoodsInfoNum;
    }
}
