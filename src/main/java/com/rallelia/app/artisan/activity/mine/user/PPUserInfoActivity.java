/*
 * Shows the signed-in user's avatar, nickname and phone from the shared Common.gUser, and lets the
 * user change the avatar, open the nickname, password, address and collection screens, or sign
 * out. A new avatar comes either from the camera followed by a separate crop step, or from a
 * gallery pick that crops in one step. Both paths write to the same external file, which is
 * decoded into mSelectedLogo and sent by save() as Base64 alongside the nickname. A successful
 * save sets mSaved, refetches the user and redraws through fillContent, and later makes
 * onBackPressed report an update to the caller. Sign-out unbinds push, posts to the server and
 * clears the stored user whichever way the reply goes.
 */
package com.rallelia.app.artisan.activity.mine.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.PPGetUserInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.PPBaseActivity;
import com.rallelia.app.artisan.activity.PPChangePasswordActivity_;
import com.rallelia.app.artisan.activity.mine.MLYChangeUserNameActivity;
import com.rallelia.app.artisan.activity.PPMyCollectionActivity_;
import com.rallelia.app.artisan.activity.address.PPMyAddressesActivity_;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.Base64;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.PPBaiduPushHelper;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPReloadUserInfoEvent;
import com.rallelia.app.artisan.util.events.PPSignoutEvent;

import java.io.File;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_activity_user_info)
public class PPUserInfoActivity extends PPBaseActivity {

    @ViewById(R.id.user_logo)
    RoundImageView mUserLogo;
    @ViewById(R.id.user_name)
    TextView mUserName;
    @ViewById(R.id.user_phone)
    TextView mUserPhone;

    /**
     * Set once a new avatar bitmap is picked, so save() proceeds even when the nickname text is
     * unchanged.
     */
    boolean mDataChanged = false;
    /**
     * Becomes true after a successful save; fillContent then stops reloading the avatar from the
     * cached URL so the chosen bitmap stays shown, and onBackPressed reports the change.
     */
    boolean mSaved = false;

    /**
     * Decoded avatar waiting to be uploaded; when non-null, save() adds it as Base64 under
     * "avatar".
     */
    private Bitmap mSelectedLogo = null;

    /**
     * Request codes for startActivityForResult: 2 is the camera capture, 3 the follow-up crop of
     * that capture, 5 the gallery pick that crops in one step; onActivityResult dispatches on
     * them.
     */
    private final int TAKE_SMALL_PICTURE = 2, CROP_SMALL_PICTURE = 3;
    private final int CHOOSE_BIG_PICTURE = 5;
    /**
     * Points at the shared temporary file in external storage that the camera, gallery and crop
     * steps all write to; onActivityResult reads it back.
     */
    private Uri imageUri;

    @AfterViews
    void afterViews() {
        // Paired with the unregister in onDestroy; while registered, onEvent receives the bus
        // events.
        PPBusProvider.getInstance().register(this);

        // Rounds the avatar view with a 50dp radius converted to pixels for this screen's density.
        mUserLogo.setRectAdius(Util.dp2px(this, 50.0F));

        fillContent();
    }

    @Override
    public void onDestroy() {
        PPBusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Every event type arrives here; only PPReloadUserInfoEvent triggers a redraw, and others are
     * ignored.
     */
    public void onEvent(Object event){
        if(event instanceof PPReloadUserInfoEvent){
            fillContent();
        }
    }

    private void fillContent() {
        // The same default_avatar drawable is passed for all three display-config slots.
        if (!this.mSaved)
            ImageCacheUtil.getInstance().displayImage(mUserLogo, Common.gUser.avatar, ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar, R.drawable.default_avatar, R.drawable.default_avatar));

        // The hint is shown only when nickname is non-null and empty; a null nickname goes to
        // setText instead.
        if (Common.gUser.nickname != null && Common.gUser.nickname.equals("")) {
            mUserName.setHint("起一个好听的名字吧~");
        } else {
            mUserName.setText(Common.gUser.nickname);
        }
        mUserPhone.setText(Common.gUser.mobile);
    }

