/*
 * Shows one artisan's profile header above a paged grid of that artisan's products, with sorting,
 * a favourite toggle and links to the order, comment, shop, photo and authentication screens.
 * afterViews inflates the header and wires its views, then loadDetail requests the artisan detail.
 * On success the raw map goes into mDetail and is converted into mArtisan. fillContent then fills
 * the header on the main thread, and fillPhotoContent builds the photo rows, attaches the header,
 * creates the adapter and asks for the first product page. Because mAdapter is created only at
 * that point, requestData and the panel toggles depend on the detail load having finished first.
 */
package com.rallelia.app.artisan.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.activity.order.MLYSubmitOrderByDirectActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPProductCommonAdapter;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.ui.PPGridViewHeader;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 单个美甲师作品展示
 */
@EActivity(value = R.layout.layout_activity_nail)
public class PPNailActivity extends PPBaseActivity {

  /**
   * Values sent as "sort_type"; mSortType starts as ascending but is only sent once mSortMethod is
   * set.
   */
  private static String SORT_ACS = "asc";

  private static String SORT_DES = "desc";

  /**
   * Launch extras read in afterViews; requestData reads "artisan_id" from here on every page
   * request.
   */
  private Bundle extraData;

  RatingBar mRatingBar;

  public View mButtonSort = null;

  public View mButtonSales = null;

  public View mButtonPrice = null;

  public View mShrink = null;

  public View mElongation = null;

  public View RLShrink = null;

  public View RLElongation = null;

  public View mIntroduction = null;

  public View mIntroductionLong = null;

  public View mGoodat = null;

  public View mGoodatLong = null;

  public View mAwards = null;

  public View mAwardsLong = null;

  public View mShopView = null;

  public View mLineView = null;

  public View mIs_i = null;

  public View mIs_s = null;

  public View mIs_v = null;

  public LinearLayout mLayoutImage = null;

  private TextView mSort = null;

  private TextView mSales = null;

  private TextView mPrice = null;

  private TextView introduction = null;

  private TextView introduction_long = null;

  private TextView goodat = null;

  private TextView goodat_long = null;

  private TextView awards = null;

  private TextView awards_long = null;

  private TextView shop_name = null;

  private TextView nail_grading = null;

  /**
   * Each flag is true when clicking its tab would apply that tab's sort. mSortClick starts false,
   * so the default ordering counts as already active. The sort and sales tabs clear their own flag
   * and set the other, while the price tab sets both, so price can be clicked again and again to
   * flip direction.
   */
  private boolean mSortClick = false;

  private boolean mSalesClick = true;

  private boolean mPriceClick = true;

  private View mHeader = null;

  private RoundImageView mLogoImageView = null;

  private TextView mNailName = null;

  private Button mButtonOrder = null;

  private TextView mTotalScore = null;

  private TextView mTradeNumber = null;

  /**
   * Null means no "sort" or "sort_type" parameters are sent; otherwise it holds "trade_number" or
   * "price".
   */
  private String mSortMethod = null;

  private String mSortType = SORT_ACS;

  /**
   * Last direction chosen on the price tab, kept so its arrow icon can be restored when another
   * tab takes the highlight.
   */
  private String mPriceSortType = null;

  private ArrayList<PPProduct> mItemList = new ArrayList<PPProduct>();

  /**
   * Raw detail map from the server, null until loadDetail succeeds. Comment counts, grade and
   * flags are stored as strings, but "is_fav" is read as an Integer.
   */
  private HashMap<String, Object> mDetail = null;

  /**
   * Built from mDetail by PPDataProvider and handed to the product adapter, the order screen and
   * the authentication screen.
   */
  private PPNail mArtisan = null;

  /**
   * Set after a successful favourite toggle so onBackPressed reports RESULT_OK to the caller.
   */
  private boolean mDataChanged = false;

  /**
   * Keeps at most one product-list request in flight; every branch of both callbacks in
   * requestData clears it again.
   */
  private boolean mRequesting = false;

