/*
 * Shows the signed-in user's avatar, nickname and phone from Common.gUser, and lets the user
 * replace the avatar, open the nickname and password screens, or sign out. A new avatar comes from
 * the camera or a picker and is cropped to 240 by 240 through a chain of startActivityForResult
 * calls. It is then decoded to a Bitmap and sent at once, Base64-encoded, with the nickname to the
 * edit-user endpoint. After a successful save the user info is fetched again and the views are
 * refilled, and mSaved makes onBackPressed report the change to the caller. Signing out unbinds
 * push, notifies the server, clears the stored user and posts a PPSignoutEvent on the bus.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.PPGetUserInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.mine.MLYChangePasswordActivity;
import com.rallelia.app.artisan.activity.mine.MLYChangeUserNameActivity;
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

/**
 * Extends MLYBaseActivity, whose mApplication, mLoadingDialog and getMySelf() are used throughout.
 */
public class MLYUserInfoActivity extends MLYBaseActivity {
    RoundImageView mUserLogo;
    TextView mUserName, mUserPhone;

    RelativeLayout mButtonAvatar, mButtonNickName, mButtonPassword, mButtonSignout;

    /**
     * mDataChanged marks that a new avatar was chosen, so save() proceeds even when the nickname
     * is unchanged. mSaved is set only after a successful save; it stops fillContent from
     * reloading the avatar URL and makes onBackPressed return a result.
     */
    boolean mDataChanged = false, mSaved = false;

