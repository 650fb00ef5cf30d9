/*
 * Shows and prices the payment for a supplementary charge attached to an existing order.
 * requestOrderInfo posts the order id, keeps the raw response in mOrderDetail and a Gson-bound
 * PPOrderBean, then either leaves the screen or takes the first additional entry as
 * mAdditionalOrder and calls requestUsableAmount. setView and caculatePayablePrice both
 * dereference mAdditionalOrder, so they must run only after it is set. caculatePayablePrice splits
 * the amount due between the user's balance (mBalancePrice) and third-party payment
 * (mPayablePrice), and the coupon row is read-only on this screen.
 */
package com.rallelia.app.artisan.activity.pay;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.order.MLYOrderStatusActivity;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPOrderAdditionalBean;
import com.rallelia.app.artisan.bean.PPOrderBean;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.math.BigDecimal;
import java.util.HashMap;

public class MLYOrderPayByAdditionalActivity extends MLYOrderPayBaseActivity {
	/**
	 * Order amount plus additional amount, recomputed on each caculatePayablePrice call.
	 */
	private float mAdditionalPrice;
	private float mOrderPaidPrice;
	/**
	 * Coupon map taken from the order detail; null means no coupon applies, which hides the coupon
	 * row and selects the no-coupon pricing branch.
	 */
	private HashMap<String, String> mAdditionalCoupon;
	private PPOrderAdditionalBean mAdditionalOrder;

	@Override
	protected void setView() {
		super.setView();
		setCouponView();

		mRLAdditional.setVisibility(View.VISIBLE);
		mTVAdidtionalTitle.setText(getString(R.string.pay_additional_title)
				+ " [" + mAdditionalOrder.title + "]");
		mTVAdditional.setText("￥ " + mAdditionalOrder.amount);
		mRLBalancePaid.setVisibility(View.VISIBLE);
		mTVBalancePaidTitle.setText("已支付:");

		// The coupon cannot be changed when paying an additional charge.
		mRLCoupon.setClickable(false);
	}
	
	@Override
	protected void setCouponView() {
		if(mAdditionalCoupon != null && mAdditionalCoupon.size() > 0){
			mRLCoupon.setClickable(false);
			mTVCouponTitle.setText("优惠券:");

			if (mAdditionalCoupon != null) {

				// Titles containing the discount character get an empty red span; any other title
				// is followed by amount_coupon in red.
				if (mAdditionalCoupon.get("title").contains("折")) {
					mTVCoupon.setText(Html.fromHtml(mAdditionalCoupon
							.get("title")
							+ "<font color='#FF5000'></font>"));
				} else {
					mTVCoupon.setText(Html.fromHtml(mAdditionalCoupon
							.get("title")
							+ "<font color='#FF5000'>￥ "
							+ mOrderBean.amount_coupon + "</font>"));
				}

			} else {
				mTVCoupon.setTextColor(getResources().getColor(
						R.color.theme_color));
				mTVCoupon.setText("￥ " + mOrderBean.amount_coupon);
			}
			mTVCoupon.setPadding(0, 0, Util.dp2px(
					MLYOrderPayByAdditionalActivity.this, 20), 0);
			mIVCouponMore.setVisibility(View.GONE);
			
		}else{
			mRLCoupon.setVisibility(View.GONE);
		}
	}

