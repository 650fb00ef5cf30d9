/*
 * Shows one message from the fields passed in its intent extras. If the message is unread, it
 * reports it as read to the server and posts a PPNewsReadedEvent on the bus. The detail button is
 * shown only when the message has a "param" link. A link on the jump host is sent to
 * PPActivityManager by its scene_id, and any other link opens in PPWebviewActivity.
 */
package com.rallelia.app.artisan.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.PPActivityManager;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.events.PPNewsReadedEvent;

import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 查看消息详情
 */
@EActivity(R.layout.layout_activity_news_detail)
public class PPNewsDetailActivity extends PPBaseActivity {
	@ViewById(R.id.title)
	TextView mTitle ;
	@ViewById(R.id.content)
	TextView mContent ;
	@ViewById(R.id.time)
	TextView mTime ;
	@ViewById(R.id.button_show_detail)
	TextView mButtonShowDetail ;
	
	/**
	 * Kept so the click handler and setReaded can read the same extras later.
	 */
	private Bundle mExtra = null ;
	
	@AfterViews
	void afterViews() {
		mExtra = getIntent().getExtras() ;
		mTitle.setText(mExtra.getString("title")) ;
		mContent.setText(mExtra.getString("content")) ;
		mTime.setText(mExtra.getString("created_ts")) ;
		String url = mExtra.getString("param") ;
		// With no link, the detail button is removed from the layout.
		if (TextUtils.isEmpty(url)) {
			mButtonShowDetail.setVisibility(View.GONE) ;
		}
		
		String readed = mExtra.getString("is_read") ;
		// Only the value "0" triggers the read report. A missing value or any other value is
		// treated as already read.
		if ("0".equals(readed)) {
			setReaded() ;
		}
	}
	
	@Click({R.id.button_show_detail})
	void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_show_detail:
			String url = mExtra.getString("param") ;
			if (!TextUtils.isEmpty(url)) {
				// For a jump link, the scene_id query value picks the target. For example,
				// scene_id=105 calls redirectTo with 105 and the full parsed URI.
				if (url.startsWith("http://jump.beauty.example")) {
					Uri uri = Uri.parse(url);
					String scene_id = uri.getQueryParameter("scene_id");
					try {
						// A missing scene_id makes parseInt throw NumberFormatException, just like
						// non-numeric text.
						int iSceneId = Integer.parseInt(scene_id);
						PPActivityManager.redirectTo(this, iSceneId, uri, false) ;
					} catch (NumberFormatException e) {
						// A link without a usable scene_id is not routed.
					}
				} else {
					// Any other link opens in the web view, with the message title and content as
					// its title and description.
					Bundle bundle = new Bundle() ;
					bundle.putString("url", url) ;
					bundle.putString("title", mExtra.getString("title")) ;
					bundle.putString("description", mExtra.getString("content")) ;
					showIntent(PPWebviewActivity_.class, bundle) ;
				}
			}
			break ;
		default:
			break ;
		}
	}
	
	private void setReaded() {
		mLoadingDialog.display(101) ;
		HashMap<String, String> paramMap = new HashMap<String, String>() ;
		paramMap.put("msg_id", mExtra.getString("msg_id")) ;
		// Needs a logged-in Common.gUser for user_id and token.
		paramMap.put("user_id", Common.gUser.user_id) ;
		paramMap.put("token", Common.gUser.token) ;
		paramMap.put("type", "read") ;
		HttpConnection.postData(HttpConnection.SERVER_URL +
				HttpConnection.HANDLE_MSG_URL, paramMap, this, new HttpConnection.OnConnectionListener(){
			@Override
			public void onSucceed(Object object) {
				// The event is posted only after the server accepts the read mark, so listeners
				// can refresh their unread state.
				PPBusProvider.getInstance().post(new PPNewsReadedEvent()) ;
				mLoadingDialog.dismiss() ;
			}
			@Override
			public void onFail(String errMsg, int errCode) {
				// On failure, the dialog is simply closed, and the message stays unread on the
				// server.
				mLoadingDialog.dismiss() ;
			}
			
		}) ;
	}
	
	@Override
	protected void requestData(int offset) {
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}
}
