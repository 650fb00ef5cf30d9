/*
 * Lets the user review one order with a star rating, text and photo slots, then posts the review
 * to the comment endpoint. Order and product details come from intent extras in afterViews. Photo
 * slots are ImageViews in mPhotoContainer whose tag holds the chosen Bitmap, or null while empty.
 * clickPhotoButtonListener records the tapped slot in mCurrentButton, and onActivityResult later
 * fills that slot from the camera, crop or gallery flow, which all share one temporary file in
 * external storage. A successful post sets mDataChanged, and onBackPressed then posts a bus event
 * and returns RESULT_OK.
 */
package com.rallelia.app.artisan.activity;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPCommentAdapter;
import com.rallelia.app.artisan.util.Base64;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;
import com.rallelia.app.artisan.util.events.PPReloadUserPointEvent;

import java.io.File;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_activity_user_comment)
public class PPCommentActivity extends PPBaseActivity {

    @ViewById(R.id.product_image)
    ImageView mProductImage;

    @ViewById(R.id.product_name)
    TextView mProductName;

    @ViewById(R.id.product_desc)
    TextView mProductDesc;

    @ViewById(R.id.comment_ratingbar)
    RatingBar mCommentRatingbar;

    @ViewById(R.id.photo_container)
    LinearLayout mPhotoContainer;

    @ViewById(R.id.container)
    LinearLayout mContainer;

    @ViewById(R.id.button_add1)
    ImageView mAdd1;

    @ViewById(R.id.edit_comment)
    EditText mEditComment;

    /**
     * Slot that opened the photo menu; onActivityResult writes the picked bitmap into this view,
     * so it must still be set when a result arrives.
     */
    private ImageView mCurrentButton = null;

    /**
     * Sent as order_id with the comment.
     */
    private String mOrederID = null;
    private String mProductID = null;

    /**
     * Rating sent as comment_star, kept as the float's string form, so a rating of 4 becomes
     * "4.0"; afterViews replaces this initial value with the bar's starting rating.
     */
    private String mCommentStar = "3";
    /**
     * Set only after a successful post; it makes onBackPressed report RESULT_OK and post the point
     * reload event.
     */
    private boolean mDataChanged = false;

    /**
     * Cap on slots in mPhotoContainer; onActivityResult appends a new empty slot only while the
     * child count is below it.
     */
    private static int MAX_PHOTO = 3;

