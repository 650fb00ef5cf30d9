/*
 * Collects a non-empty feedback text and up to three photos, then posts them with the user's id
 * and token to the feedback endpoint. Photos sit in a row of image slots inside mPhotoContainer;
 * each slot's tag holds its chosen Bitmap, and a null tag marks an empty slot. Tapping a slot
 * opens a menu to take a photo, pick one from the gallery or delete, and the chosen route runs
 * through startActivityForResult and onActivityResult, which may chain into a crop request before
 * a bitmap is decoded from a shared file on external storage. After each change an empty slot is
 * appended when every slot is filled and fewer than three exist. On success a reload event is
 * posted on the bus and the screen closes.
 */
package com.rallelia.app.artisan.activity.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.ui.PPImageView;
import com.rallelia.app.artisan.util.Base64;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPReloadUserPointEvent;

import java.io.File;
import java.util.HashMap;

public class MLYFeedbackActivity extends MLYBaseActivity {

    /**
     * Caps the number of slots in mPhotoContainer; new slots are appended only while the child
     * count is below it, so at most three photos can be sent.
     */
    private static int MAX_PHOTO = 3;
    /**
     * Points at feedback.jpg and is set by takePhoto and getPhoto; onActivityResult reads capture
     * or crop output from it, so it must be set before those results arrive.
     */
    private Uri imageUri;
    TextView mButtonSubmit;
    TextView mFeedbackContent;
    PPImageView mFeedbackImage;
    LinearLayout mPhotoContainer;

