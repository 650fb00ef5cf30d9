/*
 * Lets the user rate an order with stars, optional tag chips, free text and up to MAX_PHOTO
 * photos, then posts the comment and moves on to the share screen. onCreate binds the views, reads
 * the order details from the intent extras and fetches the star-level reason groups. Each rating
 * change picks the tag group for the whole-star value through ChangeDate and animates the tag
 * panel open for ratings of 3 or below. Photo slots in mPhotoContainer keep their bitmap in the
 * view tag, so an empty tag marks an empty slot. A slot is filled by the click listener setting
 * mCurrentButton, then the camera or gallery intent, then a crop, then onActivityResult.
 * requestData later reads the slots' bitmap tags and the click flags on the shared tipses list.
 */
package com.rallelia.app.artisan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.order.MLYOrderStatusActivity;
import com.rallelia.app.artisan.adapter.MLYCommentAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYReason;
import com.rallelia.app.artisan.bean.MLYTips;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.ui.MLYMainGridView;
import com.rallelia.app.artisan.ui.PPScrollView;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.Base64;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;
import com.rallelia.app.artisan.util.events.PPReloadUserPointEvent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class MLYCommentActivity extends MLYBaseActivity {

	private MLYMainGridView mGridView;
	private MLYCommentAdapter adapter;
	private PPScrollView mScrollView;
	private Button mButtonOk;
	private LinearLayout mReasonLayout;
	private LinearLayout mPhotoContainer;
	private RoundImageView mArtisanLogo;
	private ImageView mProductImage, mAdd1;
	private TextView mArtisanName, mArtisanPrice, mProductName;
	private RatingBar mCommentRatingbar;
	private EditText mEditComment;

	// 传递过来的参数
	private String mOrederID = null;
	private String mProductID = null;
	private String mArtisan_Nickname = null;
	private String mArtisan_Avatar = null;
	private String mAmount = null;
	/**
	 * String form of the rating, e.g. 4.0f becomes "4.0"; the value "0.0" blocks submission in
	 * requestData.
	 */
	private String mCommentStar = "";
	/**
	 * Rebuilt on every submit as a comma-joined list of the ids of the clicked tags.
	 */
	private String mTipsId = "";
	private String mFrom;

	/**
	 * Full measured height of the reason panel, used as the expanded target by collapse.
	 */
	private int mHeight;
	private float mRating = 0.0f;
	/**
	 * True while the reason panel is expanded; it stops the same open or close animation from
	 * running twice.
	 */
	private boolean expansion = false;

	private static int MAX_PHOTO = 3;
	/**
	 * Slot last tapped; onActivityResult writes the chosen bitmap into it, so it must be set
	 * before any picker intent starts.
	 */
	private ImageView mCurrentButton = null;
	/**
	 * Set only when the submit succeeds; onBackPressed reads it to choose between its two exit
	 * paths.
	 */
	private boolean mDataChanged = false;
	
	/**
	 * True when a rating change found no reasons loaded; getReasonData's success callback then
	 * applies the current rating.
	 */
	private boolean isAgainRequest = false;
	/**
	 * Reason groups, one per star level, each carrying its own tag list.
	 */
	private ArrayList<MLYReason> mlyReasonArrayList = new ArrayList<MLYReason>();
	/**
	 * Tag list shown in the grid; ChangeDate replaces it by reference with a group's list, so
	 * click flags live on the group's own objects.
	 */
	private ArrayList<MLYTips> tipses = new ArrayList<MLYTips>();
	
	/** 取图片回调函数 */
	public View.OnClickListener clickPhotoButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignores a second tap that arrives too soon after the first.
			if (Util.isFastDoubleClick()) {
				return;
			}

			mCurrentButton = (ImageView) v;
			// A slot with no tag is empty and opens the source menu; a filled slot opens a
			// preview, with its bitmap handed over through Common.mBitmap.
			if (mCurrentButton.getTag() == null) {
				CharSequence[] menus = { "拍照", "从相片中选择", "取消" };

				AlertDialog.Builder builder = new AlertDialog.Builder(getMySelf(), R.style.app_theme_dialog);
				builder.setItems(menus, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Index 0 is the camera and 1 is the gallery; index 2, "取消", only closes
						// the dialog.
						if (which == 0) {
							takePhoto();
						} else if (which == 1) {
							getPhoto();
						}
					}
				});
				builder.show();
			} else {
				Common.mBitmap = (Bitmap) mCurrentButton.getTag();
				showIntentForResult(MLYPhotoImagerActivity.class, BIG_PHOTO);
			}
		}
	};

	private Bitmap mSelectedLogo = null;
	/**
	 * Request codes that route results in onActivityResult; CROP_SIZE is the square crop output
	 * size in pixels.
	 */
	private final int TAKE_SMALL_PICTURE = 2;
	private final int CROP_SMALL_PICTURE = 3;
	private final int CHOOSE_BIG_PICTURE = 5;
	private final int BIG_PHOTO = 6;
	private final int CROP_SIZE = 500;
	/**
	 * File that camera and crop write into; takePhoto and getPhoto set it before the result comes
	 * back.
	 */
	private Uri imageUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((NailApplication) getApplication()).gIsOnCommentActivity = true;
		setContentView(R.layout.layout_activity_user_comment);
		initView();
		afterViews();
		// isAgainRequest starts false, so the first load only stores the reasons and leaves the
		// panel alone.
		getReasonData(isAgainRequest);
	}

	@Override
	protected void onDestroy() {
		((NailApplication) (getApplication())).gIsOnCommentActivity = false;
		super.onDestroy();
	}
	
	private void getReasonData(final boolean againRequest) {
		// 从服务器获取评价标签
		mLoadingDialog.display(-1);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		HttpConnection.postData(
				HttpConnection.SERVER_URL + HttpConnection.GET_COMMENT_TIPS,
				paramMap, this, new HttpConnection.OnConnectionListener() {

					@Override
					public void onSucceed(Object result) {
						ArrayList<HashMap<String, Object>> reasons = (ArrayList<HashMap<String, Object>>) result;
						// A null or empty result leaves the list as it was. Results are appended,
						// and a repeat fetch is only started while the list is empty.
						if (reasons != null && reasons.size() > 0) {
							for (HashMap<String, Object> nail : reasons) {
								MLYReason reason = PPDataProvider
										.getReasonObject(nail);
								mlyReasonArrayList.add(reason);
							}
						}
						mLoadingDialog.dismiss();
						// Repeats what the rating listener skipped while no reasons were loaded,
						// e.g. a rating of 2.5 selects the group for 2 and opens the panel.
						if(isAgainRequest){
							ChangeDate((int)mRating);
							if (mlyReasonArrayList.size() != 0 && mRating <= 3.0f && !expansion) {
								collapse(mReasonLayout, true);
								expansion = true;
							}
						}
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						// The list stays empty on failure, so the next rating change fetches
						// again.
						Toast.makeText(MLYCommentActivity.this, errorMsg,
								Toast.LENGTH_LONG).show();
						mLoadingDialog.dismiss();
					}
				});
	}

	/**
	 * The offset argument is not used; this builds the comment form and posts it.
	 */
	@Override
	protected void requestData(int offset) {

		// Reset so ids from an earlier failed attempt are not sent again.
		mTipsId = "";
		int conut = 0;

		// The rating bar's starting value turns into "0.0", so the user must pick stars before
		// submitting.
		if ("0.0".equals(mCommentStar)) {
			Util.displayDialog("提示", "请选择评定星级", this);
			return;
		}

		String content = mEditComment.getText().toString();

		// Joins the clicked ids, e.g. clicked ids 3 and 7 give "3,7"; conut only marks whether an
		// id is the first one.
		for (MLYTips mlyTips : tipses) {
			if (mlyTips.click) {
				if (conut == 0) {
					mTipsId = mTipsId + mlyTips.id;
					conut++;
				} else {
					mTipsId = mTipsId + "," + mlyTips.id;
				}
			}
		}

		mLoadingDialog.display(-1);

		HashMap<String, String> paramMap = new HashMap<String, String>();

		paramMap.put("order_id", mOrederID);
		// Empty text is left out of the request instead of being sent as an empty value.
		if (!TextUtils.isEmpty(content)) {
			paramMap.put("content", content);
		}
		paramMap.put("comment_star", mCommentStar);


		if (!"".equals(mTipsId)) {
			paramMap.put("tips_id", mTipsId);
		}

		// Each slot with a bitmap tag is sent as Base64 under a key taken from its position, e.g.
		// filled slots 0 and 1 become photo_1 and photo_2. The trailing empty slot is skipped.
		int childSize = mPhotoContainer.getChildCount();
		for (int i = 0; i < childSize; i++) {
			ImageView button = (ImageView) mPhotoContainer.getChildAt(i);
			if (button.getTag() != null) {
				Bitmap bitmap = (Bitmap) button.getTag();
				byte[] binary = ImageUtil.getBitmapByte(bitmap);
				String base64Str = Base64.encode(binary);
				paramMap.put("photo_" + (i + 1), base64Str);
			}
		}

		// Common.gUser must already be set, because its id and token go with every comment.
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);

		HttpConnection.postData(HttpConnection.SERVER_URL
				+ HttpConnection.ADD_COMMENT_URL, paramMap, this,
				new HttpConnection.OnConnectionListener() {

					@Override
					public void onSucceed(Object result) {
						// On success it clears the flag, tells listeners that order data changed
						// without opening the order page, opens the share screen for this order
						// and finishes.
						mLoadingDialog.dismiss();

						((NailApplication) (getApplication())).gIsOnCommentActivity = false;

						Toast.makeText(MLYCommentActivity.this, "评论成功",
								Toast.LENGTH_LONG).show();
						mDataChanged = true;

						PPOrderDataChangeEvent orderDataChangeEvent = new PPOrderDataChangeEvent();
						orderDataChangeEvent.mOpenOrderPage = false;
						PPBusProvider.getInstance().post(orderDataChangeEvent);

						Bundle bundle = new Bundle();
						bundle.putString("order_id", mOrederID);
						showIntent(MLYShareActivity.class, bundle);
						finish();
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						mLoadingDialog.dismiss();
						// An error code of 99 only dismisses the dialog and shows no toast.
						if (errorCode != 99) {
							Toast.makeText(MLYCommentActivity.this,
									"评论失败:" + errorMsg, Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		// The base class gets no list adapter from this screen.
		return null;
	}

	private void initView() {
		mGridView = (MLYMainGridView) findViewById(R.id.reason);
		adapter = new MLYCommentAdapter(this);
		mGridView.setAdapter(adapter);
		mScrollView = (PPScrollView) findViewById(R.id.scrollView);
		mButtonOk = (Button) findViewById(R.id.button_ok);
		mReasonLayout = (LinearLayout) findViewById(R.id.reason_layout);
		mPhotoContainer = (LinearLayout) findViewById(R.id.photo_container);
		mArtisanLogo = (RoundImageView) findViewById(R.id.artisan_logo);
		mProductImage = (ImageView) findViewById(R.id.product_image);
		mAdd1 = (ImageView) findViewById(R.id.button_add1);
		mArtisanName = (TextView) findViewById(R.id.artisan_name);
		mArtisanPrice = (TextView) findViewById(R.id.artisan_price);
		mProductName = (TextView) findViewById(R.id.product_name);
		mCommentRatingbar = (RatingBar) findViewById(R.id.comment_ratingbar);
		mEditComment = (EditText) findViewById(R.id.edit_comment);

		// Flips the tapped tag's click flag and redraws; requestData reads these flags at submit.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (tipses.get(position).click) {
					tipses.get(position).click = false;
				} else {
					tipses.get(position).click = true;
				}
				adapter.setItems(tipses);
			}
		});

		// While the finger moves inside the comment box, the outer scroll view is held still so
		// the text can scroll; down, up and cancel release it. Returning false lets the EditText
		// handle the touch as usual.
		mEditComment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mScrollView.setDisableScrolling(false);
					break;
				case MotionEvent.ACTION_UP:
					mScrollView.setDisableScrolling(false);
					break;
				case MotionEvent.ACTION_MOVE:
					mScrollView.setDisableScrolling(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					mScrollView.setDisableScrolling(false);
					break;
				}
				return false;
			}
		});
	}

	private void afterViews() {

		// The extras must be present, and total_price must parse as a float at the price line or
		// parseFloat throws.
		Bundle b = getIntent().getExtras();

		if (b.containsKey("from")) {
			mFrom = b.getString("from");
		}
		mOrederID = b.getString("order_id");
		mProductID = b.getString("product_id");
		mArtisan_Nickname = b.getString("artisan_nickname");
		mArtisan_Avatar = b.getString("artisan_avatar");
		mAmount = b.getString("total_price");

		mProductName.setText(b.getString("product_name"));

		// The panel starts collapsed at 10 px, the floor that collapse returns it to.
		mReasonLayout.getLayoutParams().height = 10;
		mReasonLayout.requestLayout();

		mButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
					return;
				}
				requestData(0);
			}
		});

		// Seeds mCommentStar from the bar's starting value before the user touches it.
		float rating = mCommentRatingbar.getRating();
		mCommentStar = rating + "";
		mCommentRatingbar
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						mCommentStar = rating + "";
						mRating = rating;
						// The whole-star part chooses the tag group, e.g. 3.5 selects group "3".
						ChangeDate((int) rating);

						// With reasons loaded it hides the keyboard and closes the panel above 3
						// stars or opens it at 3 or below. Otherwise it fetches again and applies
						// the rating after the load.
						if (mlyReasonArrayList.size() != 0) {
							isAgainRequest = false;
							
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(ratingBar.getWindowToken(), 0);

							if (rating > 3.0f) {
								if (expansion) {
									collapse(mReasonLayout, false);
									expansion = false;
								}
							} else {
								if (!expansion) {
									collapse(mReasonLayout, true);
									expansion = true;
								}
							}
						}else{
							isAgainRequest = true;
							getReasonData(isAgainRequest);
						}
					}
				});

		ImageCacheUtil.getInstance().displayImage(
				mProductImage,
				b.getString("product_img_cover"),
				ImageCacheUtil.getInstance().getDisplayConfig(
						R.drawable.img_loading_default,
						R.drawable.img_loading_default,
						R.drawable.img_loading_default));
		ImageCacheUtil.getInstance().displayImage(
				mArtisanLogo,
				mArtisan_Avatar,
				ImageCacheUtil.getInstance().getDisplayConfig(
						R.drawable.default_avatar, R.drawable.default_avatar,
						R.drawable.default_avatar));
		mArtisanName.setText(mArtisan_Nickname);

		// Shows the amount with two decimals, e.g. "88" becomes "￥88.00".
		mArtisanPrice.setText(String.format("￥%.2f", Float
				.parseFloat(mAmount)));

		// The first slot comes from the layout; later slots come from createAddPhotoView with the
		// same listener.
		mAdd1.setOnClickListener(clickPhotoButtonListener);
	}

	/**
	 * Matches groups whose comment_star equals the integer as text, e.g. 4 gives "4". A matching
	 * group with tags clears the old flags and swaps tipses to its list; one without tags only
	 * clears the flags. If nothing matches, tipses keeps its list, and empty reasons make this a
	 * no-op.
	 */
	private void ChangeDate(int change) {
		if (mlyReasonArrayList.size() != 0) {
			for (MLYReason mlyReason : mlyReasonArrayList) {
				if (mlyReason.comment_star.equals(change + "")) {
					if (mlyReason.tipses != null
							&& mlyReason.tipses.size() != 0) {
						if (!mlyReason.tipses.equals(tipses)) {
							if (tipses != null) {
								for (int i = 0; i < tipses.size(); i++) {
									if (tipses.get(i).click) {
										tipses.get(i).click = false;
									}
								}
							}
							tipses = mlyReason.tipses;
						}
					} else {
						if (tipses != null) {
							for (int i = 0; i < tipses.size(); i++) {
								if (tipses.get(i).click) {
									tipses.get(i).click = false;
								}
							}
						}
					}
				}
			}
			adapter.setItems(tipses);
		}
	}

	/**
	 * Animates the panel height over 600 ms, opening from 0 to mHeight or closing from mHeight to
	 * 10. Middle frames at or below 10 px are skipped, and the last frame sets the exact end
	 * height. For example, with mHeight 300, t = 0.5 gives 150 in both directions.
	 */
	private void collapse(final View v, final boolean isExpansion) {
		if (tipses != null) {
			// Measured again on every run because the tag count, and so the full height, can
			// change.
			mHeight = getTargetHeight(mReasonLayout);
		}

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (isExpansion) {
					if (interpolatedTime == 1) {
						v.getLayoutParams().height = (int) mHeight;
						v.requestLayout();
					} else {
						// With mHeight 300, t = 0.02 gives 6, which is skipped so the panel does
						// not shrink below its collapsed size.
						if (mHeight * interpolatedTime > 10) {
							v.getLayoutParams().height = (int) (mHeight * interpolatedTime) + 0;
							v.requestLayout();
						}
					}
				} else {
					if (interpolatedTime == 1) {
						v.getLayoutParams().height = 10;
						v.requestLayout();
					} else {
						if ((mHeight - (int) (mHeight * interpolatedTime)) > 10) {
							v.getLayoutParams().height = (int) (mHeight - (int) (mHeight * interpolatedTime));
							v.requestLayout();
						}
					}
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		a.setDuration(600);
		v.startAnimation(a);
	}

	/**
	 * Calls onMeasure on the view's own class by reflection, with the width capped at the parent's
	 * width and the height unspecified. This gives the content height even while the layout params
	 * hold the panel at 10 px. If that class does not declare onMeasure, the exception is ignored
	 * and the last measured height is returned.
	 */
	private int getTargetHeight(View v) {
		try {
			Method m = v.getClass().getDeclaredMethod("onMeasure", int.class,
					int.class);
			m.setAccessible(true);
			m.invoke(
					v,
					View.MeasureSpec.makeMeasureSpec(
							((View) v.getParent()).getMeasuredWidth(),
							View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));

		} catch (Exception e) {
		}
		return v.getMeasuredHeight();
	}

	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		// The photo is written to imageUri, and its TAKE_SMALL_PICTURE result goes on to a crop.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File file = new File(Environment.getExternalStorageDirectory(), "avater.jpg");
		imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);

		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection

		startActivityForResult(intent, TAKE_SMALL_PICTURE);
	}

	/**
	 * 获取相册中图片
	 */
	private void getPhoto() {
		// Outside the Util.isFlymeSys() case the picker is also asked to crop. A returned URI is
		// cropped again, otherwise imageUri is read directly.
		Intent intent = new Intent(Intent.ACTION_PICK, null);

		File file = new File(Environment.getExternalStorageDirectory(), "avater.jpg");
		imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

		intent.setType("image/*");

		if (!Util.isFlymeSys()) {
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 240);
			intent.putExtra("outputY", 240);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
		} else {
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); 
		}

		startActivityForResult(intent, CHOOSE_BIG_PICTURE);

	}

	/**
	 * 裁剪图片
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// Square crop to outputX by outputY; the output goes to imageUri only when
		// Util.isFlymeSys() is false, otherwise the result's data URI is read.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		if (!Util.isFlymeSys()) {  
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		}
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);  
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 将拍照或选择到的图片转化为bitmap对象
	 * 
	 * @param uri 指定的URI
	 * @return bitmap
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null on any read failure, so the caller leaves the slot as it was.
		Bitmap bitmap = null;

		try {
			bitmap = MediaStore.Images.Media.getBitmap(
					this.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * 清理缓存的照片文件
	 */
	private void clearCache() {
		// Same file name that takePhoto and getPhoto point imageUri at.
		File file = new File(Environment.getExternalStorageDirectory(), "avater.jpg");
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public void onBackPressed() {

		((NailApplication) (getApplication())).gIsOnCommentActivity = false;

		checkUnPaidOrder();

		// After a successful comment it asks for the user's points to reload, sets RESULT_OK on
		// itself or its parent, and opens the order status screen with the order id and origin.
		if (mDataChanged) {
			PPReloadUserPointEvent event = new PPReloadUserPointEvent();
			PPBusProvider.getInstance().post(event);

			if (getParent() == null) {
				setResult(RESULT_OK, null);
			} else {
				getParent().setResult(RESULT_OK, null);
			}

			Bundle b = new Bundle();
			b.putString("order_id", mOrederID);
			if (mFrom != null) {
				b.putString("from", mFrom);
			}
			showIntent(MLYOrderStatusActivity.class, b);
			finish();
			overridePendingTransition(0, R.anim.zoom_out);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, including cancel, only deletes the temp file and leaves the
		// slot unchanged.
		if (resultCode != RESULT_OK) {
			/*	
			 * 如果拍照或者选择照片失败了，则清理缓存文件
			 * 不用区分是拍照还是选择照片
			 */
			clearCache();
			return;
		}

		switch (requestCode) {
		/**
		 * 拍照后调用系统自带裁剪功能，将拍照的图片进行剪切
		 */
		case TAKE_SMALL_PICTURE:
			// The camera photo goes on to a CROP_SIZE square crop, whose result returns as
			// CROP_SMALL_PICTURE.
			try {
				if (imageUri != null) {
					cropImageUri(imageUri, CROP_SIZE, CROP_SIZE,
							CROP_SMALL_PICTURE);
				}
			} catch (Exception e) {
				Toast.makeText(getMySelf(), "无法裁剪图片", Toast.LENGTH_LONG).show();
			}
			break;
		/**
		 * 裁剪完成后显示图片，并在未满时追加添加按钮
		 */
		case CROP_SMALL_PICTURE:
			try {
				if (imageUri != null) {
					Bitmap bitmap = null;
					// The URI returned by the crop is used first, with imageUri as the fallback.
					if(data != null && data.getData() != null){
						bitmap = decodeUriAsBitmap(data.getData());
					}else{
						bitmap = decodeUriAsBitmap(imageUri);
					}
					mSelectedLogo = bitmap;
					if (bitmap != null) {
						mCurrentButton.setImageBitmap(bitmap);
						mCurrentButton.setTag(bitmap);
					}
					clearCache();

					// A new empty slot is added only once every slot holds a photo, while there
					// are fewer than MAX_PHOTO children.
					if (mPhotoContainer.getChildCount() < MAX_PHOTO && getSelectedImageNumber() == mPhotoContainer.getChildCount()) {
						// For example, filling the only slot gives 1 filled of 1 child below 3, so
						// a second slot appears; once 3 children exist none is added. Each new
						// slot is 74 dp square with a 16 dp left gap.
						ImageView button = createAddPhotoView();
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								Util.dp2px(this, 74), Util.dp2px(this, 74));
						layoutParams.setMargins(Util.dp2px(this, 16), 0, 0, 0);

						mPhotoContainer.addView(button, layoutParams);
					}
				}
			} catch (Exception e) {
			}
			break;

		case CHOOSE_BIG_PICTURE:
			try {
				// A URI from the picker is sent through the crop; without one, the file at
				// imageUri is used in full.
				Uri uri = data != null ? data.getData() : null;
				/**
				 * 返回了URI就进行裁剪，否则直接使用全图
				 */
				if (uri != null) {
					cropImageUri(uri, CROP_SIZE, CROP_SIZE, CROP_SMALL_PICTURE);
				} else {
					if (imageUri != null) {
						Bitmap bitmap = decodeUriAsBitmap(imageUri);
						mSelectedLogo = bitmap;
						if (bitmap != null) {
							mCurrentButton.setImageBitmap(bitmap);
							mCurrentButton.setTag(bitmap);
						}
						clearCache();

						if (mPhotoContainer.getChildCount() < MAX_PHOTO && getSelectedImageNumber() == mPhotoContainer.getChildCount()) {
							ImageView button = createAddPhotoView();
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
									Util.dp2px(this, 74), Util.dp2px(this, 74));
							layoutParams
									.setMargins(Util.dp2px(this, 16), 0, 0, 0);

							mPhotoContainer.addView(button, layoutParams);
						}
					}
				}

			} catch (Exception e) {
			}
			break;
		case BIG_PHOTO:
			try {
				// An OK result from the preview clears the slot. With more than one child it is
				// removed; if every remaining slot is filled, e.g. 2 filled of 2, an empty slot is
				// added back. A lone slot is only reset.
				if (mCurrentButton.getTag() != null) {
					mCurrentButton
							.setImageResource(R.drawable.icon_order_conment_uploadphoto);
					mCurrentButton.setTag(null);
					Common.mBitmap = null;
					if (mPhotoContainer.getChildCount() > 1) {
						mCurrentButton.setVisibility(View.GONE);
						mPhotoContainer.removeView(mCurrentButton);
						mCurrentButton = null;
					}
					if (getSelectedImageNumber() == mPhotoContainer
							.getChildCount()) {
						ImageView button = createAddPhotoView();
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								Util.dp2px(getMySelf(), 74),
								Util.dp2px(getMySelf(), 74));
						layoutParams.setMargins(Util.dp2px(getMySelf(), 16),
								0, 0, 0);

						mPhotoContainer.addView(button, layoutParams);
					}
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * New slots have no tag, so tapping one opens the source menu.
	 */
	private ImageView createAddPhotoView() {
		ImageView button = new ImageView(this);
		button.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_order_conment_uploadphoto));
		button.setScaleType(ImageView.ScaleType.FIT_XY);
		button.setOnClickListener(clickPhotoButtonListener);
		return button;
	}

	/**
	 * Counts the slots that hold a bitmap tag; callers compare it with the child count to tell
	 * whether an empty slot is left.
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

}