    /**
     * Shared by every photo slot, including the slots built by createAddPhotoView.
     */
    private View.OnClickListener clickPhotoButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Util.isFastDoubleClick()) {
                mCurrentButton = (ImageView)v;
                CharSequence[] menus = null;
                // An empty slot (null tag) gets no delete option, so the two menus differ in
                // length.
                if (mCurrentButton.getTag() == null) {
                    menus = new CharSequence[] { "拍照", "从相片中选择", "取消" };
                } else {
                    menus = new CharSequence[] { "拍照", "从相片中选择", "删除", "取消" };
                }
                final AlertDialog.Builder builder = new AlertDialog.Builder(getMySelf());
                builder.setItems(menus, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            takePhoto();
                        } else if (which == 1) {
                            getPhoto();
                        } else if (which == 2) {
                            if (mCurrentButton.getTag() != null) {
                                mCurrentButton.setImageResource(R.drawable.comment_add_pic);
                                mCurrentButton.setTag(null);

                                // The last remaining slot is kept and only reset to empty; any
                                // other slot is removed, so deleting one of three filled slots
                                // leaves two children.
                                if (mPhotoContainer.getChildCount() > 1) {
                                    mCurrentButton.setVisibility(View.GONE);
                                    mPhotoContainer.removeView(mCurrentButton);
                                    mCurrentButton = null;
                                }

                                int selectedNumber = getSelectedImageNumber();
                                int allNumber = mPhotoContainer.getChildCount();
                                // If every remaining slot holds a photo, there is no empty slot
                                // left to tap, so one is appended; in the example above both
                                // remaining slots are filled and a third, empty one is added.
                                if (selectedNumber == allNumber) {
                                    ImageView addButton = createAddPhotoView();
                                    // Square of 50dp with a 16dp left margin, the same layout used
                                    // for the slots added in onActivityResult.
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(getMySelf(), 50), Util.dp2px(getMySelf(), 50));
                                    params.setMargins(Util.dp2px(getMySelf(), 16), 0, 0, 0);
                                    mPhotoContainer.addView(addButton, params);
                                }
                            }
                        }
                    }
                });
                builder.show();
            }
        }
    };

    @AfterViews
    void afterViews() {
        // Reads the order_id, product_id, product_name, product_des and product_img_cover extras.
        Bundle extras = getIntent().getExtras();
        assert extras != null;
        mOrederID = extras.getString("order_id");
        mProductID = extras.getString("product_id");
        mProductName.setText(extras.getString("product_name"));
        mProductDesc.setText(extras.getString("product_des"));

        // Seeds mCommentStar from the bar's initial rating, so a user who never touches the bar
        // still sends that value.
        float score = mCommentRatingbar.getRating();
        mCommentStar = "" + score;
        mCommentRatingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                mCommentStar = "" + rating;
            }
        });

        ImageCacheUtil.getInstance().displayImage(mProductImage, extras.getString("product_img_cover"), ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar, R.drawable.default_avatar, R.drawable.default_avatar));

        mAdd1.setOnClickListener(clickPhotoButtonListener);
    }

    @Click(R.id.button_ok)
    void onClickOKListener(View v) {
        if (!Util.isFastDoubleClick()) {
            // The offset is not read by this activity's requestData, which only sends the comment.
            requestData(0);
        }
    }

    /**
     * Builds an empty slot with no tag, the add-picture drawable and the shared photo listener.
     */
    private ImageView createAddPhotoView() {
        ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.comment_add_pic));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(clickPhotoButtonListener);
        return imageView;
    }

    /**
     * Counts slots whose tag holds a bitmap; callers compare the result with the child count to
     * tell whether an empty slot remains.
     */
    private int getSelectedImageNumber() {
        int result = 0;
        int allNumber = mPhotoContainer.getChildCount();
        for (int i = 0; i < allNumber; i++) {
            View child = mPhotoContainer.getChildAt(i);
            if (child.getTag() != null) {
                result++;
            }
        }
        return result;
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        return new PPCommentAdapter(this, false);
    }

    @Override
    protected void requestData(int offset) {
        // Empty text stops here, before the loading dialog appears, so no request is sent.
        String content = mEditComment.getText().toString();

        if (TextUtils.isEmpty(content)) {
            Util.displayDialog("提示", "评论内容不能为空!", this);
            return;
        }

        mLoadingDialog.display(-1);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("order_id", mOrederID);
        paramsMap.put("content", content);
        paramsMap.put("comment_star", mCommentStar);
        // Each filled slot is turned into bytes by ImageUtil and Base64-encoded. The key is the
        // slot position plus one, so a bitmap in the second slot goes out as photo_2. Empty slots
        // add no key.
        for (int i = 0; i < mPhotoContainer.getChildCount(); i++) {
            ImageView child = (ImageView)mPhotoContainer.getChildAt(i);
            if (child.getTag() != null) {
                Bitmap bitmap = (Bitmap)child.getTag();
                byte[] b = ImageUtil.getBitmapByte(bitmap);
                String encodePhoto = Base64.encode(b);
                paramsMap.put("photo_" + (i + 1), encodePhoto);
            }
        }
        paramsMap.put("user_id", Common.gUser.user_id);
        paramsMap.put("token", Common.gUser.token);
        // Both callbacks dismiss the loading dialog opened above.
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.ADD_COMMENT_URL, paramsMap, this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object result) {
                mLoadingDialog.dismiss();

                Toast.makeText(PPCommentActivity.this, "评论成功", Toast.LENGTH_LONG).show();
                // Must be set before onBackPressed below, so that onBackPressed returns RESULT_OK
                // and posts the point reload event.
                mDataChanged = true;
                PPOrderDataChangeEvent event = new PPOrderDataChangeEvent();
                event.mOpenOrderPage = true;
                PPBusProvider.getInstance().post(event);
                onBackPressed();
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                mLoadingDialog.dismiss();
                // Error code 99 dismisses the dialog without showing a toast.
                if (errorCode != 99)
                    Toast.makeText(PPCommentActivity.this, "评论失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Request codes for the camera capture, the crop of the captured file, and the gallery pick
     * with crop.
     */
    private final int TAKE_SMALL_PICTURE = 2;

    private final int CROP_SMALL_PICTURE = 3;

    private final int CHOOSE_BIG_PICTURE = 5;

    /**
     * Width and height in pixels asked for the square 1:1 crop output.
     */
    private final int CROP_SIZE = 500;

    /**
     * Temporary file uri shared by the capture, crop and pick flows; it is set just before each
     * launch.
     */
    private Uri imageUri;
    private Bitmap mSelectedLogo = null;

    /**
     * The camera writes the full image to the temporary file, and onActivityResult then hands that
     * file to cropImageUri.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory(), "avater.jpg");
        imageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);// 输出图片大小
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, TAKE_SMALL_PICTURE);
    }

    /**
     * Asks the picker to crop into the temporary file; onActivityResult falls back to the returned
     * data uri if that file was not written.
     */
    private void getPhoto() {
        final Intent intent = new Intent(Intent.ACTION_PICK, null);
        File file = new File(Environment.getExternalStorageDirectory(), "avater.jpg");
        imageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, CHOOSE_BIG_PICTURE);
    }

    /**
     * Crops in place: the same uri is both the input and EXTRA_OUTPUT, so the result overwrites
     * the captured photo and is read back under CROP_SMALL_PICTURE.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    // Loads the image at the given uri, or null if it cannot be read
    private Bitmap decodeUriAsBitmap(Uri uri){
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
     * Deletes the shared temporary file; callers run this after decoding, so the bitmap is read
     * before the file is removed.
     */
    private void clearCache() {
        File file = new File(Environment.getExternalStorageDirectory(), "avater.jpg");
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void onBackPressed() {
        // Runs only after a successful post: posts PPReloadUserPointEvent and sets RESULT_OK on
        // this activity, or on its parent when embedded in one, before the normal back handling
        // closes the screen.
        if (mDataChanged) {
            PPReloadUserPointEvent event = new PPReloadUserPointEvent();
            PPBusProvider.getInstance().post(event);

            if (getParent() == null) {
                setResult(RESULT_OK, null);
            } else {
                getParent().setResult(RESULT_OK, null);
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed step in any of the three flows deletes the temporary file and
        // leaves the slot unchanged.
        if (resultCode != RESULT_OK) {
            clearCache();
            return;
        }

        switch (requestCode) {
            case TAKE_SMALL_PICTURE:
                // Once capture finishes, the photo is not shown yet; it is first cropped, and the
                // crop is handled under CROP_SMALL_PICTURE.
                try {
                    if (imageUri != null) {
                        cropImageUri(imageUri, CROP_SIZE, CROP_SIZE,
                                CROP_SMALL_PICTURE);
                    }
                } catch (Exception e) {
                    clearCache();
                    Toast.makeText(this, "无法裁剪照片", Toast.LENGTH_LONG).show();
                }
                break;
            case CHOOSE_BIG_PICTURE:
                try {
                    if (imageUri != null) {
                        Uri pickedUri = imageUri;
                        // Prefers the file the picker was asked to write; if that file is missing,
                        // uses the uri returned in data instead.
                        if (!new File(imageUri.getPath()).exists() && data != null && data.getData() != null) {
                            pickedUri = data.getData();
                        }
                        mSelectedLogo = decodeUriAsBitmap(pickedUri);
                        // An unreadable image leaves the slot as it was, but the temporary file is
                        // still removed.
                        if (mSelectedLogo != null) {
                            mCurrentButton.setImageBitmap(mSelectedLogo);
                            mCurrentButton.setTag(mSelectedLogo);
                        }
                        clearCache();

                        // Adds a new empty slot once every slot holds a photo, while fewer than
                        // MAX_PHOTO exist; at three, none is added.
                        if (mPhotoContainer.getChildCount() < MAX_PHOTO && getSelectedImageNumber() == mPhotoContainer.getChildCount()) {
                            ImageView addButton = createAddPhotoView();
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(this, 50), Util.dp2px(this, 50));
                            params.setMargins(Util.dp2px(this, 16), 0, 0, 0);
                            mPhotoContainer.addView(addButton, params);
                        }
                    }
                } catch (Exception e) {
                    // ignored
                }
                break;
            case CROP_SMALL_PICTURE:
                try {
                    if (imageUri != null) {
                        // Reads the cropped file that was written back over the captured photo.
                        mSelectedLogo = decodeUriAsBitmap(imageUri);
                        if (mSelectedLogo != null) {
                            mCurrentButton.setImageBitmap(mSelectedLogo);
                            mCurrentButton.setTag(mSelectedLogo);
                        }
                        clearCache();

                        // Same slot rule as the gallery branch above.
                        if (mPhotoContainer.getChildCount() < MAX_PHOTO && getSelectedImageNumber() == mPhotoContainer.getChildCount()) {
                            ImageView addButton = createAddPhotoView();
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(this, 50), Util.dp2px(this, 50));
                            params.setMargins(Util.dp2px(this, 16), 0, 0, 0);
                            mPhotoContainer.addView(addButton, params);
                        }
                    }
                } catch (Exception e) {
                    // ignored
                }
                break;
        }
    }

}