    /**
     * The slot tapped last; onActivityResult writes the decoded bitmap into it, so it must still
     * be the target slot when a result comes back.
     */
    private ImageView mCurrentButton = null;
    private View.OnClickListener clickPhotoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (!Util.isFastDoubleClick()) {
                mCurrentButton = (ImageView) view;
                CharSequence[] menus = null;
                // A null tag means the slot is empty, so the delete entry is offered only for
                // filled slots; indices 0 and 1 mean the same in both menus.
                if (mCurrentButton.getTag() == null) {
                    menus = new CharSequence[]{"拍照", "从相片中选择", "取消"};
                } else {
                    menus = new CharSequence[]{"拍照", "从相片中选择", "删除", "取消"};
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getMySelf(), R.style.app_theme_dialog);
                builder.setItems(menus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // In the three-item menu index 2 is cancel, yet it reaches the delete
                        // branch below; the tag check there keeps it from doing anything, because
                        // that menu is only shown for an empty slot.
                        if (which == 0) {
                            //拍照
                            takePhoto();
                        } else if (which == 1) {
                            //从相片中选择
                            getPhoto();
                        } else if (which == 2) {
                            //删除
                            if (mCurrentButton.getTag() != null) {
                                mCurrentButton.setImageResource(R.drawable.icon_feekbook_img);
                                mCurrentButton.setTag(null);
                                // A slot is removed only when another remains, so the container
                                // never becomes empty; a lone slot is just reset to the empty
                                // icon.
                                if (mPhotoContainer.getChildCount() > 1) {
                                    //隐藏过渡效果
                                    mCurrentButton.setVisibility(View.GONE);
                                    //移除视图
                                    mPhotoContainer.removeView(mCurrentButton);
                                    mCurrentButton = null;
                                }
                                // If every remaining slot is filled, an empty one is appended so
                                // another photo can be added. Example: three filled slots, delete
                                // one, two remain both filled, 2 == 2, so a new empty slot is
                                // added; deleting the only slot leaves one empty slot, 0 != 1, so
                                // nothing is added.
                                int number = getSelectedImageNumber();
                                if (number == mPhotoContainer.getChildCount()) {
                                    ImageView button = createAddPhotoView();
                                    // 80dp square slots with an 18dp left margin, the same sizing
                                    // used when onActivityResult appends slots.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(getMySelf(), 80), Util.dp2px(getMySelf(), 80));
                                    params.setMargins(Util.dp2px(getMySelf(), 18), 0, 0, 0);
                                    mPhotoContainer.addView(button, params);
                                }
                            }
                        } else {
                            //取消不做处理
                        }
                    }
                });
                builder.show();
            }
        }
    };

    /**
     * Last decoded bitmap; the same object is stored as the slot's tag and later read by submit.
     */
    private Bitmap mSelectedLogo = null;

    /**
     * Request codes that onActivityResult uses to tell camera, crop and gallery results apart;
     * CROP_SIZE is the square edge in pixels requested from the crop step.
     */
    private final int TAKE_SMALL_PICTURE = 2;
    private final int CROP_SMALL_PICTURE = 3;
    private final int CHOOSE_BIG_PICTURE = 5;
    private final int CROP_SIZE = 500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_activity_feedback);
        initView();
        afterViews();
    }

    private void initView() {
        mButtonSubmit = (TextView) findViewById(R.id.button_submit);
        mFeedbackContent = (TextView) findViewById(R.id.feedback_content);
        mFeedbackImage = (PPImageView) findViewById(R.id.feedback_img);
        mPhotoContainer = (LinearLayout) findViewById(R.id.photo_container);

        mButtonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void afterViews() {
        // Only the slot from the layout is wired here; slots added later get the same listener in
        // createAddPhotoView.
        mFeedbackImage.setOnClickListener(clickPhotoButtonListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void submit() {
        String content = mFeedbackContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getMySelf(), "亲，反馈内容不能为空喔～", Toast.LENGTH_LONG).show();
        } else {
            mLoadingDialog.display(-1);
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("user_id", Common.gUser.user_id);
            paramMap.put("token", Common.gUser.token);
            paramMap.put("content", content);
            // Keys follow slot positions, so photos go out as photo_1 to photo_3; empty slots are
            // skipped, giving gaps. Each bitmap is turned into bytes by ImageUtil and then into a
            // Base64 string.
            for (int i = 0; i < mPhotoContainer.getChildCount(); i++) {
                ImageView button = (ImageView) mPhotoContainer.getChildAt(i);
                if (button.getTag() != null) {
                    Bitmap bitmap = (Bitmap) button.getTag();
                    byte[] binary = ImageUtil.getBitmapByte(bitmap);
                    String base64Str = Base64.encode(binary);
                    paramMap.put("photo_" + (i + 1), base64Str);
                }
            }
            HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.FEEDBACK_URL, paramMap, this, new HttpConnection.OnConnectionListener() {
                @Override
                public void onSucceed(Object result) {
                    mLoadingDialog.dismiss();
                    Toast.makeText(getMySelf(), "提交反馈成功", Toast.LENGTH_LONG).show();
                    PPReloadUserPointEvent event = new PPReloadUserPointEvent();
                    PPBusProvider.getInstance().post(event);
                    // Closes this screen after the points-reload event has been posted.
                    onBackPressed();
                }

                @Override
                public void onFail(String errorMsg, int errorCode) {
                    mLoadingDialog.dismiss();
                    // A failure with error code 99 only dismisses the loading dialog; any other
                    // code shows the message with the code appended, such as "msg(3)".
                    if (errorCode != 99) {
                        Toast.makeText(getMySelf(), errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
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

    /**
     * Builds an empty slot with the placeholder icon, a null tag and the shared click listener;
     * the caller supplies size and margins when adding it.
     */
    private ImageView createAddPhotoView() {
        PPImageView button = new PPImageView(this);
        button.setImageDrawable(getResources().getDrawable(R.drawable.icon_feekbook_img));
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setOnClickListener(clickPhotoButtonListener);
        return button;
    }

    /**
     * Counts slots whose tag is set; callers compare this with the child count to see whether
     * every slot is filled.
     */
    private int getSelectedImageNumber() {
        int number = 0;
        int size = mPhotoContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = mPhotoContainer.getChildAt(i);
            if (view.getTag() != null) {
                number++;
            }
        }
        return number;
    }

    private void takePhoto() {
        // 指定调用相机拍照后的照片存储的路径
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to feedback.jpg in the external storage root, and imageUri keeps the
        // same location so the TAKE_SMALL_PICTURE result can be cropped from that file.
        File photo = new File(Environment.getExternalStorageDirectory(), "feedback.jpg");
        imageUri = Uri.fromFile(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE); //输出图片大小
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, TAKE_SMALL_PICTURE);
    }

    private void getPhoto() {
        // 指定选择图片路径
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        File photo = new File(Environment.getExternalStorageDirectory(), "feedback.jpg");
        imageUri = Uri.fromFile(photo);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        intent.setType("image/*");
        // When Util.isFlymeSys() is false the picker itself is asked for a 240x240 square crop;
        // otherwise only the output format and return-data extras are sent.
        if (!Util.isFlymeSys()) {
            int WIDTH = 240;
            int HEIGHT = 240;

            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);// 输出是X方向的比例
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", WIDTH);//输出X方向的像素
            intent.putExtra("outputY", HEIGHT);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
        } else {
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
        }
        // Under CHOOSE_BIG_PICTURE the result either carries a URI that is cropped again at
        // CROP_SIZE, or, without one, the file at imageUri is decoded directly.
        startActivityForResult(intent, CHOOSE_BIG_PICTURE);
    }

    /**
     * Launches the crop action on uri for a square outputX by outputY JPEG, returned under
     * requestCode. When isFlymeSys is false the output goes to imageUri; otherwise none is given
     * and the CROP_SMALL_PICTURE handler reads the URI returned in data.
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
        if(!Util.isFlymeSys()){
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        }
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Any exception while reading yields null, so callers check for null instead of catching.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Deletes the shared temp file so the next capture or crop starts without it; called on a
     * non-OK result and after each decode.
     */
    private void clearCache() {
        File file = new File(Environment.getExternalStorageDirectory(), "feedback.jpg");
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result of any request removes the temp file and leaves all slots
        // unchanged.
        if (resultCode != RESULT_OK) {
            clearCache();
            return;
        }
        switch (requestCode) {
            case TAKE_SMALL_PICTURE: {
                try {
                    // The captured file is cropped to CROP_SIZE x CROP_SIZE, and its result
                    // returns under CROP_SMALL_PICTURE.
                    if (imageUri != null) {
                        cropImageUri(imageUri, CROP_SIZE, CROP_SIZE, CROP_SMALL_PICTURE);
                    }
                } catch (Exception e) {
                    Toast.makeText(getMySelf(), "无法裁剪图片", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case CROP_SMALL_PICTURE:
                //小图缩放
                try {
                    if (imageUri != null) {
                        // Prefers the URI returned by the crop activity and falls back to the file
                        // at imageUri.
                        if (data != null && data.getData() != null) {
                            mSelectedLogo = decodeUriAsBitmap(data.getData());
                        } else {
                            mSelectedLogo = decodeUriAsBitmap(imageUri);
                        }
                        if (mSelectedLogo != null) {
                            //显示
                            mCurrentButton.setImageBitmap(mSelectedLogo);
                            mCurrentButton.setTag(mSelectedLogo);
                        }
                        clearCache();
                        // Appends an empty slot only when all slots are filled and fewer than
                        // MAX_PHOTO exist. Example: one filled slot gives 1 < 3 and 1 == 1, so a
                        // second slot is added; with three filled, 3 < 3 fails and no fourth
                        // appears.
                        if (mPhotoContainer.getChildCount() < MAX_PHOTO && getSelectedImageNumber() == mPhotoContainer.getChildCount()) {
                            ImageView button = createAddPhotoView();
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(this, 80), Util.dp2px(this, 80));
                            params.setMargins(Util.dp2px(this, 18), 0, 0, 0);
                            mPhotoContainer.addView(button, params);
                        }
                    }

                } catch (Exception e) {
                }
                break;
            case CHOOSE_BIG_PICTURE: {
                try {
                    // A returned URI is cropped and finished under CROP_SMALL_PICTURE; without one
                    // the file at imageUri is decoded here the same way as in the crop case.
                    if (data != null && data.getData() != null) {
                        cropImageUri(data.getData(), CROP_SIZE, CROP_SIZE, CROP_SMALL_PICTURE);
                    } else {
                        //小图缩放
                        if (imageUri != null) {
                            mSelectedLogo = decodeUriAsBitmap(imageUri);
                            if (mSelectedLogo != null) {
                                //显示
                                mCurrentButton.setImageBitmap(mSelectedLogo);
                                mCurrentButton.setTag(mSelectedLogo);
                            }
                            clearCache();
                            if (mPhotoContainer.getChildCount() < MAX_PHOTO && getSelectedImageNumber() == mPhotoContainer.getChildCount()) {
                                ImageView button = createAddPhotoView();
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(this, 80), Util.dp2px(this, 80));
                                params.setMargins(Util.dp2px(this, 18), 0, 0, 0);
                                mPhotoContainer.addView(button, params);
                            }

                        }
                    }

                } catch (Exception e) {

                }
                break;
            }
            default:
                break;
        }

    }
}
