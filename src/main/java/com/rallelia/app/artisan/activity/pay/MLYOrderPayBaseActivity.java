/*
 * Abstract base for an order payment screen. It reads an order id from the launching intent and
 * shows the order, product, coupon and balance details. It lets the user pick a third-party
 * channel, then hands a filled TransactionBean to PayCenter. Subclasses implement
 * requestOrderInfo, caculatePayablePrice and setCouponView, which supply mOrderBean and the coupon
 * display that setView, the click handlers and confirmPay rely on. reload rebuilds views,
 * PayCenter and the channel selection on create and on every resume except the one right after the
 * coupon picker returns. A successful payment returns the user to the main tab screen and posts an
 * order-change event.
 */
package com.rallelia.app.artisan.activity.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYTabhostMainActivity;
import com.rallelia.app.artisan.activity.balance.MLYBalanceActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPOrderBean;
import com.rallelia.app.artisan.bean.PPUserCoupon;
import com.rallelia.app.artisan.bean.TransactionBean;
import com.rallelia.app.artisan.paycenter.PayCenter;
import com.rallelia.app.artisan.ui.KeyboardPopupWindow;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields are protected so subclasses can load the order, fill the price fields and update the
 * coupon rows that this class reads when paying.
 */
public abstract class MLYOrderPayBaseActivity extends MLYBaseActivity {

