/*
 * Shows one product's details from the server and lets the user favourite it, view comments or the
 * artist, or go to an order screen. afterViews reads the intent extras, sets up the auto-scrolling
 * image pager and disables the confirm button, then calls loadProductDetail. Its reply fills
 * mDetail and mProduct, and fillContent then binds the text, price, favourite state and image
 * pages. A "nail" extra sets mProductType to 3; otherwise the server's product_type decides it,
 * and type 1 fetches the artist through loadNailDetail to show a comment count. mDateChanged
 * records a favourite change so the back press returns RESULT_OK.
 */
package com.rallelia.app.artisan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.activity.order.MLYSubmitOrderByPersonalProductActivity;
import com.rallelia.app.artisan.activity.order.MLYSubmitOrderByPublicProductActivity;
import com.rallelia.app.artisan.adapter.MLYDetailAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.ui.AutoScrollViewPager;
import com.rallelia.app.artisan.ui.MLYDetailListView;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 作品详情。
 */
@EActivity(R.layout.layout_activity_artist_detail)
public class PPArtistDetailActivity extends PPBaseActivity {

	@ViewById(R.id.scrollview)
	ScrollView mScrollView;

	@ViewById(R.id.product_image)
	AutoScrollViewPager mViewPage;

	@ViewById(R.id.dots)
	LinearLayout mDotsLayout;

	@ViewById(R.id.button_collect)
	ImageButton mCollectButton;
	@ViewById(R.id.product_name)
	TextView mProductName;
	@ViewById(R.id.product_desc)
	TextView mProductDesc;

	@ViewById(R.id.product_price)
	TextView mProductPrice;

	@ViewById(R.id.order_time)
	TextView mTime;

	@ViewById(R.id.order_location)
	TextView mLocation;
	@ViewById(R.id.product_keep)
	TextView mProductKeep;

	@ViewById(R.id.product_time)
	TextView mProductTime;

	@ViewById(R.id.product_trade)
	TextView mProductTrade;

	@ViewById(R.id.product_comment_number)
	TextView mProductCommentNumber;

	@ViewById(R.id.button_confirm)
	Button mConfirmButton;

	@ViewById(R.id.button_comment)
	View mButtonComment;

	@ViewById(R.id.edit_address)
	EditText mAddress;

	/**
	 * The server reply for the product, null until loadProductDetail succeeds; onCollect, confirm
	 * and fillContent all read it and expect it to be filled.
	 */
	private HashMap<String, Object> mDetail = null; // 详细信息
	private PPNail mNail = null; // 美甲师信息
	private PPProduct mProduct = null;
	private Bundle mExtra = null;
	/**
	 * Set only after a successful favourite toggle; onBackPressed reads it to decide whether to
	 * report a result.
	 */
	private boolean mDateChanged = false;
	private ViewPagerAdapter mPageAdapter = null;
	/**
	 * When non-null and tagged, the tag is a package map whose price and package_work_time are
	 * added to the product's own values in fillContent and confirm.
	 */
	private TextView mCurrentPackage = null;
	/**
	 * Starts at 1, becomes 3 when an artist arrives in the extras, and otherwise is overwritten
	 * from the server's product_type in fillContent.
	 */
	private int mProductType = 1;

	ArrayList<String> photos = new ArrayList<String>();
	/**
	 * Cover image followed by every photo URL, so index i here matches pager page i; it is passed
	 * to the image browser.
	 */
	ArrayList<String> photos_list = new ArrayList<String>();

	// 不加 private 或 public 修饰，为 default 访问权限。
	@ViewById(R.id.detail)
	MLYDetailListView detail;

	// 不加 private 或 public 修饰，为 default 访问权限。
	@ViewById(R.id.detail_title)
	RelativeLayout detail_title;

	private MLYDetailAdapter adapter;

