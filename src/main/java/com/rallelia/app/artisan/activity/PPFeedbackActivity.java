/*
 * Lets the user write feedback text, attach up to three photos from the camera or the gallery, and
 * post it all to the server with the photos Base64-encoded. Photo slots are ImageViews inside
 * mPhotoContainer, and a slot's tag holds its Bitmap when filled or null when empty; counting,
 * deleting and submitting all read that tag. Tapping a slot opens a menu, and mCurrentButton
 * remembers which slot a later result fills. The camera path runs capture, then crop, then decode;
 * the gallery path runs pick-with-crop, then decode. Both share imageUri and one temporary
 * feedback.jpg on external storage. On success a points-reload event is posted and the screen
 * closes.
 */
package com.rallelia.app.artisan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_activity_feedback)
public class PPFeedbackActivity extends PPBaseActivity {
    /**
     * Upper limit on the number of slot children; only onActivityResult checks it before appending
     * a new empty slot.
     */
    private static int MAX_PHOTO = 3;
    /**
     * Set by takePhoto and getPhoto to the temporary file, then read in onActivityResult to crop
     * or decode the chosen image.
     */
    private Uri imageUri;
    @ViewById(R.id.button_submit)
    TextView mButtonSubmit;
    @ViewById(R.id.feedback_content)
    TextView mFeedbackContent;
    @ViewById(R.id.feedback_img)
    PPImageView mFeedbackImage;
    @ViewById(R.id.photo_container)
    LinearLayout mPhotoContainer;
    /**
     * The slot last tapped, which receives the next decoded photo; set to null when a delete
     * removes that slot from the container.
     */
    private ImageView mCurrentButton = null;
    private View.OnClickListener clickPhotoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps that Util reports as a fast double click are ignored, so no menu opens for
            // them.
            if (!Util.isFastDoubleClick()) {
                mCurrentButton = (ImageView) view;

                CharSequence[] menus;
                // An empty slot gets a three-item menu and a filled slot gets a four-item menu
                // that adds delete at index 2.
                if (mCurrentButton.getTag() == null)
                    menus = new CharSequence[]{"拍照", "从相片中选择", "取消"};
                else
                    menus = new CharSequence[]{"拍照", "从相片中选择", "删除", "取消"};

                AlertDialog.Builder builder = new AlertDialog.Builder(getMySelf());
                builder.setItems(menus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (i == 0) {
                            takePhoto();
                        } else if (i == 1) {
                            getPhoto();
                        } else if (i == 2) {
                            // With the three-item menu, index 2 is the last item and the tag is
                            // null, so this branch does nothing; only a filled slot is cleared.
                            if (mCurrentButton.getTag() != null) {
                                mCurrentButton.setImageResource(R.drawable.icon_feekbook_img);
                                mCurrentButton.setTag(null);

                                // The slot is removed only when others remain, so the container is
                                // never emptied; a lone slot is just reset to the placeholder.
                                if (mPhotoContainer.getChildCount() > 1) {
                                    mCurrentButton.setVisibility(View.GONE);
                                    mPhotoContainer.removeView(mCurrentButton);
                                    mCurrentButton = null;
                                }

                                // If every remaining slot is filled, a fresh empty slot is
                                // appended. Example: three filled slots, delete one, giving two
                                // children with two filled, so an empty third is added. A lone
                                // slot that was reset gives 0 filled against 1 child, so nothing
                                // is added.
                                if (getSelectedImageNumber() == mPhotoContainer.getChildCount()) {
                                    ImageView button = createAddPhotoView();
                                    // 80dp square with an 18dp left margin, the same size used
                                    // when onActivityResult appends a slot.
                                    LinearLayout.LayoutParams layoutParams =
                                            new LinearLayout.LayoutParams(Util.dp2px(getMySelf(), 80), Util.dp2px(getMySelf(), 80));
                                    layoutParams.setMargins(Util.dp2px(getMySelf(), 18), 0, 0, 0);
                                    mPhotoContainer.addView(button, layoutParams);
                                }
                            }
                        }
                    }
                });
                builder.show();
            }
        }
    };
    /**
     * Latest decoded photo; the same Bitmap is also stored as the current slot's tag, which is
     * what submit reads.
     */
    private Bitmap mSelectedLogo = null;
    /**
     * Request codes that route onActivityResult: capture, then crop, or gallery pick.
     */
    private final int TAKE_SMALL_PICTURE = 2;
    private final int CROP_SMALL_PICTURE = 3;
    private final int CHOOSE_BIG_PICTURE = 5;
    /**
     * Side length in pixels of the square crop asked for on both paths.
     */
    private final int CROP_SIZE = 500;

    @AfterViews
    void afterViews() {
        // Only the slot from the layout is wired here; slots added later get the listener in
        // createAddPhotoView.
        mFeedbackImage.setOnClickListener(clickPhotoButtonListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Click({R.id.button_submit})
    void onButtonClickListener(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.button_submit:
                submit();
                break;
        }
    }

    private void submit() {
        String content = mFeedbackContent.getText().toString();
        // Empty text blocks submission with a toast even if photos are attached.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getMySelf(), "亲，反馈内容不能为空喔～", Toast.LENGTH_LONG).show();
        } else {
            // Shown before the request; both onSucceed and onFail dismiss it.
            mLoadingDialog.display(-1);
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("user_id", Common.gUser.user_id);
            paramMap.put("token", Common.gUser.token);
            paramMap.put("content", content);
            // Keys follow the slot's position, so filled slots at positions 0 and 1 send photo_1
            // and photo_2, and empty slots add no key.
            for (int i = 0; i < mPhotoContainer.getChildCount(); i++) {
                ImageView button = (ImageView) mPhotoContainer.getChildAt(i);
                if (button.getTag() != null) {
                    Bitmap bitmap = (Bitmap) button.getTag();
                    // Each tagged Bitmap is turned into bytes by ImageUtil and then into a Base64
                    // string for the form field.
                    byte[] bitmapByte = ImageUtil.getBitmapByte(bitmap);
                    String base64Str = Base64.encode(bitmapByte);
                    paramMap.put("photo_" + (i + 1), base64Str);
                }
            }
            HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.FEEDBACK_URL,
                    paramMap,
                    this,
                    new HttpConnection.OnConnectionListener() {
                        @Override
                        public void onSucceed(Object result) {
                            mLoadingDialog.dismiss();
                            Toast.makeText(getMySelf(), "提交反馈成功", Toast.LENGTH_LONG).show();
                            // Posted on the shared bus so that subscribers can reload the user's
                            // points before the activity closes through onBackPressed.
                            PPReloadUserPointEvent event = new PPReloadUserPointEvent();
                            PPBusProvider.getInstance().post(event);
                            onBackPressed();
                        }

                        @Override
                        public void onFail(String errorMsg, int errorCode) {
                            mLoadingDialog.dismiss();
                            // Error code 99 dismisses the dialog without a toast; any other code
                            // shows the message with its code.
                            if (errorCode != 99)
                                Toast.makeText(getMySelf(), errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * New slots start empty with a null tag, use the placeholder icon, and share the same menu
     * listener as the first slot.
     */
    private ImageView createAddPhotoView() {
        ImageView button = new PPImageView(this);
        button.setImageDrawable(getResources().getDrawable(R.drawable.icon_feekbook_img));
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setOnClickListener(clickPhotoButtonListener);
        return button;
    }

    /**
     * Counts slots whose tag is set; callers compare this with the child count to tell whether
     * every slot is filled.
     */
    private int getSelectedImageNumber() {
        int number = 0;
        int size = mPhotoContainer.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = mPhotoContainer.getChildAt(i);
            if (view.getTag() != null)
                number++;
        }
        return number;
    }

    private void takePhoto() {
        // 激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A single fixed file name is shared by the camera path, the gallery path and clearCache,
        // so each new photo overwrites the last.
        File photo = new File(Environment.getExternalStorageDirectory(),
                "feedback.jpg");

        imageUri = Uri.fromFile(photo);

        // The camera writes its full image to the temporary file; the square crop happens
        // afterward in cropImageUri once TAKE_SMALL_PICTURE returns.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, TAKE_SMALL_PICTURE);
    }


    /**
     * Asks the picker to crop to a 500 by 500 square and write it to the temporary file;
     * onActivityResult falls back to the returned data URI if that file is missing.
     */
    private void getPhoto() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        File photo = new File(Environment.getExternalStorageDirectory(),
                "feedback.jpg");
        imageUri = Uri.fromFile(photo);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CHOOSE_BIG_PICTURE);
    }


    /**
     * Input and output are the same URI, so the crop replaces the captured file in place before
     * CROP_SMALL_PICTURE decodes it.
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
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null on any failure; callers check for null and then leave the slot unchanged.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
                    uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Removes the temporary image after decoding or after a cancelled request, so stale data is
     * not read on the next attempt.
     */
    private void clearCache() {
        File photo = new File(Environment.getExternalStorageDirectory(),
                "feedback.jpg");
        if (photo.exists()) {
            photo.delete();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed request clears the temporary file and leaves the slot untouched.
        if (resultCode != RESULT_OK) {
            clearCache();
            return;
        }

        switch (requestCode) {
            case TAKE_SMALL_PICTURE:
                try {
                    if (imageUri != null) {
                        // Capture is followed by a crop of the same file, and its result comes
                        // back as CROP_SMALL_PICTURE.
                        cropImageUri(imageUri, CROP_SIZE, CROP_SIZE, CROP_SMALL_PICTURE);
                    }
                } catch (Exception e) {
                    clearCache();
                    Toast.makeText(getMySelf(), "无法裁剪图片", Toast.LENGTH_LONG).show();
                }
                break;
            case CROP_SMALL_PICTURE:
                try {
                    if (imageUri != null) {
                        mSelectedLogo = decodeUriAsBitmap(imageUri);
                        if (mSelectedLogo != null) {
                            mCurrentButton.setImageBitmap(mSelectedLogo);
                            mCurrentButton.setTag(mSelectedLogo);
                        }
                        // The file can be deleted here because the decoded Bitmap is now held in
                        // memory by the slot tag.
                        clearCache();

                        // Another empty slot is offered only when every slot is filled and there
                        // are fewer than MAX_PHOTO children. For example, filling the second of two
                        // slots adds a third, and filling the third adds none, which caps photos at
                        // three.
                        if (mPhotoContainer.getChildCount() < MAX_PHOTO
                                && getSelectedImageNumber() == mPhotoContainer.getChildCount()) {
                            ImageView button = createAddPhotoView();
                            LinearLayout.LayoutParams layoutParamsa =
                                    new LinearLayout.LayoutParams(Util.dp2px(this, 80), Util.dp2px(this, 80));
                            layoutParamsa.setMargins(Util.dp2px(this, 18), 0, 0, 0);
                            mPhotoContainer.addView(button, layoutParamsa);
                        }
                    }
                } catch (Exception e) {
                }
                break;
            case CHOOSE_BIG_PICTURE:
                try {
                    if (imageUri != null) {
                        Uri pickedUri = imageUri;
                        // When the picker did not write the cropped file, the URI it returned is
                        // decoded instead.
                        if (!new File(imageUri.getPath()).exists() && data != null && data.getData() != null) {
                            pickedUri = data.getData();
                        }
                        mSelectedLogo = decodeUriAsBitmap(pickedUri);
                        if (mSelectedLogo != null) {
                            mCurrentButton.setImageBitmap(mSelectedLogo);
                            mCurrentButton.setTag(mSelectedLogo);
                        }
                        clearCache();

                        // Same rule as the crop branch: a new empty slot is added only while under
                        // MAX_PHOTO and with all slots filled.
                        if (mPhotoContainer.getChildCount() < MAX_PHOTO
                                && getSelectedImageNumber() == mPhotoContainer.getChildCount()) {
                            ImageView button = createAddPhotoView();
                            LinearLayout.LayoutParams layoutParamsa =
                                    new LinearLayout.LayoutParams(Util.dp2px(this, 80), Util.dp2px(this, 80));
                            layoutParamsa.setMargins(Util.dp2px(this, 18), 0, 0, 0);
                            mPhotoContainer.addView(button, layoutParamsa);
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        // The screen shows no list, so it supplies no adapter.
        return null;
    }

    /**
     * The screen loads nothing remotely; data is only sent, by submit.
     */
    @Override
    protected void requestData(int loadType) {

    }
}
