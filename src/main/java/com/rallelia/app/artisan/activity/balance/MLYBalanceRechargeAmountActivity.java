/*
 * Lets the user pick a payment channel and pay for a recharge discount, either as a plain balance
 * recharge or for a transaction passed in the intent. initView reads a per-user channel order from
 * storage, labels three payment rows from it and wires the clicks. afterViews and reload then fill
 * in the mobile number and amount and build a PayCenter whose listener opens the success screen.
 * mPayCenterInt is shared state: row N maps to its entry N, and the charge button saves the chosen
 * channel at the front of it so the next visit preselects it. Each pay request goes through
 * mPayCenter with mPayMethod.
 */
package com.rallelia.app.artisan.activity.balance;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPDiscountBean;
import com.rallelia.app.artisan.bean.RechargeBean;
import com.rallelia.app.artisan.bean.TransactionBean;
import com.rallelia.app.artisan.paycenter.PayCenter;
import com.rallelia.app.artisan.util.LinkStringUtil;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYBalanceRechargeAmountActivity extends MLYBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_amount);

		// initView must run first, because afterViews and reload use the views it finds and the
		// row order it loads.
		initView();
		afterViews();
	}

	TextView mMobileView;
	TextView mAmountView;
	EditText mRecomMobileView;

	Button mButtonCharge;

	/**
	 * The pay listener sets this on fail, cancel or confirm; setThirdPayment then clears it
	 * instead of resetting the row labels and selection.
	 */
	private boolean isPayFailure = false;
	private Object read;

	PPDiscountBean mDiscountBean;
	PayCenter mPayCenter;
	LinearLayout mThirdPaymentContainer;
	RelativeLayout mOrderPay;
	LinearLayout mPaymentMore;
	RelativeLayout mOrderPay2;
	RelativeLayout mOrderPay3;
	TextView mAgreement;
	private TextView mPayText;
	private TextView mPayText2;
	private TextView mPayText3;
	private ImageView Logo;
	private ImageView Logo2;
	private ImageView Logo3;

	private ImageView mPayBtn;
	private ImageView mPayBtn2;
	private ImageView mPayBtn3;
	private ImageView mCurrentThridpayment;
	/**
	 * Channel codes in row order. initMentView labels 1 with the alipay resources, 7 with wechat
	 * and 3 with bank card; the default order is 7, 1, 3.
	 */
	private ArrayList<Integer> mPayCenterInt= new ArrayList<Integer>();
	private ArrayList<Integer> mPayCenterIntSave= new ArrayList<Integer>();
	/**
	 * Stored map from each user's mobile number to that user's channel list. It is saved back
	 * whole under Common.Pay, so other users' entries are kept.
	 */
	private HashMap<String,Object> mPayCenterMap = new HashMap<String,Object>();
	private HashMap<String,Object> mPayCenterMapSave = new HashMap<String,Object>();

	private void initView() {
		mPayText = (TextView)findViewById(R.id.pay_text);
		mPayText2 = (TextView)findViewById(R.id.pay_text2);
		mPayText3 = (TextView)findViewById(R.id.pay_text3);
		Logo = (ImageView)findViewById(R.id.logo);
		Logo2 = (ImageView)findViewById(R.id.logo2);
		Logo3 = (ImageView)findViewById(R.id.logo3);
		mPayBtn = (ImageView) findViewById(R.id.pay_btn);
		mPayBtn2 = (ImageView) findViewById(R.id.pay_btn2);
		mPayBtn3 = (ImageView) findViewById(R.id.pay_btn3);
		mPaymentMore = (LinearLayout)findViewById(R.id.payment_more);
		mAgreement = (TextView)findViewById(R.id.aggrement);
		mMobileView = (TextView) findViewById(R.id.mobile_title);
		mAmountView = (TextView) findViewById(R.id.rechage_amount_title);
		mRecomMobileView = (EditText) findViewById(R.id.recommentd_mobile_edittext);
		mThirdPaymentContainer = (LinearLayout) findViewById(R.id.order_third_payment_container);
		mOrderPay = (RelativeLayout) findViewById(R.id.order_pay);
		mOrderPay2 = (RelativeLayout) findViewById(R.id.order_pay2);
		mOrderPay3 = (RelativeLayout) findViewById(R.id.order_pay3);
		mButtonCharge = (Button) findViewById(R.id.button_charge);
		// A missing store and a store with no entry for the current mobile both fall back to the
		// default order. A found list replaces mPayCenterInt outright and must hold at least three
		// codes for row indexes 0 to 2.
		read = Util.getObject(this, Common.Pay);
		if(read == null) {
			mPayCenterInt.add(7);
			mPayCenterInt.add(1);
			mPayCenterInt.add(3);
		} else {
			mPayCenterMap = (HashMap<String, Object>) read;
			if(mPayCenterMap.get(Common.gUser.mobile) == null){
				mPayCenterInt.add(7);
				mPayCenterInt.add(1);
				mPayCenterInt.add(3);
			}else{
				mPayCenterInt = (ArrayList<Integer>) mPayCenterMap.get(Common.gUser.mobile);
			}
		}
		setThirdPayment();
		
		mOrderPay.setOnClickListener(buttonPayListener);
		mOrderPay2.setOnClickListener(buttonPayListener);
		mOrderPay3.setOnClickListener(buttonPayListener);
		// The "more" row hides itself and reveals the second and third payment rows.
		mPaymentMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPaymentMore.setVisibility(View.GONE);
				mOrderPay2.setVisibility(View.VISIBLE);
				mOrderPay3.setVisibility(View.VISIBLE);
			}
		});
		
		mButtonCharge.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// mAgreeCheck is looked up in afterViews, after this listener is built; it is read
				// at click time, so it is set by then.
				if (!mAgreeCheck.isChecked()) {
					Util.displayToastShort(MLYBalanceRechargeAmountActivity.this, "未同意《美丽多会员协议》");
				} else {
					// Worked example: with list [7, 1, 3] and row 2 chosen, mPayMethod is 1 and
					// [1, 7, 3] is saved. The != unboxes the Integer, so codes compare by value.
					// Code 5 is never written to the saved order.
					if(mPayMethod != 5){
						// remember the chosen payment method first, followed by the others
						mPayCenterIntSave.clear();
						mPayCenterIntSave.add(mPayMethod);
						for(int i = 0;i < mPayCenterInt.size();i++){
							if(mPayCenterInt.get(i) != mPayMethod){
								mPayCenterIntSave.add(mPayCenterInt.get(i));
							}
						}
						mPayCenterMap.put(Common.gUser.mobile, mPayCenterIntSave);
						Util.saveObject(MLYBalanceRechargeAmountActivity.this, Common.Pay,mPayCenterMap);
					}
					// A transaction from the intent means paying for that order; otherwise a fresh
					// recharge is requested.
					if (mTransaction != null) {
						requestPayInfo();
					} else {
						requestRechargeInfo();
					}
				}
			}
		});
	}

	private void afterViews() {

		mThirdPaymentContainer.setVisibility(View.VISIBLE);

		TransactionBean transaction = (TransactionBean) getIntent().getSerializableExtra("transactionBean");
		if (transaction != null) {
			mTransaction = transaction;
		}

		requestData(0);

		PPDiscountBean discountBean = (PPDiscountBean) getIntent().getSerializableExtra("discountBean");
		if (discountBean == null) {
			finish();
		}

		mDiscountBean = discountBean;

		mAgreement.setText(LinkStringUtil.getString(this, mAgreement, "同意《美丽多会员协议》"));
		
		mAgreeCheck = (CheckBox) findViewById(R.id.agreement_checkbox);
		reload();
	}

	protected void reload() {
		selectPayMethod(R.id.order_pay_ali);
		
		mMobileView.setText("手机号码：" + Common.gUser.mobile);

		// The amount is parsed to a double and printed back, so "100" shows as "100.0". A
		// non-numeric amount throws NumberFormatException.
		mAmountView.setText(Html.fromHtml("充值金额：" + "<font color='#FF5000'>"
				+ String.valueOf(Double.parseDouble(mDiscountBean.amount)) + "元" + "</font>"));

		// Built anew on every reload, including each onRestart.
		mPayCenter = new PayCenter(this, getResources());
		mPayCenter.mListeiner = new PayCenter.PayListeiner() {

			@Override
			public void onPaySuccess() {
				// The success screen gets the same discount and, when present, the transaction.
				// This screen is finished 300 ms later on the main thread, after the new one is
				// started.
				MLYBalanceRechargeAmountActivity.this.showIntent(MLYBalanceRechargeSuccessActivity.class,
						new IntentSetter() {

							@Override
							public void setIntent(Intent intent) {
								intent.putExtra("discountBean", mDiscountBean);
								if (mTransaction != null) {
									intent.putExtra("transactionBean", mTransaction);
								}

							}
						});

				ThreadUtil.runInMainThread(MLYBalanceRechargeAmountActivity.this, new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 300);

			}

			@Override
			public void onPayFailWithInfo(String errorMsg, int errorCode) {

			}

			@Override
			public void onPayFail() {
				isPayFailure = true;
			}

			@Override
			public void onPayCancel() {
				isPayFailure = true;
			}

			@Override
			public void onPayComfirm() {
				isPayFailure = true;
			}
		};
	}

	@Override
	protected void onRestart() {
		reload();
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		mPayCenter.destroy();
		super.onDestroy();
	}

	int mPayMethod = 1;

	/**
	 * Acts only when a row other than the selected one is tapped. It clears the old icon, marks
	 * the new row's icon, and sets mPayMethod to the list code at that row's index.
	 * mCurrentThridpayment must already be set by setThirdPayment. Ids matching no case fall to
	 * default and change nothing.
	 */
	private void selectPayMethod(int rid) {
		switch (rid) {
			case R.id.order_pay:
				if(!mCurrentThridpayment.equals(mPayBtn)){
					mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_no);
					mCurrentThridpayment = mPayBtn;
					mPayMethod = mPayCenterInt.get(0);
					mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_choose);
				}
				break;
			case R.id.order_pay2:
				if(!mCurrentThridpayment.equals(mPayBtn2)){
					mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_no);
					mCurrentThridpayment = mPayBtn2;
					mPayMethod = mPayCenterInt.get(1);
					mCurrentThridpayment.setImageResource(R.drawable.pay_icon_zhifu_choose);
				}
				break;
			case R.id.order_pay3:
				if(!mCurrentThridpayment.equals(mPayBtn3)){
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

	private CheckBox mAgreeCheck = null;
	
	@Override
	protected void requestData(int page) {

	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	TransactionBean mTransaction = null;

	/**
	 * Attaches the current discount to the transaction before requesting pay info; the null branch
	 * only shows a dialog.
	 */
	void requestPayInfo() {

		if (mTransaction == null) {
			Util.displayDialog("提示", "mTransaction为空", this);
		} else {

			mTransaction.discount = mDiscountBean;

			mPayCenter.requestPayInfo(mTransaction, mPayMethod);

		}

	}
	/**
	 * The recommender mobile is added only when its field is not empty.
	 */
	private void requestRechargeInfo() {
		RechargeBean rechargeBean = new RechargeBean();
		rechargeBean.discount = mDiscountBean;
		rechargeBean.cityCode = Common.gCurrentCity.code;
		if (!TextUtils.isEmpty(mRecomMobileView.getText())) {
			rechargeBean.recomMobile = mRecomMobileView.getText().toString();
		}
		mPayCenter.requestRechargeInfo(rechargeBean, mPayMethod);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to PayCenter unless they are a successful result for
		// Common.REQUEST_CODE_UPDATE_ORDER_STATUS.
		if (resultCode != RESULT_OK || requestCode != Common.REQUEST_CODE_UPDATE_ORDER_STATUS) {
			mPayCenter.handleEBankResponse(requestCode, resultCode, data);
		}

	}
	
	View.OnClickListener buttonPayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectPayMethod(v.getId());
		}
	};

	/**
	 * With no pending failure, selects row 1 and its code and labels all three rows. With a
	 * pending failure, it only clears the flag.
	 */
	protected void setThirdPayment() {
		if(!isPayFailure){
			mCurrentThridpayment = mPayBtn;
			mPayMethod = mPayCenterInt.get(0);
			initMentView(0, mPayText, Logo);
			initMentView(1, mPayText2, Logo2);
			initMentView(2, mPayText3, Logo3);
			
		}
		else{
			isPayFailure = false;
		}
		
	}
	/**
	 * Codes other than 1, 7 or 3 leave the row's text and logo unchanged.
	 */
	private void initMentView(int index, TextView textView,ImageView logo){
		if(mPayCenterInt.get(index) == 1){
			initAliView(textView, logo);
		} else if(mPayCenterInt.get(index) == 7) {
			initWXView(textView, logo);
		} else if(mPayCenterInt.get(index) == 3) {
			initBandView(textView, logo);
		}
	}
	private void initAliView(TextView textView,ImageView logo){
		textView.setText(getResources().getString(R.string.pay_third_payment_alipay));
		logo.setImageDrawable(getResources().getDrawable(R.drawable.pay_icon_type_alipay));
		
	}
	private void initWXView(TextView textView,ImageView logo){
		textView.setText(getResources().getString(R.string.pay_third_payment_wechat));
		logo.setImageDrawable(getResources().getDrawable(R.drawable.pay_type_weichat));
		
	}
	private void initBandView(TextView textView,ImageView logo){
		textView.setText(getResources().getString(R.string.pay_third_payment_bank));
		logo.setImageDrawable(getResources().getDrawable(R.drawable.pay_type_bank_card));
		
	}
	
}
