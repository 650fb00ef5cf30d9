/*
 * Shows one product's detail page and lets the user favourite it or go on to place an order. On
 * creation it reads the intent extras and requests the product from the server. That response
 * decides the product type and the artisan, and a second request loads that artisan's card and
 * comments. The fields mProduct, mNail, mProductType and artisan_id carry state between the two
 * requests, the favourite toggle, the confirm step and the artisan picked in the selection screen,
 * which comes back through onActivityResult. Scroll position drives the title bar's fade and
 * decides which set of back and favourite buttons is visible.
 */
package com.rallelia.app.artisan.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.MLYViewFactory;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYCommentsActivity;
import com.rallelia.app.artisan.activity.MLYImagerBrowserActivity;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.MLYShopDetailActivity;
import com.rallelia.app.artisan.activity.artisan.MLYCommonSelectArtisanActivity;
import com.rallelia.app.artisan.activity.mine.user.MLYSigninActivity;
import com.rallelia.app.artisan.activity.order.MLYEditOrderByPersonalProductActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderStatusActivity;
import com.rallelia.app.artisan.adapter.MLYDetailAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPCommentAdapter;
import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.bean.PPAddress;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.ui.MLYDetailListView;
import com.rallelia.app.artisan.ui.PPScrollView;
import com.rallelia.app.artisan.ui.RoundImageView;
import com.rallelia.app.artisan.ui.cycleViewPager.CycleViewPager;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYProductDetailActivity extends MLYBaseActivity implements View.OnClickListener {

    /**
     * Set in onCreate to 360dp minus 50dp converted to pixels, so at density 2 it is 720 - 100 =
     * 620 px.
     */
    private int BG_HEIGHT = 0; // 展开 -> 收缩 临界点
    private TextView mTitleContainerBg; // 标题栏的背景
    private CycleViewPager cycleViewPager;
    private PPCommentAdapter comment_adapter;
    private MLYDetailAdapter detail_adapter;
    private MLYDetailListView comment_list, detail;
    private ImageButton button_collect, button_collect_bg, mButtonBackBg;
    private Button button_confirm;
    private RelativeLayout button_comment, detail_title,rl_nail, rl_system;
    private LinearLayout change_nail;
    private View view_line;
    private PPScrollView scrollView;
    private RelativeLayout mRlShopContainer;
    private TextView mTvShopName;
    // 作品名、作品介绍 ：
    private TextView product_name, // 作品名
            product_price, // 作品价格
            product_desc, // 作品介绍
            product_time, // 作品时长
            product_keep, // 作品保持
            product_trade, // 作品交易
            comment_number, // 评论的数量
            text_comment; // 评论
    private TextView nail_order_numbers, nail_grading, nail_name;
    private RoundImageView nail_logo;
    private RatingBar ratingbar;
    private View nail_line;
    /**
     * Carousel pages: with more than one photo it holds every photo plus a copy of the last photo
     * in front and a copy of the first at the end.
     */
    private ArrayList<ImageView> views = new ArrayList<ImageView>();
    private ImageView mIvCankao; // 参考价

    private Bundle mExtra = null;

    private PPProduct mProduct = null;
    private PPNail mNail = null;
    /**
     * artisan_id is chosen from the product response according to the product type;
     * suggest_artisan_id is only assigned when a different artisan comes back from the selection
     * screen.
     */
    private String artisan_id = null, suggest_artisan_id;
    /**
     * The cover image comes first, followed by the product's other photos; the same list is handed
     * to the carousel and to the image browser.
     */
    ArrayList<String> photos_list = new ArrayList<String>(); // 显示图片地址
    /**
     * Stays -1 until known: it becomes 3 when a nail object arrives in the intent extras,
     * otherwise it is taken from the product_type in the server response.
     */
    private int mProductType = -1;
    /**
     * Set only after a favourite request succeeds, and read in onBackPressed.
     */
    private boolean mDataChanged = false; // 收藏状态是否改变
    // 监听cycleViewPage 手势
    private CycleViewPager.OnCycleViewPagerListener onCycleViewPagerListener = new CycleViewPager.OnCycleViewPagerListener() {

        @Override
        public void onTouch(View v, MotionEvent event) {

            // Vertical scrolling of the page is locked only while move events come from the pager,
            // and is unlocked again on down, up and cancel, so the page scrolls normally once the
            // swipe ends.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollView.setDisableScrolling(false);
                    break;
                case MotionEvent.ACTION_UP:
                    scrollView.setDisableScrolling(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollView.setDisableScrolling(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    scrollView.setDisableScrolling(false);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Switches the title area between its expanded and collapsed looks as the page scrolls; t is
     * the new vertical offset.
     */
    private PPScrollView.OnScrollChangedListener onScrollChangedListener = new PPScrollView.OnScrollChangedListener() {

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            if (t > 0) { // 收缩状态
                button_collect_bg.setVisibility(View.GONE);
                button_collect.setVisibility(View.VISIBLE);
                mButtonBackBg.setVisibility(View.GONE);
                mButtonBack.setVisibility(View.VISIBLE);
                // Alpha is the scroll offset divided by BG_HEIGHT, so with BG_HEIGHT 620 px an
                // offset of 310 gives 0.5. The light-background buttons give way to the plain ones
                // as soon as t leaves 0.
                mTitleContainerBg.setAlpha(Float.valueOf(t)/Float.valueOf(BG_HEIGHT));
            } else { // 展开状态
                mTitleContainerBg.setAlpha(0);
                button_collect.setVisibility(View.GONE);
                button_collect_bg.setVisibility(View.VISIBLE);
                mButtonBack.setVisibility(View.GONE);
                mButtonBackBg.setVisibility(View.VISIBLE);
            }
        }
    };

    // 监听点击图片
    private CycleViewPager.ImageStringCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageStringCycleViewListener() {

        @Override
        public void onImageStringClick(String info, int postion, View imageView) {
            // 如果图片数量大于一跳转，否则不跳转
            if (cycleViewPager.isCycle()) {
                // The browser receives the whole photos_list, cover first, with the tapped
                // position passed as a string rather than an int.
                Intent intent = new Intent(MLYProductDetailActivity.this, MLYImagerBrowserActivity.class);
                Bundle extra = new Bundle();
                extra.putSerializable("photos", photos_list); // 显示图片地址
                extra.putString("position", "" + postion); // 当前点击图片位置
                intent.putExtras(extra);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
            }
        }
    };

    /**
     * BG_HEIGHT must be computed before initView wires the scroll listener that divides by it;
     * afterViews then reads the extras and starts the first request.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_artist_detail);
        BG_HEIGHT = Util.dp2px(this, 360) - Util.dp2px(this, 50);
        initView();
        afterViews();
    }

    /**
     * Sends the product id, an artisan id, the current location when one is known, the signed-in
     * user's id and token when present, and the city code. The response then fixes the product
     * type and which artisan is loaded next.
     */
    protected void requestData(int offset) {
        mLoadingDialog.display(101);

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("product_id", mExtra.getString("product_id"));
        // A nail object from the extras takes priority over the artisan_id extra.
        if (mNail == null) {
            if (mExtra.getString("artisan_id") == null) // 未指定技师时传0
                paramMap.put("artisan_id", "0");
            else
                paramMap.put("artisan_id", mExtra.getString("artisan_id"));
        } else {
            paramMap.put("artisan_id", mNail.artisan_id);
        }

        PPAddress address = ((NailApplication) getApplication()).getCurrentAddressDetailObject();
        if (address != null) {
            paramMap.put("latitude", address.latitude + "");
            paramMap.put("longitude", address.longitude + "");
        }

        if (Common.gUser != null) {
            paramMap.put("user_id", Common.gUser.user_id);
            paramMap.put("token", Common.gUser.token);
        }

        // Common.gCurrentCity must already be set when this page opens, because its code is sent
        // with every product request.
        paramMap.put("city", Common.gCurrentCity.code);

        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.PRODUCT_DETAIL_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSucceed(Object result) {
                        // Only a non-null result is parsed; otherwise only the loading dialog
                        // is dismissed.
                        if (result != null && "" != result) {
                            Util.log("Load product detail finish");
                            @SuppressWarnings("rawtypes")
                            HashMap hashmap = (HashMap) result;
                            mProduct = PPDataProvider.getProductObject((HashMap<String, Object>) hashmap);
                            // A type of 3 set from the extras is kept. Any other value is replaced
                            // by the server's product_type, which must parse as an integer or
                            // Integer.valueOf throws.
                            if (mProductType != 3) {
                                mProductType = Integer.valueOf(mProduct.product_type);
                            }

                            // Type 2 shows the change-artisan row and uses the suggested artisan.
                            // Type 1 uses the product's own artisan, and type 3 uses the artisan
                            // of the nail that was passed in. Any other type leaves artisan_id as
                            // it was.
                            if (mProductType == 2) {
                                change_nail.setVisibility(View.VISIBLE);
                                rl_system.setVisibility(View.VISIBLE);
                                view_line.setVisibility(View.VISIBLE);
                                artisan_id = mProduct.suggest_artisan_id;
                            } else if (mProductType == 1) {
                                rl_system.setVisibility(View.GONE);
                                view_line.setVisibility(View.GONE);
                                change_nail.setVisibility(View.GONE);
                                artisan_id = mProduct.artisan_id;
                            } else if (mProductType == 3) {
                                rl_system.setVisibility(View.GONE);
                                view_line.setVisibility(View.GONE);
                                change_nail.setVisibility(View.GONE);
                                artisan_id = mNail.artisan_id;
                            }

                            // 判断系统派单是否有技师
                            if (mProductType == 2 && "0".equals(mProduct.suggest_artisan_id)) {
                                mLoadingDialog.dismiss();
                                comment_list.setVisibility(View.GONE); // 评论 隐藏
                                rl_system.setVisibility(View.GONE);
                                view_line.setVisibility(View.GONE);
                                rl_nail.setVisibility(View.GONE);
                                button_confirm.setClickable(false);
                                // For example, price 100 and price_market 200 show as ￥100-￥200;
                                // fillContent below writes the same range again.
                                product_price.setText("￥" + mProduct.price + "-￥" + mProduct.price_market);
                                Toast.makeText(MLYProductDetailActivity.this, "此作品没有技师", Toast.LENGTH_LONG).show();
                            } else {
                                // 处理门店派单 和 预约派单 没有技师
                                if (artisan_id == null || "".equals(artisan_id)) {
                                    mLoadingDialog.dismiss();
                                    shadowArtisan(); // 控件隐藏
                                    Toast.makeText(MLYProductDetailActivity.this, "此作品没有技师", Toast.LENGTH_LONG).show();
                                } else {
                                    loadNailDetail(artisan_id);
                                }
                            }

                            // Runs whether or not an artisan request was started, so the images
                            // and product text appear even when there is no artisan.
                            fillContent();

                            // The detail list and its title are made visible only when the
                            // response carried detail entries.
                            if (mProduct.list_details != null) {
                                detail.setVisibility(View.VISIBLE);
                                detail_title.setVisibility(View.VISIBLE);
                                detail_adapter = new MLYDetailAdapter(MLYProductDetailActivity.this);
                                detail.setAdapter(detail_adapter);
                                detail_adapter.setItems(mProduct.list_details);
                            }
                        } else {
                            mLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        mLoadingDialog.dismiss();
                        shadowArtisan(); // 控件隐藏
                        // Error code 99 shows no toast; every other code shows the server's
                        // message.
                        if(errorCode!=99){
                            Toast.makeText(MLYProductDetailActivity.this, "请求作品详情失败:" + errorMsg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * This page supplies no adapter through this hook; the detail and comment lists get their
     * adapters when the data arrives.
     */
    protected PPBaseAdapter getAdapter() {
        // nothing
        return null;
    }

    private void initView() {
        mTitleContainerBg = (TextView) findViewById(R.id.title_container_bg);
        // Starts fully transparent, which matches the unscrolled state that
        // onScrollChangedListener sets for t of 0.
        mTitleContainerBg.setAlpha(0);
        // The carousel is a fragment in the layout, so it is found through the fragment manager
        // and not through findViewById.
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        scrollView = (PPScrollView) findViewById(R.id.scrollView);
        comment_list = (MLYDetailListView) findViewById(R.id.comment_list);
        detail = (MLYDetailListView) findViewById(R.id.detail);
        button_collect = (ImageButton) findViewById(R.id.button_collect);
        button_collect_bg = (ImageButton) findViewById(R.id.button_collect_bg);
        mButtonBackBg = (ImageButton) findViewById(R.id.button_back_bg);
        button_confirm = (Button) findViewById(R.id.button_confirm);
        button_comment = (RelativeLayout) findViewById(R.id.button_comment);
        detail_title = (RelativeLayout) findViewById(R.id.detail_title);
        rl_nail = (RelativeLayout) findViewById(R.id.rl_nail);
        rl_system = (RelativeLayout) findViewById(R.id.rl_system);

        product_name = (TextView) findViewById(R.id.product_name);
        product_price = (TextView) findViewById(R.id.product_price);
        product_desc = (TextView) findViewById(R.id.product_desc);
        product_time = (TextView) findViewById(R.id.product_time);
        product_keep = (TextView) findViewById(R.id.product_keep);
        product_trade = (TextView) findViewById(R.id.product_trade);
        comment_number = (TextView) findViewById(R.id.comment_number);
        text_comment = (TextView) findViewById(R.id.text_comment);
        mIvCankao = (ImageView) findViewById(R.id.cankao_price);

        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        nail_logo = (RoundImageView) findViewById(R.id.nail_logo);
        nail_name = (TextView) findViewById(R.id.nail_name);
        nail_line = findViewById(R.id.nail_line);
        view_line = findViewById(R.id.view_line);
        nail_grading = (TextView) findViewById(R.id.nail_grading);
        nail_order_numbers = (TextView) findViewById(R.id.nail_order_numbers);
        change_nail = (LinearLayout) findViewById(R.id.change_nail);

        mRlShopContainer = (RelativeLayout) findViewById(R.id.button_shop);
        mTvShopName = (TextView) findViewById(R.id.shop_name);

        // Stays disabled until fillNailContent has shown an artisan, so the order screen cannot be
        // reached from here before both requests have filled the page.
        button_confirm.setEnabled(false);
        scrollView.setOnScrollChangedListener(onScrollChangedListener);

        // 设置图片圆角角度
        nail_logo.setRectAdius(Util.dp2px(this, 70));

        button_collect.setOnClickListener(this);
        button_collect_bg.setOnClickListener(this);
        rl_nail.setOnClickListener(this);
        button_confirm.setOnClickListener(this);
        change_nail.setOnClickListener(this);
        button_comment.setOnClickListener(this);
        mButtonBackBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        cycleViewPager.setOnCycleViewPagerListener(onCycleViewPagerListener);
        mIvCankao.setOnClickListener(this);
    }

    private void afterViews() {

        // A nail in the extras switches the page to type 3 before any request is made.
        mExtra = getIntent().getExtras();

        if (mExtra != null) {
            mNail = (PPNail) mExtra.getSerializable("nail");
            if (mNail != null)
                mProductType = 3;
            if (mExtra.containsKey("from") && mExtra.getString("from").equals(MLYOrderStatusActivity.class.getSimpleName())) { // 从订单状态页进入时检查未支付订单
                checkUnPaidOrder();
            }
        }

        // The only call to requestData; the artisan request is started from its response.
        requestData(0);

    }

    /**
     * Needs mProduct. It fills the carousel, the price, the reference-price icon, the favourite
     * state and the text rows from that product.
     */
    private void fillContent() {
        loadImage();
        // Shows a price range only for a type-2 product whose suggested artisan is "0"; every
        // other case shows the single price.
        if (mProductType == 2 && "0".equals(mProduct.suggest_artisan_id)) {
            product_price.setText("￥" + mProduct.price + "-￥" + mProduct.price_market);
        } else {
            product_price.setText("￥" + mProduct.price);
        }

        if (Common.ProductType_MEIFA.equals(mProduct.category_id)) {
            mIvCankao.setVisibility(View.VISIBLE);
        } else {
            mIvCankao.setVisibility(View.GONE);
        }

        // Both favourite buttons mirror is_fav, so whichever one the scroll state shows is
        // correct.
        if ("1".equals(mProduct.is_fav)) {
            button_collect.setSelected(true);
            button_collect_bg.setSelected(true);
        } else {
            button_collect.setSelected(false);
            button_collect_bg.setSelected(false);
        }

        product_name.setText(mProduct.product_name);
        product_desc.setText(mProduct.description);
        // Grey text built through Html, so a keep_time of 7 is shown as 保持:7天.
        product_keep.setText(Html.fromHtml("<font color='#999999'>保持:" + mProduct.keep_time + "天" + "</font>"));
        product_trade.setText(Html.fromHtml("<font color='#999999'>已做:" + mProduct.trade_number + "人" + "</font>"));
        product_time.setText(Html.fromHtml("<font color='#999999'>时长:" + mProduct.work_time + "分钟" + "</font>"));
    }

    // 显示作品图
    private void loadImage() {
        // Both lists are cleared first, so a repeated call does not stack extra pages.
        views.clear();
        photos_list.clear();
        photos_list.add(mProduct.img_cover);
        if (mProduct.photos.size() != 0) { // 展示作品内的图
            photos_list.addAll(mProduct.photos);
        }

        // 将最后一个ImageView添加进来
        if (photos_list.size() == 1) {
            views.add(MLYViewFactory.getImageView(this, photos_list.get(0)));
        } else {
            views.add(MLYViewFactory.getImageView(this, photos_list.get(photos_list.size() - 1)));
            // 将所有的图片添加到列表中
            for (int i = 0; i < photos_list.size(); i++) {
                views.add(MLYViewFactory.getImageView(this, photos_list.get(i)));
            }
            // 将第一个ImageView添加进来
            views.add(MLYViewFactory.getImageView(this, photos_list.get(0)));
        }

        // 当只有一张图片时，cycleViewPager底部的图标是否隐藏
        if (photos_list.size() == 1) {
            // isCycle also decides whether tapping an image opens the browser, so a single photo
            // is never opened.
            cycleViewPager.setCycle(false);
        } else {
            cycleViewPager.setCycle(true);
        }

        cycleViewPager.setDataString(views, photos_list, mAdCycleViewListener);
        // 只有一张图片的时候就没有手势
        if (photos_list.size() == 1) {
            cycleViewPager.setWheel(false);
        } else {
            cycleViewPager.setWheel(true);
        }

        cycleViewPager.setTime(3000); // 自动滚动时间间隔
        cycleViewPager.setIndicatorCenter(); // 圆点指示器居中
    }

    /**
     * Needs both mNail and mProduct. It fills the artisan card, grade, comments and shop row, and
     * enables the confirm button as its last step.
     */
    private void fillNailContent() {

        mLoadingDialog.dismiss();

        // 显示头像
        if (!mNail.avatar.equals(nail_logo.getTag())) {
            ImageCacheUtil.getInstance()
                    .displayImage(
                            nail_logo,
                            mNail.avatar,
                            ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.default_avatar,
                                    R.drawable.default_avatar, R.drawable.default_avatar));
        }

        nail_order_numbers.setText("接单" + mNail.order_num + "次");
        nail_name.setText(mNail.nickname);
        // star must be a numeric string, because Float.parseFloat throws otherwise.
        ratingbar.setRating(Float.parseFloat(mNail.star));


        // 显示级别
        if(mNail.grade == null || mNail.grade.equals("null")) {
            nail_grading.setVisibility(View.GONE);
            nail_line.setVisibility(View.GONE);
        } else {
            if(Common.artisan_grading!=null) {
                for (MLYFilter mlyFilter : Common.artisan_grading) {
                    if (mNail.grade.equals(mlyFilter.label_id)) {
                        nail_grading.setText(mlyFilter.label_name);
                    }
                }
            }  else {
                nail_grading.setVisibility(View.GONE);
                nail_line.setVisibility(View.GONE);
            }
        }

        // The comments header and count are shown even when there is no comment list to show under
        // them.
        button_comment.setVisibility(View.VISIBLE);
        text_comment.setText(mNail.nickname + "的评论");
        comment_number.setText(mNail.comment_num + "条");

        if (mNail.list_comments != null) {
            comment_list.setVisibility(View.VISIBLE);
            comment_adapter = new PPCommentAdapter(MLYProductDetailActivity.this, true);
            comment_list.setAdapter(comment_adapter);
            comment_adapter.setItems(mNail.list_comments);
        } else {
            comment_list.setVisibility(View.GONE);
        }

        // The shop row appears only for MEIFA products and always uses the artisan's first shop,
        // so shops needs at least one entry in that case.
        if (mNail != null && Common.ProductType_MEIFA.equals(mProduct.category_id)) {
            mRlShopContainer.setVisibility(View.VISIBLE);
            mTvShopName.setText(mNail.shops.get(0).shop_name);

            mRlShopContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle extra = new Bundle();
                    extra.putString("shop_id", "" + mNail.shops.get(0).shop_id);
                    extra.putString("shop_name", mNail.shops.get(0).shop_name);
                    ((NailApplication) getApplication()).startLocation();
                    showIntent(MLYShopDetailActivity.class, extra);
                }
            });
        } else {
            mRlShopContainer.setVisibility(View.GONE);
        }

        // Enabling confirm is left until every field above has been filled.
        button_confirm.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_confirm: // 确认
                // Each of the four categories logs its own statistics event; any other category
                // logs nothing, and confirm runs either way.
                if (Common.ProductType_MEIJIA.equals(mProduct.category_id)) {
                    EventStatistics.setStatService(MLYProductDetailActivity.this, EventStatistics.MANICURE_WORKS_CHOOSE_BUTTON,
                            null);
                } else if (Common.ProductType_MEIJIE.equals(mProduct.category_id)) {
                    EventStatistics.setStatService(MLYProductDetailActivity.this, EventStatistics.EYELASH_WORKS_CHOOSE_BUTTON,
                            null);
                } else if (Common.ProductType_MEIFA.equals(mProduct.category_id)) {
                    EventStatistics.setStatService(MLYProductDetailActivity.this, EventStatistics.SALON_WORKS_CHOOSE_BUTTON,
                            null);
                } else if (Common.ProductType_MEIZHUANG.equals(mProduct.category_id)) {
                    EventStatistics.setStatService(MLYProductDetailActivity.this, EventStatistics.COSMETIC_WORKS_CHOOSE_BUTTON,
                            null);
                }

                confirm();
                break;
            case R.id.rl_nail: // 跳转技师详情
                // Starts from the incoming extras and adds the artisan's id and nickname.
                Bundle extra = getBundleFromExist();
                extra.putString("artisan_id", mNail.artisan_id);
                extra.putString("nickname", mNail.nickname);
                showIntent(MLYNailActivity.class, extra);
                break;
            case R.id.change_nail: // 系统派单改技师
                extra = new Bundle();
                extra.putString("product_id", mProduct.product_id); // 作品ID
                extra.putString("mSkill", mProduct.category_id); // 品种ID
                extra.putString("from", MLYProductDetailActivity.class.getSimpleName());
                // The chosen artisan comes back in onActivityResult under
                // REQUEST_CODE_SELECTED_ARTIST.
                showIntentForResult(MLYCommonSelectArtisanActivity.class, Common.REQUEST_CODE_SELECTED_ARTIST, extra);
                break;
            case R.id.button_comment: // 点击进入评论
                showComment();
                break;
            // Both favourite buttons toggle the same state; only one of them is visible at a time,
            // depending on the scroll position.
            case R.id.button_collect_bg: // 点击收藏
                onCollect();
                break;
            case R.id.button_collect: // 点击收藏
                onCollect();
                break;
            // Explains the reference price; fillContent shows this icon only for MEIFA products.
            case R.id.cankao_price:
                Util.displayDialog(getResources().getString(R.string.cankao_price_title), getResources().getString(R.string.cankao_price_content), this);
                break;
        }

    }

    private void onCollect() {

        if (!Util.isFastDoubleClick()) {
            if (Common.gUser == null) {
                showIntent(MLYSigninActivity.class);
            } else if (Common.gNetworkStatus == 1 || mProduct == null) {
                Toast.makeText(getMySelf(), "失败:" + getString(R.string.network_error), Toast.LENGTH_LONG).show();
            } else {
                mLoadingDialog.display();
                HashMap<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("product_id", mProduct.product_id);
                paramMap.put("user_id", Common.gUser.user_id);
                paramMap.put("token", Common.gUser.token);

                // is_fav must be a numeric string. The request asks for the opposite state: 0
                // sends 1, and any other value, such as 1, sends 0.
                final int isFav = Integer.parseInt(mProduct.is_fav);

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
                                // The captured isFav, not the current field, decides the new
                                // state, and the local state only changes after the server reports
                                // success.
                                if (isFav == 0) {
                                    mProduct.is_fav = "1";
                                    button_collect.setSelected(true);
                                    button_collect_bg.setSelected(true);
                                    Toast.makeText(getMySelf(), "收藏成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    mProduct.is_fav = "0";
                                    button_collect.setSelected(false);
                                    button_collect_bg.setSelected(false);
                                    Toast.makeText(getMySelf(), "取消收藏成功", Toast.LENGTH_SHORT).show();
                                }
                                // Set on every successful toggle, so favouriting and then
                                // unfavouriting still counts as a change.
                                mDataChanged = true;
                            }

                            @Override
                            public void onFail(String errorMsg, int errorCode) {
                                mLoadingDialog.dismiss();
                                if(errorCode!=99){
                                    Toast.makeText(getMySelf(), "失败:" + errorMsg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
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
     * Requests one artisan's detail, adding user credentials when signed in. Success replaces
     * mNail and fills the artisan card; failure hides the artisan section.
     */
    @SuppressWarnings("unchecked")
    private void loadNailDetail(String artisan_id) {

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("artisan_id", artisan_id);
        if (Common.gUser != null) {
            paramMap.put("user_id", Common.gUser.user_id);
            paramMap.put("token", Common.gUser.token);
        }

        HttpConnection.postDataSyn(HttpConnection.SERVER_URL + HttpConnection.NAIL_DETAIL_URL, paramMap, this,
                new HttpConnection.OnConnectionListener() {

                    @Override
                    public void onSucceed(Object result) {
                        // Without a result, mNail and the screen are left unchanged.
                        if (result != null && "" != result) {
                            mNail = PPDataProvider.getNailObject((HashMap<String, Object>) result);
                            fillNailContent();
                            mLoadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        // A failure hides the artisan section but leaves the product content on
                        // screen.
                        mLoadingDialog.dismiss();
                        shadowArtisan(); // 控件隐藏
                        if(errorCode!=99){
                            Toast.makeText(MLYProductDetailActivity.this, "请求技师失败", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Hides every artisan-related row and the comments, and stops the confirm button from reacting
     * to taps. It is used when there is no artisan or a request fails.
     */
    private void shadowArtisan() {
        button_comment.setVisibility(View.GONE);
        comment_list.setVisibility(View.GONE);
        rl_system.setVisibility(View.GONE);
        view_line.setVisibility(View.GONE);
        rl_nail.setVisibility(View.GONE);
        button_confirm.setClickable(false);
    }

    private void showComment() {
        if (mNail != null) {
            Bundle extra = new Bundle();
            extra.putString("artisan_id", mNail.artisan_id);
            // comment_num must parse as an integer; it is passed on as the total number of
            // comments.
            extra.putInt("total", Integer.parseInt(mNail.comment_num));
            showIntent(MLYCommentsActivity.class, extra);
        }
    }

    /**
     * A signed-out user is sent to sign-in. Otherwise the order screen opens only when both the
     * product and the artisan are loaded, carrying the incoming extras plus both objects.
     */
    private void confirm() {
        if (Common.gUser == null) {
            showIntent(MLYSigninActivity.class);
        } else if (mProduct != null && mNail != null) {
            Bundle extra = getBundleFromExist();
            extra.putSerializable("product", mProduct);
            extra.putSerializable("artisan", mNail);
            showIntent(MLYEditOrderByPersonalProductActivity.class, extra);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Common.REQUEST_CODE_SELECTED_ARTIST:
                    // Picking the same artisan again changes nothing. A different artisan replaces
                    // mNail and sets the product price to that artisan's price, so a product_price
                    // of 88 reads ￥88. It then reloads the full artisan detail.
                    if(!mNail.artisan_id.equals(((PPNail) data.getSerializableExtra("artisan")).artisan_id)) {
                        mNail = (PPNail) data.getSerializableExtra("artisan");
                        // The header and price update at once from the returned object, before the
                        // full artisan detail arrives.
                        text_comment.setText(mNail.nickname + "的评论");
                        comment_number.setText(mNail.comment_num + "条");
                        mProduct.price = mNail.product_price;
                        product_price.setText("￥" + mNail.product_price);
                        suggest_artisan_id = null;
                        suggest_artisan_id = mNail.artisan_id;
                        loadNailDetail(suggest_artisan_id);
                        // 设置隐藏
                        rl_system.setVisibility(View.GONE);
                        view_line.setVisibility(View.GONE);
                    }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
