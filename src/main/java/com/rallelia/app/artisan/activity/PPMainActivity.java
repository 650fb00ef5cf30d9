/*
 * Home screen: a banner carousel with page dots, four service-category buttons whose colour and
 * count text come from the shared home-module objects in Common, and order-state labels for those
 * modules. After the views are bound it registers on the event bus, then loads banners, the city
 * list or location, saved addresses, home modules and filter info. Bus events and the module
 * loader reset or set mRequestModulFinish and rerun reloadContent or setModuleData. That flag
 * decides both whether category buttons may navigate and whether setModuleData starts another
 * module request. Carousel auto-scroll runs only between onResume and onPause.
 */
package com.rallelia.app.artisan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.MLYGetFilterInfo;
import com.rallelia.app.artisan.MLYGetHomeModule;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.artisan.MLYInviteArtisanActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderGroupActivity;
import com.rallelia.app.artisan.activity.order.MLYOrderStatusActivity;
import com.rallelia.app.artisan.activity.product.MLYRecommendProductActivity;
import com.rallelia.app.artisan.activity.works.MLYTabNaillActivity;
import com.rallelia.app.artisan.adapter.PPBannerAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPProductAdapter;
import com.rallelia.app.artisan.bean.MLYHomeModule;
import com.rallelia.app.artisan.bean.PPBanners;
import com.rallelia.app.artisan.bean.PPCity;
import com.rallelia.app.artisan.ui.AutoScrollViewPager;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.ImageCacheUtil;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.TimeUtil;
import com.rallelia.app.artisan.util.Util;
import com.rallelia.app.artisan.util.events.MLYChangeIndexModuleEvent;
import com.rallelia.app.artisan.util.events.PPChangeCityEvent;
import com.rallelia.app.artisan.util.events.PPNetworkEvent;
import com.rallelia.app.artisan.util.events.PPOrderDataChangeEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 首页
 *
 */
@EActivity(R.layout.main)
public class PPMainActivity extends PPBaseActivity {

    @ViewById(R.id.tv_eyelash)
    TextView mEyelashTv;

    @ViewById(R.id.dots)
    LinearLayout mDotsLayout;
    @ViewById(R.id.tv_makeup)
    TextView mMakeupTV;
    @ViewById(R.id.carouselView)
    AutoScrollViewPager mCarouselView;
    @ViewById(R.id.tv_nail)
    TextView mNailTv;
    @ViewById(R.id.button_search)
    RelativeLayout mSearchButton;
    @ViewById(R.id.tv_haircut)
    TextView mHaircutTv;
    @ViewById(R.id.main_text_location)
    TextView mLocation;

    /**
     * Count labels under the category buttons; setCountAndColor fills each one with its module's
     * tips text.
     */
    @ViewById(R.id.tv_count_nail)
    TextView mNailCount;
    @ViewById(R.id.tv_count_haircut)
    TextView mHaircutCount;
    @ViewById(R.id.tv_count_makeup)
    TextView mMakeupCount;
    @ViewById(R.id.tv_count_eyelash)
    TextView mEyelashCount;

    /**
     * Assigned in afterViews from getAdapter, which builds a PPProductAdapter with null as its
     * second argument.
     */
    protected PPBaseAdapter mRecommendAdapter = null;

    /**
     * Banners parsed from the latest banner response; startCarousel clears it first, and onEvent
     * treats an empty list as a sign that banners still need loading.
     */
    private ArrayList<PPBanners> mBanners = new ArrayList<PPBanners>();
    private com.rallelia.app.artisan.adapter.PPBannerAdapter mBannerAdapter = null;
    /**
     * City name reported by the location callback; checkCity does nothing while this is null.
     */
    private String mCurrentCityName = null;
    /**
     * Order-state labels, looked up by findViewById in afterViews instead of injected like the
     * fields above.
     */
    private TextView mTVEyelashState;
    private TextView mTVHairCutState;
    private TextView mTVMakeupState;
    private TextView mTVNailState;

