/*
 * Shows the paged log of account movements, with the current balance as a header row on the first
 * page. Each load first refreshes the user info, stores the result in Common.gUser, and only then
 * requests one page of 10 log entries starting at the stored offset. Page 0 replaces the list with
 * the header plus entries, while later pages are appended. If either request fails, the list shows
 * the network empty state and the loading dialog is closed.
 */
package com.rallelia.app.artisan.activity.balance;

import android.os.Bundle;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.PPGetUserInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.AmountDetailAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYBalanceAmountDetailActivity extends MLYBaseActivity
{
	/**
	 * Offset of the page being loaded; it is stored by requestData and read later by
	 * getAmountDetail, after the asynchronous user-info call returns.
	 */
	private int mOffset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amount_detail);
		afterView();
	}

	void afterView()
	{
		mLoadingDialog.display(101);
		requestData(mOffset);
	}

	@Override
	protected void requestData(int offset)
	{
		this.mOffset = offset;
		((NailApplication) getApplication()).getUserInfo(getUserInfoHandler);
	}

	private PPGetUserInfo.GetUserInfoHandler getUserInfoHandler = new PPGetUserInfo.GetUserInfoHandler()
	{
		@Override
		public void onSucceed(PPUser user)
		{
			// Stored before the log request, so that request uses the refreshed token and the
			// header row shows the refreshed amount.
			Common.gUser = user;
			getAmountDetail();
		}

		@Override
		public void onFail(String errorMsg, int errorCode)
		{
			finishLoadingWithEmpty(R.drawable.icon_loadding_default, R.string.tips_network);
			mLoadingDialog.dismiss();
		}
	};

	private void getAmountDetail()
	{
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);
		// Page size is fixed at 10; the offset comes from whoever called requestData, starting
		// with 0 from afterView.
		paramMap.put("offset", mOffset + "");
		paramMap.put("size", "10");
		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ACCOUNT_LOG, paramMap,
				this, new HttpConnection.OnConnectionListener()
				{
					@Override
					public void onSucceed(Object result)
					{
						if (result == null || "" == result)
						{
							finishLoading();
							mLoadingDialog.dismiss();
							return;
						}
						@SuppressWarnings("unchecked")
						HashMap<String, Object> retmap = (HashMap<String, Object>) result;
						@SuppressWarnings("unchecked")
						ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) retmap
								.get("log");
						if (list != null && list.size() > 0)
						{
							// Only the first page rebuilds the list and carries the header row, so
							// the balance appears once, at index 0, above all entries.
							if (mOffset == 0)
							{
								HashMap<String, String> headMap = new HashMap<String, String>();
								// The header row is an ordinary map marked with "header" = "1" and
								// holding the balance, so it can share the list with the log
								// entries.
								headMap.put("header", "1");
								headMap.put("amount", Common.gUser.amount);
								list.add(0, headMap);
								mAdapter.setItems(list);
							}
							else
							{
								// Later pages are added after the rows already held by the
								// adapter, with no header.
								mAdapter.getItems().addAll(list);
							}
						}
						else
						{
							// Runs for any empty page, including one past the end of a list that
							// already has rows.
							mListView.setBackgroundResource(R.drawable.screen_no_results_bitmap);
						}
						finishLoading();
						mLoadingDialog.dismiss();
					}

					@Override
					public void onFail(String errorMsg, int errorCode)
					{
						finishLoadingWithEmpty(R.drawable.icon_loadding_default, R.string.tips_network);
						mLoadingDialog.dismiss();
					}
				});

	}

	@Override
	protected PPBaseAdapter getAdapter()
	{
		return new AmountDetailAdapter(this);
	}

}
