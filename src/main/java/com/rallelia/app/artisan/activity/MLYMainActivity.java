/*
 * Runs the city-based home screen: a banner carousel, a list of home modules built from the server
 * (entrance banners, themes, recommended products and artisans), category buttons and a floating
 * unpaid-order button. onCreate registers on the event bus, then initView finds the widgets and
 * afterViews sizes the layouts and starts reloadContent, the city check and the address request.
 * requestData draws the cached home and banner data once, then posts the home-list and banner
 * requests. Their responses go to mResult and mCarousel and are drawn directly only while isFirst1
 * or isFirst2 is set. After that, mHandler redraws them once a later pull gesture stops the
 * leftover refresh animation. Bus events clear these flags and reload, so a city or network change
 * draws fresh data.
 */
package com.rallelia.app.artisan.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.MLYGetFilterInfo;
import com.rallelia.app.artisan.MLYGetHomeModule;
import com.rallelia.app.artisan.MLYGetShopList;
import com.rallelia.app.artisan.MLYViewFactory;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.artisan.MLYInviteArtisanActivity;
import com.rallelia.app.artisan.activity.artisan.MLYMeiFaArtisanActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderGroupActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.activity.product.MLYRecommendProductActivity;
import com.rallelia.app.artisan.activity.works.MLYTabNaillActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPProductAdapter;
import com.rallelia.app.artisan.bean.MLYHomeModule;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.bean.PPCity;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.ui.BadgeView;
import com.rallelia.app.artisan.ui.MLYHeaderFrameLayout;
import com.rallelia.app.artisan.ui.PPScrollView;
import com.rallelia.app.artisan.ui.cycleViewPager.CycleViewPager;
import com.rallelia.app.artisan.ui.main.activity.view.MLYMainArtisanView;
import com.rallelia.app.artisan.ui.main.activity.view.MLYMainChildBaseView;
import com.rallelia.app.artisan.ui.main.activity.view.MLYMainEntranceView;
import com.rallelia.app.artisan.ui.main.activity.view.MLYMainProductView;
import com.rallelia.app.artisan.ui.main.activity.view.MLYMainThemeView;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.ImageUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.ThreadUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.MLYChangeIndexModuleEvent;
import com.rallelia.app.artisan.util.events.MLYIntoOrderEvent;
import com.rallelia.app.artisan.util.events.MLYMainToGiftsEvent;
import com.rallelia.app.artisan.util.events.PPChangeCityEvent;
import com.rallelia.app.artisan.util.events.PPNetworkEvent;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;
import com.rallelia.app.artisan.util.events.PPSigninEvent;
import com.rallelia.app.artisan.util.events.PPSignoutEvent;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Registers itself on PPBusProvider in onCreate and unregisters in onDestroy, so onEvent only
 * receives events between those two calls.
 */
public class MLYMainActivity extends MLYBaseActivity {
    /************************************变量************************************/
    private String mCurrentCityName = null;
    /**
     * The only message code mHandler handles; it redraws the home list and carousel from the most
     * recent stored responses.
     */
    private static final int MSG_SUCCESS = 0;

    private LinearLayout mHeaderTransparent;
    private MLYHeaderFrameLayout mHeaderWhole;
    private View mHeaderWholeBg;
    private View mUnderline;
    private FrameLayout mRlViewpager;

    private ImageView mLogo;

    private RelativeLayout mSearchButton;
    private Button mButtonNail;
    private Button mButtonEyelash;
    private Button mButtonHaircut;
    private Button mButtonMakeup;
    private LinearLayout mButtonMore;
    /**
     * Set in afterViews to the pixel value of 50 dp; used with BANNER_HEIGHT when the scroll
     * listener fades the opaque header.
     */
    private int HEADER_HEIGHT;
    /**
     * Set in afterViews to 0.66 of the screen width, truncated, e.g. 1080 px gives 712; it is also
     * the carousel frame's height.
     */
    private int BANNER_HEIGHT;
    private TextView mLocation;
    private TextView mLocation1;
    private AnimationDrawable mAnimation;
    private RelativeLayout mSearchButton1;
    private ImageButton mFab;
    private CycleViewPager cycleViewPager;
    private PPScrollView scrollView;

    /**
     * Banner pages, with wrap-around copies: the last banner first, then every banner in order,
     * then the first again, so 3 banners a, b, c give the 5 pages c, a, b, c, a.
     */
    private ArrayList<ImageView> views = new ArrayList<ImageView>();
    private ArrayList<PPBanners> mBanners = new ArrayList<PPBanners>();
    /**
     * Running counters that LoadingHome resets to zero and raises per entry, so each theme,
     * product or artisan view gets its 1-based position among views of its own type.
     */
    private int themeCount = 0;
    private int productCount = 0;
    private int artisanCount = 0;
    /**
     * Cleared after the first requestData call, so the local cache is read only once for each
     * activity instance.
     */
    private boolean isFirst = true;
    /**
     * While set, the next successful home response is drawn at once; network-restore and
     * city-change events set it again.
     */
    private boolean isFirst1 = true;
    /**
     * Same role as isFirst1, for the banner response drawn by LoadingCarousel.
     */
    private boolean isFirst2 = true;
    private LinearLayout mContainer;
    /**
     * Banner data read from the local cache on first entry; new banner responses are compared with
     * it before saving.
     */
    private Object carousel;
    /**
     * Home data last read from or written to the cache; a response equal to it is not saved again.
     */
    private Object read;
    /**
     * Latest successful home response, used by mHandler to redraw; the failure callback sets it to
     * null, so nothing stale is redrawn.
     */
    private Object mResult;
    /**
     * Latest banner response for mHandler; cleared when the banner request fails.
     */
    private Object mCarousel;
    /**
     * Follows the flag passed to onRefreshCompleteListener; while true the pull-touch listener
     * does nothing, and both home-request callbacks set it back to false.
     */
    private Boolean mRefreshComplete = false;