	@Override
	protected void caculatePayablePrice() {
		// amount_total is treated as what has already been paid and is shown on the paid row with
		// two decimals.
		BigDecimal orderPaidPrice = new BigDecimal(mOrderBean.amount_total);
		mOrderPaidPrice = orderPaidPrice.floatValue();
		mTVBalancePaid.setText("￥ "
				+ String.format("%.2f", mOrderPaidPrice));

		// String.valueOf keeps the float's short decimal form, so 0.1f becomes 0.1 rather than its
		// long binary expansion.
		BigDecimal userAmount = new BigDecimal(String.valueOf(mUserAmount));

		BigDecimal orderAmount = new BigDecimal(mOrderBean.amount);
		BigDecimal additionalPrice = new BigDecimal(mAdditionalOrder.amount);
		mAdditionalPrice = orderAmount.add(additionalPrice)
				.floatValue();

		// Coupon branch: taken only when a coupon map exists and amount_coupon is neither null nor
		// the literal text "null".
		if (mAdditionalCoupon != null && mOrderBean.amount_coupon != null
				&& !"null".equals(mOrderBean.amount_coupon)) {

			BigDecimal orderCouponPrice = new BigDecimal(
					mOrderBean.amount_coupon);
			mPayablePrice = additionalPrice.floatValue();

			// 总额不够更改需支付价格
			if (mUserAmount < mPayablePrice) {
				mPayablePrice = additionalPrice.subtract(userAmount).floatValue();

				// 用户未支付勾选的补充单金额，
				if (new BigDecimal(mOrderBean.amount_rmb).floatValue() == mOrderPaidPrice) {
					mPayablePrice = additionalPrice.floatValue();
				} else { // 用户未支付部分单的
					BigDecimal additionalPaid = orderPaidPrice.subtract(new BigDecimal(mOrderBean.amount_rmb));
					mPayablePrice = additionalPrice.subtract(additionalPaid).floatValue();
				}

			} else {
				// 用户未支付勾选的补充单金额，
				if (new BigDecimal(mOrderBean.amount_rmb).floatValue() == mOrderPaidPrice) {
					mPayablePrice = additionalPrice.floatValue();
				} else { // 用户未支付部分单的
					BigDecimal additionalPaid = orderPaidPrice.subtract(new BigDecimal(mOrderBean.amount_rmb));
					mPayablePrice = additionalPrice.subtract(additionalPaid).floatValue();
				}
			}

		} else {
			// Without a coupon, payable is order plus additional minus paid, e.g. 100 + 50 - 120 =
			// 30.
			mPayablePrice = orderAmount.add(additionalPrice).subtract(orderPaidPrice)
					.floatValue();
		}

		// Balance too small: third-party payment is shown, the whole balance is spent, and payable
		// is recomputed net of it.
		if (mUserAmount < mPayablePrice) {

			setThirdPayment();
			if (mAdditionalCoupon != null && mOrderBean.amount_coupon != null
					&& !"null".equals(mOrderBean.amount_coupon)) {
				mPayablePrice = additionalPrice.subtract(orderPaidPrice).subtract(userAmount).floatValue();
				// 用户未支付勾选的补充单金额，
				if (new BigDecimal(mOrderBean.amount_rmb).floatValue() == mOrderPaidPrice) {
					mPayablePrice = additionalPrice.subtract(userAmount).floatValue();
				} else { // 用户未支付部分单的
					BigDecimal additionalPaid = orderPaidPrice.subtract(new BigDecimal(mOrderBean.amount_rmb));
					mPayablePrice = additionalPrice.subtract(additionalPaid).subtract(userAmount).floatValue();
				}

			} else {
				// Example: 100 + 50 - 120 - 10 = 20 left for third-party payment.
				mPayablePrice = orderAmount.add(additionalPrice).subtract(orderPaidPrice).subtract(userAmount)
						.floatValue();

			}
			mBalancePrice = mUserAmount;
		} else {

			// Balance covers everything, so the whole payable moves to the balance and nothing is
			// left for third-party payment.
			setThirdPaymentGONE();

			mBalancePrice = mPayablePrice;
			mPayablePrice = 0;
		}

		mTVPayable.setText("￥ " + String.format("%.2f", mPayablePrice));
		// The balance is printed without the two-decimal formatting used for the payable.
		mTVBalance.setText("￥ " + mBalancePrice);

	}

	@Override
	public void requestOrderInfo() {

		mLoadingDialog.setCancelabled(false);
		mLoadingDialog.display();

		if (Common.gUser != null) {

			if (mOrderID == null) {
				Log.e("PPNail", "MLYOrderPayByAdditionalActivity orderID null");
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
								mLoadingDialog.dismiss();

								Gson gson = new Gson();

								mOrderDetail = (HashMap) result;

								// The coupon map is kept when amount_coupon is non-zero or a
								// coupon map is present; otherwise mAdditionalCoupon keeps its
								// previous value.
								if (new BigDecimal((String) mOrderDetail.get("amount_coupon"))
								.floatValue() != 0
								|| mOrderDetail.get("coupon") instanceof HashMap) {
									mAdditionalCoupon = (HashMap<String, String>) mOrderDetail
											.get("coupon");
								}

								// The raw map is serialised back to JSON so Gson can bind it to
								// PPOrderBean.
								String json = gson.toJson(result);
								mOrderBean = gson
										.fromJson(json, PPOrderBean.class);
								mOrderID = mOrderBean.order_id;

								// With no additional entries there is nothing to pay, so the
								// screen closes after a toast.
								if (mOrderBean.order_additional_list == null ||
										mOrderBean.order_additional_list.size() == 0){
									Util.displayToastShort(MLYOrderPayByAdditionalActivity.this, "没有附加单");
									finish();
								}else if ("1".equals(mOrderDetail.get("pay_stat")) && mOrderBean.order_additional_list == null
										|| mOrderBean.order_additional_list != null && mOrderBean.order_additional_list.get(0).get("stat").equals("1")) {
									// Reached when the first additional entry has stat "1", since
									// the list is known to be non-null here; opens the status
									// screen for the order and closes.
									Bundle extra = new Bundle();
									extra.putString("order_id", "" + mOrderDetail.get("order_id"));
									showIntent(MLYOrderStatusActivity.class, extra);
									finish();
								} else {
									// Only the first additional entry is used; it is also stored
									// in the transaction bean before requestUsableAmount continues
									// the load.
									mAdditionalOrder = PPDataProvider.getOrderAdditionalBean(mOrderBean.order_additional_list.get(0));

									mTransactioanBean.additional = mAdditionalOrder;

									requestUsableAmount();
								}
							}

							@Override
							public void onFail(String errorMsg, int errorCode) {
								// On network failure the dialog is dismissed and a toast is shown;
								// the activity stays open.
								mLoadingDialog.dismiss();
								Util.displayToastShort(
										MLYOrderPayByAdditionalActivity.this,
										getString(R.string.network_error));
							}
						});
			}
		} else {
			// Without a logged-in user nothing is requested; only the dialog is closed.
			mLoadingDialog.dismiss();
		}
	}

}