    /**
     * One handler serves six buttons, and the switch routes by view id.
     */
    @Click({R.id.button_logo, R.id.button_nick, R.id.button_change_password, R.id.button_signout, R.id.button_address, R.id.button_my_collection})
    void onButtonClickListener(View v) {
        switch (v.getId()) {
            case R.id.button_logo:
                changeLogo();
                break;
            case R.id.button_nick:
                showIntent(MLYChangeUserNameActivity.class);
                break;
            case R.id.button_change_password:
                showIntent(PPChangePasswordActivity_.class);
                break;
            case R.id.button_address:
                showIntent(PPMyAddressesActivity_.class);
                break;
            case R.id.button_my_collection:
                showIntent(PPMyCollectionActivity_.class);
                break;
            case R.id.button_signout:
                // Sign-out asks for confirmation first; the first listener dismisses and runs
                // onSignout, the second only dismisses.
                Util.displayDialog("提示", "是否退出登录？", this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onSignout();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    private void save() {
        // Does nothing at all when Util.isFastDoubleClick() reports true.
        if (!Util.isFastDoubleClick()) {
            String username = mUserName.getText().toString();
            // Example: nickname "Tom" unchanged and no new avatar gives the no-change dialog; a
            // newly picked avatar sets mDataChanged, so the same "Tom" still goes through.
            if (!this.mDataChanged && Common.gUser.nickname.equals(username)) {
                Util.displayDialog("提示", "信息没更改", this.getMySelf());
            } else {
                username = mUserName.getText().toString();
                // An empty nickname is refused before any request, even when only the avatar
                // changed.
                if (TextUtils.isEmpty(username)) {
                    Util.displayDialog("提示", "昵称不能为空", this.getMySelf());
                } else {
                    // The non-cancelable loading dialog stays up until one of the two callbacks
                    // dismisses it.
                    mLoadingDialog.setCancelabled(false);
                    mLoadingDialog.display();
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("user_id", Common.gUser.user_id);
                    paramMap.put("token", Common.gUser.token);
                    paramMap.put("nickname", username);
                    if (this.mSelectedLogo != null) {
                        // The bitmap is turned into bytes by ImageUtil, then into Base64 text so
                        // it can travel as a form string.
                        byte[] binary = ImageUtil.getBitmapByte(this.mSelectedLogo);
                        String base64Str = Base64.encode(binary);
                        paramMap.put("avatar", base64Str);
                    }

                    HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.EDIT_USER_INFO_URL, paramMap, this, new HttpConnection.OnConnectionListener() {
                        @Override
                        public void onSucceed(Object result) {
                            mLoadingDialog.dismiss();
                            Toast.makeText(getMySelf(), "保存成功", Toast.LENGTH_SHORT).show();
                            // mSaved is set before reloadUserInfo, so the redraw after the reload
                            // keeps the local avatar.
                            mSaved = true;
                            reloadUserInfo();
                        }

                        @Override
                        public void onFail(String errorMsg, int errorCode) {
                            mLoadingDialog.dismiss();
                            // Error code 99 is dropped silently; any other failure shows its
                            // message and code.
                            if (errorCode != 99) {
                                Toast.makeText(getMySelf(), "保存失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        }
    }

    private void reloadUserInfo() {
        // Refetches the user through the application; on success fillContent redraws from
        // Common.gUser, and on failure the error is only logged.
        mApplication.getUserInfo(new PPGetUserInfo.GetUserInfoHandler() {
            @Override
            public void onSucceed(PPUser user) {
                fillContent();
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                Util.log("保存失败:" + errorMsg + "(" + errorCode + ")");
            }
        });
    }

    private void changeLogo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getMySelf()); //先得到构造器
        // Index 2, the cancel entry, matches neither branch in onClick and just closes the dialog.
        final CharSequence[] items = new CharSequence[3];
        items[0] = "拍照";
        items[1] = "从相片中选择";
        items[2] = "取消";
        builder.setItems(items, new DialogInterface.OnClickListener() { //设置列表显示
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    takePhoto();
                } else if (which == 1) {
                    getPhoto();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // A result is reported only when a save succeeded; -1 equals Activity.RESULT_OK. When
        // nested inside a parent activity, the result is set on the parent.
        if (mSaved) {
            Bundle extra = new Bundle();
            extra.putBoolean("update info", true);
            Intent intent = new Intent();
            intent.putExtras(extra);

            if (this.getParent() == null) {
                this.setResult(-1, intent);
            } else {
                this.getParent().setResult(-1, intent);
            }
        }
        super.onBackPressed();
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

    @Override
    protected void requestData(int offset) {

    }


    /**
     * Camera path: the crop extras go on the capture intent, and the actual crop happens
     * afterwards through cropImageUri when request 2 returns.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //用于保存调用相机拍照后所生成的文件
        File file = new File(Environment.getExternalStorageDirectory(), "avater.jpg");
        imageUri = Uri.fromFile(file);//获取文件的Uri

        // The capture is written to this file, and onActivityResult reads it back through imageUri
        // rather than from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        //设置裁剪
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, TAKE_SMALL_PICTURE);//TAKE_SMALL_PICTURE=2

    }

    private void getPhoto() {
        // Gallery path: ACTION_PICK with crop extras asks the picker to crop to 240x240 and write
        // into the same file, so request 5 decodes it directly without a second crop.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        File file = new File(Environment.getExternalStorageDirectory(), "avater.jpg");
        imageUri = Uri.fromFile(file);
        //保存裁剪后的图片文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.setType("image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        //图片的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //裁剪后的图片长宽
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CHOOSE_BIG_PICTURE);//CHOOSE_BIG_PICTURE=5

    }

    /**
     * Crops uri at 1:1 to outputX by outputY, writing back into the same uri, and returns under
     * requestCode; it is only called with 240, 240, CROP_SMALL_PICTURE.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        //将剪切的图片保存到目标Uri中
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);

    }

    /**
     * Any exception, such as a missing file, yields null; callers skip the update when null.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Removes the temp file after decoding or after a cancel, so a later pick doesn't read a stale
     * image from the shared path.
     */
    private void clearCache() {
        File file = new File(Environment.getExternalStorageDirectory(), "avater.jpg");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * gUser is nulled and then persisted as null, and PPSignoutEvent is posted so bus subscribers
     * react to sign-out.
     */
    private void deleteUserData(){
        Common.gUser = null;
        mApplication.saveUser(Common.gUser);
        PPBusProvider.getInstance().post(new PPSignoutEvent());
    }

    private void onSignout(){
        mLoadingDialog.setCancelabled(false);
        mLoadingDialog.display();
        // Push is unbound only when Util.hasBind reports a binding; channel and user id come from
        // default shared preferences and are empty strings if absent.
        if(Util.hasBind(getApplicationContext())){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String channelid = pref.getString("channel_id", "");
            String user_id = pref.getString("user_id", "");

            PPBaiduPushHelper.deletePush(this.getApplicationContext(), user_id, channelid);
            // 同时先停止推送服务
            PushManager.stopWork(getApplicationContext());
        }
        // The params are read from Common.gUser now, before either callback clears it through
        // deleteUserData.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);

        // Success and failure both clear the local user, so sign-out completes locally even if the
        // server call fails.
        HttpConnection.postData(HttpConnection.SERVER_URL+HttpConnection.SIGNOUT_URL, paramMap, this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object result) {
                mLoadingDialog.dismiss();
                Util.log("退出登录成功");
                deleteUserData();
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                mLoadingDialog.dismiss();
                Util.log("退出登录失败:" + errorMsg + "(" + errorCode + ")");
                deleteUserData();
            }
        });
        // Runs right after the request is posted, without waiting for the reply; the callbacks
        // handle the reply separately.
        this.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any cancelled or failed step deletes the temp file and stops the chain.
        if (resultCode != RESULT_OK) {
            clearCache();
            return;
        }
        switch (requestCode) {
            // Trace: capture returns 2, the crop is started with code 3, and on return 3 the image
            // is decoded, shown, mDataChanged is set, save runs and the file is deleted.
            case TAKE_SMALL_PICTURE:
                if (imageUri != null) {
                    cropImageUri(imageUri, 240, 240, CROP_SMALL_PICTURE);
                }
                break;
            case CHOOSE_BIG_PICTURE:
                if (imageUri != null) {
                    // A gallery return under 5 already holds the cropped image, so it is decoded
                    // directly.
                    mSelectedLogo = decodeUriAsBitmap(imageUri);
                    if (mSelectedLogo != null) {
                        mUserLogo.setImageBitmap(mSelectedLogo);
                        this.mDataChanged = true;
                        save();
                    }
                    clearCache();
                }
                break;
            case CROP_SMALL_PICTURE:
                if (imageUri != null) {
                    mSelectedLogo = decodeUriAsBitmap(imageUri);
                    if (mSelectedLogo != null) {
                        mUserLogo.setImageBitmap(mSelectedLogo);
                        this.mDataChanged = true;
                        save();
                    }
                    clearCache();
                }
                break;
            default:
                break;
        }

    }

}