    /**
     * Replaced with a new popup on each payWithPassword call.
     */
    private KeyboardPopupWindow keyboardPopupWindow;
    protected TextView mTVOrderName, mTVOrderPhone, mTVOrderTime, mTVOrderAddress,
            mTVArtisanName, mTVProductName, mTVProductPrice, mTVCoupon, mTVCouponTitle, mTVAdditional,
            mTVAdidtionalTitle, mTVBalance, mTVBalancePaid, mTVBalancePaidTitle, mTVPayable;
    protected ImageView mIVProductImage, mCurrentThridpayment, mIVAlipay, mIVWeichat, mIVBank, mIVCouponMore;
    protected RelativeLayout mRLAlipay, mRLWechat, mRLBank, mRLAdditional, mRLArtisanInfo, mRLCoupon,
            mRLBalance, mRLBalancePaid;
    protected LinearLayout mLLThirdPayment;
    protected Button mButtonPay;
    protected Bundle mExtra;
    /**
     * Must be loaded before setView, the pay button or a channel row is used, since all of them
     * dereference it.
     */
    protected PPOrderBean mOrderBean;
    protected HashMap<String, Object> mOrderDetail;
    protected String mOrderID, mPassword;
    /**
     * Created once in onCreate and reused for every payment attempt; each attempt overwrites its
     * price, account, method, order and coupon fields.
     */
    protected TransactionBean mTransactioanBean;
    protected PayCenter mPayCenter;
    protected ArrayList<PPUserCoupon> mCoupons = new ArrayList<PPUserCoupon>();
    /**
     * Null means no coupon; set from the coupon picker result and copied into the transaction
     * as-is.
     */
    protected PPUserCoupon mCurrentCoupon = null;
    protected int mPayMethod = 5; // 1 alipay, 3 bank, 7 weixin, 5 no third-party payment
    protected float mOrderPrice = 0;
    /**
     * Set from the server's usable amount in requestUsableAmount, just before caculatePayablePrice
     * runs.
     */
    protected float mUserAmount = 0;
    protected float mPaidAmount = 0;
    /**
     * Sent as the transaction's account part; any value above zero makes confirmPay take the
     * password route when the user has a pay password.
     */
    protected float mBalancePrice = 0;
    /**
     * Sent as the transaction's order_price; confirmPay reads it as last computed and does not
     * recalculate it.
     */
    protected float mPayablePrice = 0;
    /**
     * Set when the coupon picker returns so the following onResume skips reload and keeps the
     * picked coupon and recomputed price instead of rebuilding the screen.
     */
    protected boolean mFromCoupons = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        // Built before reload so every later payment reuses this one instance.
        mTransactioanBean = new TransactionBean();
        reload();
    }

    /**
     * Order matters: views must be bound before anything touches them, and getExtraParams must set
     * mOrderID before requestOrderInfo uses it.
     */
    private void reload() {
        initView();
        initPayCenter();
        getExtraParams();
        requestOrderInfo();
        // Null on the very first run, so the default is then left to setThirdPayment; on later
        // reloads the old indicator is cleared and Alipay is selected again.
        if(mCurrentThridpayment != null){
            mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_no);
            mCurrentThridpayment = mIVAlipay;
            mPayMethod = 1;
            mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_choose);
        }
    }

    @Override
    protected void onResume() {
        // mFromCoupons is also false on first start, so reload runs here as well as in onCreate.
        if(!mFromCoupons){
            reload();
        } else {
            mFromCoupons = false;
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the PayCenter created by the last reload.
        mPayCenter.destroy();
        super.onDestroy();
    }

    /**
     * This screen shows no list, so the paging hook and the adapter hook are left empty.
     */
    @Override
    protected void requestData(int offset) {

    }

    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A coupon result must carry data, since the intent's "coupon" extra is read without a
        // null check.
        if (resultCode == Activity.RESULT_OK
                && requestCode == Common.REQUEST_CODET_MY_COUPONS) {
            mCurrentCoupon = (PPUserCoupon) data.getSerializableExtra("coupon");
            mFromCoupons = true;
            // The coupon row is updated before the price is recomputed with the new coupon.
            setCouponView();
            caculatePayablePrice();
        } else if(resultCode == Activity.RESULT_OK
                && requestCode == Common.REQUEST_CODE_UPDATE_PAY
                ){
            // Returned from the balance page opened by the balance row, so the order is fetched
            // again to pick up changed amounts.
            requestOrderInfo();
        } else if(resultCode == Activity.RESULT_OK && requestCode == 10){
            // result of the bank card payment page
            mPayCenter.handleEBankResponse(requestCode, resultCode, data);
        }
    }

    /**
     * Binds every view and wires the balance row and pay button; the channel rows get their
     * listeners only in setThirdPayment.
     */
    protected void initView() {
        mTVOrderName = (TextView) findViewById(R.id.order_name);
        mTVOrderPhone = (TextView) findViewById(R.id.order_phone);
        mTVOrderTime = (TextView) findViewById(R.id.order_time);
        mTVOrderAddress = (TextView) findViewById(R.id.order_address);
        mRLArtisanInfo = (RelativeLayout) findViewById(R.id.artisan_info);
        mTVArtisanName = (TextView) findViewById(R.id.artisan_name);
        mIVProductImage = (ImageView) findViewById(R.id.product_image);
        mTVProductName = (TextView) findViewById(R.id.product_name);
        mTVProductPrice = (TextView) findViewById(R.id.product_price);
        mRLCoupon = (RelativeLayout) findViewById(R.id.coupon_container);
        mTVCouponTitle = (TextView) findViewById(R.id.order_coupon_title);
        mTVCoupon = (TextView) findViewById(R.id.order_coupon);
        mIVCouponMore = (ImageView) findViewById(R.id.order_coupon_more);
        mRLAdditional = (RelativeLayout) findViewById(R.id.additional_container);
        mTVAdidtionalTitle = (TextView) findViewById(R.id.order_additional_title);
        mTVAdditional = (TextView) findViewById(R.id.order_additional);
        mRLBalance = (RelativeLayout) findViewById(R.id.balance_container);
        mTVBalance = (TextView) findViewById(R.id.order_balance);
        mRLBalancePaid = (RelativeLayout) findViewById(R.id.balance_paid_container);
        mTVBalancePaidTitle = (TextView) findViewById(R.id.order_balance_paid_title);
        mTVBalancePaid = (TextView) findViewById(R.id.order_balance_paid);
        mTVPayable = (TextView) findViewById(R.id.order_payable);
        mLLThirdPayment = (LinearLayout) findViewById(R.id.order_third_payment_container);
        mRLAlipay = (RelativeLayout) findViewById(R.id.order_pay_ali);
        mIVAlipay = (ImageView) findViewById(R.id.order_indicator_ali);
        mRLWechat = (RelativeLayout) findViewById(R.id.order_pay_weixin);
        mIVWeichat = (ImageView) findViewById(R.id.order_indicator_weixin);
        mRLBank = (RelativeLayout) findViewById(R.id.order_pay_bank);
        mIVBank = (ImageView) findViewById(R.id.order_indicator_bank);
        mButtonPay = (Button) findViewById(R.id.button_pay);

        mRLBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle extra = new Bundle();
                // Tells the balance page which screen opened it; its result comes back with
                // REQUEST_CODE_UPDATE_PAY.
                extra.putString("from", MLYOrderPayBaseActivity.class.getSimpleName());
                showIntentForResult(MLYBalanceActivity.class, Common.REQUEST_CODE_UPDATE_PAY, extra);
            }
        });

        mButtonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入统计
                if(Common.ProductType_MEIJIA.equals(mOrderBean.product_category_id)){
                    EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.MANICURE_PAY_CONFIRM_BUTTON, null);
                } else if(Common.ProductType_MEIJIE.equals(mOrderBean.product_category_id)){
                    EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.EYELASH_PAY_CONFIRM_BUTTON, null);
                } else if(Common.ProductType_MEIFA.equals(mOrderBean.product_category_id)){
                    EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.SALON_PAY_CONFIRM_BUTTON, null);
                } else if(Common.ProductType_MEIZHUANG.equals(mOrderBean.product_category_id)){
                    EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.COSMETIC_PAY_CONFIRM_BUTTON, null);
                }

                confirmPay();
            }
        });

    }

    protected void initPayCenter(){
        // reload runs on each resume, so the old PayCenter is destroyed first to keep only one
        // alive with a listener.
        if (mPayCenter != null) {
            mPayCenter.destroy();
        }
        mPayCenter = new PayCenter(this, getResources());
        mPayCenter.mListeiner = new PayCenter.PayListeiner() {
            @Override
            public void onPaySuccess() {
                ThreadUtil.runInMainThread(MLYOrderPayBaseActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // CLEAR_TOP brings an existing main tab activity forward and closes the
                        // activities above it, including this one.
                        Intent intent = new Intent(getMySelf(), MLYTabhostMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // mOpenOrderPage asks bus subscribers to switch to the order page once the
                        // main screen is shown.
                        PPOrderDataChangeEvent event = new PPOrderDataChangeEvent();
                        event.mOpenOrderPage = true;
                        PPBusProvider.getInstance().post(event);
                    }
                }, 300);

            }

            // Confirm, cancel and failure callbacks leave the screen as it is, so the user can
            // pick another channel and pay again.
            @Override
            public void onPayComfirm() {

            }

            @Override
            public void onPayCancel() {

            }

            @Override
            public void onPayFail() {

            }

            @Override
            public void onPayFailWithInfo(String errorMsg, int errorCode) {

            }
        };
    }
    private AlertDialog alertDialog;

    /**
     * Shared click handler for the three channel rows. It clears the old indicator, maps the
     * clicked row to its indicator and method code, and logs an event only when the method
     * changes. Example: with Alipay (1) current and WeChat tapped, the Alipay icon is cleared, 7
     * != 1 logs the WeChat event for the category, mPayMethod becomes 7 and the WeChat icon is
     * marked; tapping Alipay while already 1 logs nothing.
     */
    protected View.OnClickListener selectThirdPayment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // mCurrentThridpayment is non-null here because setThirdPayment assigns it before
            // attaching this listener.
            mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_no);
            switch (v.getId()) {
                case R.id.order_pay_ali:
                    mCurrentThridpayment = mIVAlipay;
                    if(1 != mPayMethod){
                        // 进入统计
                        if(Common.ProductType_MEIJIA.equals(mOrderBean.product_category_id)){
                            EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.MANICURE_PAY_ALIPAY, null);
                        } else if(Common.ProductType_MEIJIE.equals(mOrderBean.product_category_id)){
                            EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.EYELASH_PAY_ALIPAY, null);
                        } else if(Common.ProductType_MEIFA.equals(mOrderBean.product_category_id)){
                            EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.SALON_PAY_ALIPAY, null);
                        } else if(Common.ProductType_MEIZHUANG.equals(mOrderBean.product_category_id)){
                            EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.COSMETIC_PAY_ALIPAY, null);
                        }
                    }
                    mPayMethod = 1;
                    break;
                case R.id.order_pay_weixin:
                    mCurrentThridpayment = mIVWeichat;
                    if(7 != mPayMethod){
                        // 进入统计
                        if(Common.ProductType_MEIJIA.equals(mOrderBean.product_category_id)){
                            EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.MANICURE_PAY_WECHAT, null);
                        } else if(Common.ProductType_MEIJIE.equals(mOrderBean.product_category_id)){
                            EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.EYELASH_PAY_WECHAT, null);
                        } else if(Common.ProductType_MEIFA.equals(mOrderBean.product_category_id)){
                            EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.SALON_PAY_WECHAT, null);
                        } else if(Common.ProductType_MEIZHUANG.equals(mOrderBean.product_category_id)){
                            EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.COSMETIC_PAY_WECHAT, null);
                        }
                    }
                    mPayMethod = 7;
                    break;
                case R.id.order_pay_bank:
                    mCurrentThridpayment = mIVBank;
                    if(3 != mPayMethod){
                        // 进入统计
                        if(Common.ProductType_MEIJIA.equals(mOrderBean.product_category_id)){
                            EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.MANICURE_PAY_UNIONPAY, null);
                        } else if(Common.ProductType_MEIJIE.equals(mOrderBean.product_category_id)){
                            EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.EYELASH_PAY_UNIONPAY, null);
                        } else if(Common.ProductType_MEIFA.equals(mOrderBean.product_category_id)){
                            EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.SALON_PAY_UNIONPAY, null);
                        } else if(Common.ProductType_MEIZHUANG.equals(mOrderBean.product_category_id)){
                            EventStatistics.setStatService(MLYOrderPayBaseActivity.this, EventStatistics.COSMETIC_PAY_UNIONPAY, null);
                        }
                    }
                    mPayMethod = 3;
                    break;
            }
            // A click from any other view id keeps the current method and simply marks the old
            // indicator again.
            mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_choose);
        }
    };

    /**
     * Shows the channel list with Alipay as the default method; it changes no indicator image, so
     * the layout's starting images stay as they are.
     */
    protected void setThirdPayment(){
        mLLThirdPayment.setVisibility(View.VISIBLE);
        mCurrentThridpayment = mIVAlipay;
        mPayMethod = 1;
        mRLAlipay.setOnClickListener(selectThirdPayment);
        mRLWechat.setOnClickListener(selectThirdPayment);
        mRLBank.setOnClickListener(selectThirdPayment);
    }

    protected void setThirdPaymentGONE(){
        mLLThirdPayment.setVisibility(View.GONE);
        // Code 5 makes confirmPay require the pay password whenever the user has one set;
        // mCurrentThridpayment is left unchanged.
        mPayMethod = 5;
    }

    /**
     * Called after a coupon is picked and before caculatePayablePrice, so it sees the new
     * mCurrentCoupon.
     */
    protected abstract void setCouponView();

    protected void getExtraParams() {
        // The launching intent must carry extras with "order_id"; without extras this throws a
        // NullPointerException.
        mExtra = getIntent().getExtras();
        mOrderID = mExtra.getString("order_id");
    }

    protected abstract void requestOrderInfo();

    /**
     * Must set mPayablePrice and mBalancePrice, which confirmPay sends; it is called after a
     * coupon change and after the usable amount arrives.
     */
    protected abstract void caculatePayablePrice();

    /**
     * The artisan row is only made visible, never hidden, so it keeps its previous visibility when
     * the nickname is null.
     */
    protected void setView() {
        mTVOrderName.setText(getString(R.string.order_appoint_people) + " "
                + mOrderBean.book_name);
        mTVOrderPhone.setText(mOrderBean.book_phone);
        // The hour is shown as a whole hour: book_hour "14" gives "14:00".
        mTVOrderTime.setText(getString(R.string.order_appoint_time) + " "
                + mOrderBean.book_date + " " + mOrderBean.book_hour + ":00");
        mTVOrderAddress.setText(getString(R.string.order_appoint_address)
                + " " + mOrderBean.location + mOrderBean.address);
        if (mOrderBean.artisan_nickname != null) {
            mRLArtisanInfo.setVisibility(View.VISIBLE);
            mTVArtisanName.setText(mOrderBean.artisan_nickname);
        }
        ImageCacheUtil.getInstance().displayImage(mIVProductImage, mOrderBean.product_img_cover,
                ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar,
                        R.drawable.default_avatar, R.drawable.default_avatar));
        mTVProductName.setText(mOrderBean.product_name);
        // The displayed price comes from reCaculatePriceAndTime, not straight from product_price.
        mTVProductPrice.setText("￥ " + reCaculatePriceAndTime());
    }

    /**
     * Without a package amount the product price string is shown unchanged; otherwise amount plus
     * amount_package is summed with BigDecimal and formatted to two decimals. Example: amount
     * "128" and package "30.5" give 158.5, shown as "158.50". Both strings must be numeric, or
     * BigDecimal throws NumberFormatException.
     */
    private String reCaculatePriceAndTime(){
        String product_price ;
        String package_price = mOrderBean.amount_package;
        if(TextUtils.isEmpty(package_price)){
            product_price = mOrderBean.product_price;
        } else {
            String price = mOrderBean.amount;
            BigDecimal bd1 = new BigDecimal(price);
            BigDecimal bd2 = new BigDecimal(package_price);
            bd1 = bd1.add(bd2);
            float p = bd1.floatValue();
            product_price = String.format("%.2f", p);
        }
        return product_price;
    }


    /**
     * Needs Common.gUser to be logged in and mOrderBean already loaded, because success calls
     * setView; the caller is expected to have shown mLoadingDialog, which both outcomes dismiss.
     */
    protected void requestUsableAmount(){
        final HashMap<String, String> params = new HashMap();
        params.put("user_id", Common.gUser.user_id);
        params.put("token", Common.gUser.token);
        params.put("order_id", mOrderID);

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_GET_USABLE_AMOUNT, params, this,
                new HttpConnection.OnConnectionListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSucceed(Object dataObject) {
                        Util.log("Load order usable amount finish");
                        if (dataObject != null
                                && "" != dataObject) {
                            HashMap<String, String> resultmap = (HashMap<String, String>) dataObject;
                            String amount = resultmap.get("amount");
                            // The amount string must be numeric; for example "12.30" becomes
                            // 12.3f.
                            mUserAmount = new BigDecimal(amount).floatValue();
                            // The price is recomputed before setView so the rendered screen uses
                            // the new usable amount.
                            caculatePayablePrice();
                            setView();
                            mLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(String info, int code) {
                        mLoadingDialog.dismiss();
                        Log.e("error", "请求订单详情失败:" + info + "(" + code + ")");
                        // A failed lookup closes the payment screen entirely.
                        finish();
                    }
                });
    }


    /**
     * Fills the transaction like confirmPay's direct branch, but sends the request only from the
     * popup's inputPsd callback, after the entered password has been stored in the bean.
     */
    private void payWithPassword(){
        mTransactioanBean.order_price = mPayablePrice;
        mTransactioanBean.account = mBalancePrice;
        mTransactioanBean.pay_type_id = mPayMethod;
        mTransactioanBean.order = mOrderBean;
        if (mCurrentCoupon != null) {
            mTransactioanBean.coupon = mCurrentCoupon;
        } else {
            mTransactioanBean.coupon = null;
        }

        // The balance amount is passed to the popup together with this activity.
        keyboardPopupWindow = new KeyboardPopupWindow(this, false, mBalancePrice);
        // Anchored to the order_pay view at the bottom centre of the screen.
        keyboardPopupWindow.showAtLocation((View) findViewById(R.id.order_pay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        keyboardPopupWindow.setOnPsdListener(new KeyboardPopupWindow.OnPsdListener() {
            @Override
            public void inputPsd(String psd) {
                mTransactioanBean.password = psd;
                mPayCenter.requestPayInfo(mTransactioanBean, mPayMethod);
            }
        });
    }
    /**
     * The password route is taken only when the user has a pay password ("1") and either balance
     * is used or no third-party channel is chosen. Example: is_pay_pwd "1", mBalancePrice 0 and
     * Alipay (1) pays directly; is_pay_pwd "1" with balance 20 asks for the password; is_pay_pwd
     * "0" always pays directly. is_pay_pwd must be non-null.
     */
    protected void confirmPay() {

        if (Common.gUser.is_pay_pwd.equals("1")
                && (mBalancePrice > 0 || (mPayMethod == 5))){
            payWithPassword();
        } else {
            // The direct route fills the same fields as payWithPassword and requests payment at
            // once with the selected method.
            mTransactioanBean.order_price = mPayablePrice;
            mTransactioanBean.account = mBalancePrice;
            mTransactioanBean.pay_type_id = mPayMethod;
            mTransactioanBean.order = mOrderBean;
            if (mCurrentCoupon != null) {
                mTransactioanBean.coupon = mCurrentCoupon;
            } else {
                mTransactioanBean.coupon = null;
            }
            mPayCenter.requestPayInfo(mTransactioanBean, mPayMethod);
        }
    }
}
