/*
 * Shows the account balance screen as a list of a user row and recharge discount rows loaded from
 * the server. Tapping the user row opens the balance detail screen, and tapping a discount row
 * opens the recharge amount screen with that discount. When started with a "transactionBean"
 * extra, the screen hides the add button, drops discounts whose total is below the transaction
 * price, and forwards the transaction to the recharge screen. The activity is on the event bus
 * from afterViews until onDestroy, and a PPReloadUserInfoEvent makes it refresh the user row.
 */
package com.rallelia.app.artisan.activity.balance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPAcountDiscountAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPDiscountBean;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.bean.TransactionBean;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPReloadUserInfoEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYBalanceActivity extends MLYBaseActivity
{
	/**
	 * Assigned only inside getAdapter; onEvent and getDiscount call into it, so they depend on
	 * getAdapter having run first.
	 */
	private PPAcountDiscountAdapter mAcountAdapter;
	/**
	 * Non-null only when the screen was opened for a transaction; it then filters discounts and is
	 * passed on to the recharge screen.
	 */
	TransactionBean mTransaction = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate so the flag is already in place when the base class's onCreate
		// runs.
		mIsNeedCheckNetwork = false;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ppmy_balance);
		afterViews();
	}

	/**
	 * After views injection
	 */
	private void afterViews()
	{
		// Whether this extra is present decides the mode: with a transaction, recharging is tied
		// to paying it and the add button is hidden.
		TransactionBean bean = (TransactionBean) getIntent().getSerializableExtra("transactionBean");
		View add = findViewById(R.id.add);
		if (bean != null)
		{
			this.mTransaction = bean;
			add.setVisibility(View.GONE);
		}
		add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showIntent(MLYBalanceSafetySettingsActivity.class);
			}
		});
		requestData(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows come from the account adapter: a PPUser for the balance row and a
				// PPDiscountBean for each discount, so the item's type picks the target screen.
				Object obj = parent.getItemAtPosition(position);
				if (obj instanceof PPUser)
				{// the user row shows the balance and opens its details
					showIntent(MLYBalanceAmountDetailActivity.class);
				}
				else if (obj instanceof PPDiscountBean)
				{// other rows are recharge discounts
					final PPDiscountBean discountBean = (PPDiscountBean) obj;
					HashMap<String, String> itemMap = new HashMap<String, String>();
					showIntent(MLYBalanceRechargeAmountActivity.class, new IntentSetter()
					{
						@Override
						public void setIntent(Intent intent)
						{
							intent.putExtra("discountBean", discountBean);
							// The transaction goes along only in transaction mode, so the recharge
							// screen can tell the two cases apart.
							if (mTransaction != null)
							{
								intent.putExtra("transactionBean", mTransaction);
							}
						}
					});
				}
			}
		});
		// Paired with the unregister in onDestroy, so the bus stops delivering events to this
		// activity once it is destroyed.
		PPBusProvider.getInstance().register(this);
	}

	/**
	 * Reloads the user info and the discount list
	 */
	@Override
	protected void requestData(int offset)
	{
		// No handler is passed here; the user row is refreshed in onEvent when a
		// PPReloadUserInfoEvent arrives.
		mApplication.getUserInfo(null);
		getDiscount();
		// Runs on every reload, so a caller that started this screen for a result gets RESULT_OK
		// once data has been requested.
		this.setResult(Activity.RESULT_OK);
	}

	public void onEvent(Object event)
	{
		if (event instanceof PPReloadUserInfoEvent)
		{
			// The event may be delivered off the main thread, so the adapter is only touched
			// through a posted Runnable.
			ThreadUtil.runInMainThread(this, new Runnable()
			{
				@Override
				public void run()
				{
					mAcountAdapter.refreshUserAcount();
				}
			});
		}
	}

	/**
	 * -------------------------------------
	 * 活动状态读取以及加载到页面中的入口
	 * -------------------------------------
	 */
	private void getDiscount()
	{
		// Every exit of both callbacks below dismisses this dialog and calls finishLoading, so the
		// screen never stays stuck loading.
		mLoadingDialog.display(101);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);
		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_ORDER_DISCOUNT, paramMap,
				this, new HttpConnection.OnConnectionListener()
				{
					@Override
					public void onSucceed(Object result)
					{
						if (result == null || "" == result)
						{
							mLoadingDialog.dismiss();
							finishLoading();
							return;
						}
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) result;
						ArrayList<PPDiscountBean> objlist = new ArrayList<PPDiscountBean>();
						// An empty or missing list leaves the adapter's current items unchanged.
						if (list != null && list.size() > 0)
						{
							for (HashMap<String, Object> item : list)
							{
								PPDiscountBean obj = new PPDiscountBean();
								obj.title = (String) item.get("title");
								obj.discount_id = (String) item.get("discount_id");
								obj.amount = (String) item.get("amount");
								obj.amount_free = (String) item.get("amount_free");
								obj.des = (String) item.get("des");
								obj.setGrade((String) item.get("grade"));
								if (mTransaction != null)
								{
									// The discount's total value is the paid amount plus the free
									// amount: amount "50" and amount_free "10" give 60, which is
									// skipped for a price of 80 but kept for a price of 60, since
									// only totals below the price are dropped.
									float amount = Float.parseFloat(obj.amount) + Float.parseFloat(obj.amount_free);
									if (amount < mTransaction.price)
									{
										continue;
									}
								}
								objlist.add(obj);
							}
							mAcountAdapter.setItems(objlist);
						}
						mLoadingDialog.dismiss();
						finishLoading();
					}

					@Override
					public void onFail(String errorMsg, int errorCode)
					{
						Util.displayToastShort(MLYBalanceActivity.this,
								getString(R.string.network_error));
						mLoadingDialog.dismiss();
						finishLoading();
						return;
					}
				});
	}

	@Override
	protected void onDestroy()
	{
		PPBusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	protected PPBaseAdapter getAdapter()
	{
		mAcountAdapter = new PPAcountDiscountAdapter(this);
		return mAcountAdapter;
	}
}
