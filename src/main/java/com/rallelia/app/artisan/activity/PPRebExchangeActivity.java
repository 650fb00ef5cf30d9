/*
 * Lays out the exchange screen and plugs into the base activity with empty list hooks. A private
 * requestData helper posts mobile, code and sid to the share-coupon endpoint. It closes the
 * loading dialog when the reply arrives and shows a toast with the message and code if the request
 * fails.
 */
package com.rallelia.app.artisan.activity;

import android.widget.Toast;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.layout_activity_reb_exchange)
public class PPRebExchangeActivity extends PPBaseActivity {
	
	@AfterViews
	void afterViews() {
		
	}
	
	private void requestData() {
		mLoadingDialog.display() ;
		HashMap<String, String> paramMap = new HashMap<String, String>() ;
		paramMap.put("mobile", "") ;
		paramMap.put("code", "") ;
		paramMap.put("sid", "") ;
		HttpConnection.postData(HttpConnection.SERVER_URL +
				HttpConnection.SHARE_COUPON_URL, paramMap, this, new HttpConnection.OnConnectionListener(){
			@Override
			public void onSucceed(Object object) {
				mLoadingDialog.dismiss() ;
			}
			@Override
			public void onFail(String errMsg, int errCode) {
				mLoadingDialog.dismiss() ;
				Toast.makeText(PPRebExchangeActivity.this, "请求失败:" + errMsg + "(" + errCode + ")"
						, Toast.LENGTH_LONG).show() ;
			}
		}) ;
	}

	/**
	 * Nothing is paged on this screen, so the base data hook is empty.
	 */
	@Override
	protected void requestData(int offset) {
	}
	
	@Override
	protected PPBaseAdapter getAdapter() {
		return null ;
	}
}
