/*
 * Shows an invite page in a WebView, loaded with the current user's invite code, plus a share
 * button. Tapping share opens a picker; the two handled choices pass a fixed title and
 * description, the icon_share bitmap as bytes and a link built from MLYMyQRCodeActivity.SHARE_URL
 * plus the invite code to WeixinHelper, with a boolean telling the two targets apart. The helper
 * is created in onCreate and unregistered in onDestroy.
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
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.discovery.MLYMyQRCodeActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.PPsharePicker;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.wxapi.WeixinHelper;

public class MLYInviteActivity extends MLYBaseActivity implements View.OnClickListener {

    private WeixinHelper mWeixinHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeixinHelper = new WeixinHelper(this);
        this.setContentView(R.layout.layout_activity_invite);
        WebView webView = (WebView)this.findViewById(R.id.webview);//获取webView引用
        WebSettings webSettings = webView.getSettings();
        // LOAD_NO_CACHE makes the page come from the network on each load rather than from the
        // WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // 支持双击
        webSettings.setUseWideViewPort(true);
        // 设置此属性，可任意比例缩放。大视图模式
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Load errors are shown as a short toast with the WebView's description text.
                Toast.makeText(MLYInviteActivity.this, description, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Returning false lets the WebView handle key events itself.
                return false;
            }
        });
        // The invite code is appended as the code query parameter of the page URL.
        String url = "http://hd.app.example/qrcode/index.html?code=" + Common.gUser.invite_code;
        Button button = (Button)this.findViewById(R.id.button_share);
        button.setOnClickListener(this);
        //load
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored, so a quick double press opens only one picker.
        if(!Util.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.button_share:
                    clickShare();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The helper is unregistered before the base class tears down the activity.
        mWeixinHelper.unregWeixin();
        super.onDestroy();
    }

    private void clickShare() {
        // Without a current user object the share button does nothing.
        if (Common.gUser != null) {
            PPsharePicker picker = new PPsharePicker();
            picker.displayAlert(getMySelf(), new PPsharePicker.OnSelectedListener() {
                @Override
                public void onSelected(String type) {
                    // The bitmap is read from the drawable resource on each selection and
                    // converted to bytes for the share call.
                    Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_share)).getBitmap();
                    byte[] bitmapdata = ImageUtil.getBitmapByte(bitmap);
                    String desc = "好友送来100元现金券，点击注册，28元起即可预约顶级美甲美睫上门服务。顶级技师和化妆品，让您美丽更多！";
                    String title = "100元现金券在等您，最低28元享受高端上门美妆服务";

                    // Both handled types check that the client is installed first and show a
                    // notice dialog otherwise; they differ only in the last argument, true here
                    // and false below. Any other type, including "sina", does nothing.
                    if ("weixin_friend".equals(type)) {
                        if (mWeixinHelper.checkInstall()) {
                            mWeixinHelper.shareToWeiXin(title, desc, bitmapdata
                                    , MLYMyQRCodeActivity.SHARE_URL+Common.gUser.invite_code, true);
                        } else {
                            Util.displayDialog("提示", "请安装微信客户端", getMySelf());
                        }

                    } else if ("weixin_cycle".equals(type)) {
                        if (mWeixinHelper.checkInstall()) {
                            mWeixinHelper.shareToWeiXin(title, desc, bitmapdata
                                    , MLYMyQRCodeActivity.SHARE_URL+Common.gUser.invite_code, false);
                        } else {
                            Util.displayDialog("提示", "请安装微信客户端", getMySelf());
                        }

                    } else if ("sina".equals(type)) {


                    }
                }
            });
        }
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

    @Override
    protected void requestData(int offset) {

    }
}
