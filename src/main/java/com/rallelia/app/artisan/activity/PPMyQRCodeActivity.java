/*
 * Shows the current user's invite code as a QR image and lets them share an invite link to WeChat.
 * afterviews creates the WeChat helper, encodes a jump link carrying the invite code into a QR
 * bitmap, and fills in the avatar and code label. The share button opens a picker, and the chosen
 * target decides how the link is sent. The helper created in afterviews is unregistered in
 * onDestroy, so both depend on that setup having run.
 */
package com.rallelia.app.artisan.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.PPsharePicker;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.wxapi.WeixinHelper;
import com.zbar.lib.encode.EncodingHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的优惠码
 */
@EActivity(R.layout.layout_activity_my_qrcode)
public class PPMyQRCodeActivity extends PPBaseActivity {
	/**
	 * Base of the shared invite link, using the release host when Util.RELEASE is set and the test
	 * host otherwise. clickShare appends the user's invite_code to it.
	 */
	public static final String SHARE_URL = Util.RELEASE?"http://hd.beauty.example/invite/index.html?code="
	:"http://hd.test1.beauty.example/invite/index.html?code=" ;
	@ViewById(R.id.user_avatar)
	ImageView mImageViewAvatar;
	@ViewById(R.id.user_name)
	TextView mTextViewUserName;
	@ViewById(R.id.imageview_qrcode)
	ImageView mImageViewQRcode ;
	
	/**
	 * Created in afterviews and unregistered in onDestroy. Until afterviews runs it stays null.
	 */
	private WeixinHelper mWeixinHelper = null ;
	private Bitmap mQRBitmap = null ; 
	@AfterViews
	void afterviews() {
		mWeixinHelper = new WeixinHelper(this) ;
		// The QR payload is the jump link with scene_id and code query parameters, with the invite
		// code appended. PPNewsDetailActivity routes links on this host by their scene_id.
		String unzipPrefix = "http://jump.beauty.example?scene_id=105&code=";
		String unzipCode = Common.gUser.invite_code;
		String content = unzipPrefix + unzipCode;
		try {
			// The QR side is 195dp converted to pixels for this screen. If encoding throws
			// WriterException, the QR view stays empty, but the avatar and name are still filled
			// in.
			mQRBitmap = EncodingHandler.createQRCode(content, Util.dp2px(this, 195));
			mImageViewQRcode.setImageBitmap(mQRBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// The default avatar is used in all three placeholder slots of the display config.
		ImageCacheUtil.getInstance().displayImage(mImageViewAvatar,
				Common.gUser.avatar,
				ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar, 
						R.drawable.default_avatar, R.drawable.default_avatar));
		mTextViewUserName.setText("优惠码：" + Common.gUser.invite_code);
	}

	@Override
	public void onDestroy() {
		// The WeChat registration is released before the base teardown runs.
		mWeixinHelper.unregWeixin();
		
		super.onDestroy() ;
	}

	/**
	 * Nothing is paged on this screen, so the data hook is empty.
	 */
	@Override
	protected void requestData(int offset) {

	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}


	@Click({ R.id.button_share })
	void onButtonClickListener(View view) {
		// Taps that come too soon after the previous one are dropped, so the picker does not open
		// twice.
		if (!Util.isFastDoubleClick()) {
			switch(view.getId()) {
			case R.id.button_share:
				clickShare() ;
				break ;
			default:
				break ;
			}
		}
	}
	
	private void clickShare() {
		// Sharing needs Common.gUser, because the link ends with its invite_code. Without a user,
		// the tap does nothing.
		if (Common.gUser != null) {
			PPsharePicker sharePicker = new PPsharePicker() ;
			sharePicker.displayAlert(getMySelf(), new PPsharePicker.OnSelectedListener() {
				@Override
				public void onSelected(String selectedId) {
					// The app icon is turned into bytes and sent as the share thumbnail. Both
					// WeChat targets use the same title, description and link.
					Bitmap thumbBmp = 
							((BitmapDrawable)getResources().getDrawable(R.drawable.icon)).getBitmap();
					byte[] bitmapdata = ImageUtil.getBitmapByte(thumbBmp) ;
					String descStr = "好友送来100元现金券，点击注册，28元起即可预约顶级美甲美睫上门服务。顶级技师和化妆品，让您美丽更多！" ;
					String titleStr = "100元现金券在等您，最低28元享受高端上门美妆服务" ;
					// The two WeChat targets differ only in the last argument to shareToWeiXin:
					// true for weixin_friend and false for weixin_cycle. Any other id sends
					// nothing.
					if ("weixin_friend".equals(selectedId)) {
						// If WeChat is not installed, a dialog is shown instead of sharing.
						if (mWeixinHelper.checkInstall()) {
							mWeixinHelper.shareToWeiXin(titleStr, descStr, 
									bitmapdata, SHARE_URL + Common.gUser.invite_code, true) ;
						} else {
							Util.displayDialog("提示", "请安装微信客户端", getMySelf()) ;
						}
					} else if ("weixin_cycle".equals(selectedId)) {
						if (mWeixinHelper.checkInstall()) {
							mWeixinHelper.shareToWeiXin(titleStr, descStr, 
									bitmapdata, SHARE_URL + Common.gUser.invite_code, false) ;
						} else {
							Util.displayDialog("提示", "请安装微信客户端", getMySelf()) ;
						}
					} else if ("sina".equals(selectedId)) {
					}
				} 
			}) ;
		}
	}
}
