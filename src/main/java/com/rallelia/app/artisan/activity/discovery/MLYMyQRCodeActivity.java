/*
 * Shows the signed-in user's invite code as text, as a QR image and beside their avatar, and lets
 * them share an invite link to WeChat. onCreate binds the views, then afterviews builds the
 * WeixinHelper, encodes the QR bitmap and loads the avatar. The share button opens PPsharePicker,
 * and the chosen target decides which share call runs. The page has no list, so the adapter and
 * paging hooks are left empty, and onDestroy unregisters the helper that afterviews created.
 */
package com.rallelia.app.artisan.activity.discovery;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.PPsharePicker;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.wxapi.WeixinHelper;
import com.zbar.lib.encode.EncodingHandler;

/**
 * 我的优惠码页面
 */
public class MLYMyQRCodeActivity extends MLYBaseActivity {

    /**
     * 邀请分享链接前缀
     */

    public static final String SHARE_URL = Util.RELEASE ?
            "http://hd.share-host.example/invite/index.html?code=" :
            "http://hd.test1.share-host.example/invite/index.html?code=";

    private Button mButtonShare;  //分享按钮
    private TextView mTextViewUserName;//用户名
    private ImageView mImageViewQRcode;// 二维码
    private ImageView mImageViewAvatar; // 头像
    /**
     * Created in afterviews and released in onDestroy; share clicks rely on it being set.
     */
    private WeixinHelper mWeixinHelper = null;
    /**
     * Kept so the generated QR image stays referenced for the life of the page.
     */
    private Bitmap mQRBitmap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_my_qrcode);
        initView();
        // Must follow initView, since afterviews writes into the views that initView looks up.
        afterviews();
    }


    private void initView() {
        mImageViewQRcode = (ImageView) findViewById(R.id.imageview_qrcode);
        mImageViewAvatar = (ImageView) findViewById(R.id.user_avatar);
        mTextViewUserName = (TextView) findViewById(R.id.user_name);
        mButtonShare = (Button) findViewById(R.id.button_share);


        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickShare();
            }
        });
    }

    private void afterviews() {
        mWeixinHelper = new WeixinHelper(this);
        try {
            // The QR content is a jump link that carries the invite code and a fixed scene id;
            // Common.gUser must already be non-null here.
            String qrString = "http://jump.share-host.example?scene_id=105&code=" + Common.gUser.invite_code;
            // The side length is 195dp converted to pixels for this screen, so the code keeps the
            // same physical size on any density.
            mQRBitmap = EncodingHandler.createQRCode(qrString, Util.dp2px(MLYMyQRCodeActivity.this, 195.0F));
            mImageViewQRcode.setImageBitmap(mQRBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The same default avatar drawable is passed for all three drawable arguments of the
        // display config.
        ImageCacheUtil.getInstance().displayImage(mImageViewAvatar, Common.gUser.avatar,
                ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar,
                        R.drawable.default_avatar, R.drawable.default_avatar));

        mTextViewUserName.setText("优惠码：" + Common.gUser.invite_code);
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        // There is no list on this page, so there is no adapter, and requestData has nothing to
        // load.
        return null;
    }

    @Override
    protected void requestData(int page) {

    }


    @Override
    public void onDestroy() {
        // Unregisters the WeChat helper before the base teardown runs.
        mWeixinHelper.unregWeixin();
        super.onDestroy();
    }

    private void clickShare() {
        // No picker appears when there is no user, so the invite code below is never read from a
        // null user.
        if (Common.gUser != null) {
            PPsharePicker picker = new PPsharePicker();
            picker.displayAlert(getMySelf(), new PPsharePicker.OnSelectedListener() {
                @Override
                public void onSelected(String data) {
                    // The share icon resource is turned into a byte array that goes with each
                    // WeChat share.
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_share);
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    byte[] bitmapdata = ImageUtil.getBitmapByte(bitmap);

                    String desc = "好友送来100元现金券，点击注册，28元起即可预约顶级美甲美睫上门服务。顶级技师和化妆品，让您美丽更多！";
                    String title = "100元现金券在等您，最低28元享受高端上门美妆服务";

                    if ("weixin_friend".equals(data)) {
                        // Both WeChat targets send the same title, text, icon and invite link and
                        // differ only in the last flag: true for "weixin_friend" and false for
                        // "weixin_cycle". Without WeChat installed, a prompt dialog is shown
                        // instead.
                        if (mWeixinHelper.checkInstall()) {
                            mWeixinHelper.shareToWeiXin(title, desc, bitmapdata, SHARE_URL
                                    + Common.gUser.invite_code, true);
                        } else {
                            Util.displayDialog("提示", "请安装微信客户端", getMySelf());
                        }
                    } else if ("weixin_cycle".equals(data)) {
                        if (mWeixinHelper.checkInstall()) {
                            mWeixinHelper.shareToWeiXin(title, desc, bitmapdata, SHARE_URL
                                    + Common.gUser.invite_code, false);
                        } else {
                            Util.displayDialog("提示", "请安装微信客户端", getMySelf());
                        }
                    } else if ("sina".equals(data)) {
                    }
                }
            });
        }

    }
}
