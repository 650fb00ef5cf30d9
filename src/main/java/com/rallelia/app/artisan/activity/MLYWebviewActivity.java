/*
 * Shows the web page named by the launching intent's "url" extra in a WebView, with back, close,
 * refresh and share buttons in a toolbar. onCreate binds all four buttons to one shared click
 * listener. afterViews then configures the WebView and installs a client that routes links: tel:
 * links go to the dialer, links under the app's jump prefix go to in-app screens through
 * redirectTo, and every other link loads in the same view. The extras are kept in mExtra so the
 * share picker can later read "title", "description" and "url" from them.
 */
package com.rallelia.app.artisan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rallelia.app.artisan.PPActivityManager;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.PPsharePicker;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.wxapi.WeixinHelper;

/**
 *
 * 描述 : 网页浏览activity
 */
public class MLYWebviewActivity extends MLYBaseActivity {
	private WebView mWebView = null;
	private LinearLayout mButtonBack = null;
	private LinearLayout mButtonClose = null;
	private LinearLayout mButtonRefresh = null;
	private LinearLayout mButtonShare = null;
	private WeixinHelper mWeixinHelper = null;
	/**
	 * Extras from the launching intent; when they are null, or hold no "url", nothing is loaded
	 * and no share helper is created.
	 */
	private Bundle mExtra = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_webview);
		initView();
		// afterViews must run after initView because it uses mWebView.
		afterViews();
	}
	
	private void initView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mButtonBack = (LinearLayout) findViewById(R.id.button_goback);
		mButtonClose = (LinearLayout) findViewById(R.id.button_close);
		mButtonRefresh = (LinearLayout) findViewById(R.id.button_refresh);
		mButtonShare = (LinearLayout) findViewById(R.id.button_share);

		mButtonBack.setOnClickListener(clickListener);
		mButtonShare.setOnClickListener(clickListener);
		mButtonRefresh.setOnClickListener(clickListener);
		mButtonClose.setOnClickListener(clickListener);
		
	}
	
	private void afterViews() {
		mExtra = getIntent().getExtras();
		if (mExtra != null) {
			String url = mExtra.getString("url");
			if (url != null) {
				// The share helper exists only when a url was given, which is why onDestroy checks
				// it for null before unregistering.
				mWeixinHelper = new WeixinHelper(this);
				WebSettings webSettings = mWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setUseWideViewPort(true); 
				// Wide viewport plus overview mode open a wide page zoomed out to fit the screen
				// width.
				webSettings.setLoadWithOverviewMode(true);   
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
						
						// Returning false leaves every key event to the WebView itself.
						return false;
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						Toast.makeText(MLYWebviewActivity.this, description, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// The method returns true in every branch, so the WebView never navigates
						// on its own; the else branch loads the link into this view explicitly.
						if (url.startsWith("tel:")) {
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));  
							MLYWebviewActivity.this.startActivity(intent);
						}  
						else if (url.startsWith("http://jump.beauty-app.example")){
							Util.log(url);
							Uri uri = Uri.parse(url);
							// For example, a link ending in "?scene_id=3" is parsed to 3 and
							// passed to redirectTo, while a missing, empty or non-numeric scene_id
							// leaves the page as it is.
							String scene_id = uri.getQueryParameter("scene_id");
							if(!TextUtils.isEmpty(scene_id)){
								try {
									int sceneId = Integer.parseInt(scene_id);
									redirectTo(sceneId, uri);
								} catch (NumberFormatException e) {
									// A link without a usable scene_id is not routed.
								}
							}
						}
						else {
							view.loadUrl(url);
						}
						return true;
					}
					

				});
				mWebView.loadUrl(url);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mWeixinHelper != null) {
			mWeixinHelper.unregWeixin();
		}
		super.onDestroy();
	}

	/**
	 * This one listener serves all four toolbar buttons and dispatches on the clicked view's id.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_goback:
				onBackPressed();
				break;
			case R.id.button_share:
				PPsharePicker picker = new PPsharePicker();
				picker.displayAlert(getMySelf(), new PPsharePicker.OnSelectedListener() {
					
					@Override
					public void onSelected(String type) {
						// Every share uses the bundled share icon as its thumbnail, converted to
						// bytes by ImageUtil.
						Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_share)).getBitmap();
						byte[] bitmapdata = ImageUtil.getBitmapByte(bitmap);

						String desc = mExtra.getString("description");
						String title = mExtra.getString("title");
						if ("weixin_friend".equals(type)) {
							if (mWeixinHelper.checkInstall()) {
								// The last argument is true for "weixin_friend" and false for
								// "weixin_cycle"; otherwise the two branches are the same, and
								// both show a dialog when checkInstall reports false.
								mWeixinHelper.shareToWeiXin(title, desc, bitmapdata, mExtra.getString("url"), true);
							}
							else {
								Util.displayDialog("提示", "请安装微信客户端", getMySelf());
							}
						}
						else if ("weixin_cycle".equals(type)) {
							if (mWeixinHelper.checkInstall()) {
								mWeixinHelper.shareToWeiXin(title, desc, bitmapdata, mExtra.getString("url"), false);
							}
							else {
								Util.displayDialog("提示", "请安装微信客户端", getMySelf());
							}
						} else if ("sina".equals(type)) {
						}
					}
				});
				break;
			case R.id.button_close:
				// Close goes through onBackPressed like the back button, so it also steps back
				// through the page history first.
				onBackPressed();
				break;
			case R.id.button_refresh:
				mWebView.reload();
				break;

			default:
				break;
			}
		}
	};


	@Override
	protected PPBaseAdapter getAdapter() {
		// No adapter or data request is used, since the content comes from the WebView.
		return null;
	}

	@Override
	protected void requestData(int offset) {
		
	}
	
	@Override
	public void onBackPressed() {
		// Steps back one page in the WebView history when there is one; otherwise it leaves the
		// activity through the normal back handling.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Negative scene ids are ignored. Scene 0 calls the superclass back handling directly, which
	 * skips the history check in this class's onBackPressed. Any other id is passed with the full
	 * uri to PPActivityManager.redirectTo.
	 */
	private void redirectTo(int type, Uri uri) {
		if (type >= 0) {
			if (type == 0) {
				super.onBackPressed();
			} else {
				PPActivityManager.redirectTo(this, type, uri, false);
			}
		}
	}
}
