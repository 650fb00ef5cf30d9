/*
 * Renders a list of user coupons. Each row shows a value (a fixed amount or a discount), a
 * validity range, a title, a description, the categories the coupon applies to, and a background
 * and stamp that depend on its status. Unlike the other adapters it extends BaseAdapter directly
 * and takes a typed list. Taps go through a touch listener attached once per inflated row: on
 * finger-up it passes the coupon currently bound to that row to showDetail, which forwards it to
 * the OnItemClickListener if one is set. Padding, price layout and texts are set on every bind, so
 * recycled rows take on the new coupon's look.
 */
package com.rallelia.app.artisan.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPUserCoupon;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYCouponItemAdapter extends BaseAdapter {
    private final Context mContext;
    private ArrayList<PPUserCoupon> mItems = null;
    private LayoutInflater mInflater;
    /**
     * Optional; while it is null, taps on a row are consumed without any callback.
     */
    private OnItemClickListener mListener;

    public OnItemClickListener getListener() {
        return mListener;
    }

    public void setListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public MLYCouponItemAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<PPUserCoupon> items) {
        mItems = items;
        notifyDataSetChanged();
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
    public long getItemId(int i) {
        return i;
    }

    protected void showDetail(PPUserCoupon coupon) {
        if (mListener != null) {
            mListener.click(coupon);
        }
    }

    private class ViewHolder {

        /**
         * Called once, right after inflation. The listener reads mCoupon at touch time instead of
         * capturing a coupon, so a recycled row reports whichever coupon getView bound to it last.
         */
        public void setOnTouchListener() {
            mRootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        //抬起
                        case MotionEvent.ACTION_UP:
                            showDetail(mCoupon);
                            break;
                    }
                    // Returning true consumes every touch event, so the view's own onTouchEvent
                    // never runs and standard click handling does not fire; ACTION_UP is the only
                    // action acted on.
                    return true;
                }
            });
        }
        View mRootView;
        ImageView mCouponlabelImageView;
        RelativeLayout mTopView;
        TextView mSymbolTextView;
        TextView mPriceTextView;
        TextView mTimeTextView;
        TextView mTitleTextView;
        TextView mDescTextView;
        TextView mTypeTextView;
        PPUserCoupon mCoupon;
    }

    /**
     * View.setBackground, used below, needs API level 16.
     */
    @TargetApi(16)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_listview_item_coupon, parent, false);
            holder.mRootView = (View) convertView;
            holder.mTopView = (RelativeLayout) convertView.findViewById(R.id.coupon_container_top);
            holder.mSymbolTextView = (TextView) convertView.findViewById(R.id.symbol);
            holder.mPriceTextView = (TextView) convertView.findViewById(R.id.coupon_price);
            holder.mTimeTextView = (TextView) convertView.findViewById(R.id.coupon_time);
            holder.mTitleTextView = (TextView) convertView.findViewById(R.id.coupon_title);
            holder.mDescTextView = (TextView) convertView
                    .findViewById(R.id.coupon_description);
            holder.mTypeTextView = (TextView) convertView
                    .findViewById(R.id.coupon_type);
            holder.mCouponlabelImageView = (ImageView) convertView
                    .findViewById(R.id.coupon_label);
            convertView.setTag(holder);
            holder.setOnTouchListener();

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The first row gets 14dp of top padding instead of 8dp; both branches set all four sides
        // because a recycled view may arrive from either kind of position.
        if (position == 0) {
            holder.mRootView.setPadding(Util.dp2px(mContext, 8), Util.dp2px(mContext, 14), Util.dp2px(mContext, 8),
                    Util.dp2px(mContext, 8));
        } else {
            holder.mRootView.setPadding(Util.dp2px(mContext, 8), Util.dp2px(mContext, 8), Util.dp2px(mContext, 8),
                    Util.dp2px(mContext, 8));
        }

        PPUserCoupon item = mItems.get(position);
        // Points the holder at this row's coupon so the touch listener reports it.
        holder.mCoupon = item;
        if (item.stat != null) {

            // stat must be an integer string. A value of 1 keeps the theme background and hides
            // the stamp, while 2 to 4 switch to a freeze or disabled background and show the
            // matching stamp; a null stat is treated like 1.
            int stat = Integer.parseInt(item.stat);
            // 可用
            if (stat == 1) {
                holder.mTopView.setBackground(mContext.getResources().getDrawable(
                        R.drawable.bg_top_corner_themecolor));
                holder.mCouponlabelImageView.setVisibility(View.GONE);
            } else if (stat == 2) {// freeze
                holder.mTopView.setBackground(mContext.getResources().getDrawable(
                        R.drawable.bg_top_corner_freeze));
                holder.mCouponlabelImageView.setImageResource(R.drawable.mine_icon_coupon_freeze);
                holder.mCouponlabelImageView.setVisibility(View.VISIBLE);
            } else if (stat == 3) {// used
                holder.mTopView.setBackground(mContext.getResources().getDrawable(
                        R.drawable.bg_top_corner_disable));
                holder.mCouponlabelImageView.setImageResource(R.drawable.mine_icon_coupon_used);
                holder.mCouponlabelImageView.setVisibility(View.VISIBLE);
            } else if (stat == 4) {// Historical:
                holder.mTopView.setBackground(mContext.getResources().getDrawable(
                        R.drawable.bg_top_corner_disable));
                holder.mCouponlabelImageView.setImageResource(R.drawable.mine_icon_coupon_failure);
                holder.mCouponlabelImageView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mTopView.setBackground(mContext.getResources().getDrawable(
                    R.drawable.bg_top_corner_themecolor));
            holder.mCouponlabelImageView.setVisibility(View.GONE);
        }

        // A coupon whose param map has a discount key is shown as a discount instead of an amount;
        // the value must be a Double, and it is divided by 10.
        if (item.param instanceof HashMap && item.param.containsKey("discount")) {
            float discount_point = (float) ((Double) item.param.get("discount") / 10);
            String finallyString;
            // Whole results drop the decimal: 80.0 gives 8.0 and prints "8", while 85.0 gives 8.5
            // and prints "8.5".
            if ((double) discount_point % 1.0 == 0) {
                finallyString = String.format("%.0f", discount_point);
            } else {
                finallyString = String.format("%.1f", discount_point);
            }
            holder.mSymbolTextView.setVisibility(View.GONE);
            holder.mPriceTextView.setText(Html.fromHtml(finallyString + "折"));
            // The currency symbol is hidden for discounts, and 28dp of left padding fills its
            // place; the amount branch resets the padding to 0 for recycled rows.
            holder.mPriceTextView.setPadding(Util.dp2px(mContext, 28), 0, 0, 0);
        } else {
            holder.mSymbolTextView.setVisibility(View.VISIBLE);
            // The amount is parsed as a float and truncated toward zero, so "20.9" shows 20.
            holder.mPriceTextView.setText(Html.fromHtml(String.format("%d", (int) Float.parseFloat(item.amount))));
            holder.mPriceTextView.setPadding(0, 0, 0, 0);
        }

        // Each date's hyphens become dots before the two dates are joined with a hyphen, so that
        // hyphen is the only one left in the range.
        holder.mTimeTextView.setText(item.date_start.replace("-", ".") +
                "-" + item.date_end.replace("-", "."));
        holder.mDescTextView.setText(item.description);
        holder.mTitleTextView.setText(item.title);
        // Category "0" shows one fixed all-items text; any other value is read as a
        // comma-separated list of codes 1 to 7, each mapped to a name.
        if (item.category.equals("0")) {
            int type=Integer.parseInt(item.category);
            if(type==0){
                holder.mTypeTextView.setText("适用:全场适用");
            }
        } else {
            // Names are appended in list order with a comma between them, so "1,3" gives the
            // prefix followed by the first and third names; a non-numeric code makes parseInt
            // throw.
            String[] types = item.category.split(",");
            String typesSting = "适用:";
            for (int i = 0; i < types.length; i++) {
                int type = Integer.parseInt(types[i]);
                if (type == 1) {
                    typesSting += "美甲";
                } else if (type == 2) {
                    typesSting += "美足";
                } else if (type == 3) {
                    typesSting += "美睫";
                } else if (type == 4) {
                    typesSting += "脱毛";
                } else if (type == 5) {
                    typesSting += "护理";
                } else if (type == 6) {
                    typesSting += "美发";
                } else if (type == 7) {
                    typesSting += "美妆";
                }
                if (i != types.length - 1) {
                    typesSting += ",";
                }
            }
            holder.mTypeTextView.setText(typesSting);
        }

        return convertView;
    }

    public interface OnItemClickListener {
        public void click(PPUserCoupon coupon);
    }
}
