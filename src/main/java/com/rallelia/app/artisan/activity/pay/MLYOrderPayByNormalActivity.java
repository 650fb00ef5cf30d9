/*
 * Shows and prices payment for an ordinary order, with a selectable coupon. requestOrderInfo loads
 * the order detail, jumps to the status screen when pay_stat is "1", and otherwise binds
 * PPOrderBean and calls requestUsableCoupon. requestUsableCoupon has the application fill
 * mCoupons; when it finishes, it calls requestUsableAmount and records any coupon already bound to
 * the order. caculatePayablePrice runs setCouponView first, which may auto-select a coupon, then
 * derives the order price and splits it between already-paid account money, balance and
 * third-party payment. Tapping the coupon row opens MLYMyCouponsActivity for a result.
 */
package com.rallelia.app.artisan.activity.pay;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.PPGetCouponInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.coupon.MLYMyCouponsActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderStatusActivity;
import com.rallelia.app.artisan.bean.PPOrderBean;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.math.BigDecimal;
import java.util.HashMap;

public class MLYOrderPayByNormalActivity extends MLYOrderPayBaseActivity {

	/**
	 * Title and amount of a coupon already bound to the order; when both are non-null, the coupon
	 * row is locked.
	 */
	private String mUsedCouponName = null;
	private String mUsedCouponPrice = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		// Passes the order and the current selection to the coupon list; the choice returns under
		// Common.REQUEST_CODET_MY_COUPONS.
		mRLCoupon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle extra = new Bundle();
				extra.putSerializable("order", mOrderBean);
				if (mCurrentCoupon != null) {
					extra.putSerializable("current_coupon", mCurrentCoupon);
				}
				showIntentForResult(MLYMyCouponsActivity.class, Common.REQUEST_CODET_MY_COUPONS, extra);
			}
		});
	}

	@Override
	protected void setView() {
		super.setView();
	}

	@Override
	protected void caculatePayablePrice() {

		// Runs first because setCouponView may set mCurrentCoupon to the first usable coupon,
		// which the price below reads.
		setCouponView();

		if (mCurrentCoupon != null) {
			// A selected coupon's order_price replaces amount_rmb as the order price.
			BigDecimal orderPriceValue = new BigDecimal(mCurrentCoupon.order_price);
			mOrderPrice = orderPriceValue.floatValue();
		} else {
			mOrderPrice = Float.parseFloat(mOrderBean.amount_rmb);
		}

		BigDecimal accountAmount = new BigDecimal(mOrderBean.amount_account);
		mPaidAmount = accountAmount.floatValue();

		// Money already paid from the account is subtracted once and the balance is not used
		// again, e.g. 100 - 30 = 70 by third-party payment; the coupon is locked.
		if (mPaidAmount > 0) {
			mBalancePrice = 0;
			BigDecimal orderPrice = new BigDecimal(String.valueOf(mOrderPrice));
			BigDecimal paidAmount = new BigDecimal(String.valueOf(mPaidAmount));
			mPayablePrice = orderPrice.subtract(paidAmount).floatValue();

			mTVBalancePaid.setText("￥ " + mPaidAmount);
			mRLBalancePaid.setVisibility(View.VISIBLE);
			mRLBalance.setVisibility(View.GONE);

			mRLCoupon.setClickable(false);
			mTVCoupon.setPadding(0, 0, Util.dp2px(
					MLYOrderPayByNormalActivity.this, 20), 0);
			mIVCouponMore.setVisibility(View.GONE);

			setThirdPayment();
		} else {

			// Example: price 100 and balance 40 use all 40 of the balance and leave 60 payable; a
			// balance of 100 or more covers the price and leaves 0.
			if (mUserAmount < mOrderPrice) {

				mBalancePrice = mUserAmount;
				BigDecimal orderPrice = new BigDecimal(
						String.valueOf(mOrderPrice));
				BigDecimal userAmount = new BigDecimal(
						String.valueOf(mUserAmount));
				mPayablePrice = orderPrice.subtract(userAmount).floatValue();

				setThirdPayment();
			} else {
				mBalancePrice = mOrderPrice;
				mPayablePrice = 0;

				setThirdPaymentGONE();
			}

			mTVBalance.setText("￥ "
					+ String.format("%.2f", mBalancePrice));
		}

		mTVPayable.setText("￥ " + String.format("%.2f", mPayablePrice));
		setView();
	}

	@Override
	public void requestOrderInfo() {

		mLoadingDialog.setCancelabled(false);
		mLoadingDialog.display();

		if (Common.gUser != null) {

			if (mOrderID == null) {
				Log.e("PPNail", "MLYOrderPayByNormalActivity orderID null");
				mLoadingDialog.dismiss();
			} else {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("user_id", Common.gUser.user_id);
				paramMap.put("token", Common.gUser.token);
				paramMap.put("order_id", mOrderID);

				HttpConnection.postData(HttpConnection.SERVER_URL
						+ HttpConnection.ORDER_INFO_URL, paramMap, this,
						new HttpConnection.OnConnectionListener() {

							@Override
							public void onSucceed(Object result) {
								Util.log("Load order detail finish");

								Gson gson = new Gson();

								mOrderDetail = (HashMap) result;

								// An order with pay_stat "1" is not paid again; the status screen
								// opens instead.
								if ("1".equals(mOrderDetail.get("pay_stat"))) {
									Bundle extra = new Bundle();
									extra.putString("order_id", ""
											+ mOrderDetail.get("order_id"));
									showIntent(MLYOrderStatusActivity.class,
											extra);
									finish();
								} else {

									String json = gson.toJson(result);
									mOrderBean = gson.fromJson(json,
											PPOrderBean.class);
									mOrderID = mOrderBean.order_id;

									requestUsableCoupon();
								}
							}

							@Override
							public void onFail(String errorMsg, int errorCode) {
								mLoadingDialog.dismiss();
								Util.displayToastShort(
										MLYOrderPayByNormalActivity.this,
										getString(R.string.network_error));
							}
						});
			}
		} else {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	protected void setCouponView() {

		// Returning from the coupon picker shows the chosen coupon or the don't-use text;
		// otherwise a bound coupon, an auto-selected first coupon, or the no-coupon text is shown.
		if (mFromCoupons) {
			if (mCurrentCoupon == null) {
				mTVCoupon.setText(getString(R.string.pay_donot_use_coupon));
			}else{
				String couponPrice = "￥ " + mCurrentCoupon.amount;
				// Discount coupons, whose param map holds a "discount" key, show only the title,
				// with an empty red span.
				if(mCurrentCoupon.param != null && mCurrentCoupon.param instanceof HashMap && mCurrentCoupon.param.containsKey("discount") ){
					couponPrice = "";
				}
				mTVCoupon.setText(Html.fromHtml(mCurrentCoupon.title + " <font color='#FF5000'>"
						+ couponPrice + "</font>"));
			}
		} else {
			if (mUsedCouponName != null && mUsedCouponPrice != null) {
				mRLCoupon.setClickable(false);
				if (mUsedCouponName.contains("折")) {
					mTVCoupon.setText(Html
							.fromHtml(mUsedCouponName));
				} else {
					mTVCoupon.setText(Html
							.fromHtml(mUsedCouponName
									+ " <font color='#FF5000'>￥ "
									+ mUsedCouponPrice + "</font>"));
				}
				
				mTVCoupon.setPadding(0, 0, Util.dp2px(
						MLYOrderPayByNormalActivity.this, 20), 0);
				mIVCouponMore.setVisibility(View.GONE);
			} else if (mCoupons != null && mCoupons.size() > 0
					&& "0".equals(mOrderBean.is_account)) {
				mCurrentCoupon = mCoupons.get(0);
				String couponPrice = "￥ " + mCurrentCoupon.amount;
				if(mCurrentCoupon.param != null && mCurrentCoupon.param instanceof HashMap && mCurrentCoupon.param.containsKey("discount") ){
					couponPrice = "";
				}
				mTVCoupon.setText(Html.fromHtml(mCurrentCoupon.title + " <font color='#FF5000'>"
						+ couponPrice + "</font>"));
			} else {
				// The row stays clickable so the picker can still open, though the arrow is
				// hidden.
				mRLCoupon.setClickable(true);
				mTVCoupon.setText(getString(R.string.pay_no_use_coupon));
				mTVCoupon.setPadding(0, 0, Util.dp2px(
						MLYOrderPayByNormalActivity.this, 20), 0);
				mIVCouponMore.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The application fills the shared mCoupons list; only the two-argument onFinish continues the
	 * load, while failure dismisses the dialog and shows a toast.
	 */
	protected void requestUsableCoupon() {
		((NailApplication) getApplication()).requestOrderCoupons(mOrderBean, mCoupons, new PPGetCouponInfo.OnRequestListener() {

			@Override
			public void onFinish(Object result) {
			}

			@Override
			public void onFail(Object result, int errorCode) {
				mLoadingDialog.dismiss(); 
				Util.displayToastShort(MLYOrderPayByNormalActivity.this,
						getString(R.string.network_error));
			}

			@Override
			public void onFinish(Object result, boolean noMore) {
				requestUsableAmount();

				// A coupon already applied to the order arrives as a map under "coupon"; its title
				// and amount_coupon lock the row in setCouponView.
				if (mOrderDetail.get("coupon") instanceof HashMap) {
					mUsedCouponPrice = mOrderBean.amount_coupon;
					mUsedCouponName = (String) ((HashMap<?, ?>) mOrderDetail
							.get("coupon")).get("title");
				}

				// The first usable coupon is preselected only when no coupon is already bound to
				// the order.
				if (mCoupons.size() > 0 && mUsedCouponPrice == null) {
					mCurrentCoupon = mCoupons.get(0);
				}
				Util.log("Load order usable coupon finish");
			}
		});

	}

}
