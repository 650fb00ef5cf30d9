/*
 * Runs the payment screen for a goods order. It loads the order named by the "order_goods_id"
 * extra, shows its total and goods list, and offers three payment-method rows whose order comes
 * from a per-user preference list. The chosen method goes to PayCenter. On success it notifies the
 * order callback endpoint, then opens MLYBuyGoodsSuccess. onCreate must call initView before
 * afterView, which wires the views and starts the first load, and must call initPayCenter, because
 * confirmPay and onDestroy both use mPayCenter. mPayMethod, mPayCenterInt, isRequesting and
 * isPayFailure are shared by the click handlers, the lifecycle methods and the PayCenter listener.
 */
package com.rallelia.app.artisan.activity.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.goods.MLYBuyGoodsSuccess;
import com.rallelia.app.artisan.adapter.MLYGoodsInfoListAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYGoodsOrderBean;
import com.rallelia.app.artisan.bean.TransactionBean;
import com.rallelia.app.artisan.paycenter.PayCenter;
import com.rallelia.app.artisan.ui.MLYDetailListView;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPNetworkEvent;

import java.util.ArrayList;
import java.util.HashMap;

//支付成功后进入支付回调，通知支付结果
public class MLYGoodsPayActivity extends MLYBaseActivity implements View.OnClickListener {
    private TextView mTvPayInfoTitle;
    private TextView mTvNeedPayTotal;
    private Button mButtonPay;
    private MLYGoodsInfoListAdapter mGoodsInfoListAdapter;
    private MLYDetailListView mLvGoodsInfo;
    private ImageView mCurrentThirdPayment;
    private RelativeLayout mOrderPay;
    private RelativeLayout mOrderPay2;
    private RelativeLayout mOrderPay3;
    private ImageView mPayBtn;
    private ImageView mPayBtn2;
    private ImageView mPayBtn3;
    private TextView mPayText;
    private TextView mPayText2;
    private TextView mPayText3;
    private ImageView Logo;
    private ImageView Logo2;
    private ImageView Logo3;

    private LinearLayout mPaymentMore;
    private LinearLayout mLlShowMoreGoodsInfo;
    private LinearLayout mLlBtnPay;


    /**
     * The object stored under Common.Pay. It is cast to a map from the user's mobile number to
     * that user's ordered list of payment-method codes.
     */
    private Object mUsedPayment;
    private Bundle mExtra;
    private MLYGoodsOrderBean mOrderBean;
    private String mOrderID;
    /**
     * The saved map as loaded. The pay button copies it into mPayCenterMapSave before writing
     * back, so other users' entries are kept.
     */
    private HashMap<String, Object> mPayCenterMap = new HashMap<String, Object>();
    private HashMap<String, Object> mPayCenterMapSave = new HashMap<String, Object>();
    /**
     * Payment-method codes in display order. Index 0 fills order_pay, index 1 fills order_pay2 and
     * index 2 fills order_pay3, so setThirdPayment and the row clicks need at least three entries.
     */
    private ArrayList<Integer> mPayCenterInt = new ArrayList<Integer>();
    private ArrayList<Integer> mPayCenterIntSave = new ArrayList<Integer>();
    private PayCenter mPayCenter;
    private TransactionBean mTransactionBean;
    /**
     * Set to true after a failed, cancelled or confirmed payment, or after an e-bank activity
     * result. Once true, setThirdPayment no longer resets the selection to the first row.
     */
    private boolean isPayFailure = false;
    /**
     * Code of the selected method. It starts at 5, and the pay button only saves the method order
     * when the value is no longer 5.
     */
    private int mPayMethod = 5;