	@AfterViews
	void afterViews() {
		// mExtra must be non-null by the time loadProductDetail runs, since that method reads it
		// without a check.
		mExtra = getIntent().getExtras();
		if (mExtra != null) {
			mNail = (PPNail) mExtra.getSerializable("nail");
			if (mNail != null) {
				mProductType = 3;
			}
		}

		// The pager cycles and auto-advances; onPause and onResume stop and restart the scrolling.
		mViewPage.setCycle(true);
		mViewPage.setInterval(3000);
		mViewPage.setAutoScrollDurationFactor(3);
		mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Marks only the dot whose index equals the selected page. With a single image no
				// dots are built, so the loop does nothing.
				for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
					if (i == arg0) {
						mDotsLayout.getChildAt(i).setSelected(true);
					} else {
						mDotsLayout.getChildAt(i).setSelected(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Stays disabled until fillContent runs, so confirm cannot run before mDetail and mProduct
		// exist.
		mConfirmButton.setEnabled(false);

		loadProductDetail();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 暂停广告栏的翻页功能
		mViewPage.stopAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 开启广告栏的翻页功能
		mViewPage.startAutoScroll();
	}

	/**
	 * Rebuilds the dots from scratch. count must be at least 1 or getChildAt(0) returns null;
	 * fillContent only calls this when there are two or more images.
	 */
	private void initDots(int count) {
		mDotsLayout.removeAllViews();
		for (int j = 0; j < count; j++) {
			mDotsLayout.addView(initDot());
		}
		mDotsLayout.getChildAt(0).setSelected(true);
	}

	private View initDot() {
		View dot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dot, null);
		return dot;
	}

	@Override
	public PPBaseAdapter getAdapter() {
		return null;
	}

	@Click({ R.id.button_collect, R.id.button_nail, R.id.button_comment, R.id.button_confirm })
	void onButtonClickListener(View view) {
		// Every tap on the four buttons returns early when Util.isFastDoubleClick reports true.
		if (Util.isFastDoubleClick()) {
			return;
		}
		switch (view.getId()) {
		case R.id.button_collect:
			onCollect();
			break;
		case R.id.button_confirm:
			confirm();
			break;
		case R.id.button_nail:
			showNailDetail();
			break;
		case R.id.button_comment:
			showComment();
			break;
		default:
			break;
		}
	}

	/**
	 * 收藏
	 */
	private void onCollect() {
		if (Util.isFastDoubleClick()) {
			return;
		}

		// Without a signed-in user no request is sent; the sign-in screen opens instead.
		if (Common.gUser == null) {
			showIntent(MLYSigninActivity.class);
		} else {
			mLoadingDialog.display();
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("product_id", (String) mDetail.get("product_id"));
			paramMap.put("user_id", Common.gUser.user_id);
			paramMap.put("token", Common.gUser.token);
			// The request sends the opposite of the current flag, e.g. is_fav 0 sends "1". isFav
			// is final so the callback knows which way the toggle went.
			final int isFav = (Integer) mDetail.get("is_fav");
			if (isFav == 0) {
				paramMap.put("is_fav", "1");

			} else {
				paramMap.put("is_fav", "0");
			}

			HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.USER_ADD_FAV_PRODUCT_URL, paramMap, this,
					new HttpConnection.OnConnectionListener() {
						@Override
						public void onSucceed(Object result) {
							mLoadingDialog.dismiss();
							mDateChanged = true;
							if (isFav == 0) {
								// Updating mDetail here makes the next tap send the reverse value
								// and keeps fillContent's view of the flag current.
								mDetail.put("is_fav", new Integer(1));

								mCollectButton.setSelected(true);
							
									Toast.makeText(getMySelf(), "收藏成功", Toast.LENGTH_SHORT).show();
								
							} else {
								mDetail.put("is_fav", new Integer(0));

								mCollectButton.setSelected(false);
					
									Toast.makeText(getMySelf(), "取消收藏成功", Toast.LENGTH_SHORT).show();
								
							}
						}

						@Override
						public void onFail(final String errorMsg, final int errorCode) {
							mLoadingDialog.dismiss();
							// Errors with code 99 close the dialog silently; any other code shows
							// the message and code.
							if (errorCode != 99) {
								Toast.makeText(getMySelf(), "失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
							}
						}
					});

		}
	}

	// 显示评论列表
	private void showComment() {
		if (mNail != null) {
			Bundle extra = new Bundle();
			extra.putString("artisan_id", mNail.artisan_id);

			// The counts arrive as strings and are parsed here; a non-numeric value throws. For
			// example 5, 2 and 1 give a total of 8.
			int good = Integer.parseInt(mNail.comment_perfect_num);
			int general = Integer.parseInt(mNail.comment_medium_num);
			int bad = Integer.parseInt(mNail.comment_bad_num);

			extra.putInt("total", good + general + bad);
			extra.putInt("good", good);
			extra.putInt("general", general);
			extra.putInt("bad", bad);
			showIntent(PPCommentsActivity_.class, extra);
		}
	}

	// 显示美甲师信息
	private void showNailDetail() {

		// When the artist came in through the intent (type 3), tapping the artist button does
		// nothing.
		if (mNail != null && mProductType == 3) {
			return;
		}

		if (mNail != null) {
			Bundle extraData = getBundleFromExist();
			extraData.putString("artisan_id", mNail.artisan_id);
			showIntent(PPNailActivity_.class, extraData);
		}
	}

	private void confirm() {

		if (Common.gUser == null) {
			showIntent(MLYSigninActivity.class);
		} else {
			// Keys from mExtra are copied after product_id and product_name, so the intent's own
			// values for those keys win.
			Bundle extra = getBundleFromExist();
			extra.putString("product_id", (String) mDetail.get("product_id"));
			extra.putString("product_name", (String) mDetail.get("product_name"));
			if (mExtra != null) {
				extra.putAll(mExtra);
			}
			String s = (String) mDetail.get("price");

			if (mCurrentPackage != null && mCurrentPackage.getTag() != null) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> pack = (HashMap<String, String>) mCurrentPackage.getTag();
				extra.putString("package_id", pack.get("package_id"));
				extra.putString("package_price", pack.get("price"));
				extra.putString("description", pack.get("package_name"));
				String.format("%.2f", reCaculatePriceAndTime(pack));
			}

			extra.putString("from", "PPArtistDetailActivity");
			extra.putSerializable("product", mProduct);
			if (mNail != null) {
				extra.putSerializable("artisan", mNail);
				// With an artist present, "price" becomes the artist's product_price rather than
				// the product price.
				extra.putString("price", mNail.product_price);
			}

			// 个人作品，去个人作品下单页
			if (mProduct.product_type.equals("1")) {
				showIntent(MLYSubmitOrderByPersonalProductActivity.class, extra);
			} else if (mProductType == 3) {
				showIntent(MLYSubmitOrderByPersonalProductActivity.class, extra);
			} else { // 公共作品，去公共作品下单页
				showIntent(MLYSubmitOrderByPublicProductActivity.class, extra);
			}
		}
	}

