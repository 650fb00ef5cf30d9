/*
 * Runs the payment and recharge flow for an Activity. A request method checks the chosen pay
 * method, shows a loading dialog the user cannot dismiss, and posts order parameters to the
 * server. mServerListener then reads the reply according to mPayMethod and either starts an
 * Alipay, WeChat or UnionPay payment or finishes a balance payment. Results return through
 * AlipayHandler messages, WeChat events on the PPBusProvider bus handled by onEvent, and
 * handleEBankResponse, which receives the bank result Intent from the caller; all of them end in
 * payresult. payresult notifies mListeiner, which must be set before any request, clears isPay,
 * shows a toast and unregisters the instance.
 */
package com.rallelia.app.artisan.paycenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.balance.MLYBalanceIDCheckActivity;
import com.rallelia.app.artisan.bean.RechargeBean;
import com.rallelia.app.artisan.bean.TransactionBean;
import com.rallelia.app.artisan.ui.MLYLoadingDialog;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPWeixinPayEvent;
import com.rallelia.app.artisan.util.pay.AliPayUtil;
import com.rallelia.app.artisan.util.pay.Result;
import com.rallelia.app.artisan.util.pay.UnionpayUtils;
import com.rallelia.app.artisan.wxapi.WeixinHelper;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Esc:充值中心 该模块负责支付,充值
 * 1.调用postData发起请求
 *   public static final int PAY_METHOD_ALI = 1;//支付宝支付
     public static final int PAY_METHOD_WEIXIN = 7;//微信支付
     public static final int PAY_METHOD_BANK = 3;//银联支付
     public static final int PAY_METHOD_BALANCE = 5;//余额支付
 
 2.得到给的回应
 case SUCCESS:               mListeiner.onPaySuccess();                break;
                case FAIL:                     mListeiner.onPayFail();                   break;
                case CANCEL:                mListeiner.onPayCancel();                break;
                case COMFIRM:              mListeiner.onPayComfirm();             break;
 */
public class PayCenter {

    /**
     * Kind of request kept in mPayType: requestRechargeInfo sets 1 and requestPayInfo sets 2.
     */
    public final static int PAY_TYPE_RECHARGE = 1; //充值
    public final static int PAY_TYPE_PAY = 2;      //支付

    /**
     * Pay method codes. mPayMethod holds one of them and decides how onSucceed parses the server
     * reply, and requestRechargeInfo sends it as pay_type_id.
     */
    public final static int PAY_METHOD_ALI = 1;
    public final static int PAY_METHOD_WEIXIN = 7;
    public final static int PAY_METHOD_BANK = 3;
    public final static int PAY_METHOD_BALANCE = 5;
    /**
     * requestRechargeInfo overwrites this before its checks, even for a rejected request, while
     * requestPayInfo sets it only once the request goes ahead.
     */
    public int mPayMethod = PAY_METHOD_BALANCE;

    private int mPayType;
    Activity mActivity;
    public Resources mRes;
    /**
     * Created in the constructor and unregistered in destroy.
     */
    private WeixinHelper mWeixinHelper = null;
    public PayListeiner mListeiner;//支付或充值的结果监听
    MLYLoadingDialog mLoadingDialog;
    /**
     * Passed to AliPayUtil as the target for the Alipay result message.
     */
    public AlipayHandler mHandler = new AlipayHandler(this);
    /**
     * Blocks overlapping requests. It is set true when a request is posted and reset by payresult,
     * onFail, the missing-order check and the set-password choice after a balance payment.
     */
    private boolean isPay = false; //是否在支付状态

    /*
     * Titile:PayCenter(构造函数)
     * Params:
     * Param1: Activity activity,调用的主页面
     * Param2:Resources resurces，资源文件，用来获取字符串常量。
     * Return:
     * Other:
     */
    public PayCenter(Activity activity, Resources resources) {
        // Registering on the bus lets onEvent receive WeChat pay events. destroy undoes this
        // registration and the WeChat helper, and payresult calls destroy after every result.
        this.mActivity = activity;
        this.mRes = resources;
        mWeixinHelper = new WeixinHelper(mActivity);
        mLoadingDialog = new MLYLoadingDialog(activity);//加载框
        PPBusProvider.getInstance().register(this);
    }

    public void destroy() {
        mWeixinHelper.unregWeixin();
        PPBusProvider.getInstance().unregister(this);
    }

