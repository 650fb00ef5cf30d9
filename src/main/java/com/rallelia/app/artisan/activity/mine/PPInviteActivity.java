/*
 * Loads an invite page in a WebView, using the signed-in user's invite code in the query string. A
 * share button opens PPsharePicker, and the chosen target decides how WeixinHelper shares a link
 * built from PPMyQRCodeActivity.SHARE_URL plus the invite code, with the app icon as thumbnail and
 * a fixed title and description. The helper is created in onCreate and released in onDestroy.
 */
package com.rallelia.app.artisan.activity.mine;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.PPBaseActivity;
import com.rallelia.app.artisan.activity.PPMyQRCodeActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.PPsharePicker;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.wxapi.WeixinHelper;

public class PPInviteActivity extends PPBaseActivity implements View.OnClickListener {

	private WeixinHelper mWeixinHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any other setup, because both onDestroy and the share callback use it.
		mWeixinHelper = new WeixinHelper(this);
		setContentView(R.layout.layout_activity_invite);
		
		final WebView webView = (WebView) findViewById(R.id.webview);
		final WebSettings webSettings = webView.getSettings();
		// With LOAD_NO_CACHE, the page is fetched from the network on every load.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A page load error is shown to the user as a short toast carrying the WebView's
				// error description.
				Toast.makeText(PPInviteActivity.this, description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				// Returning false leaves all key events for the WebView to handle.
				return false;
			}
		});
		// Common.gUser is read here with no null check, so this screen expects a signed-in user
		// when it opens.
		String url = "http://hd.invite.example/qrcode/index.html?code=" + Common.gUser.invite_code;
		Button button = (Button)findViewById(R.id.button_share);
		button.setOnClickListener(this);
		webView.loadUrl(url);
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	protected void requestData(int offset) {
	}
	@Override
	public void onClick(View v) {
		// A tap that Util.isFastDoubleClick reports as too soon after the previous one is ignored.
		boolean isFastClick = Util.isFastDoubleClick();
		if (!isFastClick) {
			// 双击间隔
			switch (v.getId()) {
			case R.id.button_share:
				clickShare();
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		mWeixinHelper.unregWeixin();
		super.onDestroy();
	}

	private void clickShare() {
		// Without a signed-in user, the share button does nothing.
		if (Common.gUser != null) {
			PPsharePicker picker = new PPsharePicker();
			picker.displayAlert(this.getMySelf(), new PPsharePicker.OnSelectedListener() {
				@Override
				public void onSelected(String type) {
					BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.icon);
					Bitmap bitmap = drawable.getBitmap();
					// The app icon is turned into a byte array to be passed as the share
					// thumbnail.
					byte[] bitmapdata = ImageUtil.getBitmapByte(bitmap);
					String desc = "好友送来100元现金券，点击注册，28元起即可预约顶级美甲美睫上门服务。顶级技师和化妆品，让您美丽更多！";
					String title = "100元现金券在等您，最低28元享受高端上门美妆服务";
					if ("weixin_friend".equals(type)) {
						if (mWeixinHelper.checkInstall()) {
							// The only difference between the two share branches is this final
							// flag: true for the "weixin_friend" choice and false for
							// "weixin_cycle".
							mWeixinHelper.shareToWeiXin(title, desc, bitmapdata, PPMyQRCodeActivity.SHARE_URL + Common.gUser.invite_code, true);
						} else {
							// If the client is not installed, a dialog asks the user to install it
							// and nothing is shared.
							Util.displayDialog("提示", "请安装微信客户端", getMySelf());
						}
					} else if ("weixin_cycle".equals(type)) {
						if (mWeixinHelper.checkInstall()) {
							mWeixinHelper.shareToWeiXin(title, desc, bitmapdata, PPMyQRCodeActivity.SHARE_URL + Common.gUser.invite_code, false);
						} else {
							Util.displayDialog("提示", "请安装微信客户端", getMySelf());
						}
					} else if ("sina".equals(type)) {
						// The "sina" choice has no action.
						;
					}
				}
			});
		}

	}
}
