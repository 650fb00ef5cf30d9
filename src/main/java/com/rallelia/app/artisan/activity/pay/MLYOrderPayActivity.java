/*
 * Drives the payment screen for one order, whose id comes from the launch extras. Loading is a
 * chain: requestOrderInfo fetches the order, requestUsableCoupon fetches usable coupons,
 * requestUsableAmount fetches the balance, and calculatePayablePrice then splits the amount
 * between coupon, balance and a third-party method. The isRequesting flag spans the whole chain so
 * reloads from onResume, payment callbacks and requestData do not overlap. Tapping pay saves the
 * user's preferred method order, and confirmPay fills a TransactionBean for PayCenter, asking for
 * a password when needed. PayCenter's listener then either reports success through getCallBack,
 * which moves to the next screen, or rebuilds itself and reloads the order.
 */
package com.rallelia.app.artisan.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.PPGetCouponInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYCommentActivity;
import com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderItemDetailActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderStatusActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPOrderAdditionalBean;
import com.rallelia.app.artisan.bean.PPOrderBean;
import com.rallelia.app.artisan.bean.PPUserCoupon;
import com.rallelia.app.artisan.bean.TransactionBean;
import com.rallelia.app.artisan.paycenter.PayCenter;
import com.rallelia.app.artisan.ui.KeyboardPopupWindow;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.MLYRefreshOrderStatusEvent;
import com.rallelia.app.artisan.util.events.PPNetworkEvent;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Also acts as the click listener for every tappable view wired in initView, and as an event-bus
 * subscriber through onEvent.
 */
public class MLYOrderPayActivity extends MLYBaseActivity implements View.OnClickListener {
    
    /**
     * mCurrentThridpayment always points at one of mPayBtn, mPayBtn2 or mPayBtn3, the one showing
     * the chosen image; onClick compares against it to swap images.
     */
    private ImageView                     mPayBtn, mPayBtn2, mPayBtn3, mCurrentThridpayment, Logo, Logo2, Logo3;
    //第三方支付主布局
    private RelativeLayout                mOrderPay, mOrderPay2, mOrderPay3, mCouponContainer;
    //应付金额、优惠券及支付方式的文字说明
    private TextView                      mOrderPayable, mOrderCouponText, mOrderCoupon, mPayText, mPayText2, mPayText3,
            mTvNeedPayTotal, mTvShowDetail, mTvBalancePay;
    /**
     * The raw server map is kept next to mOrderBean because the attached-coupon lookup and the
     * detail screen read it as a map.
     */
    private HashMap<String, Object>       mOrderDetail;                                                                   //订单详情信息
    private PayCenter                     mPayCenter; //支付中心
    //第三方支付布局
    private LinearLayout                  mPaymentMethod;
    /**
     * Link that reveals the second and third method rows and then hides itself.
     */
    private LinearLayout                  mPaymentMore;
    //立即支付按钮
    private Button                        mButtonPay;
    /**
     * Title and amount of a coupon the server already attached to the order; when both are
     * non-null the coupon row is locked and shows the cannot-use text.
     */
    private String                        mUsedCouponName      = null, mUsedCouponPrice = null;
    //订单金额，账户余额，剩余待付金额，已付金额，余额支付金额，第三方应付金额
    private float                         mOrderPrice          = 0, mUserAmount = 0,
            mNextUserAmount = 0, mPaidAmount = 0, mBalancePrice = 0, mPayablePrice = 0;
    //保存支付顺序
    private HashMap<String, Object>       mPayCenterMap        = new HashMap<String, Object>(),
            mPayCenterMapSave = new HashMap<String, Object>();
    //初始化的优惠券
    private ArrayList<PPUserCoupon>       mCoupons             = new ArrayList<PPUserCoupon>();
    /**
     * mPayCenterInt lists the user's method codes in preference order, and entry i drives row i+1
     * for both its label and the code picked on tap, so it needs at least three entries.
     * mPayCenterIntSave is rebuilt on each pay tap.
     */
    private ArrayList<Integer>            mPayCenterInt        = new ArrayList<Integer>(), mPayCenterIntSave = new ArrayList<Integer>();
    /**
     * The coupon the next calculation applies; it is cleared at the start of every order reload
     * and set again from the coupon list or the picker choice.
     */
    private PPUserCoupon                  mCurrentCoupon       = null;
    /**
     * mFromCoupons marks a return from the coupon picker, so setCouponView uses mChangedCoupon
     * instead of the default. isPayFailure stops setThirdPayment from resetting the chosen row.
     */
    private boolean                       mFromCoupons         = false, isPayFailure = false;
    //支付方式
    private int                           mPayMethod           = 5;
    /**
     * Launch extras, read again in getCallBack to forward a "from" value.
     */
    private Bundle                        mExtra;
    //订单号
    private String                        mOrderID;
    //订单信息
    private PPOrderBean                   mOrderBean;
    //订单额外费用信息
    private PPOrderAdditionalBean         mAdditionalBean;
    //交易信息
    private TransactionBean               mTransactioanBean;
    /**
     * True from the start of requestOrderInfo until the balance step or any failure handler ends
     * the chain.
     */
    private boolean                       isRequesting         = false;
    private KeyboardPopupWindow           keyboardPopupWindow;
    