    /*
          * Titile:requestRechargeInfo
          * Params:
          * Param1:RechargeBean rechargeBean:充值金额，优惠信息，推荐人
          * Param2:int paymethod:支付方式
          * Return:
          * Other:充值
          */
    public void requestRechargeInfo(RechargeBean rechargeBean, int paymethod)//充值前请求
    {
        // While a request is in flight the call returns silently, so the listener hears nothing
        // about the dropped request.
        if (isPay) return;
        mPayMethod = paymethod;
        // A rejected request only shows a dialog whose button reports onPayFail. isPay stays false
        // and no server call is made.
        if (mPayMethod == PAY_METHOD_WEIXIN && !mWeixinHelper.checkInstall()) {
            Util.displayDialog("提示", "请安装微信客户端", mActivity, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListeiner.onPayFail();
                }
            }, null);
        } else if (mPayMethod == PAY_METHOD_BALANCE) {
            Util.displayDialog("提示", "不能用余额充值余额", mActivity, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListeiner.onPayFail();
                }
            }, null);
        } else {
            // The flag and the non-cancelable dialog are set before the asynchronous post, so a
            // repeated call is ignored until mServerListener answers.
            isPay = true;
            mPayType = PAY_TYPE_RECHARGE;
            mLoadingDialog.setCancelabled(false);
            mLoadingDialog.display();
            mPayMethod = paymethod;
            HashMap<String, String> paramMap = new HashMap<String, String>();
            // Common.gUser, Common.gCurrentCity and rechargeBean.discount must be non-null,
            // because their fields are read directly.
            paramMap.put("user_id", Common.gUser.user_id);
            paramMap.put("token", Common.gUser.token);
            paramMap.put("pay_type_id", "" + mPayMethod);
            paramMap.put("discount_id", rechargeBean.discount.discount_id);
            paramMap.put("city", Common.gCurrentCity.code);
            // The recommender mobile is added only when it is non-empty.
            if (!TextUtils.isEmpty(rechargeBean.recomMobile))
                paramMap.put("mobile", rechargeBean.recomMobile);
            HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_RECHARGE, paramMap, mActivity, mServerListener);
        }
    }

    /*
          * Titile:requestPayInfo
          * Params:
          * Param1:TransactionBean transactionBean:订单信息
          * Param2:int paymethod:支付方式
          * Return:
          * Other:支付前请求
          */
    public void requestPayInfo(TransactionBean transactionBean, int paymethod)//支付前请求
    {
        if (isPay) return;
        // Unlike recharge, this method accepts balance payment, so only a missing WeChat client is
        // rejected here.
        if (paymethod == PAY_METHOD_WEIXIN && !mWeixinHelper.checkInstall()) {
            Util.displayDialog("提示", "请安装微信客户端", mActivity, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mListeiner.onPayFail();
                }
            }, null);
        } else {
            isPay = true;
            mPayType = PAY_TYPE_PAY;
            mLoadingDialog.setCancelabled(false);
            mLoadingDialog.display();
            mPayMethod = paymethod;

            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("user_id", Common.gUser.user_id);
            paramMap.put("token", Common.gUser.token);
            paramMap.put("city", Common.gCurrentCity.code);
            paramMap.put("order_price", "" + transactionBean.order_price);//待支付金额
            paramMap.put("account", "" + transactionBean.account);//余额支付金额
            // This value comes from the bean, but onSucceed branches on the paymethod argument,
            // not on this field.
            paramMap.put("pay_type_id", transactionBean.pay_type_id + "");
            // The password is sent only when is_pay_pwd is "1" and the bean carries one.
            // is_pay_pwd must be non-null, since equals is called on it.
            if (Common.gUser.is_pay_pwd.equals("1")) {
                //做了余额支付验证，才需要密码
                if (transactionBean.password != null)
                    paramMap.put("password", transactionBean.password);//支付密码
            }

            // order_id comes from the additional order first, then the regular order, then the
            // mall order. With none of the three, the dialog is closed, the flag is cleared and a
            // toast is shown, and the listener is not called.
            if (transactionBean.additional != null) {
                paramMap.put("order_id", transactionBean.additional.order_additional_id);
            } else if (transactionBean.order != null) {
                paramMap.put("order_id", transactionBean.order.order_id);
            } else {
                //商城订单
                if (transactionBean.goodsOrderBean == null) {
                    mLoadingDialog.dismiss();
                    isPay = false;
                    Util.displayToastShort(mActivity, "传入订单号不正确,请检查后重新提交");
                    return;
                }
                paramMap.put("order_id", transactionBean.goodsOrderBean.order_goods_id);//mall order id
            }
            // The coupon is optional and is sent only when present.
            if (transactionBean.coupon != null) {
                paramMap.put("coupon_id", transactionBean.coupon.coupon_id);//优惠券id
            }
            HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ORDER_GET_PAY_INFO_URL, paramMap, mActivity, mServerListener);
        }

    }

    /**
     * Called when the post returns. It closes the loading dialog first and then hands the reply to
     * the SDK that matches mPayMethod. For Alipay, WeChat and UnionPay, isPay stays true until the
     * SDK result reaches payresult.
     */
    private HttpConnection.OnConnectionListener mServerListener = new HttpConnection.OnConnectionListener() {
        @Override
        public void onSucceed(Object returnValue) {
            mLoadingDialog.dismiss();
            if (returnValue != null && "" != returnValue) {
                Util.log("Load pay detail finish");
                // The reply is read as a string map, and for Alipay its order_string is passed
                // unchanged to payByAli.
                if (mPayMethod == PAY_METHOD_ALI) {
                    HashMap<String, String> alipayinfo = (HashMap<String, String>) returnValue;
                    String orderinfo = alipayinfo.get("order_string");
                    payByAli(orderinfo);
                } else if (mPayMethod == PAY_METHOD_WEIXIN) {
                    String weixinOrderInfo = ((HashMap<String, String>) returnValue).get("order_string");
                    try {
                        // order_string holds a JSON object whose six fields are all read with
                        // getString. A missing field or malformed JSON reports FAIL through
                        // payresult, and a sent request gets its result later through onEvent.
                        JSONObject jinfo = new JSONObject(weixinOrderInfo);
                        PayReq payreq = new PayReq();
                        payreq.appId = "YOUR_WEIXIN_APP_ID";
                        payreq.partnerId = jinfo.getString("partnerid");
                        payreq.prepayId = jinfo.getString("prepayid");
                        payreq.nonceStr = jinfo.getString("noncestr");
                        payreq.timeStamp = jinfo.getString("timestamp");
                        payreq.packageValue = jinfo.getString("package");
                        payreq.sign = jinfo.getString("sign");
                        mWeixinHelper.getApi().sendReq(payreq);
                    } catch (JSONException e) {
                        payresult(PayResult.FAIL);
                    }
                } else if (mPayMethod == PAY_METHOD_BANK) {
                    // Without a tn entry the payment cannot start and FAIL is reported at once.
                    // With one, the result comes back through handleEBankResponse.
                    String tn = ((HashMap<String, String>) returnValue).get("tn");
                    if (tn != null) {
                        UnionpayUtils.pay(mActivity, tn, "00");//连接银联
                    } else {
                        payresult(PayResult.FAIL);
                    }
                } else if (mPayMethod == PAY_METHOD_BALANCE) {//余额支付
                    // For balance payment the server reply carries only is_pay, read as an
                    // Integer. A value of 1 counts as paid, and anything else reports FAIL.
                    Integer paySuccess = ((HashMap<String, Integer>) returnValue).get("is_pay");
                    if (paySuccess == 1) {  //如果支付成功
                        // A user without a payment password sees a dialog. Declining delivers
                        // SUCCESS 300 ms later. Choosing to set one opens the ID check screen and
                        // clears isPay without calling payresult, so the listener hears nothing
                        // and the instance stays registered.
                        if (Common.gUser.is_pay_pwd.equals("0")) {  //没有支付密码
                            Util.displayDialog("支付成功", "你的账号当前未设置支付密码,可能存在资金安全隐患,是否设置支付密码?", "不设置", "去设置", mActivity,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            ThreadUtil.runInMainThread(mActivity, new Runnable() {//延迟通知支付结果
                                                @Override
                                                public void run() {
                                                    payresult(PayResult.SUCCESS);
                                                }
                                            }, 300);
                                        }
                                    }, new DialogInterface.OnClickListener() {//设置密码
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(mActivity, MLYBalanceIDCheckActivity.class);
                                            mActivity.startActivity(intent);
                                            isPay = false;
                                        }
                                    });
                        } else {
                            // With a password already set, SUCCESS is delivered after the same 300
                            // ms delay on the main thread.
                            ThreadUtil.runInMainThread(mActivity, new Runnable() {
                                @Override
                                public void run() {
                                    payresult(PayResult.SUCCESS);
                                }
                            }, 300);
                        }
                    } else {
                        payresult(PayResult.FAIL);
                    }
                }
            }
        }

        @Override
        public void onFail(String message, int errorCode) {
            // The listener receives onPayFail through payresult and then onPayFailWithInfo with
            // the server message and code, in that order. isPay is cleared here and again in
            // payresult.
            mLoadingDialog.dismiss();
            isPay = false;
            payresult(PayResult.FAIL);
            payFailResultFromSelf(message, errorCode);
        }
    };

    private void payFailResultFromSelf(String erroMsg, int errorCode) {
        mListeiner.onPayFailWithInfo(erroMsg, errorCode);
    }

    private void payByAli(String orderinfo) {
        AliPayUtil aliPay = new AliPayUtil();
        aliPay.payByAli(mActivity, orderinfo, mHandler);
    }

    /**
     * Weixin支付回调处理
     */
    public void onEvent(Object event) {
        // Only PPWeixinPayEvent is handled. errCode 0 maps to SUCCESS, -2 maps to CANCEL, and any
        // other value, for example -1, stays FAIL.
        if (event instanceof PPWeixinPayEvent) {
            int status = PayResult.FAIL;
            int errcode = ((PPWeixinPayEvent) event).errCode;
            if (errcode == 0) {
                status = PayResult.SUCCESS;
            } else if (errcode == -2) {
                status = PayResult.CANCEL;
            }
            payresult(status);
            Util.log("微信支付结果：" + errcode);
        }
    }

    /**
     * 银联支付后的回调处理
     */
    public void handleEBankResponse(int requestCode, int resultCode, Intent data) {
        // A null Intent is ignored and nothing is reported. pay_result is compared without regard
        // to case: "success", "fail" and "cancel" map to their own results, and any other string,
        // such as "unknown", maps to COMFIRM.
        if (data != null) {
            int result = PayResult.SUCCESS;
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                // 支付成功，result保持SUCCESS
            } else if (str.equalsIgnoreCase("fail")) result = PayResult.FAIL;
            else if (str.equalsIgnoreCase("cancel")) result = PayResult.CANCEL;
            else result = PayResult.COMFIRM;
            payresult(result);
        }
    }

    /**
     * Result codes shared by all three SDK paths. payresult maps each one to a single listener
     * callback.
     */
    private final class PayResult {
        public final static int SUCCESS = 1;
        public final static int FAIL = 2;
        public final static int CANCEL = 3;
        public final static int COMFIRM = 4;
    }

    /**
     * 处理支付结果
     */
    private void payresult(int payresult) {
        // Each code selects a string resource for the toast and one listener method. Any value
        // other than 1, 2 or 3 falls into the confirm branch.
        String payResultString = "";
        if (payresult == PayResult.SUCCESS) {
            payResultString = mRes.getString(R.string.pay_success);
            mListeiner.onPaySuccess();
        } else if (payresult == PayResult.CANCEL) {
            payResultString = mRes.getString(R.string.pay_cancel);
            mListeiner.onPayCancel();
        } else if (payresult == PayResult.FAIL) {
            payResultString = mRes.getString(R.string.pay_fail);
            mListeiner.onPayFail();
        } else {
            payResultString = mRes.getString(R.string.pay_confirm);
            mListeiner.onPayComfirm();
        }
        // Clearing the flag allows a new request. destroy then unregisters the bus and the WeChat
        // helper, so later WeChat events no longer reach this instance.
        isPay = false;
        String showText = "支付结果通知：" + payResultString;
        Toast.makeText(mActivity, showText, Toast.LENGTH_LONG).show();
        destroy();

        ((NailApplication) mActivity.getApplication()).getUserInfo(null);
    }

    /**
     * The class is static and holds a WeakReference, so a queued message does not keep PayCenter
     * alive. If the PayCenter has already been collected, the message is dropped.
     */
    public static class AlipayHandler extends Handler {
        private final WeakReference<PayCenter> wActivity;

        public AlipayHandler(PayCenter activity) {
            wActivity = new WeakReference<PayCenter>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PayCenter activity = wActivity.get();
            if (activity == null) return;
            switch (msg.what) {
                // For msg.what 1, obj is the raw result string that Result parses. Any status
                // other than the three checked values stays FAIL.
                case 1: {
                    String result = (String) msg.obj;
                    Result resultObj = new Result(result);
                    String resultStatus = resultObj.resultStatus;

                    // 判断resultStatus 为“9000”则代表支付成功
                    int payResult = PayResult.FAIL;
                    if (TextUtils.equals(resultStatus, "9000")) {
                        payResult = PayResult.SUCCESS;
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表还在等待支付结果确认
                        if (TextUtils.equals(resultStatus, "8000")) payResult = PayResult.COMFIRM;
                        else {
                            // 用户中途取消
                            if (TextUtils.equals(resultStatus, "6000")) payResult = PayResult.CANCEL;
                        }
                    }
                    activity.payresult(payResult);
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * Every payresult call invokes exactly one of onPaySuccess, onPayFail, onPayCancel or
     * onPayComfirm. onPayFailWithInfo follows onPayFail only when the server request fails.
     */
    public interface PayListeiner {
        void onPaySuccess();
        void onPayFail();
        void onPayFailWithInfo(String message, int errorCode);
        void onPayCancel();
        void onPayComfirm();
    }
}
