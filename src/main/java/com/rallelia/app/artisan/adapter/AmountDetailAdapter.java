/*
 * Feeds a list of balance rows built from string maps. A map carrying a "header" key becomes a
 * summary row showing the signed-in user's amount from Common.gUser, and every other map becomes a
 * payment record with a title, a time and a signed total. setItems swaps in the caller's list and
 * triggers a redraw. getView then picks one of two layouts per row, and it reuses an offered view
 * only when that view's tag holds the holder type for that layout.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AmountDetailAdapter extends PPBaseAdapter {
    private final Context mContext;
    /**
     * Starts as an empty list so getCount returns 0 before setItems is called; setItems replaces
     * this reference with the caller's list rather than copying it.
     */
    private ArrayList<HashMap<String,String>> mItems = new ArrayList<HashMap<String,String>>();
    private LayoutInflater mInflater;
    
    public AmountDetailAdapter(Context context){
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }
    

    @Override
    public ArrayList getItems() {
        return mItems;
    }


    @Override
    public void setItems(ArrayList labels) {
        
        mItems = labels;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mItems.size();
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
        
        View v = convertView;
        HashMap<String, String> map = mItems.get(position);
        // Only the presence of the "header" key matters: its value is never read, and the header
        // row ignores the map's other fields.
        if((map.get("header"))!=null){
            HeaderViewHolder holder;
            // The instanceof check throws away a record-row view offered for reuse and inflates
            // the header layout instead, since the list may offer a view of either row type.
            if(convertView != null && convertView.getTag() instanceof HeaderViewHolder){
                holder = (HeaderViewHolder) convertView.getTag();
            }else{
                v =  mInflater.inflate(R.layout.amount_detail_layout_list_item_amount, parent, false);
                holder = new HeaderViewHolder();
                holder.paymentValue = (TextView) v.findViewById(R.id.amount_value);
                v.setTag(holder);
            }
            
            holder.paymentValue.setText(Common.gUser.amount);
            
        }else{
            ViewHolder holder;
            if(convertView != null && convertView.getTag() instanceof ViewHolder){
                holder = (ViewHolder) convertView.getTag();
            }else{
                holder = new ViewHolder();
                v =  mInflater.inflate(R.layout.amount_detail_layout_list_item_record, parent, false);
                holder.paymentTitle = (TextView) v.findViewById(R.id.payment_title);
                holder.paymentTime = (TextView) v.findViewById(R.id.payment_time);
                holder.paymentValue = (TextView) v.findViewById(R.id.payment_value);
                v.setTag(holder);
            }
            holder.paymentTitle.setText(map.get("title"));
            holder.paymentTime.setText(map.get("created_ts"));
            String valueStr = map.get("amount_total");
            // amount_total must be a numeric string; parseDouble throws on anything else,
            // including null.
            Double value = Double.parseDouble(valueStr);
            // Positive totals get the recharge color and a leading plus, so "12.5" shows "+12.5";
            // zero or negative totals keep their text as given, so "-3" shows "-3" and "0" shows
            // "0".
            if(value>0){
                holder.paymentValue.setTextColor(mContext.getResources().getColor(R.color.rechage_color));
                holder.paymentValue.setText("+"+valueStr);
            }else{
                holder.paymentValue.setTextColor(mContext.getResources().getColor(R.color.nail_top_text_gold));
                holder.paymentValue.setText(valueStr);
            }
            
        }
        
        
        return v;
    }
    private class HeaderViewHolder {
        TextView paymentValue;
    }
    private class ViewHolder {  
        TextView paymentTitle;
        TextView paymentTime;
        TextView paymentValue;
        
    }  

}