	// 返回广告栏
	private ImageView initView(String uri) {
		ImageView v = new ImageView(this);

		v.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The same loading drawable is used for all three display states while the image loads
		// from uri.
		ImageCacheUtil.getInstance().displayImage(v, uri, ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default));
		return v;
	}

	/**
	 * Serves views that were built in advance. Each page's position is stored as its tag so a tap
	 * opens the image browser at that index.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		private List<View> data = null;

		public ViewPagerAdapter(List<View> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(data.get(position));
			data.get(position).setTag(position);
			data.get(position).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PPArtistDetailActivity.this, MLYImagerBrowserActivity.class);
					Bundle extra = new Bundle();
					extra.putSerializable("photos", photos_list);
					// The browser receives the index as a string built from the tag, e.g. "2".
					extra.putString("position", v.getTag() + "");
					intent.putExtras(extra);
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
				}
			});
			return data.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the list keeps it so the page can be attached again.
			container.removeView(data.get(position));
		}

	}

	/**
	 * The cover always comes first, then each entry of the "photo" list, in both the views and
	 * photos_list. This keeps page numbers and browser indexes aligned.
	 */
	private List<View> getImageViews() {
		List<View> views = new ArrayList<View>();
		views.add(initView((String) mDetail.get("img_cover")));
		// 第一张为cover图片
		photos_list.add((String) mDetail.get("img_cover"));
		// 添加作品图片
		photos = (ArrayList<String>) mDetail.get("photo");
		// A missing "photo" entry leaves only the cover page.
		if (photos != null && photos instanceof ArrayList<?>) {
			for (String photo : photos) {
				views.add(initView(photo));
				photos_list.add(photo);
			}
		}
		return views;
	}

	/**
	 * With no package this parses the product price. With one, it adds the two strings through
	 * BigDecimal and converts once at the end, e.g. "99.00" + "20.50" gives 119.5, shown as
	 * ￥119.50.
	 */
	private float reCaculatePriceAndTime(HashMap<String, String> pack) {
		float floatValue;

		if (pack == null) {
			floatValue = Float.valueOf((String) mDetail.get("price"));

			return floatValue;
		} else {

			BigDecimal productPrice = new BigDecimal((String) mDetail.get("price"));
			BigDecimal packagePrice = new BigDecimal((String) pack.get("price"));
			floatValue = productPrice.add(packagePrice).floatValue();
		}

		return floatValue;
	}

	private void fillContent() {
		// 开启确认条件
		mConfirmButton.setEnabled(true);

		// 如果没有带过来nail信息则去取，否则，显示带过来的nail信息加载美甲师信息
		if (mNail == null) {

			// Type 2 hides the comment button. Type 1 starts loadNailDetail, which finishes
			// asynchronously after this method returns.
			mProductType = Integer.valueOf((String) mDetail.get("product_type"));

			// 公共作品隐藏美甲师信息
			if (mProductType == 2) {
				mButtonComment.setVisibility(View.GONE);
			} else if (mProductType == 1) {
				loadNailDetail((String) mDetail.get("artisan_id"));
			}
		} else {
			fillNailContent();
		}

		List<View> views = getImageViews();
		// One image gets no dots, so nothing is left to select.
		if (views.size() > 1) {
			initDots(views.size());
		}
		mPageAdapter = new ViewPagerAdapter(views);
		mViewPage.setAdapter(mPageAdapter);

		mProductName.setText((String) mDetail.get("product_name"));
		mProductDesc.setText((String) mDetail.get("description"));

		final int isFav = (Integer) mDetail.get("is_fav");
		if (isFav == 0) {
			mCollectButton.setSelected(false);
		} else {
			mCollectButton.setSelected(true);
		}

		mProductKeep.setText(Html.fromHtml("保持: <font color='#1BB7AC'>" + mDetail.get("keep_time") + "天</font>"));
		mProductTrade.setText(Html.fromHtml("已做: <font color='#1BB7AC'>" + mDetail.get("trade_number") + "人</font>"));

		// 时长显示
		if (mCurrentPackage != null && mCurrentPackage.getTag() != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> pack = (HashMap<String, String>) mCurrentPackage.getTag();
			// Duration is the product time plus the package time, e.g. 60 + 30 gives 90 minutes.
			int workTime = Integer.valueOf((String) mDetail.get("work_time")) + Integer.valueOf(pack.get("package_work_time"));
			mProductTime.setText(Html.fromHtml("时长: <font color='#1BB7AC'>" + workTime + "分钟</font>"));

			mProductPrice.setText(String.format("￥%.2f", reCaculatePriceAndTime(pack)));
		} else {
			mProductTime.setText(Html.fromHtml("时长: <font color='#1BB7AC'>" + mDetail.get("work_time") + "分钟</font>"));

			// Type 2 shows a range from price to price_market; other types show the single price.
			if (mProductType == 2) {
				mProductPrice.setText("￥" + mDetail.get("price") + " -￥" + mDetail.get("price_market"));
			} else {
				mProductPrice.setText("￥" + mDetail.get("price"));
			}
		}
	}

	// 重新加载美甲师信息
	private void fillNailContent() {
		// Closes the loading dialog. It is reached both from fillContent and from the
		// loadNailDetail reply.
		mLoadingDialog.dismiss();
		if (mNail != null) {
			// 公共作品隐藏美甲师信息
			if (mProductType == 2) {
				mButtonComment.setVisibility(View.GONE);
			} else {
				mButtonComment.setVisibility(View.VISIBLE);
				// The total is the sum of the three parsed counts, shown with the 条 suffix.
				int good = Integer.parseInt(mNail.comment_perfect_num);
				int general = Integer.parseInt(mNail.comment_medium_num);
				int bad = Integer.parseInt(mNail.comment_bad_num);
				mProductCommentNumber.setText((good + general + bad) + "条");
			}
		}
	}

	// 查询作品详情
	private void loadProductDetail() {
		// The dialog opened here is closed by either callback.
		mLoadingDialog.display(101);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("product_id", mExtra.getString("product_id"));
		paramMap.put("artisan_id", mExtra.getString("artisan_id"));
		if (Common.gUser != null) {
			paramMap.put("user_id", Common.gUser.user_id);
			paramMap.put("token", Common.gUser.token);
		}
		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.PRODUCT_DETAIL_URL, paramMap, this, new HttpConnection.OnConnectionListener() {
			@Override
			public void onSucceed(Object result) {
				mLoadingDialog.dismiss();
				// Only a non-null, non-empty reply is used; anything else leaves the screen
				// unfilled with confirm still disabled.
				if (result != null && result != "") {
					Util.log("Load product detail finish");
					mDetail = (HashMap<String, Object>) result;
					mProduct = PPDataProvider.getProductObject(mDetail);

					// The detail list and its title appear only when the product carries
					// list_details.
					if (mProduct.list_details != null) {
						detail.setVisibility(View.VISIBLE);
						detail_title.setVisibility(View.VISIBLE);

						adapter = new MLYDetailAdapter(PPArtistDetailActivity.this);

						detail.setAdapter(adapter);
						adapter.setItems(mProduct.list_details);
					}

					if (mDetail != null) {
						// 展示载入数据
						fillContent();

					}
				}
			}

			@Override
			public void onFail(final String errorMsg, final int errorCode) {
				mLoadingDialog.dismiss();
				if (errorCode != 99) {
					Toast.makeText(PPArtistDetailActivity.this, "请求作品详情失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 查询美甲师详情
	private void loadNailDetail(String artisan_id) {

		// No loading dialog is shown for this request; a failure only shows a toast, and the
		// comment count stays unset.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("artisan_id", artisan_id);
		if (Common.gUser != null) {
			paramMap.put("user_id", Common.gUser.user_id);
			paramMap.put("token", Common.gUser.token);
		}

		HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.NAIL_DETAIL_URL, paramMap, this, new HttpConnection.OnConnectionListener() {
			@Override
			public void onSucceed(Object result) {
				if (result != null && result != "") {
					Util.log("Load nail detail finish");
					// Replacing mNail means later comment, artist and confirm taps use this
					// artist.
					mNail = PPDataProvider.getNailObject((HashMap<String, Object>) result);
					fillNailContent();
				}
			}

			@Override
			public void onFail(final String errorMsg, final int errorCode) {
				if (errorCode != 99) {
					Toast.makeText(PPArtistDetailActivity.this, "请求美甲师信息失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	@Override
	protected void requestData(int offset) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results count. For the artist-selection request code, the returned "nail" extra
		// replaces mNail.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == Common.REQUEST_CODE_SELECTED_ARTIST) {
			PPNail nail = (PPNail) data.getSerializableExtra("nail");
			mNail = nail;
		}
	}

	@Override
	public void onBackPressed() {
		// -1 equals RESULT_OK. The result goes to the parent activity when there is one, so the
		// caller can see that the favourite state changed.
		if (mDateChanged) {
			if (getParent() == null) {
				setResult(-1, null);
			} else {
				getParent().setResult(-1, null);
			}
		}
		super.onBackPressed();
	}

}
