/*
 * Shows the page named by the url extra in a WebView with JavaScript and zoom enabled, with back,
 * close, refresh and share buttons. Link clicks stay inside the view except tel: links, which open
 * the dialer, and links with the routing prefix, whose scene_id query parameter chooses an app
 * screen through PPActivityManager. Sharing reads title, description and url from the same launch
 * extras, and no page loads and no share helper is created when url is absent.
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
import android.widget.Toast;

import com.rallelia.app.artisan.PPActivityManager;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.PPsharePicker;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.wxapi.WeixinHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_activity_webview)
public class PPWebviewActivity extends PPBaseActivity {

	@ViewById(R.id.webview)
	WebView mWebView;

	/**
	 * Created only when a url extra is present, so onDestroy unregisters it only in that case.
	 */
	private WeixinHelper mWeixinHelper = null;
	private Bundle mExtra = null;

	@AfterViews
	void afterViews() {
		mExtra = getIntent().getExtras();
		if (null != mExtra) {
			String url = mExtra.getString("url");
			if (url != null) {
				mWeixinHelper = new WeixinHelper(this);

				WebSettings webSettings = mWebView.getSettings();
				webSettings.setJavaScriptEnabled(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				mWebView.setWebViewClient(new WebViewClient() {

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						Toast.makeText(PPWebviewActivity.this, description, 0)
								.show();
					}

					@Override
					public boolean shouldOverrideKeyEvent(WebView view,
							KeyEvent event) {
						return false;
					}

					// Returning true for every URL stops the WebView from navigating on its own;
					// ordinary links are loaded into the same view, which adds them to its back
					// history.
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {

						if (url.startsWith(WebView.SCHEME_TEL)) {
							Intent intent = new Intent(Intent.ACTION_DIAL,
									Uri.parse(url));
							startActivity(intent);
						} else if (url
								.startsWith("http://jump.example")) {
							Util.log(url);
							Uri uri = Uri.parse(url);
							String scene_id = uri
									.getQueryParameter("scene_id");
							// A missing or non-numeric scene_id leaves the page where it is.
							if (!TextUtils.isEmpty(scene_id)) {
								try {
									int sceneId = Integer.parseInt(scene_id);
									redirectTo(sceneId, uri);
								} catch (NumberFormatException e) {
									// A link without a usable scene_id is not routed.
								}
							}

						} else {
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
	 * 0 closes this screen and skips the web history check in onBackPressed; positive values go to
	 * PPActivityManager, and negatives do nothing. For example, scene_id=0 closes the page and
	 * scene_id=-1 is ignored.
	 */
	private void redirectTo(int sceneID, Uri extra) {
		if (sceneID >= 0) {

			if (sceneID == 0) {
				// back
				super.onBackPressed();
			} else {
				PPActivityManager.redirectTo(PPWebviewActivity.this, sceneID,
						extra, false);
			}

		}
	}

	@Click({ R.id.button_close, R.id.button_gaback, R.id.button_refresh,
			R.id.button_share })
	void onButtonClickListener(View view) {
		switch (view.getId()) {
		// Go-back walks the web history first, while close calls the base back handling so it
		// leaves the screen at once.
		case R.id.button_gaback:
			this.onBackPressed();
			break;
		case R.id.button_close:
			super.onBackPressed();
			break;
		case R.id.button_refresh:
			mWebView.reload();
			break;
		case R.id.button_share:
			PPsharePicker sharePicker = new PPsharePicker();
			sharePicker.displayAlert(getMySelf(),
					new PPsharePicker.OnSelectedListener() {
						@Override
						public void onSelected(String type) {
							// Every share uses the app icon as its thumbnail; the final boolean is
							// true for the weixin_friend target and false for weixin_cycle.
							Bitmap bitmap = ((BitmapDrawable) getResources()
									.getDrawable(R.drawable.icon)).getBitmap();
							byte[] bitmapdata = ImageUtil.getBitmapByte(bitmap);

							String desc = mExtra.getString("description");
							String title = mExtra.getString("title");

							if ("weixin_friend".equals(type)) {

								// Each share checks that the client is installed first; if not, a
								// dialog asks the user to install it.
								if (mWeixinHelper.checkInstall()) {
									mWeixinHelper.shareToWeiXin(title, desc,
											bitmapdata,
											mExtra.getString("url"), true);
								} else {
									Util.displayDialog("提示", "请安装微信客户端",
											getMySelf());
								}

							} else if ("weixin_cycle".equals(type)) {
								if (mWeixinHelper.checkInstall()) {
									mWeixinHelper.shareToWeiXin(title, desc,
											bitmapdata,
											mExtra.getString("url"), false);
								} else {
									Util.displayDialog("提示", "请安装微信客户端",
											getMySelf());
								}
							} else if ("sina".equals(type)) {

							}
						}
					});
			break;
		}
	}

	/**
	 * No list is shown here, so the base class's adapter and paging hooks are left empty.
	 */
	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	protected void requestData(int page) {

	}

	@Override
	public void onBackPressed() {
		// Back walks the web history first and leaves the screen only when none remains.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

}
