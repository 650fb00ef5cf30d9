/*
 * Shows one artisan's profile page: a header with avatar, rating, grade, shop, comments, an
 * expandable bio and photo thumbnails, above a paged, sortable list of that artisan's products.
 * Setup runs onCreate, then initView, which finds views in the inflated header and the activity
 * layout and wires listeners, then afterViews, which reads the intent extras and attaches the
 * scroll listener. requestData posts for the artisan detail, parses it into mArtisan, fills the
 * comment list and calls fillContent, which binds the header, attaches it and the product adapter
 * to mGridView on the first load, then calls loadDetail for a page of products. After a first
 * page, the avatar is loaded into mBgBottom, blurred from its drawing cache and handed to
 * mHandler, which paints mBgMid and decides whether the expand label shows. Scrolling fades the
 * title bar in, swaps the favourite and back buttons, and shows a pinned copy of the sort tab once
 * the copy in the header has scrolled away.
 */
package com.rallelia.app.artisan.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.activity.order.MLYEditOrderByDirectActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderStatusActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPCommentAdapter;
import com.rallelia.app.artisan.adapter.PPProductCommonAdapter;
import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.ui.MLYDetailListView;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.FastBlur;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Inherits its list state and helpers from MLYBaseActivity (mGridView, mAdapter, mOffset,
 * mHasNoMore, wantLoad, mPullToUpdate, mButtonBack, finishLoading, showIntent and others). It is
 * also the click listener for most header and sort-tab views, and onClick dispatches on the view
 * id.
 */
public class MLYNailActivity extends MLYBaseActivity implements View.OnClickListener {

    /**
     * Intent extras read in afterViews. requestData checks this for null, while loadDetail,
     * onClick and the statistics calls read "artisan_id" from it directly.
     */
    private Bundle extraData;
    private LinearLayout mLLShrink, mLLElongation;// 缩略和展开
    private RoundImageView mNailLogo;
    private TextView mArtisanName, mTotalScore, mNailTradenumber, mHaircutPrice, mTitleContainerBg;
    private TextView mSort, mSales, mPrice;
    private TextView mShadowSort, mShadowSales, mShadowPrice;
    public View mButtonSort, mButtonSales, mButtonPrice;
    public View mShadowButtonSort, mShadowButtonSales, mShadowButtonPrice;
    private TextView mNailGrading;
    private RatingBar mRatingbar;
    private Button mButtonOrder;
    private ImageButton mButtonFaver, mButtonFaverBg, mButtonBackBg;
    /**
     * mBgBottom receives the raw avatar that is then blurred; mBgMid gets the blurred result as
     * its background in mHandler.
     */
    private ImageView mBgMid, mBgBottom, imageview_one, imageview_two, imageview_three;
    private TextView mTvLIntroduction, mTvLAwards, mTvLGoodat;// 长的个人简介/获奖经历/擅长款式
    private TextView mTvSIntroduction, mTvSAwards, mTvSGoodat;// 短的个人简介/获奖经历/擅长款式
    private RelativeLayout mButtonShop, mCommentView,mButtonContainer, mRlList;
    private TextView mShopName;
    private LinearLayout mElongation, mShrink;// 缩略和展开的控件

    private LinearLayout mLLIntroduction, mLLAwards, mLLGoodat;// 长的个人简介/获奖经历/擅长款式
    private LinearLayout mSLIntroduction, mSLAwards, mSLGoodat;// 短的个人简介/获奖经历/擅长款式
    private LinearLayout mLLImage, mLLElongation1, mLLShrink1;
    private MLYDetailListView comment_list;

    /**
     * Height in pixels of each of the three photo thumbnails, computed once in initHeaderMid from
     * the screen width.
     */
    private int height;

    /**
     * Inflated without a parent and only added to mGridView by fillContent on the first successful
     * load, so its views exist from initView on but are not on screen until the detail has
     * arrived.
     */
    private View mHeader = null;
    /**
     * Two copies of the same sort tab: mSortTab scrolls with the header, and mShadowSortTab sits
     * in the activity layout and is shown by onScroll once the header copy has scrolled under the
     * title bar. Both carry the same view ids, so onClick treats a tap on either the same way and
     * recolours both.
     */
    public View mShadowSortTab = null, mSortTab = null;
    /**
     * Parsed artisan detail, null until requestData first succeeds. Header views that read it are
     * on screen only after that, because mHeader is attached in fillContent; button_order and
     * clickFaver check it explicitly.
     */
    private PPNail mArtisan = null;
    /**
     * True until fillContent has attached the header and created the product adapter; later detail
     * loads skip that step.
     */
    private boolean mFirst = true;
    /**
     * Scroll distance over which the title bar fades from transparent to opaque: 250dp minus 50dp,
     * for example 500 - 100 = 400px at a density of 2.
     */
    private float BG_HEIGHT;
    /**
     * Set to true at the end of each successful loadDetail. sendable runs applyBlur only while
     * this is true and then clears it, so several posts of sendable lead to a single blur.
     */
    private boolean flag = false;
    /**
     * Whether tapping the comprehensive tab has any effect: false while comprehensive is the
     * active sort, true after sales or price has been chosen.
     */
    private boolean mSortClick = false;
    /**
     * Same guard for the sales tab: it starts true and becomes false while sales is the active
     * sort.
     */
    private boolean mSalesClick = true;
    /**
     * False only between a sort tap and the next successful loadDetail, which sets it back to
     * true. While false, loadDetail does not reload the avatar into the blurred background.
     */
    private boolean mClick = true;
    private PPCommentAdapter adapter;

    private BitmapDrawable drawable;

    /**
     * The two values sent as sort_type; mSortType starts at ascending.
     */
    private static String SORT_ACS = "asc";
    private static String SORT_DES = "desc";

