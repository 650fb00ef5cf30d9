/*
 * Feeds a wheel picker with coupons, using each item's toString as its text. One final entry
 * follows the coupons, and its label depends on whether the list is empty.
 */
package com.rallelia.app.artisan.adapter;

import android.content.Context;

import com.rallelia.app.artisan.ui.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;

public class PPCouponAdapter<T> extends AbstractWheelTextAdapter {

    private ArrayList<T> items;

    public PPCouponAdapter(Context context, ArrayList<T> items) {
        super(context);

        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // With 2 coupons, indices 0 and 1 are coupons, index 2 is the extra entry, and any other
        // index gives null.
        if (index >= 0 && index < items.size()) {
            T item = items.get(index);
            return item.toString();
        } else if (index == items.size()) {
            return items.size() == 0 ? "暂无可用优惠券" : "不选择优惠券";
        }
        return null;
    }

    // one extra item after the coupons for choosing none
    @Override
    public int getItemsCount() {
        return items == null ? 1 : items.size() + 1;
    }
}