    /************************************变量************************************/

    /************************************回调************************************/

    //轮播图触摸事件
    private CycleViewPager.OnCycleViewPagerListener onCycleViewPagerListener = new CycleViewPager.OnCycleViewPagerListener() {
        @Override
        public void onTouch(View paramView, MotionEvent paramMotionEvent) {
            // Pull-to-refresh ignores horizontal moves while the banner is being touched. Pressing
            // the banner also stops the scroll view, so a sideways swipe is not taken as vertical
            // scrolling. Both are released on ACTION_UP or ACTION_CANCEL.
            mPullToUpdate.setIsmDisableWhenHorizontalMove(true);
            switch (paramMotionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN://点击按钮
                    scrollView.setDisableScrolling(true);
                    break;
                case MotionEvent.ACTION_UP://按钮抬起
                case MotionEvent.ACTION_CANCEL:
                    scrollView.setDisableScrolling(false);
                    mPullToUpdate.setIsmDisableWhenHorizontalMove(false);
                    break;

            }
        }
    };

    /**
     * Turns the pull distance into a logo frame: below refreshHeight the frame is touchHeight /
     * refreshHeight * 10, past it frame 10, and a touchHeight of 0 restores the search bar and
     * frame 0.
     */
    private PtrFrameLayout.OnPtrFrameTouchListener onPtrFrameTouchListener = new PtrFrameLayout.OnPtrFrameTouchListener() {
        @Override
        public void onTouch(float touchHeight, float refreshHeight) {
            // Skipped while the refresh animation runs, so the pull frames do not overwrite the
            // looping logo.
            if (!mRefreshComplete) {
                if (touchHeight != 0) {//下拉刷新logo变换
                    if (touchHeight < refreshHeight) {
                        // A stopped but still held animation means a refresh has finished; it is
                        // dropped, and after 1000 ms MSG_SUCCESS makes mHandler draw the newest
                        // mResult and mCarousel.
                        if (mAnimation != null) {
                            mAnimation.stop();
                            mAnimation = null;
                            ThreadUtil.runInMainThread(MLYMainActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                                }
                            }, 1000);
                        }
                        // E.g. touchHeight 60 with refreshHeight 150 gives 0.4 * 10 = frame 4; the
                        // integer cast truncates, so frames run 0 to 9 in this branch.
                        int index = (int) (touchHeight / refreshHeight * 10);
                        ImageUtil.setImage(mLogo, index);
                    } else if (touchHeight > refreshHeight) {
                        // Stops the carousel's automatic paging during a full pull; the
                        // home-request callbacks and loadBanner turn it back on.
                        cycleViewPager.setWheel(false);
                        if (mAnimation != null) {
                            mAnimation.stop();
                            mAnimation = null;
                            ThreadUtil.runInMainThread(MLYMainActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
                                }
                            }, 1000);
                        }
                        ImageUtil.setImage(mLogo, 10);
                    }
                    //下拉刷新隐藏搜索框
                    mLocation.setVisibility(View.GONE);
                    mSearchButton.setVisibility(View.GONE);
                } else {//恢复搜索框和logo
                    mLocation.setVisibility(View.VISIBLE);
                    mSearchButton.setVisibility(View.VISIBLE);
                    ImageUtil.setImage(mLogo, 0);
                }

            }
        }
    };

    /**
     * 刷新状态回调：刷新中播放logo动画，否则停止动画
     */
    private PtrFrameLayout.OnRefreshCompleteListener onRefreshCompleteListener = new PtrFrameLayout.OnRefreshCompleteListener() {
        @Override
        public void onRefreshComplete(boolean isRefreshComplete) {
            // Stored so onPtrFrameTouchListener can ignore pull moves while this is true.
            mRefreshComplete = isRefreshComplete;
            if (mRefreshComplete) {
                //启动动画
                if (mAnimation == null) {
                    // The frame animation is loaded as the logo's background and loops until
                    // stopped; it is only created when no animation is held, so repeated calls do
                    // not restart it.
                    mLogo.setBackgroundResource(R.drawable.pulltorefresh_frame_animation);
                    mAnimation = (AnimationDrawable) mLogo.getBackground();
                    mAnimation.setOneShot(false);
                    mAnimation.start();
                }
            } else {//停止动画
                // Stops without clearing mAnimation on purpose: the next pull gesture finds this
                // held animation and uses it to schedule the redraw through mHandler.
                if (mAnimation != null) {
                    mAnimation.stop();
                }
            }
        }
    };

    //列表滚动事件回调
    private PPScrollView.OnScrollChangedListener onScrollChangedListener = new PPScrollView.OnScrollChangedListener() {
        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            //若t=0，说明回到顶部
            if (t == 0 || t < 0) {
                mHeaderWhole.setVisibility(View.GONE);
                mHeaderTransparent.setVisibility(View.VISIBLE);
            } else {
                mHeaderTransparent.setVisibility(View.GONE);
                mHeaderWhole.setVisibility(View.VISIBLE);
                mHeaderWholeBg.setAlpha(Float.intBitsToFloat(t)
                        / Float.intBitsToFloat(BANNER_HEIGHT - HEADER_HEIGHT));
                mUnderline.setAlpha(Float.intBitsToFloat(t)
                        / Float.intBitsToFloat(BANNER_HEIGHT - HEADER_HEIGHT));
            }
        }
    };


    //首页模块数据
    private MLYGetHomeModule mGetHomeModule = new MLYGetHomeModule();
    /**
     * Called when the home-module request finishes: marking the flag first makes setModuleData
     * recolor the buttons without sending the request again.
     */
    private MLYGetHomeModule.FinishLoadListener mGetHomeModuleListener = new MLYGetHomeModule.FinishLoadListener() {
        @Override
        public void onSuccessed(boolean isFinish) {
            mRequestModulFinish = true;
            setModuleData();
        }
    };
    /**
     * Cleared by requestData and by most bus events; until the module listener sets it, showArtist
     * shows a network-error toast instead of opening a category.
     */
    private boolean mRequestModulFinish = false;
    //点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The four category buttons open their list with the numbers 6, 1, 3 and 7 and a
            // display name, checked against the matching Common module, and each also logs a
            // statistics event.
            switch (v.getId()) {
                case R.id.button_search:
                case R.id.button_search1:
                    Bundle extraData = getBundleFromExist();
                    showIntent(MLYSearchNailActivity.class, extraData);
                    break;
                case R.id.button_haircut://美发
                    showArtist(6, "美发", Common.gHaircutModule);
                    EventStatistics.setStatService(MLYMainActivity.this, EventStatistics.HOMEPAGE_SALON, null);
                    break;
                case R.id.button_nail://美甲
                    showArtist(1, "美甲", Common.gNailModule);
                    EventStatistics.setStatService(MLYMainActivity.this, EventStatistics.HOMEPAGE_MANICURE, null);
                    break;
                case R.id.button_eyelash://美睫
                    showArtist(3, "美睫", Common.gEyelashModule);
                    EventStatistics.setStatService(MLYMainActivity.this, EventStatistics.HOMEPAGE_EYELASH, null);
                    break;
                case R.id.button_makeup://美妆
                    showArtist(7, "美妆", Common.gMakeupModule);
                    EventStatistics.setStatService(MLYMainActivity.this, EventStatistics.HOMEPAGE_COSMETIC, null);
                    break;
                case R.id.button_more://更多
                    // Posts MLYMainToGiftsEvent for other listeners and scrolls this page back to
                    // the top.
                    MLYMainToGiftsEvent saveCurrentTabEvent = new MLYMainToGiftsEvent();
                    PPBusProvider.getInstance().post(saveCurrentTabEvent);
                    scrollView.fullScroll(View.FOCUS_UP);
                    EventStatistics.setStatService(MLYMainActivity.this, EventStatistics.HOMEPAGE_MORE_RECOMMENDATION, null);
                    break;
                case R.id.main_text_location:
                case R.id.main_text_location1:
                    // Both location labels open the city picker; the chosen city comes back
                    // through onActivityResult.
                    showIntentForResult(MLYCityActivity.class, Common.REQUEST_CODE_CITY);
                    break;

                // The floating order button only gets this listener from setFloatingButton while
                // the user is signed in and has orders.
                case R.id.floating_button://悬浮订单
                    showIntent(MLYOrderGroupActivity.class);
                    break;
            }
        }
    };

    //进入详情
    private MLYMainChildBaseView.OnViewClickListener onViewClickListener = new MLYMainChildBaseView.OnViewClickListener() {
        @Override
        public void onClick(int viewType, Object obj) {
            // View type codes sent by the child views: 100 and 200 carry a PPBanners, 300 a
            // PPProduct, 400 a PPNail; any other code is ignored.
            switch (viewType) {
                case 100:
                    showActivity((PPBanners) obj);
                    break;
                case 200:
                    showActivity((PPBanners) obj);
                    break;
                case 300:
                    showDetail((PPProduct) obj);
                    break;
                case 400:
                    showNailDetail((PPNail) obj);
                    break;
            }
        }
    };

    //轮播图片（判当前是不是在轮播时）
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(PPBanners info, int position, View imageView) {
            // Clicks are only acted on in cycle mode, which loadBanner turns on once banners
            // exist.
            if (cycleViewPager.isCycle()) {
                showActivity(info);
            }
        }
    };

    //重新加载首页和轮播数据
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Redraws from whichever stored responses are non-null, so a failed request leaves its
            // part of the screen as it is.
            switch (msg.what) {
                case MSG_SUCCESS:
                    if (mResult != null) {
                        LoadingHome(mResult);
                    }
                    if(mCarousel != null){
                        LoadingCarousel(mCarousel);
                    }
                    break;
            }
        }
    };

    /************************************回调************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Bus registration comes before initView and afterViews, so events posted during the
        // initial requests reach onEvent; afterViews needs the fields that initView sets.
        super.onCreate(savedInstanceState);
        // Turns off the network check that the base activity would otherwise run for this screen.
        mIsNeedCheckNetwork = false;//不需要网络检测
        setContentView(R.layout.main);
        PPBusProvider.getInstance().register(this);
        initView();
        afterViews();
    }


    /**
     * 初始化组件ID等
     */
    private void initView() {
        // The carousel is a fragment found through the fragment manager, not a view in the layout.
        cycleViewPager = (CycleViewPager) getFragmentManager().findFragmentById(R.id.fragment_cycle_viewpager_content);
        mHeaderTransparent = (LinearLayout) findViewById(R.id.main_header);
        mHeaderWhole = (MLYHeaderFrameLayout) findViewById(R.id.main_header_1);
        mHeaderWholeBg = mHeaderWhole.findViewById(R.id.main_header_1_bg);
        mSearchButton = (RelativeLayout) findViewById(R.id.button_search);
        mSearchButton1 = (RelativeLayout) mHeaderWhole.findViewById(R.id.button_search1);//搜索框
        mUnderline = mHeaderWhole.findViewById(R.id.header_underline);
        mButtonEyelash = (Button) findViewById(R.id.button_eyelash);//美睫
        mRlViewpager = (FrameLayout) findViewById(R.id.rl_viewpager);
        mButtonHaircut = (Button) findViewById(R.id.button_haircut);//美发
        mButtonNail = (Button) findViewById(R.id.button_nail);//美甲
        mButtonMakeup = (Button) findViewById(R.id.button_makeup);//美妆
        scrollView = (PPScrollView) findViewById(R.id.scrollView);//滚动视图（重写）
        mButtonMore = (LinearLayout) findViewById(R.id.button_more);//更多
        mLocation = (TextView) findViewById(R.id.main_text_location);//搜索
        mLocation1 = (TextView) mHeaderWhole.findViewById(R.id.main_text_location1);//地址
        mLogo = (ImageView) findViewById(R.id.logo);//logo
        mContainer = (LinearLayout) findViewById(R.id.main_container);//主容器
        mFab = (ImageButton) findViewById(R.id.floating_button);//悬浮订单
    }

    //请求模快数据
    private void requestModuleData() {
        mGetHomeModule.requestHomeModule(this);
        mGetHomeModule.setFinishLoadListener(mGetHomeModuleListener);
    }


    private void afterViews() {
        mLocation.setText(Common.gCurrentCity.name);
        mLocation1.setText(Common.gCurrentCity.name);
        mLocation.setOnClickListener(clickListener);
        mLocation1.setOnClickListener(clickListener);

        mSearchButton.setOnClickListener(clickListener);
        mSearchButton1.setOnClickListener(clickListener);
        mButtonHaircut.setOnClickListener(clickListener);
        mButtonNail.setOnClickListener(clickListener);
        mButtonMakeup.setOnClickListener(clickListener);
        mButtonEyelash.setOnClickListener(clickListener);
        mButtonMore.setOnClickListener(clickListener);

        cycleViewPager.setOnCycleViewPagerListener(onCycleViewPagerListener);

        scrollView.setOnScrollChangedListener(onScrollChangedListener);
        mPullToUpdate.setOnPtrFrameTouchListener(onPtrFrameTouchListener);
        mPullToUpdate.setOnRefreshCompleteListener(onRefreshCompleteListener);

        //设置四个button之间的间距
        int padding = 42;
        int btWidth = 44;
        int tempWidth = (Util.getScreenWidth(this) - Util.dp2px(this, padding) * 2 - Util.dp2px(this, btWidth) * 4) / 3;
        LinearLayout.LayoutParams bt = new LinearLayout.LayoutParams(tempWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        findViewById(R.id.view1).setLayoutParams(bt);
        findViewById(R.id.view2).setLayoutParams(bt);
        findViewById(R.id.view3).setLayoutParams(bt);

        //初始化轮播图
        int width = Util.getScreenWidth(this);
        // The carousel frame keeps a fixed 0.66 height-to-width ratio at full screen width.
        BANNER_HEIGHT = (int) (width * 0.66);// banner图片的高度
        HEADER_HEIGHT = Util.dp2px(this, 50.0f);//  头部标题部分的高度

        LinearLayout.LayoutParams carouselparams = new LinearLayout.LayoutParams(width, BANNER_HEIGHT);
        mRlViewpager.setLayoutParams(carouselparams);

        // Content loading starts only after the listeners and sizes above are set, because the
        // responses draw into these views.
        reloadContent();
        requestCitys();
        requestMyAddresses();
    }


    /**
     * 销毁时，保存图片缓存数据
     */
    protected void onDestroy() {
        // Saves the image cache before unregistering from the bus and before the base class tears
        // down.
        ImageCacheUtil.getInstance().saveImageCacheData();
        PPBusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();

    }

    protected void onRestart() {
        super.onRestart();
        // Filter info is fetched again on return only when Common.sequence is empty.
        if (Common.sequence.size() == 0) {
            requestFilterInfo();
        }
    }

    //加载模快
    private void reloadContent() {
        // Modules are requested first if not loaded, then filter info, then the unpaid-order check
        // for signed-in users, and last requestData(0), which clears mRequestModulFinish again.
        setModuleData();
        requestFilterInfo();
        //检查未支付订单
        if (Common.gUser != null) {
            checkUnPaidOrder();
        }
        requestData(0);
    }

    //向主容器添加子视图
    private void setContainer(int position, int type, View view) {
        // Inserts at the wanted index but never past the end: position 5 with 3 children appends
        // at index 3.
        mContainer.addView(view, Math.min(position, mContainer.getChildCount()));
    }

    //跳转到活动或者连接
    private void showActivity(PPBanners info) {
        // Dispatch on the banner's type string: "link" opens a web page, "product" and "artisan"
        // open recommendation lists; any other type does nothing.
        if ("link".equals(info.type)) {
            Bundle data = new Bundle();
            data.putString("url", info.url);
            data.putString("title", info.title);
            data.putString("description", info.description);
            showIntent(MLYWebviewActivity.class, data);
        } else if ("product".equals(info.type)) {
            Bundle activityBundle = new Bundle();
            activityBundle.putString("from", MLYMainActivity.class.getSimpleName());
            activityBundle.putString("url", info.url);
            // Extra query parameters are passed on only when the banner's param is a HashMap;
            // otherwise the target activity gets no "params" entry.
            if (info.param instanceof HashMap<?, ?>) {
                activityBundle.putSerializable("params", (HashMap<Object, Object>) info.param);
            }
            activityBundle.putString("title_name", info.title);
            showIntent(MLYRecommendProductActivity.class, activityBundle);
        } else if ("artisan".equals(info.type)) {
            Bundle activityBundle = new Bundle();
            activityBundle.putString("from", MLYMainActivity.class.getSimpleName());
            activityBundle.putString("url", info.url);
            activityBundle.putString("title_name", info.title);
            if (info.param instanceof HashMap<?, ?>) {
                activityBundle.putSerializable("params", (HashMap<Object, Object>) info.param);
            }
            showIntent(MLYInviteArtisanActivity.class, activityBundle);
        }
    }

    //进入分类列表，未开通服务时弹窗提示
    private void showArtist(int category, String categoryName, MLYHomeModule obj) {
        // Both the module object and a finished module request are required; either missing shows
        // the network-error toast.
        if (obj != null && mRequestModulFinish) {
            // A module marked as not in service shows its own message in a dialog instead of
            // opening the list.
            if (Common.IS_NOT_SERVICE == obj.is_service) {
                Util.displayDialog("提示", obj.msg, this);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("from", "category");
                // The category number is passed as a string, e.g. "6"; category 6 opens
                // MLYMeiFaArtisanActivity and every other number opens MLYTabNaillActivity.
                bundle.putString("type", category + "");
                bundle.putString("title_name", categoryName);
                if (category == 6)
                    showIntent(MLYMeiFaArtisanActivity.class, bundle);
                else
                    showIntent(MLYTabNaillActivity.class, bundle);
            }
        } else {
            Util.displayToastShort(MLYMainActivity.this, getResources().getString(R.string.network_error));
        }
    }

    /**
     * Bus dispatch: a network event with status 0 and a city change both reset the loaded flags
     * and reload everything; MLYChangeIndexModuleEvent treats modules as loaded and only reapplies
     * them.
     */
    public void onEvent(Object event) {
        if (event instanceof PPNetworkEvent) {
            int statue = ((PPNetworkEvent) event).mStatus;
            if (statue == 0) {
                mRequestModulFinish = false;
                isFirst1 = true;
                isFirst2 = true;
                reloadContent();
            }
        } else if (event instanceof PPChangeCityEvent) {
            mRequestModulFinish = false;
            isFirst1 = true;
            isFirst2 = true;
            reloadContent();
        } else if (event instanceof MLYChangeIndexModuleEvent) {
            mRequestModulFinish = true;
            setModuleData();
        } else if (event instanceof PPSigninEvent) {
            mRequestModulFinish = false;
            setModuleData();
            checkUnPaidOrder();
        } else if (event instanceof PPSignoutEvent) {
            setFloatingButton();
        } else if (event instanceof MLYIntoOrderEvent || event instanceof PPOrderDataChangeEvent) {
            mRequestModulFinish = false;
            setModuleData();
        }

    }

    /**
     * Applies whatever module data Common holds right now; when a request is sent, the buttons are
     * recolored a second time once mGetHomeModuleListener fires.
     */
    private void setModuleData() {
        if (!mRequestModulFinish) {
            requestModuleData();
        }
        setModuleBtnText(Common.gHaircutModule, mButtonHaircut);//美发
        setModuleBtnText(Common.gNailModule, mButtonNail);//美甲
        setModuleBtnText(Common.gMakeupModule, mButtonMakeup);//美妆
        setModuleBtnText(Common.gEyelashModule, mButtonEyelash);//美睫
        setFloatingButton();
    }

    /**
     * Order-count badge on mFab, created on first use and set to null whenever the button is
     * hidden, so a new one is built the next time it shows.
     */
    private BadgeView mFabNum;

    private void setFloatingButton() {
        // The button shows only for a signed-in user with a non-zero Common.gOrdercount; the badge
        // text is that count, e.g. 2 shows "2".
        if (Common.gUser != null && Common.gOrdercount != 0) {
            mFab.setVisibility(View.VISIBLE);
            if (mFabNum == null) {
                mFabNum = new BadgeView(this, mFab);
                mFabNum.setBadgePosition(2);
                mFabNum.setBadgeBackgroundColor(getResources().getColor(R.color.theme_color_ff5000));
                mFabNum.setTextSize(11);
            }
            mFabNum.setText(String.valueOf(Common.gOrdercount));
            if (!mFabNum.isShown()) {
                mFabNum.show();
            }
            mFab.setOnClickListener(clickListener);
        } else {
            mFab.setVisibility(View.GONE);
            if (mFabNum != null)
                mFabNum.hide();
            mFabNum = null;
        }
    }

    //修改按钮字体颜色；未开通和开通
    private void setModuleBtnText(MLYHomeModule obj, Button btn) {
        // A null module leaves the button color unchanged, so buttons keep their layout color
        // until module data arrives.
        if (obj != null) {
            if (Common.IS_NOT_SERVICE == obj.is_service) {
                btn.setTextColor(getResources().getColor(R.color.edit_bg_color));
            } else {
                btn.setTextColor(getResources().getColor(R.color.theme_color_333333));
            }
        }
    }

    //请求用户的地址
    private void requestMyAddresses() {
        if (Common.gUser != null)
            ((NailApplication) getApplication()).requestFaverAddress(true, null);
    }

    //在城市列表中查找城市
    private PPCity getCityInCityList(String cityName) {
        // Linear search on exact name equality that returns the first match or null; Common.gCitys
        // must be non-null, which checkCity ensures before calling.
        Iterator iterator = Common.gCitys.iterator();
        PPCity city = null;
        while (iterator.hasNext()) {
            city = (PPCity) iterator.next();
            if (city.name.equals(cityName)) {
                return city;
            }
        }
        return null;
    }

    //请求城市接口
    private void requestCitys() {
        // Runs only when no city was saved yet: the city-list and location callbacks both call
        // checkCity, which does nothing until Common.gCitys and mCurrentCityName are both set, so
        // either callback may be the one that acts.
        PPCity currentCity = ((NailApplication) getApplication()).getCurrentCity();
        if (currentCity == null) {//尚未保存当前城市
            //请求城市列表
            ((NailApplication) getApplication()).requestCitys(new NailApplication.OnRequestListener() {
                @Override
                public void onFinish(Object result) {
                    PPCity persistenceCity = ((NailApplication) getApplication()).getCurrentCity();
                    // A city saved in the meantime, e.g. from the picker, stops the automatic
                    // check.
                    if (persistenceCity == null) {
                        MLYMainActivity.this.checkCity();//判断当前城市
                    }
                }

                @Override
                public void onFinish(Object result, boolean append) {

                }

                @Override
                public void onFail(Object result, int errorCode) {
                    // When the city list cannot be loaded, the user picks the city by hand.
                    showIntentForResult(MLYCityActivity.class, Common.REQUEST_CODE_CITY);
                }
            });
            //获取定位信息
            ((NailApplication) getApplication()).setOnRequestLocationListener(new NailApplication.OnRequestLocationListener() {
                @Override
                public void onFinish(BDLocation pLocation) {
                    // The located city name is kept for checkCity to match against the city list
                    // by name.
                    mCurrentCityName = pLocation.getCity();
                    PPCity persistenceCity = ((NailApplication) getApplication()).getCurrentCity();
                    if (persistenceCity == null) {
                        MLYMainActivity.this.checkCity();//判断当前城市
                    }
                }

                @Override
                public void onGetPoi(PoiInfo pPoiInfo) {

                }
            });
        }
    }


    /**
     * Matches the located city name against the list: a hit becomes the current city, is saved,
     * relabels both headers and reloads the page; a miss opens the city picker.
     */
    private void checkCity() {
        if (Common.gCitys != null && mCurrentCityName != null) {
            PPCity city = getCityInCityList(mCurrentCityName);
            if (city != null) {
                Common.gCurrentCity = city;
                ((NailApplication) getApplication()).saveCity(city);
                mLocation.setText(Common.gCurrentCity.name);
                mLocation1.setText(Common.gCurrentCity.name);
                //切换城市后，重新刷新页面
                reloadContent();
            } else {
                showIntentForResult(MLYCityActivity.class, Common.REQUEST_CODE_CITY);
            }
        }
    }

    //选择城市返回
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从选择城市过来的，刷新城市名和筛选信息
        if (resultCode == RESULT_OK) {
            // Only a RESULT_OK reply to the city request is handled: both labels take the returned
            // "city_name" and the filter info is fetched again.
            if (requestCode == Common.REQUEST_CODE_CITY) {
                String city_name = data.getStringExtra("city_name");
                mLocation.setText(city_name);
                mLocation1.setText(city_name);
                requestFilterInfo();
            }
        }
    }

    /**
     * Clears the shared filter lists before refetching filter info, config info and the current
     * city's shop list.
     */
    private void requestFilterInfo() {
        MLYGetFilterInfo filterInfo = MLYGetFilterInfo.getMLYGetFilterInfo(getApplicationContext());
        filterInfo.ClearAllArrayList(true);
        filterInfo.getFilterInfo(this);//获取筛选信息
        filterInfo.getConfigInfo(this);//获取配置信息
        MLYGetShopList mlyGetShopList = new MLYGetShopList(this);
        mlyGetShopList.getCurrentCityShopList(this);//获取当前所在城市的所有门店
    }

    @Override
    protected void requestData(int offset) {
        // On first entry the cached home list and banners are drawn at once, so the page is not
        // empty while the network requests run.
        if (isFirst) {//首次进入先加载本地缓存
            read = Util.getObject(this, Common.Home);
            if (read != null) {
                LoadingHome(read);
            }

            carousel = Util.getObject(this, Common.Banner);
            if (carousel != null) {
                LoadingCarousel(carousel);
            }
            isFirst = false;
        }
        // Clearing the flag blocks category buttons until the module data is fetched again through
        // setModuleData in the success callback.
        mRequestModulFinish = false;
        startCarousel();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city", Common.gCurrentCity.code);//城市
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.GET_HOME_LIST,
                params,
                this,
                new HttpConnection.OnConnectionListener() {
                    @Override
                    public void onSucceed(Object result) {
                        // Only a response with an ArrayList under "list" is handled; any other
                        // response takes no action in this callback.
                        if (((HashMap<String, Object>) result).containsKey("list") && ((HashMap<String, Object>) result).get("list") instanceof ArrayList<?>) {
                            setModuleData();
                            finishLoading();
                            mRefreshComplete = false;
                            cycleViewPager.setWheel(true);
                            // The response is always stored for mHandler but drawn directly only
                            // while isFirst1 is set; later responses show up on the next redraw.
                            mResult = result;
                            if (isFirst1) {
                                LoadingHome(result);
                                isFirst1 = false;
                            }
                            // HashMap.equals compares content, so an unchanged response skips the
                            // cache write; read is updated so the next compare uses the new data.
                            if (!result.equals(read)) {//把获取的首页数据保存本地
                                Util.saveObject(MLYMainActivity.this, Common.Home, result);
                                read = result;
                            }

                        }
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        // On failure mResult is cleared so mHandler cannot redraw old data, and
                        // the carousel wheel turns back on.
                        Util.displayToastShort(MLYMainActivity.this, getString(R.string.network_error));
                        finishLoading();
                        mRefreshComplete = false;
                        mResult = null;
                        cycleViewPager.setWheel(true);
                    }
                });
    }

    @Override
    protected PPBaseAdapter getAdapter() {
        // Supplies the base activity with a product adapter that starts with no list.
        return new PPProductAdapter(this, null);
    }

    //轮播图片
    private void startCarousel() {
        // Banner request for the current city with fixed source values "1" and "2"; it runs on
        // every requestData call.
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("city", Common.gCurrentCity.code);
        paramMap.put("sub_source", "2");
        paramMap.put("source", "1");
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.BANNER_URL,
                paramMap,
                this,
                new HttpConnection.OnConnectionListener() {
                    @Override
                    public void onSucceed(Object result) {
                        if (result != null && "" != result) {
                            mCarousel= result;
                            // Like the home list, banner responses are drawn directly only while
                            // isFirst2 is set; otherwise mHandler draws them later from mCarousel.
                            if (isFirst2) {
                                LoadingCarousel(result);
                                isFirst2 = false;
                            }
                            // Compared with the cached copy read on first entry, and written to
                            // the cache when different.
                            if (!result.equals(carousel)) {
                                Util.saveObject(MLYMainActivity.this, Common.Banner, result);
                            }

                        }
                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {
                        mCarousel = null;
                    }
                });
    }

    //加载轮播图片
    private void loadBanner() {
        // Needs at least one banner, since it reads the first and last entries; LoadingCarousel
        // only calls it when the list is non-empty.
        views.clear();
        views.add(MLYViewFactory.getImageView(MLYMainActivity.this, mBanners.get(mBanners.size() - 1).img_path));
        for (int i = 0; i < mBanners.size(); i++) {
            views.add(MLYViewFactory.getImageView(MLYMainActivity.this, mBanners.get(i).img_path));
        }
        views.add(MLYViewFactory.getImageView(MLYMainActivity.this, mBanners.get(0).img_path));

        // Cycle mode must be on for mAdCycleViewListener to act on clicks; paging then advances
        // every 3000 ms.
        cycleViewPager.setCycle(true);
        cycleViewPager.setDataBanners(views, mBanners, mAdCycleViewListener);
        cycleViewPager.setWheel(true);

        // 设置轮播时间3000ms
        cycleViewPager.setTime(3000);
        //设置圆点指示图标组居中显示
        cycleViewPager.setIndicatorCenter();
    }

    //进入商品详情
    private void showDetail(PPProduct object) {
        Bundle data = new Bundle();
        // The detail screen gets both product and artisan ids.
        data.putString("product_id", object.product_id);
        data.putString("artisan_id", object.artisan_id);
        showIntent(MLYProductDetailActivity.class, data);
    }

    //进入技师详情
    private void showNailDetail(PPNail object) {
        // Starts from getBundleFromExist and adds the artisan id and nickname.
        Bundle data = getBundleFromExist();
        data.putString("artisan_id", object.artisan_id);
        data.putString("nickname", object.nickname);
        showIntent(MLYNailActivity.class, data);
    }

    /**
     * Rebuilds the whole home list. Each entry is inserted at its own index in the response, or at
     * the end when fewer views exist, and each view type gets a running 1-based count in its own
     * sequence. Entries with other type values add no view.
     */
    private void LoadingHome(Object result) {
        //清空主容器
        mContainer.removeAllViews();
        // Counters restart at zero on every rebuild, so numbering does not keep rising across
        // redraws.
        themeCount = 0;
        productCount = 0;
        artisanCount = 0;
        if (result != null) {
            // The response must hold a "list" of maps, each with an Integer "type"; with types 0,
            // 2, 1, 2 the views are an entrance, product 1, theme 1 and product 2.
            ArrayList<HashMap<String, Object>> resultArray = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) result).get("list");
            int count = resultArray.size();
            // One map is reused for every product and artisan entry and cleared before each.
            HashMap<String, Object> params = new HashMap<String, Object>();
            for (int i = 0; i < count; i++) {
                switch ((Integer) resultArray.get(i).get("type")) {
                    case 0://活动banner
                        ArrayList<HashMap<String, Object>> bannersHashMap = (ArrayList<HashMap<String, Object>>) resultArray.get(i).get("banner");
                        ArrayList<PPBanners> entranceBanners = new ArrayList<PPBanners>();
                        // A missing or empty "banner" array still adds an entrance view, built
                        // with an empty list.
                        if (bannersHashMap != null && bannersHashMap.size() > 0) {
                            for (HashMap<String, Object> banner : bannersHashMap) {
                                PPBanners bannerObj = PPDataProvider.getBannersObject(banner);
                                entranceBanners.add(bannerObj);
                            }
                        }

                        MLYMainEntranceView entranceView = new MLYMainEntranceView(this, entranceBanners);
                        entranceView.setOnViewClickListener(onViewClickListener);
                        setContainer(i, Common.HOME_LIST_ENTRANCE_TYPE, entranceView.getView());
                        break;
                    case 1://主题推荐
                        themeCount++;
                        ArrayList<HashMap<String, Object>> themeHashMap = (ArrayList<HashMap<String, Object>>) resultArray.get(i).get("banner");
                        ArrayList<PPBanners> themes = new ArrayList<PPBanners>();
                        if (themeHashMap != null && themeHashMap.size() > 0) {
                            for (HashMap<String, Object> banner : themeHashMap) {
                                PPBanners bannerObj = PPDataProvider.getBannersObject(banner);
                                themes.add(bannerObj);
                            }
                        }
                        MLYMainThemeView themeView = new MLYMainThemeView(this, themes, themeCount);
                        themeView.setOnViewClickListener(onViewClickListener);

                        themeView.setOnAutoScrollViewPagerListener(new MLYMainThemeView.OnAutoScrollViewPagerListener() {
                            @Override
                            public void onTouch(View paramView, MotionEvent paramMotionEvent) {
                                // Unlike the top carousel, a press here keeps vertical scrolling
                                // on; only ACTION_MOVE blocks it, and up or cancel turns it back
                                // on together with pull-to-refresh.
                                mPullToUpdate.setIsmDisableWhenHorizontalMove(true);
                                switch (paramMotionEvent.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        scrollView.setDisableScrolling(false);
                                        mPullToUpdate.setIsmDisableWhenHorizontalMove(false);
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        scrollView.setDisableScrolling(true);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        scrollView.setDisableScrolling(false);
                                        mPullToUpdate.setIsmDisableWhenHorizontalMove(false);
                                        break;
                                    case MotionEvent.ACTION_CANCEL:
                                        scrollView.setDisableScrolling(false);
                                        mPullToUpdate.setIsmDisableWhenHorizontalMove(false);
                                        break;
                                }
                            }
                        });
                        setContainer(i, Common.HOME_LIST_THEME_TYPE, themeView.getView());
                        break;
                    case 2://单品推荐
                        productCount++;
                        // Product and artisan entries must carry a "suggest" map; its item list
                        // may be missing, which gives an empty list.
                        HashMap<String, Object> productSuggest = (HashMap<String, Object>) resultArray.get(i).get("suggest");
                        ArrayList<HashMap<String, Object>> productHashMaps = (ArrayList<HashMap<String, Object>>) productSuggest.get("product");
                        ArrayList<PPProduct> productObjs = new ArrayList<PPProduct>();
                        if (productHashMaps != null && productHashMaps.size() > 0) {
                            for (HashMap<String, Object> map : productHashMaps) {
                                PPProduct product = PPDataProvider.getProductObject(map);
                                productObjs.add(product);
                            }
                        }
                        params.clear();
                        params.put("sug_date", productSuggest.get("sug_date"));
                        params.put("sug_name", productSuggest.get("sug_name"));
                        params.put("productObjs", productObjs);
                        MLYMainProductView productView = new MLYMainProductView(this, params, productCount);
                        productView.setOnViewClickListener(onViewClickListener);
                        setContainer(i, Common.HOME_LIST_PRODUCT_TYPE, productView.getView());
                        break;
                    case 3://技师推荐
                        artisanCount++;
                        HashMap<String, Object> artisanSuggest = (HashMap<String, Object>) resultArray.get(i).get("suggest");
                        ArrayList<HashMap<String, Object>> artisans = (ArrayList<HashMap<String, Object>>) artisanSuggest.get("artisan");
                        ArrayList<PPNail> artisanObjs = new ArrayList<PPNail>();
                        if (artisans != null && artisans.size() > 0) {
                            for (HashMap<String, Object> map : artisans) {
                                PPNail nail = PPDataProvider.getNailObject(map);
                                artisanObjs.add(nail);
                            }
                        }
                        params.clear();
                        params.put("sug_date", artisanSuggest.get("sug_date"));
                        params.put("sug_name", artisanSuggest.get("sug_name"));
                        params.put("artisanObjs", artisanObjs);
                        MLYMainArtisanView artisanView = new MLYMainArtisanView(this, params, artisanCount);
                        artisanView.setOnViewClickListener(onViewClickListener);
                        setContainer(i, Common.HOME_LIST_ARTISAN_LIST, artisanView.getView());
                        break;

                }
            }
        }
    }

    /**
     * Rebuilds mBanners from the response's "banner" array; when that array is missing or empty,
     * loadBanner is skipped and the pager keeps its previous pages.
     */
    private void LoadingCarousel(Object result) {
        mBanners.clear();
        ArrayList<HashMap<String, Object>> banners = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) result).get("banner");
        if (banners != null && banners.size() > 0) {
            for (HashMap<String, Object> banner : banners) {
                PPBanners bannerObj = PPDataProvider.getBannersObject(banner);
                mBanners.add(bannerObj);
            }
            loadBanner();
        }
    }


}