    private boolean                       mDontUseCoupon       = false;
    /**
     * Coupon returned by the picker; null there means the user picked none.
     */
    private PPUserCoupon                  mChangedCoupon       = null;
    /**
     * Opens the order status screen for this order.
     */
    private TextView                      mRightText;
    private LinearLayout                  mLlBtnPay;
    private ImageView                     mOrderCouponMore;
    //本地保存的支付顺序
    private Object                        read;
    /**
     * Turned false after a successful payment so onResume does not reload the order while
     * getCallBack is moving on.
     */
    private boolean                       mNeedReresh          = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay1);
        PPBusProvider.getInstance().register(this);
        mExtra = getIntent().getExtras();
        // Extras must carry order_id. The id is also published on the application object, and that
        // copy is cleared in onDestroy and on payment success.
        mOrderID = mExtra.getString("order_id");
        ((NailApplication) getApplication()).mCurrentOrderId = mOrderID;
        mIsNeedLoadingAgainWithHeader = false;
        // initView already starts the order request, and the pay center is built right after it;
        // the pay center is only used once the user taps pay.
        this.mNeedCheckUnPaidOrder = false;
        //初始化view
        initView();
        //初始化支付中心
        initPayCenter();
        
    }
    
    /***
     * 初始化view
     */
    private void initView() {
        
        // Pull-to-refresh stays off. Reloads come from onResume, payment callbacks, network events
        // and requestData instead.
        mPullToUpdate.setEnabled(false);
        // A single TransactionBean is reused for every attempt, and confirmPay overwrites its
        // fields each time.
        mTransactioanBean = new TransactionBean();
        //获取支付金额view
        mOrderPayable = (TextView) findViewById(R.id.order_payable);
        
        //加载优惠券view
        mOrderCouponText = (TextView) findViewById(R.id.order_coupon_text);
        mOrderCoupon = (TextView) findViewById(R.id.order_coupon);
        
        //加载创建原生支付的按钮
        mPayText = (TextView) findViewById(R.id.pay_text);
        mPayText2 = (TextView) findViewById(R.id.pay_text2);
        mPayText3 = (TextView) findViewById(R.id.pay_text3);
        mRightText = (TextView) findViewById(R.id.right_text);
        Logo = (ImageView) findViewById(R.id.logo);
        Logo2 = (ImageView) findViewById(R.id.logo2);
        Logo3 = (ImageView) findViewById(R.id.logo3);
        mPayBtn = (ImageView) findViewById(R.id.pay_btn);
        mPayBtn2 = (ImageView) findViewById(R.id.pay_btn2);
        mPayBtn3 = (ImageView) findViewById(R.id.pay_btn3);
        
        mOrderPay = (RelativeLayout) findViewById(R.id.order_pay);
        mOrderPay2 = (RelativeLayout) findViewById(R.id.order_pay2);
        mOrderPay3 = (RelativeLayout) findViewById(R.id.order_pay3);
        mOrderCouponMore = (ImageView) findViewById(R.id.order_coupon_more);
        
        mTvShowDetail = (TextView) findViewById(R.id.show_detail_button);
        mTvNeedPayTotal = (TextView) findViewById(R.id.need_pay_total);
        mTvBalancePay = (TextView) findViewById(R.id.balance_pay);
        
        mCouponContainer = (RelativeLayout) findViewById(R.id.coupon_container);
        mPaymentMethod = (LinearLayout) findViewById(R.id.payment_method);
        mPaymentMore = (LinearLayout) findViewById(R.id.payment_more);
        mLlBtnPay = (LinearLayout) findViewById(R.id.button_pay_container);
        
        mButtonPay = (Button) findViewById(R.id.button_pay);
        mCouponContainer.setOnClickListener(this);
        mPaymentMore.setOnClickListener(this);
        mButtonPay.setOnClickListener(this);
        mOrderPay.setOnClickListener(this);
        mOrderPay2.setOnClickListener(this);
        mOrderPay3.setOnClickListener(this);
        mRightText.setOnClickListener(this);
        mTvShowDetail.setOnClickListener(this);
        
        // Saved preferences are a map from user mobile to an ordered list of method codes. When
        // there is no saved map, or no entry for this mobile, the default order 7, 1, 3 is used.
        read = Util.getObject(this, Common.Pay);
        if (read == null) {
            mPayCenterInt.add(7);
            mPayCenterInt.add(1);
            mPayCenterInt.add(3);
            setThirdPayment();
        } else {
            mPayCenterMap = (HashMap<String, Object>) read;
            if (mPayCenterMap.get(Common.gUser.mobile) == null) {
                mPayCenterInt.add(7);
                mPayCenterInt.add(1);
                mPayCenterInt.add(3);
                
            } else {
                mPayCenterInt = (ArrayList<Integer>) mPayCenterMap.get(Common.gUser.mobile);
            }
            setThirdPayment();
        }
        
        // On first creation isRequesting is still false, so this starts the load chain.
        if (!isRequesting) {
            requestOrderInfo();
        }
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((NailApplication) getApplication()).mCurrentOrderId = null;
        PPBusProvider.getInstance().unregister(this);
        // The pay center is torn down last. onCreate always assigns it, so it is non-null here.
        mPayCenter.destroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // When the last chosen code is 7, the pay center is rebuilt on every resume.
        if (mPayMethod == 7) {
            initPayCenter();
        }
        // Each resume reloads the order unless a load is running or a payment already succeeded.
        // isPayFailure is cleared first, so the reload restores the default selection.
        if (!isRequesting && mNeedReresh) {
            isPayFailure = false;
            requestOrderInfo();
        }
        
    }
    
    /**
     * 请求订单信息
     */
    public void requestOrderInfo() {
        mPullToUpdate.setEnabled(false);
        // The loading dialog cannot be dismissed by the user while the chain runs; the balance
        // step or a failure handler dismisses it.
        mLoadingDialog.setCancelabled(false);
        mLoadingDialog.display();
        // With no logged-in user or no order id nothing is sent, and isRequesting stays false.
        if (Common.gUser != null && mOrderID != null) {
            // Clearing the coupon makes each reload work it out again in setCouponView. A coupon
            // picked in the picker survives through mChangedCoupon until confirmPay.
            mCurrentCoupon = null;
            isRequesting = true;
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("user_id", Common.gUser.user_id);
            paramMap.put("token", Common.gUser.token);
            paramMap.put("order_id", mOrderID);
            String url = HttpConnection.ORDER_INFO_URL;
            HttpConnection.postData(HttpConnection.SERVER_URL + url, paramMap, MLYOrderPayActivity.this,
                    new HttpConnection.OnConnectionListener() {
                        
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSucceed(Object result) {
                            Util.log("Load order detail finish");
                            mPullToUpdate.setHasNetwork(true);
                            // The response is kept raw and also turned into PPOrderBean by
                            // serialising it to JSON with Gson and parsing it back.
                            mOrderDetail = (HashMap<String, Object>) result;
                            Gson gson = new Gson();
                            String json = gson.toJson(result);
                            mOrderBean = gson.fromJson(json, PPOrderBean.class);
                            // Only the first additional-fee entry is used. Its presence switches
                            // calculatePayablePrice to the additional-fee branch and hides the
                            // back button.
                            if (mOrderBean.order_additional_list != null && mOrderBean.order_additional_list.size() > 0) {
                                String addtionalJson = gson.toJson(mOrderBean.order_additional_list.get(0));
                                mAdditionalBean = gson.fromJson(addtionalJson, PPOrderAdditionalBean.class);
                            }
                            // && binds before ||. The order counts as paid when pay_stat is not
                            // "0" and there is no additional fee, or when an additional fee exists
                            // and its stat is not "0". For example, pay_stat "1" with a fee whose
                            // stat is "0" falls through, so only the fee is paid here.
                            if (!"0".equals(mOrderBean.pay_stat)
                                    && (mOrderBean.order_additional_list == null || mOrderBean.order_additional_list.size() == 0)
                                    || mAdditionalBean != null && !"0".equals(mAdditionalBean.stat)) {
                                // The dialog cannot be cancelled. Its button posts refresh events
                                // for order screens, then closes this one.
                                Util.displayDialog("提示", "该订单已支付", MLYOrderPayActivity.this, false,
                                        new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        PPBusProvider.getInstance().post(new MLYRefreshOrderStatusEvent());
                                        PPBusProvider.getInstance().post(new PPOrderDataChangeEvent());
                                        finish();
                                        overridePendingTransition(0, R.anim.zoom_out);
                                    }
                                }, null);
                            } else {
                                // Moves to the next step of the chain, with isRequesting still
                                // true.
                                requestUsableCoupon();
                            }
                        }
                        
                        @Override
                        public void onFail(String errorMsg, int errorCode) {
                            // A failure ends the chain and hides the pay button, so nothing can be
                            // paid with missing figures.
                            mLoadingDialog.dismiss();
                            finishLoadingWithError();
                            mLlBtnPay.setVisibility(View.GONE);
                            isRequesting = false;
                            Util.displayToastShort(MLYOrderPayActivity.this, "获取订单信息失败:" + errorMsg);
                        }
                    });
        }
    }
    
    /**
     * Second step. The application fills mCoupons with coupons usable for this order; on finish,
     * the balance request starts and any coupon already attached to the order is read from the raw
     * map.
     */
    private void requestUsableCoupon() {
        ((NailApplication) getApplication()).requestOrderCoupons(mOrderBean, mCoupons,
                new PPGetCouponInfo.OnRequestListener() {
                    @Override
                    public void onFinish(Object result) {
                        
                    }
                    
                    @Override
                    public void onFail(Object result, int errorCode) {
                        
                        // Coupon failure ends the chain the same way as an order failure, but
                        // shows the message in the pull-to-refresh view.
                        mLoadingDialog.dismiss();
                        mPullToUpdate.setHasNetwork(false, result.toString());
                        mLlBtnPay.setVisibility(View.GONE);
                        isRequesting = false;
                        Util.displayToastShort(MLYOrderPayActivity.this, "获取可支付优惠券列表失败:" + result.toString() + "("
                                + errorCode + ")");
                    }
                    
                    @Override
                    public void onFinish(Object result, boolean noMore) {
                        // The balance request is started before the coupon fields below are set.
                        // calculatePayablePrice, run from its response, reads those fields.
                        requestUsableAmount();
                        // The server's "coupon" value is checked for being a map before its
                        // amount_coupon and title are read. Those two values lock the coupon row
                        // in setCouponView.
                        if (mOrderDetail.get("coupon") instanceof HashMap) {
                            mUsedCouponPrice = (String) ((HashMap<String, Object>) mOrderDetail.get("coupon"))
                                    .get("amount_coupon");
                            mUsedCouponName = (String) ((HashMap<String, Object>) mOrderDetail.get("coupon"))
                                    .get("title");
                        }
                        
                        // 设置默认优惠券
                        if (mCoupons.size() > 0) {
                            if (mUsedCouponPrice == null) {
                                mCurrentCoupon = mCoupons.get(0);
                            }
                        }
                        
                    }
                });
        
    }
    
    /**
     * Third step. It fetches the spendable balance and, for a partly paid order, the remainder
     * still owed, then runs calculatePayablePrice and ends the chain.
     */
    private void requestUsableAmount() {
        //请求账户可用余额
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", Common.gUser.user_id);
        params.put("token", Common.gUser.token);
        params.put("order_id", mOrderID);
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_GET_USABLE_AMOUNT, params,
                MLYOrderPayActivity.this, new HttpConnection.OnConnectionListener() {
                    @Override
                    public void onSucceed(Object result) {
                        // The pay button is shown again as soon as the balance answer arrives.
                        mLlBtnPay.setVisibility(View.VISIBLE);
                        BigDecimal orderBigdecimal = null;
                        if (result != null && "" != result) {
                            String amount = (String) ((HashMap<String, Object>) result).get("amount");
                            // amount_account is what has already been paid. When it is positive,
                            // mNextUserAmount becomes amount_rmb minus it; for example, "120" and
                            // "50" give 70.
                            orderBigdecimal = new BigDecimal(mOrderBean.amount_account);
                            mPaidAmount = orderBigdecimal.floatValue();
                            if (mPaidAmount > 0) {
                                orderBigdecimal = new BigDecimal(mOrderBean.amount_rmb);
                                orderBigdecimal = orderBigdecimal.subtract(new BigDecimal(mOrderBean.amount_account));
                                mNextUserAmount = orderBigdecimal.floatValue();
                                
                            }
                            // BigDecimal parses the server strings, and a non-numeric value throws
                            // NumberFormatException.
                            orderBigdecimal = new BigDecimal(amount);
                            mUserAmount = orderBigdecimal.floatValue();
                            calculatePayablePrice();
                            mLoadingDialog.dismiss();
                            isRequesting = false;
                        }
                        
                    }
                    
                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        isRequesting = false;
                        mLoadingDialog.dismiss();
                        mPullToUpdate.setHasNetwork(false, errorMsg);
                        Util.displayToastShort(MLYOrderPayActivity.this, "请求订单详情失败:" + errorMsg + "(" + errorCode + ")");
                        mLlBtnPay.setVisibility(View.GONE);
                        // Unlike the order-info failure, this failure closes the screen.
                        finish();
                    }
                });
    }
    
    /**
     * 计算应付金额
     */
    protected void calculatePayablePrice() {
        // setCouponView runs first because it may replace mCurrentCoupon, and the base price below
        // depends on that coupon.
        setCouponView();
        BigDecimal userAmount, orderPrice;
        // With a coupon the base price is its order_price. Otherwise it is amount minus
        // amount_account; for example, "100" and "0" give 100.
        if (mCurrentCoupon != null) {
            orderPrice = new BigDecimal(mCurrentCoupon.order_price);
            mOrderPrice = orderPrice.floatValue();
        } else {
            orderPrice = new BigDecimal(mOrderBean.amount);
            mOrderPrice = orderPrice.subtract(new BigDecimal(mOrderBean.amount_account)).floatValue();
        }
        
        // With an additional fee the back button is hidden, which also makes onKeyDown swallow the
        // hardware back key.
        if (mAdditionalBean != null) {
            mButtonBack.setVisibility(View.GONE);
            calculatePayablePriceWithAdditional();
        } else {
            BigDecimal orderBigdecimal;
            mButtonBack.setVisibility(View.VISIBLE);
            orderBigdecimal = new BigDecimal(mOrderBean.amount_account);
            mPaidAmount = orderBigdecimal.floatValue();
            // is_account "1", or a positive paid amount, means the balance was already used. The
            // remainder, mNextUserAmount, then goes wholly to a third-party method, no balance is
            // spent, and the coupon row is locked.
            if ("1".equals(this.mOrderBean.is_account) || (mPaidAmount > 0)) {
                mPayablePrice = mNextUserAmount;
                mBalancePrice = 0;
                mOrderPrice = mNextUserAmount;
                mPaymentMethod.setVisibility(View.VISIBLE);
                setGone(true, false);
                setThirdPayment();
            } else {
                setGone(false, true);
                // Otherwise the balance is spent first. With order 100 and balance 30 this gives
                // mBalancePrice 30 and mPayablePrice 70. With balance 120 it gives mBalancePrice
                // 100 and mPayablePrice 0, hides the method list and sets code 5.
                if (mUserAmount < mOrderPrice) {
                    mBalancePrice = mUserAmount;
                    // The floats are first turned into strings so that BigDecimal subtracts their
                    // printed decimal values rather than their exact binary values.
                    orderPrice = new BigDecimal(String.valueOf(mOrderPrice));
                    userAmount = new BigDecimal(String.valueOf(mUserAmount));
                    mPayablePrice = orderPrice.subtract(userAmount).floatValue();
                    mPaymentMethod.setVisibility(View.VISIBLE);
                    setThirdPayment();
                } else {
                    mBalancePrice = mOrderPrice;
                    mPayablePrice = 0;
                    mPaymentMethod.setVisibility(View.GONE);
                    mPayMethod = 5;
                    
                }
                
            }
            // The top figure is the order's full amount. The total below shows the coupon's
            // order_price when a coupon applies, else mOrderPrice.
            mOrderPayable.setText(String.format("￥%.2f", Float.parseFloat(mOrderBean.amount)));
            if (mCurrentCoupon == null) {
                mTvNeedPayTotal.setText(String.format("%.2f", mOrderPrice));
            } else {
                mTvNeedPayTotal.setText(String.format("%.2f", Float.parseFloat(mCurrentCoupon.order_price)));
            }
            // The balance note appears only when some balance is spent.
            if (mBalancePrice > 0) {
                mTvBalancePay.setVisibility(View.VISIBLE);
                mTvBalancePay.setText(String.format("(使用余额支付:￥%.2f)", mBalancePrice));
            } else {
                mTvBalancePay.setVisibility(View.GONE);
            }
        }
        
    }
    
    /**
     * Used when the order carries an additional fee. Only that fee is charged now, less what was
     * already paid on it and any coupon amount on it, and it is split between coupon, balance and
     * a third-party method.
     */
    private void calculatePayablePriceWithAdditional() {
        HashMap<String, Object> usedCoupon = mOrderBean.coupon;
        BigDecimal orderPriceBigdecimal = new BigDecimal(this.mOrderBean.amount),
                additionalAmount = new BigDecimal(mAdditionalBean.amount), additionalPAmount = new BigDecimal(
                        mAdditionalBean.amount_account), mUserAmountBigdecimal = new BigDecimal(
                        String.valueOf(mUserAmount)), orderTotalPriceBigdecimal;
        // 如果已经支付，则加上额外费用
        if ("1".equals(this.mOrderBean.is_payment)) {
            // The shown total is amount plus the fee's amount plus amount_package, for example 100
            // + 30 + 10 = 140. When is_payment is not "1" the order amount is left out, giving 40.
            orderTotalPriceBigdecimal = orderPriceBigdecimal.add(additionalAmount).add(
                    new BigDecimal(this.mOrderBean.amount_package));
        } else {
            orderTotalPriceBigdecimal = additionalAmount.add(new BigDecimal(this.mOrderBean.amount_package));
        }
        
        // 处理额外费用的优惠券
        if (mAdditionalBean != null && "1".equals(mAdditionalBean.is_send)) {
            // When the fee has is_send "1", a selected coupon is dropped and the row is locked.
            if (mCurrentCoupon != null) {
                setGone(true, false);
                mCurrentCoupon = null;
                mOrderCouponText.setText(getString(R.string.pay_cannot_use_coupon));
                mOrderCoupon.setVisibility(View.GONE);
            }
        }
        // A coupon already attached to the order also locks the row and hides its arrow.
        if (mUsedCouponName != null && mUsedCouponPrice != null) {
            mOrderCouponText.setText(getResources().getString(R.string.pay_cannot_use_coupon));
            mOrderCoupon.setVisibility(View.VISIBLE);
            mCouponContainer.setClickable(false);
            mOrderCouponMore.setVisibility(View.GONE);
        }
        BigDecimal needPayBigdecimal;
        if (mAdditionalBean.type.equals("1")) {
            mOrderPayable.setText("￥" + String.format("%.2f", Float.parseFloat(mOrderBean.amount)));
        }
        // The amount due now is the fee's amount minus its amount_account minus its amount_coupon,
        // the last only when present and not negative; for example, 50 - 10 - 5 = 35.
        needPayBigdecimal = additionalAmount.subtract(additionalPAmount);
        if (mAdditionalBean.amount_coupon != null && Float.parseFloat(mAdditionalBean.amount_coupon) >= 0) {
            needPayBigdecimal = needPayBigdecimal.subtract(new BigDecimal(mAdditionalBean.amount_coupon));
        }
        // There are three cases: a coupon already attached (balance first), a newly selected
        // coupon (coupon plus balance first), or no coupon (balance first). In the first case,
        // with 35 due and balance 30, the balance pays 30 and 5 goes to a third-party method.
        if (usedCoupon != null && usedCoupon.size() > 0) {
            if (mUserAmount < needPayBigdecimal.floatValue()) {
                mBalancePrice = mUserAmount;
                mPayablePrice = needPayBigdecimal.subtract(mUserAmountBigdecimal).floatValue();
                mPaymentMethod.setVisibility(View.VISIBLE);
                setThirdPayment();
            } else {
                mBalancePrice = needPayBigdecimal.floatValue();
                mPayablePrice = 0;
                mPaymentMethod.setVisibility(View.GONE);
                mPayMethod = 5;
                
            }
        } else if (mCurrentCoupon != null) {
            BigDecimal mCurrentCouponBigdecimal = new BigDecimal(mCurrentCoupon.amount_coupon);
            // Example: with 80 due, coupon 20 and balance 30, 80 > 50, so the balance pays 30 and
            // a third-party method pays 30. With 40 due the coupon and balance cover it, the
            // balance pays 40 - 20 = 20 and code 5 is set; a coupon of 40 or more leaves the
            // balance at 0.
            if (needPayBigdecimal.floatValue() > mCurrentCouponBigdecimal.add(mUserAmountBigdecimal).floatValue()) {
                mBalancePrice = mUserAmountBigdecimal.floatValue();
                mPayablePrice = needPayBigdecimal.subtract(mCurrentCouponBigdecimal.add(mUserAmountBigdecimal))
                        .floatValue();
                mPaymentMethod.setVisibility(View.VISIBLE);
                setThirdPayment();
            } else {
                mPayablePrice = 0;
                if (mCurrentCouponBigdecimal.floatValue() < needPayBigdecimal.floatValue()) {
                    mBalancePrice = needPayBigdecimal.subtract(mCurrentCouponBigdecimal).floatValue();
                    
                } else {
                    mBalancePrice = 0;
                }
                mPayMethod = 5;
                mPaymentMethod.setVisibility(View.GONE);
            }
        } else {
            // Without a coupon, the balance pays up to the amount due and any remainder goes to
            // the chosen method.
            if (needPayBigdecimal.floatValue() > mUserAmountBigdecimal.floatValue()) {
                mBalancePrice = mUserAmountBigdecimal.floatValue();
                mPayablePrice = needPayBigdecimal.subtract(mUserAmountBigdecimal).floatValue();
                mPaymentMethod.setVisibility(View.VISIBLE);
                setThirdPayment();
            } else {
                mBalancePrice = needPayBigdecimal.floatValue();
                mPayablePrice = 0;
                mPayMethod = 5;
                mPaymentMethod.setVisibility(View.GONE);
            }
        }
        
        // The top figure becomes the total computed above.
        mOrderPayable.setText("￥" + String.format("%.2f", orderTotalPriceBigdecimal.floatValue()));
        if (mCurrentCoupon == null) {
            // Without a coupon, the lower total is the amount due now. With one, it is the
            // coupon's order_price.
            mTvNeedPayTotal.setText(String.format("%.2f", needPayBigdecimal.floatValue()));
        } else {
            mTvNeedPayTotal.setText(String.format("%.2f", Float.parseFloat(mCurrentCoupon.order_price)));
        }
        if (mBalancePrice > 0) {
            mTvBalancePay.setVisibility(View.VISIBLE);
            mTvBalancePay.setText(String.format("(使用余额支付:￥%.2f)", mBalancePrice));
        } else {
            mTvBalancePay.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置优惠券的显示
     */
    protected void setCouponView() {
        
        // Priority order: a coupon already attached, then a return from the picker, then coupons
        // forbidden by is_send, then the first usable coupon, then no coupon at all.
        if (mUsedCouponName != null && mUsedCouponPrice != null) {
            mOrderCouponText.setText(getResources().getString(R.string.pay_cannot_use_coupon));
            mOrderCoupon.setVisibility(View.VISIBLE);
            mOrderCoupon.setText("");
            mCouponContainer.setClickable(false);
            mOrderCouponMore.setVisibility(View.GONE);
        } else if (mFromCoupons) {
            // A null pick from the picker means the user chose no coupon, and mCurrentCoupon
            // becomes null as well.
            if (mChangedCoupon == null) {
                //不使用优惠券
                mDontUseCoupon = true;
                mOrderCouponText.setText(getString(R.string.pay_donot_use_coupon));
                mOrderCoupon.setVisibility(View.GONE);
                
            } else {
                // The shown price starts as amount. It is blanked for coupons whose param has a
                // "discount" key, and replaced by amount_coupon whenever that is set; a blank
                // price leaves the amount text empty.
                String couponPrice = mChangedCoupon.amount;
                if (mChangedCoupon.param != null && mChangedCoupon.param.containsKey("discount")) {
                    couponPrice = "";
                }
                if (mChangedCoupon.amount_coupon != null) {
                    couponPrice = mChangedCoupon.amount_coupon;
                }
                mOrderCouponText.setText(mChangedCoupon.title);
                mOrderCoupon.setVisibility(View.VISIBLE);
                if ("".equals(couponPrice)) {
                    mOrderCoupon.setText("");
                } else {
                    mOrderCoupon.setText(String.format("￥%.2f", Float.parseFloat(couponPrice)));
                }
                mDontUseCoupon = false;
            }
            // The picked coupon stays in force across reloads until confirmPay clears
            // mFromCoupons.
            mCurrentCoupon = mChangedCoupon;
        } else if ((mAdditionalBean == null && "1".equals(mOrderBean.is_send))
                || (mAdditionalBean != null && "1".equals(mAdditionalBean.is_send))) {
            // is_send "1" on the fee, or on the order when there is no fee, means no coupon may be
            // used, so the row is locked.
            mCurrentCoupon = null;
            setGone(true, false);
            mOrderCouponText.setText(getString(R.string.pay_cannot_use_coupon));
            mOrderCoupon.setVisibility(View.GONE);
        } else if (mCoupons != null && mCoupons.size() > 0
                && (mOrderBean.coupon == null || mOrderBean.coupon.size() == 0)) {
            // The first usable coupon becomes the default only when the order has no attached
            // coupon.
            mCurrentCoupon = mCoupons.get(0);
            String couponPrice = mCurrentCoupon.amount;
            if (mCurrentCoupon.param != null && mCurrentCoupon.param.containsKey("discount")) {
                couponPrice = "";
            }
            if (mCurrentCoupon.amount_coupon != null) {
                couponPrice = mCurrentCoupon.amount_coupon;
            }
            mOrderCouponText.setText(mCurrentCoupon.title);
            mOrderCoupon.setVisibility(View.VISIBLE);
            if ("".equals(couponPrice)) {
                mOrderCoupon.setText("");
            } else {
                mOrderCoupon.setText(String.format("￥%.2f", Float.parseFloat(couponPrice)));
            }
        } else {
            mOrderCouponText.setText(getString(R.string.pay_no_use_coupon));
            mOrderCoupon.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * gone hides the arrow beside the coupon row; isClick sets whether tapping the row opens the
     * picker.
     */
    private void setGone(boolean gone, boolean isClick) {
        if (gone) {
            this.mOrderCouponMore.setVisibility(View.GONE);
        } else {
            this.mOrderCouponMore.setVisibility(View.VISIBLE);
        }
        mCouponContainer.setClickable(isClick);
    }
    
    /**
     * 设置默认的支付方式
     */
    protected void setThirdPayment() {
        // Skipped while isPayFailure is true, so the user's chosen row survives the reload.
        // Otherwise the first row, holding the first preferred code, is selected, and all three
        // rows are labelled from mPayCenterInt.
        if (!isPayFailure) {
            mCurrentThridpayment = mPayBtn;
            mPayMethod = mPayCenterInt.get(0);
            mPayBtn.setImageDrawable(getResources().getDrawable(R.drawable.pay_icon_zhifu_choose));
            mPayBtn2.setImageDrawable(getResources().getDrawable(R.drawable.pay_icon_zhifu_no));
            mPayBtn3.setImageDrawable(getResources().getDrawable(R.drawable.pay_icon_zhifu_no));
            initMentView(0, mPayText, Logo);
            initMentView(1, mPayText2, Logo2);
            initMentView(2, mPayText3, Logo3);
        }
        
    }
    
    /**
     * 支付成功后通知服务器，并跳转到评价或订单状态页面
     */
    private void getCallBack() {
        mLoadingDialog.display(-1);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("order_id", mOrderBean.order_id);
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);
        // Tells the server about the finished payment. Success and failure run the same
        // navigation, so the screen moves on whichever way the call ends.
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_CALLBACK, paramMap,
                MLYOrderPayActivity.this, new HttpConnection.OnConnectionListener() {
                    
                    @Override
                    public void onSucceed(Object result) {
                        mLoadingDialog.dismiss();
                        // Navigation runs through ThreadUtil on the main thread, with 300 passed
                        // as the delay.
                        ThreadUtil.runInMainThread(MLYOrderPayActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                Bundle extra = new Bundle();
                                extra.putString("order_id", mOrderBean.order_id);
                                // order_stat is parsed as an integer. A value of 60 or more opens
                                // the comment screen with product and artisan details and posts a
                                // refresh event; a lower value opens the status screen and
                                // forwards the caller's "from" extra. A non-numeric stat throws
                                // NumberFormatException.
                                if (Integer.parseInt(mOrderBean.order_stat) >= 60) {
                                    extra.putString("product_img_cover", mOrderBean.product_img_cover);
                                    extra.putString("product_name", mOrderBean.product_name);
                                    extra.putString("product_id", mOrderBean.product_id);
                                    extra.putString("order_id", mOrderBean.order_id);
                                    extra.putString("artisan_avatar", mOrderBean.artisan_avatar);
                                    extra.putString("artisan_nickname", mOrderBean.artisan_nickname);
                                    extra.putString("amount", mOrderBean.amount);
                                    extra.putString("total_price",
                                            MLYOrderItemDetailActivity.calculateTotalPrice(mOrderBean));
                                    PPBusProvider.getInstance().post(new MLYRefreshOrderStatusEvent());
                                    showIntent(MLYCommentActivity.class, extra);
                                } else {
                                    if (mExtra != null && mExtra.containsKey("from")) {
                                        extra.putString("from", mExtra.getString("from"));
                                    }
                                    showIntent(MLYOrderStatusActivity.class, extra);
                                }
                                // 关闭订单支付页面
                                finish();
                                overridePendingTransition(0, R.anim.zoom_out);
                            }
                        }, 300);
                        
                    }
                    
                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        mLoadingDialog.dismiss();
                        // Runs the same navigation as onSucceed.
                        ThreadUtil.runInMainThread(MLYOrderPayActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                Bundle extra = new Bundle();
                                extra.putString("order_id", mOrderBean.order_id);
                                if (Integer.parseInt(mOrderBean.order_stat) >= 60) {
                                    extra.putString("product_img_cover", mOrderBean.product_img_cover);
                                    extra.putString("product_name", mOrderBean.product_name);
                                    extra.putString("product_id", mOrderBean.product_id);
                                    extra.putString("order_id", mOrderBean.order_id);
                                    extra.putString("artisan_avatar", mOrderBean.artisan_avatar);
                                    extra.putString("artisan_nickname", mOrderBean.artisan_nickname);
                                    extra.putString("amount", mOrderBean.amount);
                                    extra.putString("total_price",
                                            MLYOrderItemDetailActivity.calculateTotalPrice(mOrderBean));
                                    PPBusProvider.getInstance().post(new MLYRefreshOrderStatusEvent());
                                    showIntent(MLYCommentActivity.class, extra);
                                } else {
                                    if (mExtra != null && mExtra.containsKey("from")) {
                                        extra.putString("from", mExtra.getString("from"));
                                    }
                                    showIntent(MLYOrderStatusActivity.class, extra);
                                }
                                finish();
                                overridePendingTransition(0, R.anim.zoom_out);
                            }
                        }, 300);
                        
                    }
                });
    }
    
    /**
     * 初始化支付中心
     */
    protected void initPayCenter() {
        // Any previous instance is destroyed before a new one is built, so only one pay center and
        // listener stay live.
        if (mPayCenter != null) {
            mPayCenter.destroy();
        }
        mPayCenter = new PayCenter(this, getResources());
        mPayCenter.mListeiner = new PayCenter.PayListeiner() {
            
            @Override
            public void onPaySuccess() {
                ((NailApplication) getApplication()).mCurrentOrderId = null;
                // On success, reloads on resume are blocked and getCallBack reports the payment.
                mNeedReresh = false;
                getCallBack();
            }
            
            @Override
            public void onPayFail() {
                // Failure and cancellation both rebuild the pay center, keep the chosen row
                // through isPayFailure, and reload the order so the figures match the server.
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
                // Confirmation does the same and also clears the application's mNeedPayOrderId.
                initPayCenter();
                isPayFailure = true;
                ((NailApplication) getApplication()).mNeedPayOrderId = null;
                if (!isRequesting) {
                    requestOrderInfo();
                }
            }
            
            @Override
            public void onPayFailWithInfo(String info, int erroCode) {
                // Error code 99 shows nothing. Any other code shows the message, and dismissing it
                // reloads the order without checking isRequesting.
                if (erroCode != 99) {
                    Util.displayDialog("提示", info, MLYOrderPayActivity.this, false,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestOrderInfo();
                        }
                    }, null);
                }
            }
        };
    }
    
    /**
     * 加载页面数据
     */
    @Override
    protected void requestData(int offset) {
        // Reload hook from the base class; the offset is not used.
        if (!this.isRequesting) {
            requestOrderInfo();
        }
    }
    
    @Override
    protected PPBaseAdapter getAdapter() {
        // The screen has no list, so it has no adapter.
        return null;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker's coupon, which is null when none was picked, is stored both as current and
        // as the user's choice. Prices are then recomputed from the figures already loaded,
        // without a new request.
        if ((resultCode == RESULT_OK) && (requestCode == Common.REQUEST_CODET_MY_COUPONS)) {
            mCurrentCoupon = (PPUserCoupon) data.getSerializableExtra("coupon");
            mChangedCoupon = (PPUserCoupon) data.getSerializableExtra("coupon");
            mFromCoupons = true;
            calculatePayablePrice();
        } else if ((resultCode == RESULT_OK) && (requestCode == Common.REQUEST_CODE_UPDATE_PAY)) {
            // Another screen reported a pay-related change, so the order is reloaded unless a load
            // is running.
            if (!isRequesting) {
                requestOrderInfo();
            }
        } else {
            // With request code 10 and RESULT_OK, isPayFailure is set and the result is handed to
            // the pay center.
            if ((resultCode == RESULT_OK) && (requestCode == 10)) {//网银支付结果
                isPayFailure = true;
                mPayCenter.handleEBankResponse(requestCode, resultCode, data);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_text:
                Bundle extra_order = new Bundle();
                extra_order.putString("order_id", mOrderBean.order_id);
                extra_order.putString("from", Common.FROM_ORDER_PAY_ACTIVITY);
                showIntent(MLYOrderStatusActivity.class, extra_order);
                break;
            case R.id.button_pay:
                // A statistics event is logged per product category; other categories log nothing.
                if (Common.ProductType_MEIJIA.equals(mOrderBean.product_category_id)) {
                    EventStatistics.setStatService(this, EventStatistics.MANICURE_PAY_CONFIRM_BUTTON, null);
                } else if (Common.ProductType_MEIJIE.equals(mOrderBean.product_category_id)) {
                    EventStatistics.setStatService(this, EventStatistics.EYELASH_PAY_CONFIRM_BUTTON, null);
                } else if (Common.ProductType_MEIFA.equals(mOrderBean.product_category_id)) {
                    EventStatistics.setStatService(this, EventStatistics.SALON_PAY_CONFIRM_BUTTON, null);
                } else if (Common.ProductType_MEIZHUANG.equals(mOrderBean.product_category_id)) {
                    EventStatistics.setStatService(this, EventStatistics.COSMETIC_PAY_CONFIRM_BUTTON, null);
                }
                // For a third-party method, the preferred order is rewritten with the chosen code
                // first and the rest kept in order, then saved under the user's mobile. For
                // example, [7, 1, 3] with 3 chosen becomes [3, 7, 1]. Code 5 leaves the saved
                // order unchanged.
                if (mPayMethod != 5) {
                    mPayCenterIntSave.clear();
                    mPayCenterIntSave.add(mPayMethod);
                    for (int i = 0; i < mPayCenterInt.size(); i++) {
                        // The Integer is unboxed because mPayMethod is an int, so values are
                        // compared, not references.
                        if (mPayCenterInt.get(i) != mPayMethod) {
                            mPayCenterIntSave.add(mPayCenterInt.get(i));
                        }
                    }
                    // mPayCenterMapSave takes the map read at start-up, then this user's key is
                    // put, so other users' saved orders are kept.
                    mPayCenterMapSave.putAll(mPayCenterMap);
                    mPayCenterMapSave.put(Common.gUser.mobile, mPayCenterIntSave);
                    Util.saveObject(this, Common.Pay, mPayCenterMapSave);
                }
                confirmPay();
                break;
            case R.id.coupon_container:
                Bundle extra_coupon = new Bundle();
                extra_coupon.putSerializable("order", mOrderBean);
                // The picker gets the order and, when set, the current coupon.
                if (mCurrentCoupon != null) {
                    extra_coupon.putSerializable("current_coupon", mCurrentCoupon);
                }
                showIntentForResult(MLYMyCouponsActivity.class, Common.REQUEST_CODET_MY_COUPONS, extra_coupon);
                break;
            case R.id.payment_more:
                // Reveals the second and third rows.
                mPaymentMore.setVisibility(View.GONE);
                mOrderPay2.setVisibility(View.VISIBLE);
                mOrderPay3.setVisibility(View.VISIBLE);
                break;
            case R.id.order_pay:
                // Rows map to preference positions: row 1 picks mPayCenterInt entry 0, row 2 entry
                // 1 and row 3 entry 2. Tapping the already selected row does nothing.
                if (!mCurrentThridpayment.equals(mPayBtn)) {
                    mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_no);
                    mCurrentThridpayment = mPayBtn;
                    mPayMethod = mPayCenterInt.get(0);
                    mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_choose);
                }
                break;
            case R.id.show_detail_button:
                Bundle extra = new Bundle();
                // The detail screen gets the raw order map, not the bean.
                extra.putSerializable("order_detail", mOrderDetail);
                showIntent(MLYOrderItemDetailActivity.class, extra);
                break;
            case R.id.order_pay2:
                if (!mCurrentThridpayment.equals(mPayBtn2)) {
                    mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_no);
                    mCurrentThridpayment = mPayBtn2;
                    mPayMethod = mPayCenterInt.get(1);
                    mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_choose);
                }
                break;
            case R.id.order_pay3:
                if (!mCurrentThridpayment.equals(mPayBtn3)) {
                    mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_no);
                    mCurrentThridpayment = mPayBtn3;
                    mPayMethod = mPayCenterInt.get(2);
                    mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_choose);
                }
                break;
            
            default:
                break;
        }
        
    }
    
    /**
     * 根据不同的支付方式显示
     */
    private void initMentView(int pos, TextView textView, ImageView imageView) {
        // Codes other than 1, 7 and 3 leave the row's text and logo as laid out.
        if (mPayCenterInt.get(pos) == 1) { //支付宝
            initAliView(textView, imageView);
        } else if (mPayCenterInt.get(pos) == 7) { //微信
            initWXView(textView, imageView);
        } else if (mPayCenterInt.get(pos) == 3) { //银行卡
            initBandView(textView, imageView);
        }
    }
    
    private void initAliView(TextView textView, ImageView imageView) {
        textView.setText(getResources().getString(R.string.pay_third_payment_alipay));
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.pay_icon_type_alipay));
    }
    
    private void initWXView(TextView textView, ImageView imageView) {
        textView.setText(getResources().getString(R.string.pay_third_payment_wechat));
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.pay_type_weichat));
    }
    
    private void initBandView(TextView textView, ImageView imageView) {
        textView.setText(getResources().getString(R.string.pay_third_payment_bank));
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.pay_type_bank_card));
        
    }
    
    protected void confirmPay() {
        // The third-party amount, the balance amount and the method code come from the last
        // calculation. The coupon is set or cleared every time, the additional fee only when
        // present.
        mTransactioanBean.order_price = mPayablePrice;
        mTransactioanBean.account = mBalancePrice;
        mTransactioanBean.pay_type_id = mPayMethod;
        mTransactioanBean.order = mOrderBean;
        if (mCurrentCoupon != null) {
            mTransactioanBean.coupon = mCurrentCoupon;
        } else {
            mTransactioanBean.coupon = null;
        }
        if (mAdditionalBean != null) {
            mTransactioanBean.additional = mAdditionalBean;
        }
        //重置优惠券选择状态
        mChangedCoupon = null;
        // Clearing the picker state means the next reload falls back to the default coupon choice.
        mFromCoupons = false;
        mDontUseCoupon = false;
        // A password is asked for when the user has is_pay_pwd "1" and either balance is spent or
        // code 5 is used. Otherwise the pay center is called directly.
        if ((Common.gUser.is_pay_pwd.equals("1")) && ((mBalancePrice > 0) || (mPayMethod == 5))) {
            payWithPassword();
        } else {
            mPayCenter.requestPayInfo(mTransactioanBean, mPayMethod);
        }
        
    }
    
    private void payWithPassword() {
        // The popup gets the balance amount and is anchored at the bottom of the screen. On input,
        // the password is stored in the transaction before payment is requested.
        keyboardPopupWindow = new KeyboardPopupWindow(MLYOrderPayActivity.this, false, mBalancePrice);
        keyboardPopupWindow.showAtLocation((View) findViewById(R.id.order_pay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        keyboardPopupWindow.setOnPsdListener(new KeyboardPopupWindow.OnPsdListener() {
            @Override
            public void inputPsd(String psd) {
                mTransactioanBean.password = psd;
                mPayCenter.requestPayInfo(mTransactioanBean, mPayMethod);
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the back button is hidden, which happens when an additional fee is being paid, the
        // back key is swallowed: super is skipped, so the screen stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mButtonBack.getVisibility() == View.GONE)) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Receives every bus event, but only a network event with Common.gNetworkStatus equal to 0
     * reloads the order, and it does so without checking isRequesting.
     */
    public void onEvent(Object event) {
        if (event instanceof PPNetworkEvent) {
            if (Common.gNetworkStatus == 0) {
                requestOrderInfo();
            }
        }
    }
    
}