    private ArrayList<PPProduct> mItemList = new ArrayList<>();
   public ArrayList<String> photos = new ArrayList<>();
    /**
     * Server sort key. null means the default comprehensive order, and in that case loadDetail
     * sends no sort parameters; otherwise it is "trade_number" or "price".
     */
    private String mSortMethod = null;
    private String mSortType = SORT_ACS;
    /**
     * Price direction, written together with mSortType on each price tap.
     */
    private String mPriceSortType = null;
    /**
     * Scroll distances past which the pinned sort tab appears. onScroll recomputes both from the
     * height of the first visible list child.
     */
    private float mHeaderHeight = 0;
    private float mHeaderHeight_long = 0;
    /**
     * Set by the pull-to-refresh touch listener. onScroll then takes the transparent-title branch
     * once, provided it is still inside the fade zone, and clears it.
     */
    boolean mPullstart = false;
    private boolean mDataChanged = false; // 收藏状态是否改变

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_nail);
        // Computed here rather than in the field initializer because Util.dp2px needs this
        // activity as its Context.
        BG_HEIGHT = Util.dp2px(this, 250) - Util.dp2px(this, 50);
        initView();
        // afterViews must come after initView, because it writes into mTitleContainerBg and
        // mArtisanName, which are found there.
        afterViews();
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        // No adapter is supplied here. fillContent builds a PPProductCommonAdapter and assigns it
        // straight to mAdapter on the first load.
        return null;
    }

    private void initView() {
        initHeaderView();
        mButtonContainer = (RelativeLayout) findViewById(R.id.button_container);
    }

    private void initHeaderView() {
        // Inflated with a null parent, so the list supplies the layout params when addHeaderView
        // runs in fillContent.
        mHeader = getLayoutInflater().inflate(R.layout.layout_view_artisan_detail_header, null);
        // Title bar, order button and pinned sort tab come from the activity layout, not from the
        // header.
        mTitleContainerBg = (TextView) findViewById(R.id.title_container_bg);
        mButtonOrder = (Button) findViewById(R.id.button_order);
        mShadowSortTab = findViewById(R.id.shadow_sort_tab);
        initHeaderTop();
        mButtonOrder.setOnClickListener(this);
        // The pull-to-refresh frame reports touches here so the floating buttons can be hidden
        // while the user pulls.
        mPullToUpdate.setOnPtrFrameTouchListener(onPtrFrameTouchListener);
    }

    private PtrFrameLayout.OnPtrFrameTouchListener onPtrFrameTouchListener = new PtrFrameLayout.OnPtrFrameTouchListener() {

        @Override
        public void onTouch(float mHeaderHeightPtr, float mHeaderOffsetPtr) {

            if (mHeaderHeightPtr != 0) {
                mButtonFaver.setVisibility(View.GONE);
                mButtonFaverBg.setVisibility(View.GONE);
                mButtonBack.setVisibility(View.GONE);
                mPullstart = true;
            } else {
                mButtonFaver.setVisibility(View.VISIBLE);
                mButtonFaverBg.setVisibility(View.VISIBLE);
                mButtonBack.setVisibility(View.VISIBLE);
                mPullstart = true;
            }
        }
    };

    private void initHeaderTop() {
        // Comment list, header images and labels are looked up in mHeader. The favourite buttons
        // and the background-style back button are looked up in the activity layout.
        comment_list = (MLYDetailListView) mHeader.findViewById(R.id.comment_list);

        mRlList = (RelativeLayout) mHeader.findViewById(R.id.rl_list);
        mBgBottom = (ImageView) mHeader.findViewById(R.id.artisan_detail_header_bg_bottom);
        mBgMid = (ImageView) mHeader.findViewById(R.id.artisan_detail_header_bg_mid);
        mNailLogo = (RoundImageView) mHeader.findViewById(R.id.nail_logo);
        mRatingbar = (RatingBar) mHeader.findViewById(R.id.ratingbar_2);
        mArtisanName = (TextView) mHeader.findViewById(R.id.artisan_name);
        mNailGrading = (TextView) mHeader.findViewById(R.id.nail_grading);
        mHaircutPrice = (TextView) mHeader.findViewById(R.id.haircut_price);
        mNailTradenumber = (TextView) mHeader.findViewById(R.id.nail_tradenumber);
        mTotalScore = (TextView) mHeader.findViewById(R.id.product_comment_number);
        mButtonShop = (RelativeLayout) mHeader.findViewById(R.id.button_shop);
        mCommentView = (RelativeLayout) mHeader.findViewById(R.id.button_comment);
        mShopName = (TextView) mHeader.findViewById(R.id.shop_name);
        mButtonFaverBg = (ImageButton) findViewById(R.id.button_faver_bg);
        mButtonFaver = (ImageButton) findViewById(R.id.button_faver);
        mButtonBackBg = (ImageButton) findViewById(R.id.button_back_bg);
        mSortTab = mHeader.findViewById(R.id.sort_tab);

        // Rounds the avatar with a 90dp radius.
        mNailLogo.setRectAdius(Util.dp2px(this, 90));

        mButtonShop.setOnClickListener(this);
        mCommentView.setOnClickListener(this);
        mButtonFaverBg.setOnClickListener(this);
        mButtonFaver.setOnClickListener(this);
        mNailLogo.setOnClickListener(this);
        // The background-style back button goes through onBackPressed, so a changed favourite is
        // reported from here as well.
        mButtonBackBg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Order matters: initFilter reads mSortTab, which is assigned above.
        initHeaderMid();
        initHeaderMidShrink();
        initFilter();
    }

    private void initHeaderMid() {
        mLLElongation = (LinearLayout) mHeader.findViewById(R.id.ll_elongation);// 展开控件
        mLLIntroduction = (LinearLayout) mHeader.findViewById(R.id.l_introduction);// 长的个人简介
        mLLAwards = (LinearLayout) mHeader.findViewById(R.id.l_awards);// 长的获奖经历
        mLLGoodat = (LinearLayout) mHeader.findViewById(R.id.l_goodat);// 长的擅长款式
        mLLImage = (LinearLayout) mHeader.findViewById(R.id.layout_image);// 展开控件图片
        mLLElongation1 = (LinearLayout) mHeader.findViewById(R.id.layout_elongation);// 展开控件标签
        mElongation = (LinearLayout) mHeader.findViewById(R.id.elongation);
        imageview_one = (ImageView) mHeader.findViewById(R.id.imageview_one);
        imageview_two = (ImageView) mHeader.findViewById(R.id.imageview_two);
        imageview_three = (ImageView) mHeader.findViewById(R.id.imageview_three);
        // Fits three equal thumbnails across the screen after 81dp of spacing. On a 1080px-wide
        // screen at density 3 this is (1080 - 243) / 3 = 279px each.
        height = (Util.getScreenWidth(this) - Util.dp2px(this, 81)) / 3;
        // Only the height is changed; each thumbnail's width comes from its layout.
        ViewGroup.LayoutParams linearParams = imageview_one.getLayoutParams();
        linearParams.height = height;
        imageview_one.setLayoutParams(linearParams);
        LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) imageview_two.getLayoutParams();
        linearParams1.height = height;
        imageview_two.setLayoutParams(linearParams1);
        LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) imageview_three.getLayoutParams();
        linearParams2.height = height;
        imageview_three.setLayoutParams(linearParams2);
        mTvLIntroduction = (TextView) mHeader.findViewById(R.id.tv_l_introduction);
        mTvLAwards = (TextView) mHeader.findViewById(R.id.tv_l_awards);
        mTvLGoodat = (TextView) mHeader.findViewById(R.id.tv_l_goodat);
        // Tapping this strip calls setShrink(false), which shows the short panel and hides the
        // full one.
        mElongation.setOnClickListener(this);
        imageview_one.setOnClickListener(this);
        imageview_two.setOnClickListener(this);
        imageview_three.setOnClickListener(this);
    }

    private void initHeaderMidShrink() {
        mLLShrink = (LinearLayout) mHeader.findViewById(R.id.ll_shrink);// 缩略控件
        mSLIntroduction = (LinearLayout) mHeader.findViewById(R.id.s_introduction);// 短的个人简介
        mSLAwards = (LinearLayout) mHeader.findViewById(R.id.s_awards);// 短的获奖经历
        mSLGoodat = (LinearLayout) mHeader.findViewById(R.id.s_goodat);// 短的擅长款式
        mLLShrink1 = (LinearLayout) mHeader.findViewById(R.id.layout_shrink);// 缩略控件标签
        mShrink = (LinearLayout) mHeader.findViewById(R.id.shrink);
        mTvSIntroduction = (TextView) mHeader.findViewById(R.id.tv_s_introduction);
        mTvSAwards = (TextView) mHeader.findViewById(R.id.tv_s_awards);
        mTvSGoodat = (TextView) mHeader.findViewById(R.id.tv_s_goodat);
        // Tapping this strip calls setShrink(true), which shows the full panel and hides the short
        // one.
        mShrink.setOnClickListener(this);
    }

    private void initFilter() {// 过滤和筛选控件
        // Header copy of the sort tab. Each label and container id also appears in the pinned copy
        // below, which is why onClick updates the labels of both.
        mSort = (TextView) mSortTab.findViewById(R.id.sort);
        mSales = (TextView) mSortTab.findViewById(R.id.sort_type);
        mPrice = (TextView) mSortTab.findViewById(R.id.sort_price);
        mButtonSort = mSortTab.findViewById(R.id.sort_container);// 综合
        mButtonSales = mSortTab.findViewById(R.id.sort_type_container);// 销量
        mButtonPrice = mSortTab.findViewById(R.id.sort_price_container);// 价格

        mButtonSort.setOnClickListener(this);
        mButtonSales.setOnClickListener(this);
        mButtonPrice.setOnClickListener(this);

        // Pinned copy of the sort tab, found in mShadowSortTab with the same ids as the header
        // copy.
        mShadowSort = (TextView) mShadowSortTab.findViewById(R.id.sort);
        mShadowSales = (TextView) mShadowSortTab.findViewById(R.id.sort_type);
        mShadowPrice = (TextView) mShadowSortTab.findViewById(R.id.sort_price);
        mShadowButtonSort = mShadowSortTab.findViewById(R.id.sort_container);
        mShadowButtonSales = mShadowSortTab.findViewById(R.id.sort_type_container);
        mShadowButtonPrice = mShadowSortTab.findViewById(R.id.sort_price_container);
        mShadowButtonSort.setOnClickListener(this);
        mShadowButtonSales.setOnClickListener(this);
        mShadowButtonPrice.setOnClickListener(this);

    }

    private void afterViews() {
        extraData = getIntent().getExtras();
        // When the page was opened from the order status screen, it first checks for an unpaid
        // order.
        if (extraData.containsKey("from")
                && MLYOrderStatusActivity.class.getSimpleName().equals(extraData.getString("from"))) {
            checkUnPaidOrder();
        }
        // This listener drives the title fade, the button swap and the pinned sort tab.
        mGridView.setOnScrollListener(onScrollListener);

        // The title bar starts fully transparent, and onScroll raises its alpha as the header
        // scrolls away.
        mTitleContainerBg.setAlpha(0);
        // Shows the nickname passed in the extras before the detail request returns. fillContent
        // later overwrites it with the nickname from the server.
        if (extraData.getString("nickname") != null && !"".equals(extraData.getString("nickname"))) {
            mArtisanName.setText(extraData.getString("nickname"));
            mTitleContainerBg.setText(extraData.getString("nickname"));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // wantLoad is an inherited flag. When it is set, the page reloads once on becoming visible
        // and the flag is cleared.
        if (wantLoad) {
            loadAgain();
            wantLoad = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.nail_logo:
                // Tapping the avatar opens the image browser with a one-element list, reusing the
                // photos field. Nothing happens when the avatar URL is null or empty.
                if (mArtisan.avatar != null && !"".equals(mArtisan.avatar)) {
                    photos.clear();
                    photos.add(mArtisan.avatar);
                    showImagerIntent(photos, 0);
                }
                break;
            case R.id.button_shop:// “美甲地址”
                Intent intent = new Intent(this, MLYShopDetailActivity.class);
                Bundle extra = new Bundle();
                // Only the first entry of mArtisan.shops is passed to the shop page.
                extra.putString("shop_id", mArtisan.shops.get(0).shop_id + "");
                extra.putString("shop_name", mArtisan.shops.get(0).shop_name);
                // Location updates are started before the shop page opens.
                mApplication.startLocation();
                intent.putExtras(extra);
                startActivity(intent);
                // Statistics label in the form "(artisan_id,shop_id)".
                EventStatistics.setStatService(this, EventStatistics.DESIGNERS_DETAIL_ADDRESS_CLICK,
                        "(" + extraData.getString("artisan_id") + "," + String.valueOf(mArtisan.shops.get(0).shop_id)
                                + ")");
                break;
            case R.id.button_comment:// 去往“评论”页面
                EventStatistics.setStatService(this, EventStatistics.DESIGNERS_DETAIL_COMMENT_CLICK,
                        "(" + extraData.getString("artisan_id") + ")");
                clickComment();
                break;
            case R.id.button_faver_bg:// 点击爱心
                clickFaver();
                break;
            case R.id.button_faver:
                clickFaver();
                break;
            case R.id.button_order:// 点击预约按钮
                // Booking needs the parsed detail, so the tap is ignored until requestData has
                // succeeded.
                if (mArtisan != null) {
                    EventStatistics.setStatService(this,
                            EventStatistics.DESIGNERS_DETAIL_APPOINTMENT_BUTTON_CLICK, null);
                    clickOrder();
                }
                break;
            case R.id.imageview_one:
                // Each thumbnail opens the browser at its own index in mArtisan.photos.
                showImagerIntent(mArtisan.photos, 0);
                break;
            case R.id.imageview_two:
                showImagerIntent(mArtisan.photos, 1);
                break;
            case R.id.imageview_three:
                showImagerIntent(mArtisan.photos, 2);
                break;
            case R.id.elongation:
                setShrink(false);
                break;
            case R.id.shrink:
                setShrink(true);
                break;
            case R.id.sort_container:// 点击综合
                // Only reacts while another sort is active. Switching back clears mSortMethod, so
                // loadDetail sends no sort parameters. The reload then runs on the main thread 300
                // ms later, and mClick = false keeps that reload from refreshing the blurred
                // background.
                if (mSortClick) {
                    mClick = false;
                    mSortClick = false;
                    mSalesClick = true;
                    mSortMethod = null;
                    ThreadUtil.runInMainThread(getMySelf(), new Runnable() {

                        @Override
                        public void run() {
                            loadAgain();
                        }
                    }, 300);
                    mSort.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
                    mSales.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                    mPrice.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                    mShadowSort.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
                    mShadowSales.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                    mShadowPrice.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                }
                break;
            case R.id.sort_type_container:// 点击销量
                // Sorts by trade_number, descending. The tab disables itself while active and
                // re-enables the comprehensive tab.
                if (mSalesClick) {
                    mClick = false;
                    mSortClick = true;
                    mSalesClick = false;
                    mSortMethod = "trade_number";
                    mSortType = SORT_DES;
                    ThreadUtil.runInMainThread(getMySelf(), new Runnable() {

                        @Override
                        public void run() {
                            loadAgain();
                        }
                    }, 300);
                    mSort.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                    mSales.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
                    mPrice.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                    mShadowSort.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                    mShadowSales.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
                    mShadowPrice.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                }
                break;
            case R.id.sort_price_container:// 点击价格
                // The price tab reacts to every tap and flips direction each time. Each label is
                // flipped separately, and because the pinned-label block runs second, its outcome
                // sets the final mSortType. For example, if both labels read 价格最低, both become
                // 价格最高 and the sort is desc.
                mClick = false;
                if (mPrice.getText().equals("价格最低")) {
                    mPrice.setText("价格最高");
                    mSortType = SORT_DES;
                    mPriceSortType = SORT_DES;
                } else {
                    mPrice.setText("价格最低");
                    mSortType = SORT_ACS;
                    mPriceSortType = SORT_ACS;
                }

                if (mShadowPrice.getText().equals("价格最低")) {
                    mShadowPrice.setText("价格最高");
                    mSortType = SORT_DES;
                    mPriceSortType = SORT_DES;
                } else {
                    mShadowPrice.setText("价格最低");
                    mSortType = SORT_ACS;
                    mPriceSortType = SORT_ACS;
                }
                mSortMethod = "price";
                ThreadUtil.runInMainThread(getMySelf(), new Runnable() {

                    @Override
                    public void run() {
                        loadAgain();
                    }
                }, 300);
                // After a price sort, both the comprehensive and the sales tabs become tappable
                // again.
                mSortClick = true;
                mSalesClick = true;
                mSort.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                mSales.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                mPrice.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
                mShadowSort.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                mShadowSales.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                mShadowPrice.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
                break;
        }
    }

    /**
     * Opens the image browser with the list and the starting index; the index is passed as a
     * String extra.
     */
    private void showImagerIntent(ArrayList<String> photos, int position) {
        Bundle extra = new Bundle();
        extra.putSerializable("photos", photos);
        extra.putString("position", "" + position);
        showIntent(MLYImagerBrowserActivity.class, extra);
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        // Scroll state, recomputed on every onScroll call.
        private float moveHeight = 0, TOP_HEIGHT;
        private int FirstVisiblePosition;

        private View firstView;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Estimates the scroll distance as the hidden part of the first visible child plus all
            // earlier rows, treating each earlier row as being as tall as that child. For example,
            // position 0 with top -120 gives 120; position 2 with top -30 and height 300 gives 30
            // + 600 = 630.
            firstView = mGridView.getChildAt(0);
            FirstVisiblePosition = mGridView.getFirstVisiblePosition();
            TOP_HEIGHT = firstView.getTop();
            moveHeight = -TOP_HEIGHT + FirstVisiblePosition * firstView.getHeight();
            if (moveHeight < BG_HEIGHT) {
                // Within 5px of the top, or right after a pull, the title stays transparent and
                // the background-style favourite and back buttons are shown.
                if (moveHeight < 5 || mPullstart) {// mPullstart 保证下拉刷新时标题栏透明度不会跳变
                    mButtonFaver.setVisibility(View.GONE);
                    mButtonFaverBg.setVisibility(View.VISIBLE);
                    mButtonBack.setVisibility(View.GONE);
                    mButtonBackBg.setVisibility(View.VISIBLE);
                    mPullstart = false;// 再重新滚动，才会改变
                    mTitleContainerBg.setAlpha(0);
                } else {
                    mButtonFaverBg.setVisibility(View.GONE);
                    mButtonFaver.setVisibility(View.VISIBLE);
                    mButtonBackBg.setVisibility(View.GONE);
                    mButtonBack.setVisibility(View.VISIBLE);
                    // Alpha grows linearly across the fade zone: 200px scrolled out of 400px gives
                    // 0.5.
                    mTitleContainerBg.setAlpha(moveHeight / BG_HEIGHT);
                }
            } else {
                // Past the fade zone the title bar is fully opaque and the plain buttons are
                // shown.
                mTitleContainerBg.setAlpha(1);
                mButtonFaverBg.setVisibility(View.GONE);
                mButtonFaver.setVisibility(View.VISIBLE);
                mButtonBackBg.setVisibility(View.GONE);
                mButtonBack.setVisibility(View.VISIBLE);
            }
            // Pin threshold: the first visible child's height minus 90dp (40dp plus 50dp). Both
            // thresholds are computed the same way. The first pair of checks applies while the
            // full panel is gone, the second while it is visible. When a threshold is negative,
            // the pinned tab keeps its current visibility.
            mHeaderHeight = mGridView.getChildAt(0).getHeight() - Util.dp2px(MLYNailActivity.this, 40)
                    - Util.dp2px(MLYNailActivity.this, 50);
            mHeaderHeight_long = mGridView.getChildAt(0).getHeight() - Util.dp2px(MLYNailActivity.this, 40)
                    - Util.dp2px(MLYNailActivity.this, 50);
            if (mHeaderHeight >= 0) {
                if (moveHeight > mHeaderHeight && mLLElongation.getVisibility() == View.GONE) {
                    mShadowSortTab.setVisibility(View.VISIBLE);
                } else if (moveHeight <= mHeaderHeight && mLLElongation.getVisibility() == View.GONE) {
                    mShadowSortTab.setVisibility(View.GONE);
                }
            }
            if (mHeaderHeight_long >= 0) {
                if (moveHeight > mHeaderHeight_long && mLLElongation.getVisibility() == View.VISIBLE) {
                    mShadowSortTab.setVisibility(View.VISIBLE);
                } else if (moveHeight <= mHeaderHeight_long && mLLElongation.getVisibility() == View.VISIBLE) {
                    mShadowSortTab.setVisibility(View.GONE);
                }
            }
        }

    };

    /**
     * true shows the full panel and hides the short one; false does the reverse. Afterwards the
     * header's own layout params are reapplied and the adapter is notified so the list re-measures
     * the header. mAdapter is already set at that point, because these strips are only reachable
     * after fillContent has attached the header.
     */
    private void setShrink(boolean is) {
           if(is == true){
               mLLShrink.setVisibility(View.GONE);
               mLLElongation.setVisibility(View.VISIBLE);

           }else if (is == false){
               mLLShrink.setVisibility(View.VISIBLE);
               mLLElongation.setVisibility(View.GONE);
           }

        FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) mHeader.getLayoutParams();
        mHeader.setLayoutParams(headerParams);
        mHeader.invalidate();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Posted when the avatar finishes loading into mBgBottom. It blurs only while flag is set and
     * then clears flag.
     */
    Runnable sendable = new Runnable() {

        @Override
        public void run() {
            if (flag) {
                applyBlur();
                flag = false;
            }
        }
    };
    /**
     * Downscaled, blurred copy of the avatar, also wrapped in drawable. onDestroy recycles both.
     */
    private Bitmap overlay;

    @Override
    protected void requestData(final int offset) {
        HashMap<String, String> paramMap = new HashMap<String, String>();
        if (extraData != null) {
            paramMap.put("artisan_id", extraData.getString("artisan_id"));
            if (Common.gUser != null) {
                paramMap.put("user_id", Common.gUser.user_id);
                paramMap.put("token", Common.gUser.token);
            }
        }
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.NAIL_DETAIL_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {

                    @Override
                    public void onSucceed(Object result) {
                        if (result != null && "" != result) {
                            HashMap<String, Object> mDetail;
                            Util.log("Load product finish");
                            // The short panel is hidden on every detail load, and fillContent then
                            // decides whether the full panel shows.
                            mLLShrink.setVisibility(View.GONE);
                            mDetail = (HashMap<String, Object>) result;
                            mArtisan = PPDataProvider.getNailObject(mDetail);
                            // The comment block appears only when list_comments is non-null, and
                            // each detail load builds a new PPCommentAdapter for it.
                            if (mArtisan.list_comments != null) {
                                mRlList.setVisibility(View.VISIBLE);
                                adapter = new PPCommentAdapter(MLYNailActivity.this,true);
                                comment_list.setAdapter(adapter);
                                adapter.setItems(mArtisan.list_comments);
                            }

                            // Passes the inherited mOffset field, not the offset argument, so a
                            // later detail load refills the header and reloads products from the
                            // current paging position.
                            fillContent(mOffset);
                            // The booking bar is shown only once the detail has loaded.
                            mButtonContainer.setVisibility(View.VISIBLE);
                       }
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        // If an earlier load succeeded, the page stays as it is and a toast is
                        // shown. If no detail has ever loaded, the error state is shown and the
                        // booking bar is hidden.
                        if (mArtisan != null) {
                            finishLoading();
                            Util.displayToastShort(MLYNailActivity.this, getString(R.string.network_error));
                        } else {
                            finishLoadingWithError();
                            mButtonContainer.setVisibility(View.GONE);
                        }

                    }
                });

    }

    private void fillContent(int offset) {
        // Counts how many of the three bio texts (introduction, specialty, awards) are empty; 3
        // means all of them are missing.
        int isNull = 0;
        if (mArtisan != null) {
            // Loads the avatar, using default_avatar for each of the three display-config states.
            ImageCacheUtil.getInstance().displayImage(
                    mNailLogo,
                    mArtisan.avatar,
                    ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar, R.drawable.default_avatar,
                            R.drawable.default_avatar));
            mArtisanName.setText(mArtisan.nickname);
            mTitleContainerBg.setText(mArtisan.nickname);
            // The grade label is shown only when the grade is neither null nor "null" and matches
            // a label_id in Common.artisan_grading; the text becomes that label_name followed by
            // 设计师. If the grade matches no entry, the label keeps its previous visibility.
            if(mArtisan.grade!=null && !"null".equals(mArtisan.grade)){
            if (Common.artisan_grading != null && Common.artisan_grading.size() > 0) {
                for(MLYFilter filter : Common.artisan_grading) {
                    if(filter.label_id.equals(mArtisan.grade)){
                        mNailGrading.setText(filter.label_name+"设计师");
                        mNailGrading.setVisibility(View.VISIBLE);
                    }
                    }
            } else {
                mNailGrading.setVisibility(View.GONE);
            }
            }else{
                mNailGrading.setVisibility(View.GONE);
            }
            float star = Float.parseFloat((mArtisan.star));
            mRatingbar.setRating(star);
            // Fills the comment count as "N条" and the order count as "接单N次".
            mTotalScore.setText(mArtisan.comment_num + "条");
            mNailTradenumber.setText("接单" + mArtisan.order_num +"次");
            // The haircut price appears only when skill contains Common.ProductType_MEIFA.
            // avg_price is truncated to an int, so "88.9" shows as 88.
            if (mArtisan.skill.contains(Common.ProductType_MEIFA)) {
                mHaircutPrice.setVisibility(View.VISIBLE);
                mHaircutPrice.setText(Html.fromHtml("剪发￥" + (int)Float.parseFloat(mArtisan.avg_price)));
            } else {
                mHaircutPrice.setVisibility(View.GONE);
            }
            // Only "0" counts as not favourited; any other value selects both heart buttons.
            if ("0".equals(mArtisan.is_fav)) {
                mButtonFaverBg.setSelected(false);
                mButtonFaver.setSelected(false);
            } else {
                mButtonFaverBg.setSelected(true);
                mButtonFaver.setSelected(true);
            }
            // An empty or null field hides both its long and its short row and adds one to isNull.
            if (mArtisan.des == null || "".equals(mArtisan.des)) {
                mLLIntroduction.setVisibility(View.GONE);
                mSLIntroduction.setVisibility(View.GONE);
                isNull++;
            } else {
                mTvLIntroduction.setText(mArtisan.des);
                mTvSIntroduction.setText(mArtisan.des);
            }
            if (mArtisan.special_des == null || "".equals(mArtisan.special_des)) {
                mLLGoodat.setVisibility(View.GONE);
                mSLGoodat.setVisibility(View.GONE);
                isNull++;
            } else {
                mTvLGoodat.setText(mArtisan.special_des);
                mTvSGoodat.setText(mArtisan.special_des);
            }
            if (mArtisan.prize_des == null || "".equals(mArtisan.prize_des)) {
                mLLAwards.setVisibility(View.GONE);
                mSLAwards.setVisibility(View.GONE);
                isNull++;
            } else {
                mTvLAwards.setText(mArtisan.prize_des);
                mTvSAwards.setText(mArtisan.prize_des);
            }
            // When shops is non-null, only the first shop's name is shown.
            if (mArtisan.shops != null) {
                mButtonShop.setVisibility(View.VISIBLE);
                mShopName.setText(mArtisan.shops.get(0).shop_name);
            }
            // Four cases. No photos but some text: the full panel shows without the image row.
            // Photos with or without text: the full panel and thumbnails show. Neither: the full
            // panel is hidden along with one divider, the one under the shop if the shop is
            // visible, otherwise the one under the comments if that is visible.
            if(mArtisan.photos.size() == 0 && isNull != 3) {
                mLLElongation.setVisibility(View.VISIBLE);
                mLLImage.setVisibility(View.GONE);
            } else if (mArtisan.photos.size() != 0 && isNull == 3) {
                mLLElongation.setVisibility(View.VISIBLE);
                mLLImage.setVisibility(View.VISIBLE);
                fillPhotoContent();
            } else if (mArtisan.photos.size() != 0 && isNull != 3) {
                mLLElongation.setVisibility(View.VISIBLE);
                mLLImage.setVisibility(View.VISIBLE);
                fillPhotoContent();
            } else if (mArtisan.photos.size() == 0 && isNull == 3) {
                mLLElongation.setVisibility(View.GONE);
                if (mButtonShop.getVisibility() == View.VISIBLE) {
                    mHeader.findViewById(R.id.view_line_shop).setVisibility(View.GONE);
                } else if (mCommentView.getVisibility() == View.VISIBLE) {
                    mHeader.findViewById(R.id.view_line_comment).setVisibility(View.GONE);
                }
            }
            // On the first load the header is added, then a product adapter bound to mArtisan is
            // set on the list. On later loads only a first-page (offset 0) load redraws the
            // header.
            if (mFirst) {
                mGridView.addHeaderView(mHeader);
                mAdapter = new PPProductCommonAdapter(MLYNailActivity.this, mArtisan, mGridView);
                mGridView.setAdapter(mAdapter);
                mFirst = false;
            } else {
                if (offset == 0) {
                    mHeader.invalidate();
                }
            }
            // Every header fill is followed by a product page request at the same offset.
            loadDetail(offset);

        }
    }

    private void fillPhotoContent() {
        // A null list hides all three thumbnails. Sizes 1 to 3 show that many thumbnails, with the
        // unused slots set to INVISIBLE so their space is kept. Sizes above 3 match no branch.
        if (mArtisan.photos != null) {

            if (mArtisan.photos.size() == 3) {
                imageview_one.setVisibility(View.VISIBLE);
                imageview_two.setVisibility(View.VISIBLE);
                imageview_three.setVisibility(View.VISIBLE);
                // Each visible thumbnail is tagged with the whole photo list.
                imageview_one.setTag(mArtisan.photos);
                setImageCallback(imageview_one, mArtisan.photos.get(0));
                imageview_two.setTag(mArtisan.photos);
                setImageCallback(imageview_two, mArtisan.photos.get(1));
                imageview_three.setTag(mArtisan.photos);
                setImageCallback(imageview_three, mArtisan.photos.get(2));
            } else if (mArtisan.photos.size() == 2) {
                imageview_one.setVisibility(View.VISIBLE);
                imageview_two.setVisibility(View.VISIBLE);
                imageview_three.setVisibility(View.INVISIBLE);
                imageview_one.setTag(mArtisan.photos);
                setImageCallback(imageview_one, mArtisan.photos.get(0));
                imageview_two.setTag(mArtisan.photos);
                setImageCallback(imageview_two, mArtisan.photos.get(1));
                imageview_three.setVisibility(View.INVISIBLE);
            } else if (mArtisan.photos.size() == 1) {
                imageview_one.setVisibility(View.VISIBLE);
                imageview_two.setVisibility(View.INVISIBLE);
                imageview_three.setVisibility(View.INVISIBLE);
                imageview_one.setTag(mArtisan.photos);
                setImageCallback(imageview_one, mArtisan.photos.get(0));
            }

        } else {
            imageview_one.setVisibility(View.GONE);
            imageview_two.setVisibility(View.GONE);
            imageview_three.setVisibility(View.GONE);
        }
    }

    private void loadDetail(final int offset) {
        // Offset 0 means a fresh first page, so the end-of-list flag is reset.
        if (offset == 0) {
            mHasNoMore = false;
        }
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("city", Common.gCurrentCity.code);
        paramMap.put("artisan_id", extraData.getString("artisan_id"));
        // Sort parameters are sent only for the sales or price sort; the comprehensive order sends
        // neither key.
        if (mSortMethod != null) {
            paramMap.put("sort", mSortMethod);
            paramMap.put("sort_type", mSortType);
        }
        paramMap.put("global", "2");

        paramMap.put("offset", "" + offset);
        // Requests ONE_PAGE_SIZE products starting at offset.
        paramMap.put("size", "" + ONE_PAGE_SIZE);
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.PRODUCT_LIST_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {

                    @Override
                    public void onSucceed(Object result) {
                        if (result != null && result != "") {
                            HashMap<String, Object> data = (HashMap<String, Object>) result;
                            ArrayList<HashMap<String, Object>> products = (ArrayList<HashMap<String, Object>>) data
                                    .get("product");
                            if (products != null && products.size() > 0) {
                                // A first page replaces the list; later pages are appended to
                                // mItemList before the adapter is refreshed.
                                if (offset == 0) {
                                    mItemList.clear();
                                }
                                for (HashMap<String, Object> itemmap : products) {
                                    PPProduct item = PPDataProvider.getProductObject(itemmap);
                                    mItemList.add(item);
                                }
                                mAdapter.setItems(mItemList);
                                mAdapter.notifyDataSetChanged();
                                finishLoading();
                                Util.log("Load product finish");
                            } else {
                                // An empty page with nothing loaded yet resets the offset and the
                                // loading views. An empty page after earlier items just marks the
                                // end of the list.
                                if (mItemList.size() == 0) {
                                    mHasNoMore = true;
                                    mOffset = 0;
                                    resetLoadingViews();
                                } else {
                                    mHasNoMore = true;
                                    finishLoading();
                                }
                            }

                            // Only an offset-0 load that was not triggered by a sort tap loads the
                            // avatar into mBgBottom with no placeholders. When that load
                            // completes, sendable is posted to blur it.
                            if (mClick && offset == 0) {// 排序点击触发的刷新不重新加载模糊背景
                                ImageCacheUtil.getInstance().displayImage(mBgBottom, mArtisan.avatar,
                                        ImageCacheUtil.getInstance().getDisplayConfig(0, 0, 0), new ImageLoadingListener() {

                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {

                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                if (wantLoad==true||offset==0) {
                                                    mHandler.post(sendable);
                                                }
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {
                                            }

                                        });
                            }
                            // Re-arms both flags: the next non-sort load may refresh the
                            // background, and sendable may blur once.
                            mClick = true;
                            flag = true;

                        }
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        // On failure, items already shown are kept and a toast is shown; with an
                        // empty list the error state is shown instead.
                        if (mItemList.size() != 0) {
                            finishLoading();
                            Util.displayToastShort(MLYNailActivity.this, getString(R.string.network_error));
                        } else {
                            finishLoadingWithError();
                        }

                    }
                });

    }

    /**
     * Message 0 carries the blurred BitmapDrawable from blur(). It becomes mBgMid's background and
     * mBgBottom is made visible. The Util.isManyRows results for the long introduction (2) and the
     * awards (1) are summed, and the expand label is hidden only when that sum is 0 and there are
     * no photos.
     */
    private Handler mHandler = new Handler() {
        @Override
        @TargetApi(16)
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mBgMid.setBackground((Drawable) msg.obj);
                    mBgBottom.setVisibility(View.VISIBLE);
                    int i = 0;
                    i += Util.isManyRows(mTvLIntroduction, 2);

                    i += Util.isManyRows(mTvLAwards, 1);

                    if (i == 0&&mArtisan.photos.size() == 0) {
                        mLLElongation1.setVisibility(View.GONE);
                    } else {
                        mLLElongation1.setVisibility(View.VISIBLE);
                    }
                    // Redraws the header and notifies the adapter so the list lays out the changed
                    // header.
                    mHeader.invalidate();
                    mAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    @SuppressLint("NewApi")
    private void blur(Bitmap bkg, View view) {
        float scaleFactor = 5;// 图片缩放比
        float radius = 18;// 模糊程度

        overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor), (int) (view.getMeasuredHeight() / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        // Bitmap filtering smooths the one-fifth downscale before blurring.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);
        try {
            overlay = FastBlur.doBlur(overlay, (int) radius, true);
            drawable = new BitmapDrawable(getResources(), overlay);
            mHandler.obtainMessage(0, drawable).sendToTarget();
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Turning the drawing cache off and on again drops any earlier cache, so buildDrawingCache
     * captures the avatar currently shown in mBgBottom. The cache bitmap is recycled once blur()
     * has drawn it into overlay.
     */
    private void applyBlur() {
        mBgBottom.setDrawingCacheEnabled(false);
        mBgBottom.setDrawingCacheEnabled(true);
        mBgBottom.buildDrawingCache();
        Bitmap bmp1 = mBgBottom.getDrawingCache();
        blur(bmp1, mBgBottom);
        bmp1.recycle();
    }

    @Override
    protected void onDestroy() {
        // When a blur has produced overlay, both the drawable's bitmap and overlay are recycled
        // before the activity is torn down.
        if (overlay != null && !overlay.isRecycled()) {
            drawable.getBitmap().recycle();
            overlay.recycle();
            overlay = null;
            drawable = null;
        }
        super.onDestroy();
    }

    /**
     * Ignores rapid repeat taps. comment_num is parsed to an int and passed as the comments page's
     * total.
     */
    private void clickComment() {
        if (!Util.isFastDoubleClick()) {
            Bundle extra = new Bundle();
            extra.putString("artisan_id", mArtisan.artisan_id);
            extra.putInt("total", Integer.parseInt(mArtisan.comment_num));
            showIntent(MLYCommentsActivity.class, extra);

        }

    }

    /**
     * Ignores rapid repeat taps and sends users who are not signed in to the sign-in screen.
     * Otherwise the existing extras are copied and the source name and the serialized artisan are
     * added, plus the hair type when skill contains ProductType_MEIFA.
     */
    private void clickOrder() {
        if (!Util.isFastDoubleClick()) {
            if (Common.gUser == null) {
                showIntent(MLYSigninActivity.class);
            } else {
                Bundle extra = getBundleFromExist();
                extra.putString("from", MLYNailActivity.class.getSimpleName());
                extra.putSerializable("artisan", mArtisan);
                if (mArtisan.skill.contains(Common.ProductType_MEIFA)) {
                    extra.putString("type", Common.ProductType_MEIFA);
                }
                showIntent(MLYEditOrderByDirectActivity.class, extra);
            }
        }
    }

    /**
     * Sends the opposite of the current is_fav: "0" sends "1", any other value sends "0". isFav is
     * captured before the request, so the callback flips the state the user saw. The local state
     * and both heart buttons change only on success, and success also sets mDataChanged.
     */
    private void clickFaver() {
        if (!Util.isFastDoubleClick()) {
            if (Common.gUser == null) {
                showIntent(MLYSigninActivity.class);
            } else {
                if (mArtisan != null) {
                    HashMap<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("artisan_id", mArtisan.artisan_id);
                    paramMap.put("user_id", Common.gUser.user_id);
                    paramMap.put("token", Common.gUser.token);
                    final int isFav = Integer.parseInt(mArtisan.is_fav);
                    if (isFav == 0) {
                        EventStatistics.setStatService(this, EventStatistics.DESIGNERS_DETAIL_FAV_CLICK,
                                "(" + mArtisan.artisan_id + "," + "1" + ")");
                        paramMap.put("is_fav", "1");
                    } else {
                        EventStatistics.setStatService(this, EventStatistics.DESIGNERS_DETAIL_FAV_CLICK,
                                "(" + mArtisan.artisan_id + "," + "0" + ")");
                        paramMap.put("is_fav", "0");
                    }
                    HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.USER_ADD_FAV_URL, paramMap, this,
                            new HttpConnection.OnConnectionListener() {

                                @Override
                                public void onSucceed(Object result) {

                                    if (isFav == 0) {
                                        mArtisan.is_fav = "1";
                                        mButtonFaverBg.setSelected(true);
                                        mButtonFaver.setSelected(true);
                                        Toast.makeText(MLYNailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        mArtisan.is_fav = "0";
                                        mButtonFaverBg.setSelected(false);
                                        mButtonFaver.setSelected(false);
                                        Toast.makeText(MLYNailActivity.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                                    }
                                    mDataChanged = true;
                                }

                                @Override
                                public void onFail(String errorMsg, int errorCode) {
                                    // Failures show the server message and code in a toast, except
                                    // for error code 99.
                                    if (errorCode != 99) {
                                        Toast.makeText(MLYNailActivity.this, "失败:" + errorMsg + "(" + errorCode + ")",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // A changed favourite makes the favourites list that opened this page reload.
        if (mDataChanged) {
            setResultOk();
        }
        super.onBackPressed();
    }

    /**
     * Loads one thumbnail, using img_loading_default for each of the three display-config states.
     */
    private void setImageCallback(final ImageView image, String url) {
        ImageCacheUtil.getInstance().displayImage(
                image,
                url,
                ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default,
                        R.drawable.img_loading_default, R.drawable.img_loading_default));

    }
}
