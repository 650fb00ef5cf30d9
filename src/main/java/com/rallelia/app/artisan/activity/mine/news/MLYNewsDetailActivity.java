/*
 * Shows one message passed in the launching intent's extras and, when it carries a "param" link,
 * offers a button to follow that link. initView wires the button before afterViews stores the
 * extras in mExtra. The click handler reads mExtra only when the button is clicked, and by then
 * mExtra is set. Links with the jump prefix are routed inside the app by their scene_id, and any
 * other link opens in the web view screen. An unread message is reported to the server once when
 * the screen opens, and success is announced on the event bus.
 */
package com.rallelia.app.artisan.activity.mine.news;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.PPActivityManager;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYWebviewActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.events.PPNewsReadedEvent;

import java.util.HashMap;

public class MLYNewsDetailActivity extends MLYBaseActivity{
	// 定义各个要用的文本
	TextView mTitle ;
	TextView mContent ;
	TextView mTime ;
	TextView mButtonShowDetail ;
	// 用于获得intent传送过来的各个消息
	private Bundle mExtra = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_news_detail);
		initView() ;
		afterViews() ;
		
	}
	
	
	private void initView() {
		mTitle = (TextView) findViewById(R.id.title) ;
		mContent = (TextView) findViewById(R.id.content) ;
		mTime = (TextView) findViewById(R.id.time) ;
		mButtonShowDetail = (TextView) findViewById(R.id.button_show_detail) ;
		
		// 门户的点击事件
		mButtonShowDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String url = mExtra.getString("param") ;
				if (!TextUtils.isEmpty(url)) {
					
					// For example, a link with scene_id=12 passes 12 and the parsed Uri to
					// redirectTo. A missing scene_id makes parseInt(null) throw, which lands in
					// the catch below.
					if (url.startsWith("http://jump.example")) {
						Uri uri = Uri.parse(url) ;
						String scene_id = uri.getQueryParameter("scene_id") ;
						try {
							int sceneId = Integer.parseInt(scene_id) ;
							PPActivityManager.redirectTo(MLYNewsDetailActivity.this, sceneId, uri, false) ;
						} catch (NumberFormatException e) {
							// A link without a usable scene_id is not routed.
						}
					}else {
						// The web view receives the link, plus the message title as title and the
						// message content as description.
						Bundle extra = new Bundle();
		                extra.putString("url", url);
		                extra.putString("title", mExtra.getString("title"));
		                extra.putString("description", mExtra.getString("content"));
						showIntent(MLYWebviewActivity.class, extra) ;							
					}
				}
			}
		});
		
	}
	
	private void afterViews() {
		// 把传过来的数据绑定到文本之上
		mExtra = this.getIntent().getExtras();
		mTitle.setText(mExtra.getString("title"));
		mContent.setText(mExtra.getString("content"));
		mTime.setText(mExtra.getString("created_ts"));
		
		// 查看是不是在门户上
		String url = mExtra.getString("param") ;
		// With no link the button is hidden, so the click path above only runs when param is
		// non-empty.
		if (TextUtils.isEmpty(url)) {
			mButtonShowDetail.setVisibility(View.GONE) ;
		}
		//取出是否已读参数
		if ("0".equals(mExtra.getString("is_read"))) {
			//将改消息标记为已读
			setReaded();
		}
	}
	
	/**
	 * 把消息标记为已读
	 */
	private void setReaded() {
		// Both callbacks call dismiss to balance this display call. A failed request leaves the
		// message unread on the server, and nothing retries it.
		mLoadingDialog.display(101) ;
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("msg_id", mExtra.getString("msg_id")) ;
		parameters.put("user_id", Common.gUser.user_id) ;
		parameters.put("token", Common.gUser.token) ;
		parameters.put("type", "read") ;
		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.HANDLE_MSG_URL,
				parameters, MLYNewsDetailActivity.this, new HttpConnection.OnConnectionListener() {
			
			@Override
			public void onSucceed(Object result) {
				// Listeners for PPNewsReadedEvent are told only after the server accepts the read
				// mark.
				PPBusProvider.getInstance().post(new PPNewsReadedEvent());
				mLoadingDialog.dismiss() ;
			}
			
			@Override
			public void onFail(String errorMsg, int errorCode) {
				mLoadingDialog.dismiss() ;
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
