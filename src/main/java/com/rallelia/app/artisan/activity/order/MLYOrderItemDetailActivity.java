/*
 * Shows the price breakdown of one order: the charged items in one list, and the coupon, balance
 * and cash payment rows in a second. afterViews rebuilds the order from the "order_detail" extra,
 * keeps its first additional entry, and calls requestData(0). On success the item list is filled
 * and fillContent then builds the payment rows and writes the total and paid amounts. mOrderBean
 * and mAdditionalBean are shared state that requestData, its callback and fillContent all read, so
 * both must be set before requestData runs.
 */
package com.rallelia.app.artisan.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.MLYAdditionalListAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYOrderItem;
import com.rallelia.app.artisan.bean.PPOrderAdditionalBean;
import com.rallelia.app.artisan.bean.PPOrderBean;
import com.rallelia.app.artisan.ui.MLYDetailListView;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class MLYOrderItemDetailActivity extends MLYBaseActivity {

    MLYDetailListView mOrderAdditionalList;
    TextView mOrderTotalTitle;
    TextView mOrderTotal;
    TextView mTvOrderPaid;
    RelativeLayout mOrderAdditionalListContainer;

    RelativeLayout mOrderSubtractListContainer;
    MLYDetailListView mOrderSubtractList;
    private MLYAdditionalListAdapter mItemAdapter, mSubtractItemAdapter;

    private ArrayList<MLYOrderItem> mOrderItems = new ArrayList<MLYOrderItem>();
    private ArrayList<MLYOrderItem> mSubtractOrderItems = new ArrayList<MLYOrderItem>();
    private PPOrderBean mOrderBean;
    private PPOrderAdditionalBean mAdditionalBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsNeedLoadingAgainWithHeader = false;
        setContentView(R.layout.layout_activity_order_item_detail);
        // initView must run first, because afterViews attaches adapters to the list views it looks
        // up.
        initView();
        afterViews();
    }

    private void initView() {
        mOrderTotalTitle = (TextView) findViewById(R.id.order_total_title);
        mOrderTotal = (TextView) findViewById(R.id.order_total);
        mOrderAdditionalListContainer = (RelativeLayout) findViewById(R.id.order_additional_list_container);
        mOrderAdditionalList = (MLYDetailListView) findViewById(R.id.order_additional_list);
        mOrderSubtractListContainer = (RelativeLayout) findViewById(R.id.order_subtract_list_container);
        mOrderSubtractList = (MLYDetailListView) findViewById(R.id.order_subtract_list);
        mTvOrderPaid = (TextView) findViewById(R.id.order_total_pay);

    }

    private void afterViews() {
        // Pull-to-refresh is turned off; the detail is fetched once, through requestData(0).
        mPullToUpdate.setEnabled(false);
        mItemAdapter = new MLYAdditionalListAdapter(this);
        mOrderAdditionalList.setAdapter(mItemAdapter);
        mSubtractItemAdapter = new MLYAdditionalListAdapter(this);
        mOrderSubtractList.setAdapter(mSubtractItemAdapter);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            Gson gson = new Gson();
            // The extra is a serializable map; turning it into JSON and parsing that back lets
            // Gson fill PPOrderBean's fields from the map keys.
            HashMap<String, Object> mDetail = (HashMap<String, Object>) extras.getSerializable("order_detail");

            String jsonString = gson.toJson(mDetail);
            mOrderBean = gson.fromJson(jsonString, PPOrderBean.class);
            // Only the first entry of order_additional_list is used; any later entries are
            // ignored.
            if (mOrderBean.order_additional_list != null && mOrderBean.order_additional_list.size() > 0) {
                ArrayList<HashMap<String, Object>> items = mOrderBean.order_additional_list;
                if (items != null && items.size() > 0) {
                    jsonString = gson.toJson(items.get(0));
                    mAdditionalBean = gson.fromJson(jsonString, PPOrderAdditionalBean.class);
                }
            } else {
                mAdditionalBean = null;
            }
            // requestData reads mOrderBean.order_id, so it is called only after the bean is built;
            // with no extras nothing is requested and mOrderBean stays null.
            requestData(0);
        }
    }

    /**
     * Runs once the line items have loaded, and appends to mSubtractOrderItems, so each call adds
     * another set of payment rows.
     */
    private void fillContent() {
        //优惠券
        if (mOrderBean.coupon != null) {
            HashMap<String, Object> couponMap = mOrderBean.coupon;
            // A coupon row is added only when a title exists and is not the text "null";
            // amount_coupon must then be a String that parses as a float.
            if (couponMap.size() > 0 && couponMap.get("title") != null && !"null".equals(couponMap.get("title"))) {
                MLYOrderItem coupon = new MLYOrderItem();
                coupon.item_name = couponMap.get("title").toString();
                coupon.amount = String.format("%.2f", Float.parseFloat((String) mOrderBean.coupon.get("amount_coupon")));
                coupon.isAdd = true;
                mSubtractOrderItems.add(coupon);
            }
        }
        //余额
        MLYOrderItem orderItem = new MLYOrderItem();
        orderItem.item_name = "余额支付";
        // The balance row adds the order's and the additional entry's amount_account, e.g. "10.00"
        // + "5.50" gives "15.50".
        BigDecimal amount_account = new BigDecimal(mOrderBean.amount_account);
        if (mAdditionalBean != null) {
            amount_account = amount_account.add(new BigDecimal(mAdditionalBean.amount_account));
        }
        orderItem.amount = String.format("%.2f", amount_account.floatValue());
        orderItem.isAdd = true;
        mSubtractOrderItems.add(orderItem);
        //现金支付
        MLYOrderItem rmb_item = new MLYOrderItem();
        rmb_item.item_name = "现金支付";
        rmb_item.isAdd = true;
        // When order_stat is "81" the cash row shows 0.00, whatever pay_stat holds.
        if (mOrderBean.order_stat.equals(String.valueOf(81))) {
            rmb_item.amount = String.format("%.2f", (double) 0);
        } else {
            // pay_stat must be an integer string; when it is above 0 cash is amount_rmb minus
            // amount_account, e.g. "50" - "20" gives "30.00".
            if (Integer.parseInt(mOrderBean.pay_stat) > 0) {
                BigDecimal rmb = new BigDecimal(mOrderBean.amount_rmb);
                rmb = rmb.subtract(new BigDecimal(mOrderBean.amount_account));
                rmb_item.amount = String.format("%.2f", rmb.floatValue());
            } else {
                rmb_item.amount = String.format("%.2f", (double) 0);

            }
        }
        mSubtractOrderItems.add(rmb_item);

        // The balance and cash rows are always added, so the list has at least two rows here.
        if (mSubtractOrderItems.size() > 0) {
            mSubtractItemAdapter.setItems(mSubtractOrderItems);
            mOrderSubtractListContainer.setVisibility(View.VISIBLE);
        } else {
            mOrderSubtractListContainer.setVisibility(View.GONE);
        }

        mOrderTotalTitle.setText("订单总额");
        // calculateTotalPrice returns a float string such as "120.0", which is parsed again to
        // format it with two decimals.
        mOrderTotal.setText(String.format("￥%.2f", Float.parseFloat(this.calculateTotalPrice(mOrderBean))));

        BigDecimal result;
        // Paid amount: with pay_stat "1", is_payment "1" gives amount + amount_package and
        // is_payment "0" gives amount_package alone; any other case starts from 0. E.g. amount
        // 100, package 20, both flags "1" gives 120.
        if ("1".equals(mOrderBean.is_payment) && "1".equals(mOrderBean.pay_stat)) {
            result = new BigDecimal(mOrderBean.amount).add(new BigDecimal(mOrderBean.amount_package));
        } else if ("0".equals(mOrderBean.is_payment) && "1".equals(mOrderBean.pay_stat)) {
            result = new BigDecimal(mOrderBean.amount_package);
        } else {
            result = new BigDecimal("0");
        }
        // The additional amount changes the paid figure only when its stat is "1"; e.g. 120 with a
        // subtract entry of 15 shows ￥105.00.
        if (mAdditionalBean != null && "1".equals(mAdditionalBean.stat) && Common.ADDITIONAL_ORDER_TYPE_ADD.equals(mAdditionalBean.type)) {
            result = result.add(new BigDecimal(mAdditionalBean.amount));
        } else if (mAdditionalBean != null && "1".equals(mAdditionalBean.stat) && Common.ADDITIONAL_ORDER_TYPE_SUBTRACT.equals(mAdditionalBean.type)) {
            result = result.subtract(new BigDecimal(mAdditionalBean.amount));
        }
        mTvOrderPaid.setText(String.format("￥%.2f", result.floatValue()));

    }

    /**
     * Computes the order total from its own copy of the first additional entry; unlike the paid
     * figure it ignores pay_stat and the entry's stat. E.g. is_payment "0", amount_package "30"
     * and an add entry of "10" return "40.0".
     */
    public static String calculateTotalPrice(PPOrderBean order) {
        PPOrderAdditionalBean additional = null;
        if (order.order_additional_list != null && order.order_additional_list.size() > 0) {
            Gson gson = new Gson();
            String jsonString = gson.toJson(order.order_additional_list.get(0));
            additional = gson.fromJson(jsonString, PPOrderAdditionalBean.class);

        }
        BigDecimal result;
        if ("0".equals(order.is_payment)) {
            result = new BigDecimal(order.amount_package);
        } else {
            result = new BigDecimal(order.amount).add(new BigDecimal(order.amount_package));
        }
        if (additional != null) {
            if (Common.ADDITIONAL_ORDER_TYPE_ADD.equals(additional.type)) {
                result = result.add(new BigDecimal(additional.amount));
            } else if (Common.ADDITIONAL_ORDER_TYPE_SUBTRACT.equals(additional.type)) {
                result = result.subtract(new BigDecimal(additional.amount));
            }
        }

        // The result comes from float, so callers get text like "40.0" and format it themselves.
        return String.valueOf(result.floatValue());

    }

    /**
     * No adapter is given to the base class; the two lists use the adapters built in afterViews.
     */
    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

    @Override
    protected void requestData(final int offset) {
        mPullToUpdate.setEnabled(false);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);
        // Needs mOrderBean, which afterViews sets only when the intent had extras.
        paramMap.put("order_id", mOrderBean.order_id);
        mLoadingDialog.display();
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_GET_ORDER_ITEM, paramMap, MLYOrderItemDetailActivity.this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object result) {
                mLoadingDialog.dismiss();
                // The row for the additional entry is built first: the subtract type gets isAdd
                // false and the "减免额" label, any other type isAdd true and the "附加额" label.
                MLYOrderItem additional = null;
                if (mAdditionalBean != null) {
                    additional = new MLYOrderItem();

                    additional.amount = String.format("%.2f", Float.parseFloat(mAdditionalBean.amount));
                    if (Common.ADDITIONAL_ORDER_TYPE_SUBTRACT.equals(mAdditionalBean.type)) {
                        additional.isAdd = false;
                        additional.item_name = "减免额[" + mAdditionalBean.title + "]";
                    } else {
                        additional.isAdd = true;
                        additional.item_name = "附加额[" + mAdditionalBean.title + "]";

                    }
                }
                //获取数据成功
                ArrayList<HashMap<String, Object>> item = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) result).get("item");
                Gson gson = new Gson();
                // With no server items and is_payment "1", a single product row is shown with the
                // order amount.
                if ((item == null || item.size() == 0) && "1".equals(mOrderBean.is_payment)) {
                    MLYOrderItem type = new MLYOrderItem();
                    type.item_name = "作品(" + mOrderBean.product_name + ")";

                    type.amount = String.format("%.2f", Float.parseFloat(mOrderBean.amount));
                    type.isAdd = true;
                    mOrderItems.add(type);
                }
                // Server items replace the additional row; that row is added only when the server
                // sent no items.
                if (item != null && item.size() > 0) {
                    for (HashMap<String, Object> o : item) {
                        String jsonString = gson.toJson(o);
                        MLYOrderItem orderItem = gson.fromJson(jsonString, MLYOrderItem.class);
                        mOrderItems.add(orderItem);
                    }
                } else {
                    if (additional != null) {
                        mOrderItems.add(additional);
                    }
                }
                if (mOrderItems != null && mOrderItems.size() > 0) {
                    mOrderAdditionalListContainer.setVisibility(View.VISIBLE);
                    mItemAdapter.setItems(mOrderItems);
                } else {
                    mOrderAdditionalListContainer.setVisibility(View.GONE);
                }
                // Runs only on success, so after a failure neither the payment rows nor the totals
                // are filled.
                fillContent();
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                // A failure dismisses the dialog, shows the base error state and a toast with the
                // server message and code.
                mLoadingDialog.dismiss();
                finishLoadingWithError();
                Util.displayToastShort(MLYOrderItemDetailActivity.this, "获取订单费用详情失败:" + errorMsg + "(" + errorCode + ")");
            }
        });
    }
}