    /**
     * Maps each state label's id to its module in Common and passes that module to
     * orderStateClick.
     */
    private View.OnClickListener orderStateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_nail_state:
                    orderStateClick(Common.gNailModule);
                    break;
                case R.id.tv_haircut_state:
                    orderStateClick(Common.gHaircutModule);
                    break;
                case R.id.tv_makeup_state:
                    orderStateClick(Common.gMakeupModule);
                    break;
                case R.id.tv_eyelash_state:
                    orderStateClick(Common.gEyelashModule);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Does nothing for STYLE_0, the style under which setOrderState hides the label. mExtra is
     * reused, so it is cleared to drop keys from an earlier click. With an order_id the order
     * status screen opens with that id and this class name as "from"; without one the order group
     * screen opens with no extras.
     */
    private void orderStateClick(MLYHomeModule module) {
        if (module.state.style == Common.HOME_MODULE_STATE_STYLE_0) {
            return;
        }
        if (mExtra == null) {
            mExtra = new Bundle();
        } else {
            mExtra.clear();
        }
        if (module.state.param.order_id != null) {
            mExtra.putString("order_id", module.state.param.order_id);
            mExtra.putString("from", this.getClass().getName());
            showIntent(MLYOrderStatusActivity.class, mExtra);
        } else {
            showIntent(MLYOrderGroupActivity.class);
        }
    }

    /**
     * Category codes 1, 3, 6 and 7 go to showArtist with their display names. The location label
     * opens the city picker for a result, which onActivityResult handles.
     */
    @Click({R.id.button_nail, R.id.button_eyelash, R.id.button_haircut, R.id.button_makeup, R.id.button_search,
            R.id.main_text_location})
    void onButtonClickListener(View v) {
        switch (v.getId()) {
            case R.id.button_nail:// 美甲
                showArtist(1, "美甲", Common.gNailModule);
                break;

            case R.id.button_eyelash:// 美睫
                showArtist(3, "美睫", Common.gEyelashModule);
                break;

            case R.id.button_haircut:// 美发
                showArtist(6, "美发", Common.gHaircutModule);
                break;

            case R.id.button_makeup:// 美妆
                showArtist(7, "美妆", Common.gMakeupModule);
                break;

            case R.id.button_search:
                showIntent(PPSearchNailActivity_.class, getBundleFromExist());
                break;

            case R.id.main_text_location:
                showIntentForResult(MLYCityActivity.class, Common.REQUEST_CODE_CITY);

                break;
            default:
                break;
        }
    }

