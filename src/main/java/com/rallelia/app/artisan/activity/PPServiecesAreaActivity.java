/*
 * Activity bound by annotation to the services-area layout; its onCreate sets the sign-in layout
 * as content, and it uses no list adapter or paging.
 */
package com.rallelia.app.artisan.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.HashMap;

import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.layout_activity_services_area)
public class PPServiecesAreaActivity extends PPBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_signin);
	}

	/**
	 * Shows the loading dialog, posts an empty parameter map to the sign-in endpoint and dismisses
	 * the dialog on both outcomes; on failure it adds a toast with the message and code.
	 */
	private void requestData() {
		mLoadingDialog.display();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		HttpConnection.postData(HttpConnection.SERVER_URL
				+ HttpConnection.SIGNIN_URL, paramMap, this,
				new HttpConnection.OnConnectionListener() {

					@Override
					public void onSucceed(Object result) {
						mLoadingDialog.dismiss();
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						mLoadingDialog.dismiss();
						Toast.makeText(PPServiecesAreaActivity.this,
								"请求失败:" + errorMsg + "(" + errorCode + ")",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	protected void requestData(int offset) {

	}
}