    /**
     * Guards requestOrderInfo against overlapping loads. Most callers check it first.
     * requestOrderInfo sets it before posting and clears it in both network callbacks.
     */
    private boolean isRequesting = false;
    private boolean mIsShowAll = false;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_goods_pay);

        // Registers for bus events, which arrive in onEvent. onDestroy unregisters.
        PPBusProvider.getInstance().register(this);
        mIsNeedLoadingAgainWithHeader = false;
        mNeedCheckUnPaidOrder = false;
        ((NailApplication) getApplication()).mIsGoodsPayActivityRun = true;
        mExtra = getIntent().getExtras();
        initView();
        afterView();
        initPayCenter();
    }

    private void initView() {
        mPullToUpdate.setEnabled(false);
        mTransactionBean = new TransactionBean();
        mTvPayInfoTitle = (TextView) findViewById(R.id.title_text);
        mTvNeedPayTotal = (TextView) findViewById(R.id.need_pay_total);
        mLvGoodsInfo = (MLYDetailListView) findViewById(R.id.goods_info_list);
        mLlShowMoreGoodsInfo = (LinearLayout) findViewById(R.id.goods_info_list_more_button);
        mPayText = (TextView) findViewById(R.id.pay_text);
        mPayText2 = (TextView) findViewById(R.id.pay_text2);
        mPayText3 = (TextView) findViewById(R.id.pay_text3);
        Logo = (ImageView) findViewById(R.id.logo);
        Logo2 = (ImageView) findViewById(R.id.logo2);
        Logo3 = (ImageView) findViewById(R.id.logo3);
        mPayBtn = (ImageView) findViewById(R.id.pay_btn);
        mPayBtn2 = (ImageView) findViewById(R.id.pay_btn2);
        mPayBtn3 = (ImageView) findViewById(R.id.pay_btn3);
        mOrderPay = (RelativeLayout) findViewById(R.id.order_pay);
        mOrderPay2 = (RelativeLayout) findViewById(R.id.order_pay2);
        mOrderPay3 = (RelativeLayout) findViewById(R.id.order_pay3);

        mPaymentMore = (LinearLayout) findViewById(R.id.payment_more);
        mLlBtnPay = (LinearLayout) findViewById(R.id.button_pay_container);
        mButtonPay = (Button) findViewById(R.id.button_pay);
    }


    private void afterView() {
        if (mExtra != null) {
            // Without this extra, mOrderID stays null, and requestOrderInfo shows and then
            // dismisses the loading dialog without loading anything.
            mOrderID = mExtra.getString("order_goods_id");
        }
        mGoodsInfoListAdapter = new MLYGoodsInfoListAdapter(this);
        mLvGoodsInfo.setAdapter(mGoodsInfoListAdapter);
        mTvPayInfoTitle.setText("商品总额");
        mLlShowMoreGoodsInfo.setOnClickListener(this);
        mPaymentMore.setOnClickListener(this);
        mButtonPay.setOnClickListener(this);
        mOrderPay.setOnClickListener(this);
        mOrderPay2.setOnClickListener(this);
        mOrderPay3.setOnClickListener(this);
        //初始化支付
        mUsedPayment = Util.getObject(this, Common.Pay);

        initThirdPayment();
        if (!isRequesting) {
            requestOrderInfo();
        }
    }

    //初始化第三方支付，默认为微信支付
    private void initThirdPayment() {
        // Used when nothing is saved, or when the saved map has no entry for this mobile. The
        // order is [7, 1, 3], so row one shows code 7 and mPayMethod becomes 7.
        if (mUsedPayment == null) {
            mPayCenterInt.add(7);
            mPayCenterInt.add(1);
            mPayCenterInt.add(3);
            setThirdPayment();
        } else {
            mPayCenterMap = (HashMap<String, Object>) mUsedPayment;
            if (mPayCenterMap.get(Common.gUser.mobile) == null) {
                mPayCenterInt.add(7);
                mPayCenterInt.add(1);
                mPayCenterInt.add(3);
            } else {
                // Reuses this user's saved order. Lists saved by the pay button hold every entry
                // of mPayCenterInt, so they keep its length of three.
                mPayCenterInt = (ArrayList<Integer>) mPayCenterMap.get(Common.gUser.mobile);
            }
            setThirdPayment();
        }
    }

    /**
     * Selects row one, takes its code as mPayMethod and labels all three rows. For [3, 7, 1], the
     * bank-card view is shown first and mPayMethod becomes 3.
     */
    protected void setThirdPayment() {
        if (!isPayFailure) {
            mCurrentThirdPayment = mPayBtn;
            mPayMethod = mPayCenterInt.get(0);
            initMentView(0, mPayText, Logo);
            initMentView(1, mPayText2, Logo2);
            initMentView(2, mPayText3, Logo3);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((NailApplication) getApplication()).mCurrentOrderId = null;
        ((NailApplication) getApplication()).mIsGoodsPayActivityRun = false;
        PPBusProvider.getInstance().unregister(this);
        // Releases the PayCenter built in onCreate or rebuilt by the listener.
        mPayCenter.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds PayCenter on each resume only while code 7 is selected. initPayCenter destroys
        // the old instance first.
        if (mPayMethod == 7) {
            initPayCenter();
        }
    }


    @Override
    public void onBackPressed() {
        // Asks before leaving. Confirming goes through checkUnpaidOrder and cancelling only
        // dismisses the dialog.
        Util.displayDialog(
                "是否确定返回？",
                "若您尚未支付，返回后将无法再次打开该页面",
                this,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkUnpaidOrder();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * Clears the running flag first. If the application holds a pending order id, it opens
     * MLYOrderPayActivity for that id and leaves this screen open. Otherwise it runs the base
     * unpaid-order check, then finishes with the zoom-out animation.
     */
    private void checkUnpaidOrder() {
        ((NailApplication) getApplication()).mIsGoodsPayActivityRun = false;
        if (((NailApplication) getApplication()).mNeedPayOrderId != null) {
            Bundle extra = new Bundle();
            extra.putString("order_id", ((NailApplication) getApplication()).mNeedPayOrderId);
            showIntent(MLYOrderPayActivity.class, extra);
        } else {
            super.checkUnPaidOrder();
            finish();
            overridePendingTransition(0, R.anim.zoom_out);
        }
    }

    //利用onRestart()方法中获取SharedPreferences中的存储的boolean状态码isCurrentRunningForeground加以判断后台程序切换到前台程序
//    后重新加载信息
    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing key reads as false, so the PayCenter rebuild and the order reload below also
        // run when the flag was never written.
        boolean isCurrentRunningForeground = sp.getBoolean("isCurrentRunningForeground", false);
        if (!isCurrentRunningForeground) { //不是前台运行切换到前台就说明是后台切换到前台运行
            if (mPayMethod == 7) {
                initPayCenter();
            }
            if (!isRequesting) {
                requestOrderInfo();
            }
        }
    }

    public void requestOrderInfo() {
        // The dialog is shown and made non-cancelable before the null checks. The early return
        // must therefore dismiss it.
        mPullToUpdate.setEnabled(false);
        mLoadingDialog.setCancelabled(false);
        mLoadingDialog.display();
        if (Common.gUser == null || mOrderID == null) {
            mLoadingDialog.dismiss();
            return;
        }
        isRequesting = true;
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);
        paramMap.put("order_goods_id", mOrderID);
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GOODS_GET_ORDER_INFO, paramMap, this, new HttpConnection.OnConnectionListener() {

            @Override
            public void onSucceed(Object result) {
                mPullToUpdate.setHasNetwork(true);
                Gson gson = new Gson();
                // The listener hands over a generic object. It is serialized back to JSON and
                // parsed into MLYGoodsOrderBean.
                String json = gson.toJson(result);
                mOrderBean = gson.fromJson(json, MLYGoodsOrderBean.class);

                // Status 10 or 81 opens a blocking dialog, but fillContent still runs and shows
                // the order. order_goods_stat must be a numeric string, or Integer.parseInt throws
                // NumberFormatException.
                if (mOrderBean != null && (10 == Integer.parseInt(mOrderBean.order_goods_stat) || 81 == Integer.parseInt(mOrderBean.order_goods_stat))) {
                    loadWithError(Integer.parseInt(mOrderBean.order_goods_stat));
                }

                fillContent();
                mLoadingDialog.dismiss();
                isRequesting = false;
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                mLoadingDialog.dismiss();
                isRequesting = false;
                // Hides the pay button, so a failed load leaves nothing payable on screen.
                mLlBtnPay.setVisibility(View.GONE);
                finishLoading();
                // When Common.gNetworkStatus is 1, the failure shows as a toast over the error
                // state. Otherwise a non-cancelable dialog leads to checkUnpaidOrder.
                if (Common.gNetworkStatus == 1) {
                    finishLoadingWithError();
                    Util.displayToastShort(MLYGoodsPayActivity.this, "获取订单信息失败:" + errorMsg);
                } else {
                    Util.displayDialog("提示", errorMsg, MLYGoodsPayActivity.this, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkUnpaidOrder();
                        }
                    }, null);
                }
            }
        });
    }

    /**
     * Maps 10 to the already-paid message and 81 to the cancelled message. Any other status falls
     * back to the generic not-payable text. Confirming runs checkUnpaidOrder.
     */
    private void loadWithError(int status) {
        String msg = "订单不可支付";
        if (status == 10) {
            msg = "订单已支付";
        } else if (status == 81) {
            msg = "订单已取消";
        }

        Util.displayDialog("提示", msg, this, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkUnpaidOrder();
            }
        }, null);
    }

    private void fillContent() {
        if (mOrderBean == null) {
            Util.displayDialog("提示", "订单不存在", this, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkUnpaidOrder();
                }
            }, null);
        } else {
            mLlBtnPay.setVisibility(View.VISIBLE);
            // amount_goods is parsed as a float and shown with two decimals, so "12.5" is shown as
            // "12.50".
            mTvNeedPayTotal.setText(String.format("%.2f", Float.parseFloat(mOrderBean.amount_goods)));
            mGoodsInfoListAdapter.setItems(mOrderBean.goods);
            // With fewer than two goods, or none, there is nothing to expand, so the more button
            // is hidden.
            if (mOrderBean.goods == null || mOrderBean.goods.size() < 2) {
                mLlShowMoreGoodsInfo.setVisibility(View.GONE);
            }
            // mIsShowAll keeps an expanded list expanded when the order is reloaded.
            if (!mIsShowAll) {
                mGoodsInfoListAdapter.showMoreGoods(false);
            }
        }
    }

    /**
     * Reports the paid order to the callback endpoint. Success and failure both open the success
     * screen with the order bean after 300 ms, so the result of the report never changes where the
     * user goes.
     */
    private void getCallBack() {
        mLoadingDialog.display(-1);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("order_id", mOrderBean.order_goods_id);
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_CALLBACK, paramMap, this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object result) {
                mLoadingDialog.dismiss();
                ThreadUtil.runInMainThread(MLYGoodsPayActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Bundle b = new Bundle();
                        b.putSerializable("goods_order", mOrderBean);
                        showIntent(MLYBuyGoodsSuccess.class, b);
                        finish();
                        overridePendingTransition(0, R.anim.zoom_out);
                    }
                }, 300);
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                mLoadingDialog.dismiss();
                ThreadUtil.runInMainThread(MLYGoodsPayActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Bundle b = new Bundle();
                        b.putSerializable("goods_order", mOrderBean);
                        showIntent(MLYBuyGoodsSuccess.class, b);
                        finish();
                        overridePendingTransition(0, R.anim.zoom_out);
                    }
                }, 300);
            }
        });
    }

    /**
     * Each call destroys any previous PayCenter before creating a new one with a fresh listener.
     * Only one instance is alive at a time.
     */
    protected void initPayCenter() {
        if (mPayCenter != null) {
            mPayCenter.destroy();
        }
        mPayCenter = new PayCenter(MLYGoodsPayActivity.this, getResources());
        mPayCenter.mListeiner = new PayCenter.PayListeiner() {

            @Override
            public void onPaySuccess() {
                ((NailApplication) getApplication()).mCurrentOrderId = null;
                getCallBack();
            }

            @Override
            public void onPayFail() {
                // Fail, cancel and confirm all rebuild PayCenter, mark isPayFailure, and reload
                // the order unless a load is in flight.
                initPayCenter();
                isPayFailure = true;
                if (!isRequesting) {
                    requestOrderInfo();
                }
            }

            @Override
            public void onPayCancel() {
                initPayCenter();
                isPayFailure = true;
                if (!isRequesting) {
                    requestOrderInfo();
                }
            }

            @Override
            public void onPayComfirm() {
                initPayCenter();
                isPayFailure = true;
                if (!isRequesting) {
                    requestOrderInfo();
                }
            }

            @Override
            public void onPayFailWithInfo(String error, int errorCode) {
                // Code 99 is ignored. Any other code opens a dialog whose button reloads the order
                // without checking isRequesting.
                if (errorCode != 99) {
                    Util.displayDialog("提示", error, MLYGoodsPayActivity.this, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestOrderInfo();
                        }
                    }, null);
                }
            }

        };

    }

    @Override
    protected void requestData(int offset) {
        mPullToUpdate.setEnabled(false);
        if (!isRequesting) {
            requestOrderInfo();
        }
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. The pay-update request reloads the order, and
        // request code 10 passes the result to PayCenter.handleEBankResponse.
        if (resultCode == Activity.RESULT_OK && requestCode == Common.REQUEST_CODE_UPDATE_PAY) {
            if (!isRequesting) {
                requestOrderInfo();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            isPayFailure = true;
            mPayCenter.handleEBankResponse(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_pay: {
                // Saves the chosen code first, followed by the remaining codes in their current
                // order. For [7, 1, 3] with 3 chosen, the list saved for this mobile is [3, 7, 1].
                if (mPayMethod != 5) {
                    mPayCenterIntSave.clear();
                    mPayCenterIntSave.add(mPayMethod);
                    for (int i = 0; i < mPayCenterInt.size(); i++) {
                        if (mPayCenterInt.get(i) != mPayMethod) {
                            mPayCenterIntSave.add(mPayCenterInt.get(i));
                        }
                    }
                    // Merges into mPayCenterMapSave, so entries stored for other mobiles are
                    // written back unchanged.
                    mPayCenterMapSave.putAll(mPayCenterMap);
                    mPayCenterMapSave.put(Common.gUser.mobile, mPayCenterIntSave);
                    Util.saveObject(MLYGoodsPayActivity.this, Common.Pay, mPayCenterMapSave);
                }
                // Runs even when mPayMethod is still 5. It reads mOrderBean, so an order must
                // already have loaded.
                confirmPay();
                break;
            }
            case R.id.goods_info_list_more_button: {
                mIsShowAll = true;
                mGoodsInfoListAdapter.showMoreGoods(true);
                mLlShowMoreGoodsInfo.setVisibility(View.GONE);
                break;
            }
            // Reveals rows two and three once and hides the more link.
            case R.id.payment_more: {
                mPaymentMore.setVisibility(View.GONE);
                mOrderPay2.setVisibility(View.VISIBLE);
                mOrderPay3.setVisibility(View.VISIBLE);
                break;
            }

            case R.id.order_pay: {
                // Clicking the row that is already selected does nothing. Otherwise the old icon
                // is unmarked and mPayMethod takes the code at that row's index.
                if (!mCurrentThirdPayment.equals(mPayBtn)) {
                    mCurrentThirdPayment.setImageResource(R.drawable.pay_icon_zhifu_no);
                    mCurrentThirdPayment = mPayBtn;
                    mPayMethod = mPayCenterInt.get(0);
                    mCurrentThirdPayment.setImageResource(R.drawable.pay_icon_zhifu_choose);
                }
                break;
            }
            case R.id.order_pay2: {
                if (!mCurrentThirdPayment.equals(mPayBtn2)) {
                    mCurrentThirdPayment.setImageResource(R.drawable.pay_icon_zhifu_no);
                    mCurrentThirdPayment = mPayBtn2;
                    mPayMethod = mPayCenterInt.get(1);
                    mCurrentThirdPayment.setImageResource(R.drawable.pay_icon_zhifu_choose);
                }
                break;
            }
            case R.id.order_pay3: {
                if (!mCurrentThirdPayment.equals(mPayBtn3)) {
                    mCurrentThirdPayment.setImageResource(R.drawable.pay_icon_zhifu_no);
                    mCurrentThirdPayment = mPayBtn3;
                    mPayMethod = mPayCenterInt.get(2);
                    mCurrentThirdPayment.setImageResource(R.drawable.pay_icon_zhifu_choose);
                }
                break;
            }

        }
    }

    //支付方式：1 支付宝，3 银行卡，7 微信支付
    private void initMentView(int i, TextView mPayText, ImageView mLogo) {
        // Picks the row's label and logo from its code. Any code other than 1, 7 or 3 leaves the
        // row as laid out.
        if (mPayCenterInt.get(i) == 1) {
            initAliView(mPayText, mLogo);
        } else if (mPayCenterInt.get(i) == 7) {
            initWXView(mPayText, mLogo);
        } else if (mPayCenterInt.get(i) == 3) {
            initBandView(mPayText, mLogo);
        }

    }

    private void initAliView(TextView mPayText, ImageView mLogo) {
        mPayText.setText(getResources().getString(R.string.pay_third_payment_alipay));
        mLogo.setImageDrawable(getResources().getDrawable(R.drawable.pay_icon_type_alipay));
    }

    private void initWXView(TextView mPayText, ImageView mLogo) {
        mPayText.setText(getResources().getString(R.string.pay_third_payment_wechat));
        mLogo.setImageDrawable(getResources().getDrawable(R.drawable.pay_type_weichat));
    }

    private void initBandView(TextView mPayText, ImageView mLogo) {
        mPayText.setText(getResources().getString(R.string.pay_third_payment_bank));
        mLogo.setImageDrawable(getResources().getDrawable(R.drawable.pay_type_bank_card));
    }

    protected void confirmPay() {
        // Builds the transaction from the loaded order, with account 0 and no coupon or service
        // order. It then asks PayCenter for pay info using the selected method code.
        mTransactionBean.order_price = Float.parseFloat(mOrderBean.amount_goods);
        mTransactionBean.account = 0;
        mTransactionBean.pay_type_id = mPayMethod;
        mTransactionBean.goodsOrderBean = mOrderBean;
        mTransactionBean.coupon = null;
        mTransactionBean.order = null;
        mPayCenter.requestPayInfo(mTransactionBean, mPayMethod);
    }

    /**
     * A PPNetworkEvent reloads the order when Common.gNetworkStatus is 0, without checking
     * isRequesting.
     */
    public void onEvent(Object event) {
        if (event instanceof PPNetworkEvent) {
            if (Common.gNetworkStatus == 0) {
                requestOrderInfo();
            }
        }
    }
}