  /**
   * Category filter, sent only when non-empty; nothing in this class changes it from "".
   */
  private String mCategoryID = "";

  @ViewById(R.id.button_faver)
  ImageButton mButtonFaver;

  @ViewById(R.id.artisan_name)
  TextView mArtisanName;

  @ViewById(R.id.edit_start_price)
  EditText mEditStartPrice;

  @ViewById(R.id.edit_end_price)
  EditText mEditEndPrice;

  @AfterViews
  void afterViews() {
    extraData = getIntent().getExtras();
    mHeader = getLayoutInflater().inflate(R.layout.layout_activity_nail_header, null);
    mSort = (TextView) mHeader.findViewById(R.id.sort);
    mSales = (TextView) mHeader.findViewById(R.id.sort_type);
    mPrice = (TextView) mHeader.findViewById(R.id.sort_price);
    introduction = (TextView) mHeader.findViewById(R.id.tv_introduction);
    introduction_long = (TextView) mHeader.findViewById(R.id.tv_introduction_long);
    goodat = (TextView) mHeader.findViewById(R.id.tv_goodat);
    goodat_long = (TextView) mHeader.findViewById(R.id.tv_goodat_long);
    awards = (TextView) mHeader.findViewById(R.id.tv_awards);
    awards_long = (TextView) mHeader.findViewById(R.id.tv_awards_long);
    shop_name = (TextView) mHeader.findViewById(R.id.shop_name);
    nail_grading = (TextView) mHeader.findViewById(R.id.nail_grading);
    mRatingBar = (RatingBar) mHeader.findViewById(R.id.ratingbar_2);
    mButtonSort = mHeader.findViewById(R.id.sort_container);
    mButtonSales = mHeader.findViewById(R.id.sort_type_container);
    mButtonPrice = mHeader.findViewById(R.id.sort_price_container);
    mShopView = mHeader.findViewById(R.id.button_shop);
    mShrink = mHeader.findViewById(R.id.shrink);
    mElongation = mHeader.findViewById(R.id.elongation);
    RLShrink = mHeader.findViewById(R.id.rl_shrink);
    RLElongation = mHeader.findViewById(R.id.rl_elongation);
    mIntroduction = mHeader.findViewById(R.id.introduction);
    mIntroductionLong = mHeader.findViewById(R.id.introduction_long);
    mIs_i = mHeader.findViewById(R.id.is_i);
    mIs_s = mHeader.findViewById(R.id.is_s);
    mIs_v = mHeader.findViewById(R.id.is_v);
    mGoodat = mHeader.findViewById(R.id.goodat);
    mGoodatLong = mHeader.findViewById(R.id.goodat_long);
    mLineView = mHeader.findViewById(R.id.view);
    mAwards = mHeader.findViewById(R.id.awards);
    mAwardsLong = mHeader.findViewById(R.id.awards_long);
    mLayoutImage = (LinearLayout) mHeader.findViewById(R.id.ll_image);
    mButtonSort.setOnClickListener(mClickListener);
    mButtonSales.setOnClickListener(mClickListener);
    mButtonPrice.setOnClickListener(mClickListener);
    mShrink.setOnClickListener(mClickListener);
    mElongation.setOnClickListener(mClickListener);
    mShopView.setOnClickListener(mClickListener);
    mLogoImageView = (RoundImageView) mHeader.findViewById(R.id.nail_logo);
    // Converts 73dp to pixels for the avatar's rounding.
    mLogoImageView.setRectAdius(Util.dp2px(PPNailActivity.this, 73));
    mNailName = (TextView) mHeader.findViewById(R.id.nail_name);
    mButtonOrder = (Button) mHeader.findViewById(R.id.button_order);
    mTotalScore = (TextView) mHeader.findViewById(R.id.product_comment_number);
    mTradeNumber = (TextView) mHeader.findViewById(R.id.nail_tradenumber);
    mLogoImageView.setOnClickListener(mClickListener);
    mButtonOrder.setOnClickListener(mClickListener);
    mButtonFaver.setOnClickListener(mClickListener);
    View commentView = mHeader.findViewById(R.id.button_comment);
    commentView.setOnClickListener(mClickListener);
    ((PPGridViewHeader) mHeader).setTouchListener(new PPGridViewHeader.TouchEventListener() {
      @Override
      public void OnTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        }
      }
    });
    // Shows the nickname passed in the intent straight away; fillContent later overwrites it with
    // the nickname from the server.
    if (extraData.getString("nickname") != null && "" != extraData.getString("nickname")) {
      mArtisanName.setText(extraData.getString("nickname"));
    }

    loadDetail();

  }

  /**
   * One listener shared by the sort tabs, panel toggles, shop, avatar, order, comment and
   * favourite views, dispatched by view id.
   */
  private View.OnClickListener mClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

      switch (v.getId()) {
        case R.id.sort_container:
          // Acts only when another sort is active. Clearing mSortMethod drops the sort parameters.
          // The reload runs 300 ms later on the main thread, while the flags and colours change
          // immediately.
          if (mSortClick) {
            mSortMethod = null;
            ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
              @Override
              public void run() {
                loadAgain();
              }
            }, 300);
            mSortClick = false;
            mSalesClick = true;
            mSort.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
            mSales.setTextColor(getResources().getColor(R.color.theme_color_666666));
            mPrice.setTextColor(getResources().getColor(R.color.theme_color_666666));
            // Whichever tab is chosen, the price tab keeps an arrow matching the last price
            // direction, but in the non-highlighted style.
            if (SORT_DES.equals(mPriceSortType)) {
              Drawable myImage = PPNailActivity.this.getResources().getDrawable(
                      R.drawable.list_product_icon_arrow_down);
              mPrice.setCompoundDrawablesWithIntrinsicBounds(myImage, null, null, null);
            } else {
              Drawable myImage = PPNailActivity.this.getResources().getDrawable(
                      R.drawable.icon_arrow_down);
              mPrice.setCompoundDrawablesWithIntrinsicBounds(myImage, null, null, null);
            }
          }
          break;
        case R.id.sort_type_container:
//        按销量从高到低排序
          if (mSalesClick) {
            mSortMethod = "trade_number";
            mSortType = SORT_DES;
            ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
              @Override
              public void run() {
                loadAgain();
              }
            }, 300);
            mSortClick = true;
            mSalesClick = false;
            mSort.setTextColor(getResources().getColor(R.color.theme_color_666666));
            mSales.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
            mPrice.setTextColor(getResources().getColor(R.color.theme_color_666666));
            if (SORT_DES.equals(mPriceSortType)) {
              Drawable myImage = PPNailActivity.this.getResources().getDrawable(
                      R.drawable.list_product_icon_arrow_down);
              mPrice.setCompoundDrawablesWithIntrinsicBounds(myImage, null, null, null);
            } else {
              Drawable myImage = PPNailActivity.this.getResources().getDrawable(
                      R.drawable.icon_arrow_down);
              mPrice.setCompoundDrawablesWithIntrinsicBounds(myImage, null, null, null);
            }
          }
          break;
        case R.id.sort_price_container:
//        第一次点的时候为从低到高排序，第二次点之后从高到低排序
          if (mPriceClick) {
            Drawable myImagePrice = PPNailActivity.this.getResources().getDrawable(
                    R.drawable.icon_arrow_gold_down);
            mPrice.setCompoundDrawablesWithIntrinsicBounds(myImagePrice, null, null, null);
            mPrice.setText("价格最低");
            mSortType = SORT_ACS;
            mPriceSortType = SORT_ACS;
            mPriceClick = false;
          } else {
            Drawable myImagePrice = PPNailActivity.this.getResources().getDrawable(
                    R.drawable.icon_arrow_up);
            mPrice.setCompoundDrawablesWithIntrinsicBounds(myImagePrice, null, null, null);
            mPrice.setText("价格最高");
            mSortType = SORT_DES;
            mPriceSortType = SORT_DES;
            mPriceClick = true;
          }
          mSortMethod = "price";
          // This tab reloads through loadAgainFromPullToRefresh, while the other two tabs call
          // loadAgain.
          ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
            @Override
            public void run() {
              loadAgainFromPullToRefresh();
            }
          }, 300);
          // Leaves both other tabs clickable, so either can take the sort back.
          mSortClick = true;
          mSalesClick = true;
          mSort.setTextColor(getResources().getColor(R.color.theme_color_666666));
          mSales.setTextColor(getResources().getColor(R.color.theme_color_666666));
          mPrice.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
          break;
        case R.id.shrink:
          // Swaps which of the two intro panels is visible. Re-applying the header's own layout
          // params requests a new layout, and notifyDataSetChanged makes the grid redraw with the
          // new header height. It needs mAdapter, which exists only after fillPhotoContent.
          RLShrink.setVisibility(View.GONE);
          RLElongation.setVisibility(View.VISIBLE);
          FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) mHeader.getLayoutParams();
          mHeader.setLayoutParams(headerParams);
          mHeader.invalidate();
          mAdapter.notifyDataSetChanged();
          break;
        case R.id.elongation:
          RLShrink.setVisibility(View.VISIBLE);
          RLElongation.setVisibility(View.GONE);
          FrameLayout.LayoutParams headerParams1 = (FrameLayout.LayoutParams) mHeader.getLayoutParams();
          mHeader.setLayoutParams(headerParams1);
          mHeader.invalidate();
          mAdapter.notifyDataSetChanged();
          break;
        case R.id.button_shop:
          // The shop row is made visible only when mArtisan.shops is non-null, and the first shop
          // is the one opened. Location is started before the shop screen launches.
          Intent intent = new Intent(PPNailActivity.this, MLYShopDetailActivity.class);
          Bundle data = new Bundle();
          data.putString("shop_id", mArtisan.shops.get(0).shop_id + "");
          data.putString("shop_name", mArtisan.shops.get(0).shop_name);
          mApplication.startLocation();
          intent.putExtras(data);
          startActivity(intent);
          break;
        case R.id.nail_logo:
          clickLogo();
          break;
        case R.id.button_order:
          clickOrder();
          break;
        case R.id.button_faver:
          clickFavor();
          break;
        case R.id.button_comment:
          clickComment();
          break;
      }

    }
  };

  private void clickLogo() {
    // Util.isFastDoubleClick guards each click handler so that a rapid second tap is ignored.
    if (Util.isFastDoubleClick()) {
      return;
    }
    Bundle data = new Bundle();
    data.putSerializable("artisan", mArtisan);
    showIntent(PPNailAuthenActivity_.class, data);
  }

  private void clickOrder() {
    if (Util.isFastDoubleClick()) {
      return;
    }
    // Ordering needs a signed-in user; otherwise the sign-in screen opens instead. The order
    // screen gets the existing bundle plus this class's simple name under "from" and the artisan.
    if (Common.gUser == null) {
      showIntent(MLYSigninActivity.class);
    } else {
      Bundle data = getBundleFromExist();
      data.putString("from", PPNailActivity.class.getSimpleName());
      data.putSerializable("artisan", mArtisan);
      showIntent(MLYSubmitOrderByDirectActivity.class, data);
    }
  }

  private void clickFavor() {
    if (Util.isFastDoubleClick()) {
      return;
    }
    if (Common.gUser == null) {
      showIntent(MLYSigninActivity.class);
    } else {
      addToFaver();
    }
  }

  private void clickComment() {
    if (Util.isFastDoubleClick()) {
      return;
    }
    Bundle data = new Bundle();
    // The counts arrive as strings and are summed for "total". For example, "5", "2" and "1" give
    // total 8.
    data.putString("artisan_id", (String) mDetail.get("artisan_id"));
    int good = Integer.parseInt((String) mDetail.get("comment_perfect_num"));
    int general = Integer.parseInt((String) mDetail.get("comment_medium_num"));
    int bad = Integer.parseInt((String) mDetail.get("comment_bad_num"));
    data.putInt("total", good + general + bad);
    data.putInt("good", good);
    data.putInt("general", general);
    data.putInt("bad", bad);
    showIntent(PPCommentsActivity_.class, data);
  }

  private void addToFaver() {
    // Does nothing until the detail has loaded. It sends the opposite of the current "is_fav"
    // value, and the final isFav capture lets the callback know which direction was requested.
    // Only after success does it update the local map, the button state and mDataChanged.
    if (mDetail != null) {
      mLoadingDialog.display();
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("artisan_id", (String) mDetail.get("artisan_id"));
      params.put("user_id", Common.gUser.user_id);
      params.put("token", Common.gUser.token);
      final int isFav = (Integer) mDetail.get("is_fav");
      if (isFav == 0) {
        params.put("is_fav", "1");
      } else {
        params.put("is_fav", "0");
      }
      HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.USER_ADD_FAV_URL, params,
              this, new HttpConnection.OnConnectionListener() {
                @Override
                public void onSucceed(Object result) {
                  mLoadingDialog.dismiss();
                  if (isFav == 0) {
                    mDetail.put("is_fav", new Integer(1));
                    mButtonFaver.setSelected(true);
                    Toast.makeText(PPNailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                  } else {
                    mDetail.put("is_fav", new Integer(0));
                    mButtonFaver.setSelected(false);
                    Toast.makeText(PPNailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                  }
                  mDataChanged = true;
                }

                @Override
                public void onFail(String errorMsg, int errorCode) {
                  mLoadingDialog.dismiss();
                  // Failures with error code 99 close the dialog without any toast.
                  if (errorCode != 99) {
                    Toast.makeText(PPNailActivity.this, "失败:" + errorMsg + "(" + errorCode + ")", Toast.LENGTH_SHORT)
                            .show();
                  }
                }
              });
    }
  }

  private void fillContent() {
    // Closes the dialog opened by loadDetail. isNull counts how many of the three text sections
    // ("des", "special_des", "prize_des") are empty, and it drives the panel visibility here and
    // in fillPhotoContent.
    mLoadingDialog.dismiss();
    int isNull = 0;
    if (mDetail != null) {
      ImageCacheUtil.getInstance().displayImage(mLogoImageView, (String) mDetail.get("avatar"),
              ImageCacheUtil.getInstance()
              .getDisplayConfig(R.drawable.default_avatar, R.drawable.default_avatar, R.drawable.default_avatar));
      mNailName.setText((String) mDetail.get("nickname"));
      // A missing or literal "null" grade hides the badge. Otherwise 0 to 3 each select a label
      // and any other number hides it. Integer.parseInt throws NumberFormatException on
      // non-numeric text.
      if ((String) mDetail.get("grade") != null && !"null".equals((String) mDetail.get("grade"))) {
        int grade = Integer.parseInt((String) mDetail.get("grade"));
        nail_grading.setVisibility(View.VISIBLE);
        if (grade == 3) {
          nail_grading.setText("明星");
        } else if (grade == 0) {
          nail_grading.setText("专业");
        } else if (grade == 1) {
          nail_grading.setText("高级");
        } else if (grade == 2) {
          nail_grading.setText("总监");
        } else {
          nail_grading.setVisibility(View.GONE);
        }
      } else {
        nail_grading.setVisibility(View.GONE);
      }
      // Each badge shows only when its flag is exactly the string "1".
      if ("1".equals((String) mDetail.get("is_i"))) {
        mIs_i.setVisibility(View.VISIBLE);
      } else {
        mIs_i.setVisibility(View.GONE);
      }
      if ("1".equals((String) mDetail.get("is_s"))) {
        mIs_s.setVisibility(View.VISIBLE);
      } else {
        mIs_s.setVisibility(View.GONE);
      }
      if ("1".equals((String) mDetail.get("is_v"))) {
        mIs_v.setVisibility(View.VISIBLE);
      } else {
        mIs_v.setVisibility(View.GONE);
      }
      mArtisanName.setText((String) mDetail.get("nickname"));
      // The review count label is the sum of the three counts. For example, "10", "3" and "2"
      // display as "15条".
      int good = Integer.parseInt((String) mDetail.get("comment_perfect_num"));
      int general = Integer.parseInt((String) mDetail.get("comment_medium_num"));
      int bad = Integer.parseInt((String) mDetail.get("comment_bad_num"));
      float star = Float.parseFloat((String) mDetail.get("star"));
      mRatingBar.setRating(star);
      mTotalScore.setText((good + general + bad) + "条");
      mTradeNumber.setText("共接单" + mDetail.get("order_num") + "次");
      // The selected state of the favourite button mirrors "is_fav": 0 means unselected, and any
      // other value means selected.
      int isFav = (Integer) mDetail.get("is_fav");
      if (isFav == 0) {
        mButtonFaver.setSelected(false);
      } else {
        mButtonFaver.setSelected(true);
      }

      String des = (String) mDetail.get("des");
      // An empty section hides both its short and its long form and adds one to isNull.
      if (des == null || "".equals(des)) {
        mIntroduction.setVisibility(View.GONE);
        isNull++;
        mIntroductionLong.setVisibility(View.GONE);
      } else {
        introduction.setText(des);
        introduction_long.setText(des);
      }
      String special_des = (String) mDetail.get("special_des");
      if (special_des == null || "".equals(special_des)) {
        mGoodat.setVisibility(View.GONE);
        isNull++;
        mGoodatLong.setVisibility(View.GONE);
      } else {
        measureTextLength(goodat);
        goodat.setText(special_des);
        goodat_long.setText(special_des);
      }
      String prize_des = (String) mDetail.get("prize_des");
      if (prize_des == null || "".equals(prize_des)) {
        mAwards.setVisibility(View.GONE);
        isNull++;
        mAwardsLong.setVisibility(View.GONE);
      } else {
        awards.setText(prize_des);
        awards_long.setText(prize_des);
      }
      // With all three sections empty (isNull == 3), the panel holding the short texts is hidden.
      if (isNull == 3) {
        RLShrink.setVisibility(View.GONE);
      }
      // A non-null shops list must have at least one entry, because get(0) is read for the name.
      if (mArtisan.shops != null) {
        mShopView.setVisibility(View.VISIBLE);
        shop_name.setText(mArtisan.shops.get(0).shop_name);
      }

      fillPhotoContent(isNull);
    }
  }

  /**
   * An empty photo list sets photos to null, and a non-empty ArrayList replaces it. Any other
   * value leaves photos as it was, which starts as an empty list. Thumbnails are built only for a
   * non-empty list, but the header, adapter and first request at the end run in every case.
   */
  private void fillPhotoContent(int isNull) {
    Object obj = mDetail.get("photo");
    if (obj != null && (obj instanceof ArrayList) && ((ArrayList<Object>) obj).size() == 0) {
      photos = null;
    } else if (obj instanceof ArrayList<?>) {
      photos = (ArrayList<String>) obj;
      // When there are photos but no text sections, the panel holding the photos is shown
      // directly, and its toggle and divider line are hidden.
      if (isNull == 3) {
        mElongation.setVisibility(View.GONE);
        mLineView.setVisibility(View.GONE);
        RLElongation.setVisibility(View.VISIBLE);
      } else {
        mLineView.setVisibility(View.VISIBLE);
      }
    }
    if (photos != null && photos.size() > 0) {
      mShrink.setVisibility(View.VISIBLE);
      mLayoutImage.setVisibility(View.VISIBLE);
      // The first row gets a 14dp left margin and later rows 6dp. Each thumbnail is 80dp square
      // with 6dp top and right margins.
      LinearLayout rowLayout = new LinearLayout(this);
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      lp.setMargins(Util.dp2px(PPNailActivity.this, 14), 0, 0, 0);
      mLayoutImage.addView(rowLayout, lp);
      int index = 0;

      for (String url : photos) {
        ImageView imageView = new ImageView(this);
        // The tag holds the photo's index, which is passed to the image browser as a string
        // "position" together with the whole list.
        imageView.setTag(index);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            int position = (Integer) v.getTag();
            Intent intent = new Intent(PPNailActivity.this, MLYImagerBrowserActivity.class);
            Bundle extra = new Bundle();
            extra.putSerializable("photos", photos);
            extra.putString("position", position + "");
            intent.putExtras(extra);
            PPNailActivity.this.startActivity(intent);
            PPNailActivity.this.overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
          }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                Util.dp2px(PPNailActivity.this, 80), Util.dp2px(PPNailActivity.this, 80));
        params.setMargins(0, Util.dp2px(PPNailActivity.this, 6), Util.dp2px(PPNailActivity.this, 6), 0);
        rowLayout.addView(imageView, params);
        ImageCacheUtil.getInstance().displayImage(imageView, url,
                ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, R.drawable.img_loading_default, R.drawable.img_loading_default));
        index++;
        // 每行四张图，满一行后新建一行
        if (index % 4 == 0) {
          rowLayout = new LinearLayout(this);
          rowLayout.setOrientation(LinearLayout.HORIZONTAL);
          LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          lp2.setMargins(Util.dp2px(PPNailActivity.this, 6), 0, 0, 0);
          mLayoutImage.addView(rowLayout, lp2);
        }
      }
    }
    // This is the only place the header is added to the grid and the adapter is created. A failed
    // or empty detail load therefore leaves the grid without both.
    mGridView.addHeaderView(mHeader);

    mAdapter = new PPProductCommonAdapter(this, mArtisan);
    mGridView.setAdapter(mAdapter);
    // Requests the first page at the base class's current mOffset.
    requestData(mOffset);
  }

  public ArrayList<String> photos = new ArrayList<String>();

  private void loadDetail() {
    // Sends "artisan_id" from the extras, plus user id and token only when someone is signed in.
    Bundle data = getIntent().getExtras();
    if (data != null) {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("artisan_id", data.getString("artisan_id"));
      if (Common.gUser != null) {
        params.put("user_id", Common.gUser.user_id);
        params.put("token", Common.gUser.token);
      }
      mLoadingDialog.display(101);
      HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.NAIL_DETAIL_URL, params, this,
              new HttpConnection.OnConnectionListener() {
                @Override
                public void onSucceed(Object result) {
                  if (result != null && "" != result) {
                    Util.log("Load product finish");
                    // The result is treated as a map, and the header update is posted through
                    // ThreadUtil.runInMainThread because Android views may only be changed on the
                    // main thread.
                    mDetail = (HashMap<String, Object>) result;
                    mArtisan = PPDataProvider.getNailObject(mDetail);
                    ThreadUtil.runInMainThread(PPNailActivity.this, new Runnable() {
                      @Override
                      public void run() {
                        fillContent();
                      }
                    });
                  } else {
                    // An empty result only closes the dialog; the header stays unfilled.
                    mLoadingDialog.dismiss();
                  }
                }

                @Override
                public void onFail(final String errorMsg, final int errorCode) {
                  mLoadingDialog.dismiss();
                  ThreadUtil.runInMainThread(PPNailActivity.this, new Runnable() {
                    @Override
                    public void run() {
                      Toast.makeText(PPNailActivity.this, "加载美甲作品失败:" + errorMsg +
                              "(" + errorCode + ")", Toast.LENGTH_SHORT).show();
                    }
                  });
                }
              });
    }
  }

  @Override
  protected PPBaseAdapter getAdapter() {
    // Returns null; the real adapter is built in fillPhotoContent and stored in mAdapter.
    return null;
  }

  @Override
  protected void requestData(int offset) {
    // A call made while a request is in flight is dropped, not queued.
    if (mRequesting) {
      return;
    }
    mRequesting = true;
    // Offset 0 starts a fresh list, clearing the items and the no-more flag before the request is
    // sent.
    if (offset == 0) {
      mHasNoMore = false;
      mItemList.clear();
      mAdapter.notifyDataSetChanged();
    }
    HashMap<String, String> params = new HashMap<String, String>();

    // Always sends the current city code, artisan id, "global" "2", offset and ONE_PAGE_SIZE. Sort
    // and category are sent only when set.
    params.put("city", Common.gCurrentCity.code);
    params.put("artisan_id", extraData.getString("artisan_id"));

    if (mSortMethod != null) {
      params.put("sort", mSortMethod);
      params.put("sort_type", mSortType);
    }

    if (!TextUtils.isEmpty(mCategoryID)) {
      params.put("category", mCategoryID);
    }
    params.put("global", "2");
    params.put("offset", offset + "");
    params.put("size", ONE_PAGE_SIZE + "");
    HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.PRODUCT_LIST_URL, params,
            this, new HttpConnection.OnConnectionListener() {
              @Override
              public void onSucceed(Object result) {
                if (result != null && "" != result) {
                  ArrayList<HashMap<String, Object>> products = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) result)
                          .get("product");
                  if (products != null && products.size() > 0) {
                    for (HashMap<String, Object> item : products) {
                      PPProduct product = PPDataProvider.getProductObject(item);
                      mItemList.add(product);
                    }
                    mAdapter.setItems(mItemList);
                    // isEllipsis has no effect while a text view has no layout yet. It runs here,
                    // after products arrive, and can only reveal the toggle, never hide it.
                    isEllipsis(introduction);
                    isEllipsis(goodat);
                    isEllipsis(awards);
                    finishLoading();
                    Util.log("Load product finish");
                  } else if (mItemList.size() == 0) {
                    mHasNoMore = true;
                    mOffset = 0;
                    resetLoadingViews();
                  } else {
                    mHasNoMore = true;
                    finishLoading();
                  }
                  mRequesting = false;
                } else {
                  // A null or empty result only clears the in-flight flag and leaves the loading
                  // views as they are.
                  mRequesting = false;
                }
              }

              @Override
              public void onFail(String errorMsg, int errorCode) {
                finishLoadingWithError();
                mRequesting = false;
              }
            });

  }

  @Override
  public void onBackPressed() {
    // When this activity is hosted as a child activity, the result goes to its parent instead.
    if (mDataChanged) {
      if (getParent() == null) {
        setResult(RESULT_OK, null);
      } else {
        getParent().setResult(RESULT_OK, null);
      }
    }
    super.onBackPressed();
  }

  private Paint paint;

  /**
   * Reuses one Paint and returns the width in pixels of the view's current text as a single line
   * at the view's text size.
   */
  public float measureTextLength(TextView tiv) {
    if (paint == null) {
      paint = new Paint();
    }
    paint.setTextSize(tiv.getTextSize());
    String text = tiv.getText() + "";
    return paint.measureText(text);
  }

  /*
   * 判断字数省略号
   */
  private void isEllipsis(TextView text) {
    // Reads how many characters the ellipsis hides on the last line; any hidden characters make
    // the expand toggle visible.
    int count = 0;
    Layout layout = text.getLayout();
    if (layout != null) {
      //取得layout有几行,这个layout等于text的layout
      int lines = layout.getLineCount();
      if (lines > 0) {
        //获取省略字数,不为0的话,显示展开按钮
        count = layout.getEllipsisCount(lines - 1);
        if (count > 0) {
          mShrink.setVisibility(View.VISIBLE);
        }
      }
    }
  }
}