    /**
     * One listener serves all four rows and dispatches on the clicked view's id; ids not listed do
     * nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_logo:
                    changeLogo();
                    break;

                case R.id.button_nick:
                    showIntent(MLYChangeUserNameActivity.class);
                    break;

                case R.id.button_change_password:
                    showIntent(MLYChangePasswordActivity.class);
                    break;

                case R.id.button_signout:
                    // Sign-out runs only from the positive button of the confirmation dialog; the
                    // negative button just dismisses it.
                    Util.displayDialog("提示", "是否退出登录？", MLYUserInfoActivity.this, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    onSignout();


                                }
                            }, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );

                    break;
            }
        }
    };

    /**
     * Holds the decoded, cropped avatar until save() uploads it; while it is null no avatar field
     * is sent.
     */
    private Bitmap mSelectedLogo = null;
    /**
     * Points at avater.jpg in external storage, set by takePhoto or getPhoto and read back in
     * onActivityResult.
     */
    private Uri imageUri;
    /**
     * Request codes passed to startActivityForResult; their distinct values let onActivityResult
     * tell the capture, crop and pick results apart.
     */
    private final int TAKE_SMALL_PICTURE = 2;
    private final int CROP_SMALL_PICTURE = 3;
    private final int CHOOSE_BIG_PICTURE = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_user_info);
        initView();
        afterViews();
    }

    private void initView() {
        mUserName = (TextView) findViewById(R.id.user_name);
        mUserPhone = (TextView) findViewById(R.id.user_phone);
        mUserLogo = (RoundImageView) findViewById(R.id.user_logo);

        mButtonAvatar = (RelativeLayout) findViewById(R.id.button_logo);
        mButtonNickName = (RelativeLayout) findViewById(R.id.button_nick);
        mButtonPassword = (RelativeLayout) findViewById(R.id.button_change_password);
        mButtonSignout = (RelativeLayout) findViewById(R.id.button_signout);

        mButtonAvatar.setOnClickListener(clickListener);
        mButtonNickName.setOnClickListener(clickListener);
        mButtonPassword.setOnClickListener(clickListener);
        mButtonSignout.setOnClickListener(clickListener);
    }

    /**
     * Registration here is paired with unregister in onDestroy, so onEvent receives bus events for
     * the activity's whole life.
     */
    void afterViews() {
        PPBusProvider.getInstance().register(this);

        // Converts a 50 dp radius to pixels for the round avatar view.
        mUserLogo.setRectAdius(Util.dp2px(this, 50));
        fillContent();
    }

    @Override
    public void onDestroy() {
        PPBusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Receives every bus event posted while registered and ignores all but PPReloadUserInfoEvent,
     * which refills the views from Common.gUser.
     */
    public void onEvent(Object event) {
        if (event instanceof PPReloadUserInfoEvent) {
            fillContent();
        }
    }

    private void fillContent() {
        // After a successful save the view keeps the locally chosen bitmap instead of loading
        // Common.gUser.avatar; default_avatar is passed for all three display-config drawables.
        if (!mSaved)
            ImageCacheUtil.getInstance().displayImage(mUserLogo, Common.gUser.avatar, ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar, R.drawable.default_avatar, R.drawable.default_avatar));

        // An empty nickname shows the prompt as a hint; any other value, null included, goes to
        // setText.
        if (Common.gUser.nickname != null && Common.gUser.nickname.equals(""))
            mUserName.setHint("起一个好听的名字吧~");
        else
            mUserName.setText(Common.gUser.nickname);

        mUserPhone.setText(Common.gUser.mobile);
    }

    /**
     * All callers are in onActivityResult after a new avatar is decoded, so mDataChanged is
     * already true there; the unchanged check still guards any other call.
     */
    private void save() {
        // Drops a call that Util.isFastDoubleClick judges too close to the previous one.
        if (Util.isFastDoubleClick()) {
            return;
        }
        String name = mUserName.getText().toString();
        // 用户信息没有变化
        if (mDataChanged == false && Common.gUser.nickname.equals(name)) {
            Util.displayDialog("提示", "信息没更改", getMySelf());
            return;
        }
        String username = mUserName.getText().toString();
        // The request always carries a nickname, so an empty one is rejected before anything is
        // sent.
        if (TextUtils.isEmpty(username)) {
            Util.displayDialog("提示", "昵称不能为空", getMySelf());
            return;
        }

        // The loading dialog cannot be cancelled, so the user waits for onSucceed or onFail, and
        // both dismiss it.
        mLoadingDialog.setCancelabled(false);
        mLoadingDialog.display();

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);
        paramMap.put("nickname", username);

        // ImageUtil.getBitmapByte turns the bitmap into bytes, which are Base64-encoded into the
        // avatar field.
        if (mSelectedLogo != null) {
            byte[] binary = ImageUtil.getBitmapByte(mSelectedLogo);
            String base64Str = Base64.encode(binary);
            paramMap.put("avatar", base64Str);
        }
        HttpConnection.postData(
                HttpConnection.SERVER_URL + HttpConnection.EDIT_USER_INFO_URL,
                paramMap,
                MLYUserInfoActivity.this,
                new HttpConnection.OnConnectionListener() {
                    @Override
                    public void onSucceed(Object result) {

                        mLoadingDialog.dismiss();
                        Toast.makeText(getMySelf(), "保存成功", Toast.LENGTH_SHORT).show();
                        // Set before the reload so that fillContent, which runs when the reload
                        // succeeds, keeps showing the local bitmap.
                        mSaved = true;
                        reloadUserInfo();
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        mLoadingDialog.dismiss();
                        // Error code 99 only dismisses the dialog; any other code shows a long
                        // toast with the message and the code in parentheses.
                        if (errorCode != 99) {
                            Toast.makeText(getMySelf(), "保存失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );
    }

    /**
     * Fetches fresh user info through the application. On success fillContent runs again from
     * Common.gUser; on failure the views stay as they are and the error is only logged.
     */
    private void reloadUserInfo() {
        mApplication.getUserInfo(new PPGetUserInfo.GetUserInfoHandler() {
            @Override
            public void onSucceed(PPUser info) {
                fillContent();
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                Util.log("保存失败:" + errorMsg + "(" + errorCode + ")");
            }
        });
    }

    private void changeLogo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getMySelf(), R.style.app_theme_dialog);
        // Index 0 opens the camera and index 1 the picker; index 2, the cancel entry, only
        // dismisses the dialog.
        String[] items = new String[]{"拍照", "从相片中选择", "取消"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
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

    /**
     * Only after a successful save does the caller get RESULT_OK with the "update info" flag;
     * otherwise this method sets no result before finishing.
     */
    @Override
    public void onBackPressed() {
        if (mSaved) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("update info", true);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // When the activity is hosted inside a parent activity, the result is set on the
            // parent instead.
            if (getParent() == null)
                this.setResult(RESULT_OK, intent);
            else
                getParent().setResult(RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    /**
     * Base-class hooks: this screen supplies no adapter and requestData loads nothing, since its
     * data comes from Common.gUser.
     */
    @Override
    protected PPBaseAdapter getAdapter() {
        return null;
    }

    @Override
    protected void requestData(int lastPage) {

    }

    /**
     * The camera writes the full photo to the shared file; the 240 by 240 crop happens afterward,
     * in onActivityResult under TAKE_SMALL_PICTURE.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指定图片位置
        File photo = new File(Environment.getExternalStorageDirectory(), "avater.jpg");
        // Remembered so that onActivityResult can crop the captured file; the camera's result
        // Intent is not read for TAKE_SMALL_PICTURE.
        imageUri = Uri.fromFile(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

        // Crop-style extras on the capture Intent; the square 240 size is requested again by the
        // later cropImageUri call.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 240);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, TAKE_SMALL_PICTURE);
    }

    /**
     * Opens the image picker under CHOOSE_BIG_PICTURE; Util.isFlymeSys decides whether the picker
     * itself crops.
     */
    private void getPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        File photo = new File(Environment.getExternalStorageDirectory(), "avater.jpg");
        imageUri = Uri.fromFile(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        intent.setType("image/*");

        // When the check is false, the picker is asked to crop to a 240 by 240 square and write
        // into imageUri. Otherwise it only picks, and the crop follows in onActivityResult once a
        // Uri comes back.
        if (!Util.isFlymeSys()) {// 非魅族手机
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 240);
            intent.putExtra("outputY", 240);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
        } else {// 魅族手机特殊处理，选择后再裁剪
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
        }

        startActivityForResult(intent, CHOOSE_BIG_PICTURE);
    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        // Starts the system crop action on the given image at a 1:1 ratio and an outputX by
        // outputY size; every caller here passes 240, 240 and CROP_SMALL_PICTURE.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        // Without Flyme the crop writes into imageUri. On Flyme no output Uri is given,
        // so the result must come back as the Intent's data Uri.
        if (!Util.isFlymeSys()) {// 非魅族手机
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }

        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null when decoding throws, so every caller checks for null before showing or saving
     * the bitmap.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Deletes the temporary avater.jpg if it exists; called after a non-OK result and after the
     * file has been decoded.
     */
    private void clearCache() {
        File picture = new File(Environment.getExternalStorageDirectory(), "avater.jpg");
        if (picture.exists()) {
            picture.delete();
        }
    }

    /**
     * The user is cleared and persisted as null before PPSignoutEvent is posted, so the signed-out
     * state is already stored when subscribers run.
     */
    private void deleteUserData() {
        Common.gUser = null;
        mApplication.saveUser(Common.gUser);

        // 退出登录事件
        PPBusProvider.getInstance().post(new PPSignoutEvent());
    }

    /**
     * Signs out locally whatever the server answers: both callbacks call deleteUserData, and
     * onBackPressed leaves the screen without waiting for the request.
     */
    private void onSignout() {
        mLoadingDialog.setCancelabled(false);
        // When push is bound, the stored channel_id and user_id are used to unbind, and then push
        // work is stopped; missing preferences fall back to empty strings.
        if (Util.hasBind(getApplicationContext())) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String channelId = prefs.getString("channel_id", "");
            String uid = prefs.getString("user_id", "");
            PPBaiduPushHelper.deletePush(getApplicationContext(), uid, channelId);
            PushManager.stopWork(getApplicationContext());
        }
        // The parameters are read here, before either callback sets Common.gUser to null.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("user_id", Common.gUser.user_id);
        paramMap.put("token", Common.gUser.token);
        HttpConnection.postData(
                HttpConnection.SERVER_URL + HttpConnection.SIGNOUT_URL,
                paramMap,
                MLYUserInfoActivity.this,
                new HttpConnection.OnConnectionListener() {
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
                }
        );
        // Runs right after the request is started; if a save succeeded earlier, mSaved still makes
        // it return RESULT_OK with the update flag.
        onBackPressed();
    }

    /**
     * Drives the avatar flow. The camera path goes from TAKE_SMALL_PICTURE to CROP_SMALL_PICTURE;
     * the picker path goes to CHOOSE_BIG_PICTURE and then either straight to decoding or on to
     * CROP_SMALL_PICTURE. Any non-OK result, such as a cancelled crop, deletes the temp file and
     * stops.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        // 结果码不是成功时清除缓存
        if (resultCode != RESULT_OK) {
            clearCache();
            return;
        }
        switch (requestCode) {
            case TAKE_SMALL_PICTURE:
                if (imageUri != null) {
                    // Crops the captured file; when Util.isFlymeSys() is false, the crop writes
                    // back into the same imageUri.
                    cropImageUri(imageUri, 240, 240, CROP_SMALL_PICTURE);
                }
                break;

            case CROP_SMALL_PICTURE: {
                // A crop that returns a data Uri, as on the path without EXTRA_OUTPUT, is decoded
                // from that Uri. Otherwise the crop wrote into imageUri, and that file is decoded
                // and then deleted.
                Uri uri = data != null ? data.getData() : null;
                if (uri != null) {
                    mSelectedLogo = decodeUriAsBitmap(uri);
                    if (mSelectedLogo != null) {
                        mUserLogo.setImageBitmap(mSelectedLogo);
                        mDataChanged = true;
                        save();
                    }
                } else {
                    if (imageUri != null) {
                        mSelectedLogo = decodeUriAsBitmap(imageUri);
                        if (mSelectedLogo != null) {
                            mUserLogo.setImageBitmap(mSelectedLogo);
                            mDataChanged = true;
                            save();
                        }
                        clearCache();
                    }

                }
            }
            break;

            case CHOOSE_BIG_PICTURE: {
                Uri uri = data != null ? data.getData() : null;
                // A returned Uri means the pick still needs cropping. With none, the picker is
                // taken to have cropped into imageUri already, so that file is decoded, deleted
                // and saved. For example, when Util.isFlymeSys() is false and the picker returns
                // no data, avater.jpg holds the 240 by 240 crop and goes straight to save().
                if (uri != null) {
                    cropImageUri(uri, 240, 240, CROP_SMALL_PICTURE);
                } else {
                    if (imageUri != null) {
                        mSelectedLogo = decodeUriAsBitmap(imageUri);
                        clearCache();
                        if (mSelectedLogo != null) {
                            mUserLogo.setImageBitmap(mSelectedLogo);
                            mDataChanged = true;
                            save();
                        }
                    }
                }
            }
            break;
        }
    }
}