    /**
     * The state labels must be found before anything calls setOrderState. Registering on the bus
     * before the requests start lets events raised during loading reach onEvent.
     * Common.gCurrentCity must already be set, because its name is read here and startCarousel
     * reads its code.
     */
    @AfterViews
    void afterViews() {
        mTVHairCutState = (TextView) findViewById(R.id.tv_haircut_state);
        mTVNailState = (TextView) findViewById(R.id.tv_nail_state);
        mTVMakeupState = (TextView) findViewById(R.id.tv_makeup_state);
        mTVEyelashState = (TextView) findViewById(R.id.tv_eyelash_state);

        mRecommendAdapter = getAdapter();
        // Cycling carousel that advances every 3000 ms, with page transitions slowed by a factor
        // of 3.
        mCarouselView.setCycle(true);
        mCarouselView.setInterval(3000);
        mCarouselView.setAutoScrollDurationFactor(3);
        mCarouselView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selects only the dot whose index equals the banner index that
                // mBannerAdapter.getPosition maps the pager position to. With three dots, if
                // getPosition returns 1, dot 1 is selected and dots 0 and 2 are cleared.
                for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
                    if (i == mBannerAdapter.getPosition(position)) {
                        mDotsLayout.getChildAt(i).setSelected(true);
                    } else {
                        mDotsLayout.getChildAt(i).setSelected(false);
                    }
                }
            }
        });

        // 事件注册
        PPBusProvider.getInstance().register(this);

        mLocation.setText(Common.gCurrentCity.name);
        reloadContent();
        requestCitys();
        requestMyAddresses();

        requestModuleData();

        requestFilterInfo();

    }

    /**
     * When the loader finishes, its listener sets mRequestModulFinish to true and calls
     * setModuleData, which then refreshes the views without requesting again.
     */
    private void requestModuleData() {
        getHomeModule.requestHomeModule(this);
        getHomeModule.setFinishLoadListener(getHomeModuleListener);
    }

    /**
     * A null module leaves the label untouched. STYLE_1 shows the server tips and STYLE_2 shows a
     * countdown built from param.sec. Any other non-zero style makes the label visible and
     * clickable but keeps its previous text.
     */
    private void setOrderState(MLYHomeModule module, TextView stateView) {
        if (module != null) {
            if (module.state.style == Common.HOME_MODULE_STATE_STYLE_0) {
                stateView.setVisibility(View.GONE);
            } else {
                stateView.setVisibility(View.VISIBLE);
                stateView.setOnClickListener(orderStateListener);
                if (module.state.style == Common.HOME_MODULE_STATE_STYLE_1) {
                    stateView.setText(module.state.tips);
                }
                if (module.state.style == Common.HOME_MODULE_STATE_STYLE_2) {
                    stateView.setText("倒计时:" + TimeUtil.caculateSec2Time(module.state.param.sec));
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Saves the image cache and leaves the bus before the activity is torn down, so no further
        // events are delivered to it.
        ImageCacheUtil.getInstance().saveImageCacheData();
        PPBusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Auto-scroll is stopped while the screen is not in the foreground and restarted in
        // onResume.
        mCarouselView.stopAutoScroll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCarouselView.startAutoScroll();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 需要重新请求服务器数据
     */
    private void reloadContent() {
        // Reloads banners from the server and refreshes the modules; setModuleData also starts a
        // module request whenever mRequestModulFinish is false.
        startCarousel();
        setModuleData();

    }

    /**
     * Dispatches on banner.type: "link" opens the web view, "product" the recommended products,
     * "artisan" the artisan invite screen. Any other type does nothing. param is forwarded as
     * "params" only when it is a HashMap.
     */
    private void showActivity(PPBanners banner) {
        if ("link".equals(banner.type)) {
            Bundle extra = new Bundle();
            extra.putString("url", banner.url);
            extra.putString("title", banner.title);
            extra.putString("description", banner.description);
            showIntent(PPWebviewActivity_.class, extra);

        } else if ("product".equals(banner.type)) {
            Bundle extra = new Bundle();
            extra.putString("from", "PPMainActivity");
            extra.putString("url", banner.url);
            if (banner.param instanceof HashMap<?, ?>) {
                extra.putSerializable("params", (HashMap<String, String>) banner.param);
            }
            extra.putString("title_name", banner.title);
            showIntent(MLYRecommendProductActivity.class, extra);
        } else if ("artisan".equals(banner.type)) {
            Bundle extra = new Bundle();
            extra.putString("from", "PPMainActivity");
            extra.putString("url", banner.url);
            extra.putString("title_name", banner.title);
            if (banner.param instanceof HashMap<?, ?>) {
                extra.putSerializable("params", (HashMap<String, String>) banner.param);
            }
            showIntent(MLYInviteArtisanActivity.class, extra);
        }
    }

    /**
     * Navigates only when the module exists and the module request has finished; otherwise it
     * shows the network error toast. A module marked not in service shows a "coming soon" dialog
     * with the current city's name. The category code travels as a string, so 6 becomes "6".
     */
    private void showArtist(int category, String category_name, MLYHomeModule obj) {
        if (obj != null && mRequestModulFinish) {
            if (Common.IS_NOT_SERVICE == obj.is_service) {
                Util.displayDialog(null, Common.gCurrentCity.name + "即将开通,敬请期待", this);
            } else {
                Bundle extra = new Bundle();
                extra.putString("from", "category");
                extra.putString("type", category + "");
                extra.putString("title_name", category_name);
                showIntent(MLYTabNaillActivity.class, extra);
            }

        } else {
            // 数据为空,有请求
            Util.displayToastShort(this, getResources().getString(R.string.network_error));

        }

    }

    /**
     * Supplies the adapter that afterViews stores in mRecommendAdapter.
     */
    @Override
    protected PPBaseAdapter getAdapter() {
        return new PPProductAdapter(this, null);
    }

    @Override
    protected void requestData(int page) {

    }

    /**
     * Only called after at least one banner was parsed, so child 0 exists to be preselected.
     */
    private void initDots(int count) {
        mDotsLayout.removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            mDotsLayout.addView(initDot());
        }
        mDotsLayout.getChildAt(0).setSelected(true);// 默认第一个是选中

    }

    /**
     * Inflated with a null parent, so the dot is attached only when initDots adds it.
     */
    private View initDot() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dot, null);
        return view;
    }

    /**
     * Bus entry point, dispatched by event type. Network status 0 reloads only while no banners
     * are loaded. A city change reloads everything. MLYChangeIndexModuleEvent marks the modules as
     * loaded and only refreshes the views. An order change clears the flag so that setModuleData
     * fetches the modules again.
     */
    public void onEvent(Object event) {
        if (event instanceof PPNetworkEvent) {
            int statue = ((PPNetworkEvent) event).mStatus;
            if (statue == 0 && mBanners.size() == 0) {
                mRequestModulFinish = false;
                Log.i("PPMainActivity", "网络ok重新加载");
                reloadContent();

            }
        } else if (event instanceof PPChangeCityEvent) {
            Log.i("PPMainActivity", "城市地址改变");
            mRequestModulFinish = false;
            reloadContent();
        } else if (event instanceof MLYChangeIndexModuleEvent) {
            Log.i("PPMainActivity", "首页四个模块请求完毕");
            mRequestModulFinish = true;
            setModuleData();
        } else if (event instanceof PPOrderDataChangeEvent) {
            Log.i("PPMainActivity", "订单状态改变");
            mRequestModulFinish = false;
            setModuleData();
        }
    }

    /**
     * The views are filled straight away from the current Common modules, which may be stale. When
     * the flag is false the request's listener later sets it to true and calls this method again,
     * which updates the views without a second request.
     */
    private void setModuleData() {

        if (!mRequestModulFinish) {
            requestModuleData();
        }

        setCountAndColor(Common.gHaircutModule, mHaircutTv, mHaircutCount);
        setCountAndColor(Common.gNailModule, mNailTv, mNailCount);
        setCountAndColor(Common.gEyelashModule, mEyelashTv, mEyelashCount);
        setCountAndColor(Common.gMakeupModule, mMakeupTV, mMakeupCount);

    }

    /**
     * Saved addresses are requested only for a logged-in user.
     */
    private void requestMyAddresses() {
        if (Common.gUser == null)

            return;
        ((NailApplication) getApplication()).requestFaverAddress(true, null);
    }

    /**
     * Linear scan by exact name; returns null when no city matches. The caller must ensure
     * Common.gCitys is not null.
     */
    private PPCity getCityInCityList(String cityName) {
        for (PPCity city : Common.gCitys) {
            if (city.name.equals(cityName)) {
                return city;
            }

        }

        return null;

    }

    /**
     * Runs only when no current city is cached. The city list request and the location callback
     * may arrive in either order; each calls checkCity only if there is still no current city.
     * checkCity needs both the list and the located name, so the later of the two does the
     * matching. If the city list request fails, the city picker opens instead.
     */
    private void requestCitys() {
        PPCity city = ((NailApplication) getApplication()).getCurrentCity();
        if (city == null) {
            ((NailApplication) getApplication()).requestCitys(new NailApplication.OnRequestListener() {

                @Override
                public void onFinish(Object result) {
                    PPCity city = ((NailApplication) getApplication()).getCurrentCity();
                    if (city == null) {
                        checkCity();

                    }
                }

                @Override
                public void onFail(Object result, int errorCode) {
                    showIntentForResult(MLYCityActivity.class, Common.REQUEST_CODE_CITY);
                }

                @Override
                public void onFinish(Object result, boolean hasMore) {
                }
            });
            ((NailApplication) getApplication())
                    .setOnRequestLocationListener(new NailApplication.OnRequestLocationListener() {
                @Override
                public void onGetPoi(PoiInfo poi) {
                }

                @Override
                public void onFinish(BDLocation result) {
                    mCurrentCityName = result.getCity();
                    PPCity city = ((NailApplication) getApplication()).getCurrentCity();
                    // 如果缓单中没有Currentcity
                    if (city == null) {
                        checkCity();
                    }
                }
            });
        }

    }

    /**
     * A located city found in the list becomes the global current city, is saved, labels the
     * screen, and triggers a reload. A located city not in the list sends the user to the picker.
     */
    private void checkCity() {
        if (Common.gCitys != null && mCurrentCityName != null) {
            PPCity cit = getCityInCityList(mCurrentCityName);
            if (cit != null) {
                Common.gCurrentCity = cit;
                ((NailApplication) getApplication()).saveCity(cit);
                mLocation.setText(Common.gCurrentCity.name);
                reloadContent();
            } else {
                showIntentForResult(MLYCityActivity.class, Common.REQUEST_CODE_CITY);
            }
        }

    }

    /**
     * Old banners, dots and adapter are discarded before the request, so the pager never shows
     * banners from the previous city. The request posts the city code with sub_source "2" and
     * source "1". Failures leave the carousel empty.
     */
    private void startCarousel() {
        mBanners.clear();
        mDotsLayout.removeAllViews();
        if (mBannerAdapter != null) {
            mCarouselView.setAdapter(null);
            mBannerAdapter = null;
        }
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("city", Common.gCurrentCity.code);
        paramsMap.put("sub_source", "2");
        paramsMap.put("source", "1");
        HttpConnection.postData(HttpConnection.SERVER_URL + HttpConnection.BANNER_URL, paramsMap, this,
                new HttpConnection.OnConnectionListener() {
                    @Override
                    public void onSucceed(Object result) {
                        if (result != null && "" != result) {
                            HashMap<String, Object> root = (HashMap<String, Object>) result;
                            ArrayList<HashMap<String, Object>> banners = (ArrayList<HashMap<String, Object>>) root
                                    .get("banner");

                            // A missing or empty "banner" list leaves the carousel without an
                            // adapter or dots.
                            if (banners != null && banners.size() > 0) {
                                for (HashMap<String, Object> item : banners) {
                                    PPBanners banner = new PPBanners();
                                    banner.title = (String) item.get("title");
                                    banner.description = (String) item.get("description");
                                    banner.url = (String) item.get("url");
                                    banner.img_path = (String) item.get("img_path");
                                    banner.type = (String) item.get("type");
                                    banner.param = item.get("param");
                                    mBanners.add(banner);
                                }

                                // Each call nulls the adapter beforehand, so a new adapter is
                                // built over the freshly filled list.
                                if (mBannerAdapter == null) {
                                    mBannerAdapter = new PPBannerAdapter(PPMainActivity.this, mBanners);
                                    mBannerAdapter.setBannerClickListener(new PPBannerAdapter.OnBannerClickListener() {

                                        @Override
                                        public void onClick(PPBanners banner) {
                                            showActivity(banner);

                                        }
                                    });
                                    mCarouselView.setAdapter(mBannerAdapter);
                                }
                                initDots(mBanners.size());
                            }
                        }

                    }

                    @Override
                    public void onFail(String errorMsg, int errorCode) {

                    }
                });

    }

    /**
     * Modules that are not in service are greyed with edit_bg_color and the others are black; in
     * both cases the count text comes from tips. A null module leaves both views as they are.
     */
    private void setCountAndColor(MLYHomeModule obj, TextView tv, TextView countTv) {
        if (obj != null) {
            if (Common.IS_NOT_SERVICE == obj.is_service) {
                tv.setTextColor(getResources().getColor(R.color.edit_bg_color));

            } else {
                tv.setTextColor(getResources().getColor(R.color.Black));

            }
            countTv.setText(obj.tips);
        }
    }

    /**
     * Bundle reused across orderStateClick calls and cleared each time.
     */
    private Bundle mExtra;
    private MLYGetFilterInfo filterInfo;

    /**
     * One loader per activity; requestModuleData reassigns the listener on every request.
     */
    private MLYGetHomeModule getHomeModule = new MLYGetHomeModule();
    private MLYGetHomeModule.FinishLoadListener getHomeModuleListener = new MLYGetHomeModule.FinishLoadListener() {

        @Override
        public void onSuccessed(boolean isfinish) {
            mRequestModulFinish = true;
            setModuleData();

        }
    };
    /**
     * False until the module request reports success; it gates showArtist and prevents
     * setModuleData from requesting again.
     */
    private boolean mRequestModulFinish = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the city picker is handled: its "city_name" extra updates
        // the label and the filter info is fetched again.
        if (resultCode == RESULT_OK && requestCode == (Common.REQUEST_CODE_CITY)) {
            String city_name = data.getStringExtra("city_name");
            mLocation.setText(city_name);
            requestFilterInfo();
        }
    }

    /**
     * Obtains the loader from its static getter, clears its lists, then fetches the filter info
     * and the config info.
     */
    private void requestFilterInfo() {
        filterInfo = MLYGetFilterInfo.getMLYGetFilterInfo(getApplicationContext());
        filterInfo.ClearAllArrayList(true);
        filterInfo.getFilterInfo(this);
        filterInfo.getConfigInfo(this);
    }
}
