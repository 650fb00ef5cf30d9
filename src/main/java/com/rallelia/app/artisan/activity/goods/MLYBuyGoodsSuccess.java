/*
 * Shows the result of a goods purchase. The order passed in under the "goods_order" extra supplies
 * the order id, which is posted with the current user's id and token to fetch fresh order details.
 * The response replaces mOrderBean, and fillContent turns it into a status line, a two-decimal
 * total and a four-row detail list shown through MLYBuyGoodsInfoAdapter. Pull-to-refresh is
 * switched off at each step, since the screen loads once. Pressing back goes either to payment for
 * an order id held by the application or to the news screen.
 */
package com.rallelia.app.artisan.activity.goods;

import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.mine.news.MLYMyNewsActivity;
import com.rallelia.app.artisan.activity.pay.MLYOrderPayActivity;
import com.rallelia.app.artisan.adapter.MLYBuyGoodsInfoAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYCommonBean;
import com.rallelia.app.artisan.bean.MLYGoodsOrderBean;
import com.rallelia.app.artisan.ui.MLYDetailListView;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYBuyGoodsSuccess extends MLYBaseActivity {

    /**
     * Starts as the order from the intent extras and is replaced by the server copy in onSucceed;
     * requestData reads only its order_goods_id, and fillContent reads the rest.
     */
    private MLYGoodsOrderBean mOrderBean;
    private TextView mTvPayStatus;
    private TextView mTvPayTotal;
    private MLYDetailListView mLvPayInfo;

    private MLYBuyGoodsInfoAdapter mPayInfoAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_goods_success);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mOrderBean = (MLYGoodsOrderBean) bundle.getSerializable("goods_order");
        }

        // initView must run first, because afterView binds the adapter to the list view that
        // initView looks up.
        initView();
        afterView();
    }

    private void initView() {
        mPullToUpdate.setEnabled(false);
        mTvPayStatus = (TextView) findViewById(R.id.pay_status);
        mTvPayTotal = (TextView) findViewById(R.id.total_price);
        mLvPayInfo = (MLYDetailListView) findViewById(R.id.pay_info);
    }

    private void afterView() {
        mPayInfoAdapter = new MLYBuyGoodsInfoAdapter(this);
        mLvPayInfo.setAdapter(mPayInfoAdapter);
        // This is the screen's only load, and requestData does not read refreshType.
        requestData(0);
    }

    @Override
    protected void requestData(int refreshType) {
        mPullToUpdate.setEnabled(false);
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("order_goods_id", mOrderBean.order_goods_id);
        map.put("user_id", Common.gUser.user_id);
        map.put("token", Common.gUser.token);

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GOODS_GET_ORDER_INFO, map, this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object o) {
                mPullToUpdate.setEnabled(false);
                mLoadingDialog.dismiss();
                Gson gson = new Gson();
                // Round-trips the listener's result through JSON so Gson can map it onto the typed
                // order bean.
                String result = gson.toJson(o);
                try {
                    mOrderBean = gson.fromJson(result, MLYGoodsOrderBean.class);
                    fillContent();
                } catch (Exception e) {
                    finishLoadingWithEmpty(R.drawable.icon_default, R.string.unknown_error);
                }
            }

            @Override
            public void onFail(String failMessage, int failStatus) {
                mPullToUpdate.setEnabled(false);
                finishLoadingWithError();
            }
        });
    }

    private void fillContent() {
        if (mOrderBean != null) {
            // Status 1 means paid but awaiting confirmation, and 10 means success; any other value
            // shows an unknown-status text.
            if (Integer.parseInt(mOrderBean.order_goods_stat) == 1) {
                mTvPayStatus.setText("已支付（支付结果待确认）");
            } else if (Integer.parseInt(mOrderBean.order_goods_stat) == 10) {
                mTvPayStatus.setText("支付成功");
            } else {
                mTvPayStatus.setText("支付状态不明");
            }
            // amount_goods is a decimal string, so "12.5" is shown as ￥12.50.
            mTvPayTotal.setText(String.format("￥%.2f", Float.parseFloat(mOrderBean.amount_goods)));

            ArrayList<MLYCommonBean> beanList = new ArrayList<MLYCommonBean>();
            MLYCommonBean bean = new MLYCommonBean();
            bean.title = "购买商品：";
            bean.content = mOrderBean.order_title;
            beanList.add(bean);

            bean = new MLYCommonBean();
            bean.title = "支付时间：";
            bean.content = mOrderBean.finished_ts;
            beanList.add(bean);

            bean = new MLYCommonBean();
            bean.title = "支付方式：";
            // Codes 7, 3 and 1 each map to a named payment channel label; any other code shows an
            // unknown-channel label.
            if (Integer.parseInt(mOrderBean.pay_type_id) == 7) {
                bean.content = "微信支付";
            } else if (Integer.parseInt(mOrderBean.pay_type_id) == 3) {
                bean.content = "银联支付";
            } else if (Integer.parseInt(mOrderBean.pay_type_id) == 1) {
                bean.content = "支付宝支付";
            } else {
                bean.content = "不明渠道支付";
            }
            beanList.add(bean);

            bean = new MLYCommonBean();
            bean.title = "订单编号：";
            bean.content = mOrderBean.order_goods_id;
            beanList.add(bean);

            // Rows appear in insertion order: goods, payment time, payment method, order number.
            mPayInfoAdapter.setItems(beanList);
        }
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        // There is no base-class list adapter; the detail list has its own adapter, set in
        // afterView.
        return null;
    }

    @Override
    public void onBackPressed() {
        ((NailApplication) getApplication()).mIsGoodsPayActivityRun = false;
        // A pending order id held by the application sends the user straight to payment for that
        // order; otherwise unpaid orders are checked and the news screen opens. The run flag is
        // cleared first in both cases.
        if (((NailApplication) getApplication()).mNeedPayOrderId != null) {
            Bundle bundle = new Bundle();
            bundle.putString("order_id", ((NailApplication) getApplication()).mNeedPayOrderId);
            showIntent(MLYOrderPayActivity.class, bundle);
        } else {
            checkUnPaidOrder();
            showIntent(MLYMyNewsActivity.class);
        }
        // Finishes this screen after the next one has been started.
        super.onBackPressed();
    }
}
