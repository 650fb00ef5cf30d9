/*
 * Builds a listing screen with three filter tabs (shop, sort order, grade) above the base
 * activity's list, plus a price-table button and an address picker. addTopView resets the shared
 * shop filter list and makes sure the shared shop and grading lists exist, fetching them first
 * when needed. setTopView then creates the FilterViews, and initListener wires them. Each tab
 * selection writes the base class's query fields (mShop_id, mSort, mSort_type, mGrade), and
 * onRefresh reloads the list only when that tab's title changes. When wantLoad is set, onStart
 * schedules a single reload.
 */
package com.rallelia.app.artisan.activity.artisan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.MLYGetFilterInfo;
import com.rallelia.app.artisan.MLYGetShopList;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.address.MLYAddAddressActivity;
import com.rallelia.app.artisan.activity.address.MLYMyAddressesActivity;
import com.rallelia.app.artisan.activity.mine.MLYPriceTableActity;
import com.rallelia.app.artisan.bean.MLYShop;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.ExpandTab.ExpandTabView;
import com.rallelia.app.artisan.ui.ExpandTab.FilterView;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.ThreadUtil;

import java.util.ArrayList;

public class MLYMeiFaArtisanActivity extends MLYBaseArtisanActivity {
    private ExpandTabView mExpandTabView;
    private FilterView filterView;
    private FilterView filterView1;
    private FilterView filterView2;

    /**
     * Parallel lists: index i of mViewArray is the FilterView whose tab label is at index i of
     * mTextArray. getPositon and the ExpandTabView titles rely on this shared order.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private ArrayList<String> mTextArray = new ArrayList<String>();

    private LinearLayout ll_context;
    private TextView mButtonPrice;
    private TextView title;
    /**
     * Raw ids from the last selection in each tab. The mapped values that the load actually uses
     * are stored in the base class fields.
     */
    private String shop_id;
    private String type_id;
    private String grade_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_select_meifa_nail);
        ll_context = (LinearLayout) findViewById(R.id.ll_context);
        mButtonPrice = (TextView) findViewById(R.id.button_pricetable);

        title = (TextView) findViewById(R.id.title);
        title.setText("美发");

        ll_context.addView(addTopView());

        // One Bundle is created here and reused by every click, so each click overwrites its
        // "category" entry with the current mSkill.
        final Bundle extra = new Bundle();

        mButtonPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                extra.putString("category", mSkill);

                // The price table opens, and the statistics event fires, only when mSkill is "6".
                // For any other value the button does nothing.
                if ("6".equals(mSkill)) {
                    EventStatistics.setStatService(MLYMeiFaArtisanActivity.this,
                            EventStatistics.SALON_PRICE, null);

                    showIntent(MLYPriceTableActity.class, extra);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The Runnable clears wantLoad after calling loadAgainFromPullToRefresh, so later onStart
        // calls skip the reload until wantLoad is set again. It is passed to
        // ThreadUtil.runInMainThread together with 300L.
        if (wantLoad) {
            ThreadUtil.runInMainThread(MLYMeiFaArtisanActivity.this.getMySelf(), new Runnable() {
                @Override
                public void run() {
                    loadAgainFromPullToRefresh();
                    wantLoad = false;

                }
            }, 300L);
        }
    }


    private View addTopView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        View view = LayoutInflater.from(this).inflate(R.layout.layout_artisan_expandtab, null);
        view.setLayoutParams(lp);
        // Replaced on every call and seeded with a sentinel "全部店铺" entry whose shop_id is -10.
        // setTopView appends the city's shops after it, and the shop listener turns -10 back into
        // "no shop filter".
        Common.gFilterCityShopList = new ArrayList<>();
        MLYShop mlyShop = new MLYShop();
        mlyShop.shop_name = "全部店铺";
        mlyShop.shop_id = -10;
        Common.gFilterCityShopList.add(mlyShop);
        // Assigned before any fetch starts, so setTopView can still use it when it runs later from
        // a callback.
        mExpandTabView = (ExpandTabView)view.findViewById(R.id.expandtab_top_view);

        // Three cases. If there is no shop list yet, the shops are fetched, then the config too
        // when artisan_grading is empty, and only then are the tabs built. If artisan_grading is
        // null, only the config is fetched. Otherwise the tabs are built now. In the fetch cases
        // the view is returned empty and filled in later; a false callback result leaves the tabs
        // unbuilt.
        if (Common.gCurrentCityShopList == null) {
            MLYGetShopList getShopList = new MLYGetShopList(this);
            getShopList.getCurrentCityShopList(this);
            getShopList.setOnGetShopList(new MLYGetShopList.OnGetShopListListener() {
                @Override
                public void onSuccess(boolean b) {
                    if (b) {
                        if (Common.artisan_grading.size() == 0) {
                            MLYGetFilterInfo filterInfo = MLYGetFilterInfo.getMLYGetFilterInfo(getApplicationContext());
                            filterInfo.getConfigInfo(MLYMeiFaArtisanActivity.this);
                            filterInfo.setOnGetArtisanGradingList(new MLYGetFilterInfo.OnGetArtisanGradingListListener() {
                                @Override
                                public void onSuccess(boolean b) {
                                    if (b) {
                                        setTopView();
                                    }
                                }
                            });
                        } else {
                            setTopView();
                        }
                    }
                }
            });
        }
        else if (Common.artisan_grading == null){
            MLYGetFilterInfo filterInfo = MLYGetFilterInfo.getMLYGetFilterInfo(getApplicationContext());
            filterInfo.getConfigInfo(MLYMeiFaArtisanActivity.this);
            filterInfo.setOnGetArtisanGradingList(new MLYGetFilterInfo.OnGetArtisanGradingListListener() {
                @Override
                public void onSuccess(boolean b) {
                    if (b) {
                        setTopView();
                    }
                }
            });
        }
        else {
            setTopView();
        }

        return view;
    }

    private void initListener() {
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PPNail nail = (PPNail) parent.getItemAtPosition(position);
                if (null != nail) {
                    displayNail(nail);
                }
            }
        });

        filterView.setOnSelectListener(new FilterView.OnSelectListener() {
            @Override
            public void getValue(String distance, String showText) {
                shop_id = distance;
                // "-10" is the "all shops" entry, meaning no shop filter
                if (shop_id.equals("-10")){
                    mShop_id = null;
                }
                else {
                    mShop_id = shop_id;
                }
                // The pull-to-refresh view is reset before onRefresh decides whether to reload.
                mPullToUpdate.resetView();
                onRefresh(filterView, showText);
            }
        });

        filterView1.setOnSelectListener(new FilterView.OnSelectListener() {
            @Override
            public void getValue(String distance, String showText) {
                type_id = distance;

                // Each sort id maps to a field and a direction: "-7" gives "order" desc, "-6"
                // gives "score" desc, and "-8" clears both. Any other id keeps the previous sort
                // but still goes through onRefresh.
                if (type_id.equals("-8")) {
                    mSort = null;
                    mSort_type = null;
                } else if (type_id.equals("-7")) {
                    mSort = "order";
                    mSort_type = "desc";
                }
                else if (type_id.equals("-6")) {
                    mSort = "score";
                    mSort_type = "desc";
                }

                mPullToUpdate.resetView();
                onRefresh(filterView1, showText);
            }
        });

        filterView2.setOnSelectListener(new FilterView.OnSelectListener() {
            @Override
            public void getValue(String distance, String showText) {
                grade_id = distance;
                // "grading" is the no-grade entry. It clears mGrade and forces the tab label back
                // to "等级".
                if (grade_id.equals("grading")) {
                    mGrade = null;
                    showText = "等级";
                }
                else {
                    mGrade = grade_id;
                }
                mPullToUpdate.resetView();
                onRefresh(filterView2, showText);
            }
        });
    }

    /**
     * Collapses the open tab, then finds that tab's index by identity. Only when the chosen text
     * differs from the current title does it clear paramMap and reload. For example, if the title
     * is "综合排序" and the user picks "-6" with a different text, the title changes and the list
     * reloads. Picking the option already shown just rewrites the same title.
     */
    private void onRefresh(View view, String showText) {
        mExpandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !mExpandTabView.getTitle(position).equals(showText)) {
            mExpandTabView.setTitle(showText, position, "artisan");
            paramMap.clear();
            loadAgainFromPullToRefresh();
        }
        else {
            mExpandTabView.setTitle(showText, position, "artisan");
        }
    }

    /**
     * Compares references rather than calling equals, so only the FilterView instances stored by
     * setTopView match. Any other view gives -1.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * When Common.gUser is set, the user picks from saved addresses with justSelect true.
     * Otherwise location is started and the add-address screen opens. Both paths use
     * REQUEST_CODE_GET_MY_ADDRESS, so either result comes back under one request code.
     */
    public void setLocation(View view) {

        Bundle extra = new Bundle();

        if (null != Common.gUser) {
            extra.putBoolean("justSelect",true);

            showIntentForResult(MLYMyAddressesActivity.class, Common.REQUEST_CODE_GET_MY_ADDRESS, extra);
        }
        else {
            ((NailApplication) getApplication()).startLocation();
            showIntentForResult(MLYAddAddressActivity.class, Common.REQUEST_CODE_GET_MY_ADDRESS, extra);
        }
    }

    /**
     * Requires Common.gCurrentCityShopList, artisan_meifa_sequence and artisan_grading to be
     * loaded. Views and labels are added in the same order so that tab index i lines up in both
     * lists. initListener runs last because it attaches listeners to the FilterViews created here.
     */
    private void setTopView() {
        Common.gFilterCityShopList.addAll(Common.gCurrentCityShopList);

        filterView = new FilterView(MLYMeiFaArtisanActivity.this, Common.gFilterCityShopList);
        filterView1 = new FilterView(MLYMeiFaArtisanActivity.this, Common.artisan_meifa_sequence);
        filterView2 = new FilterView(MLYMeiFaArtisanActivity.this, Common.artisan_grading);
        mViewArray.add(filterView);
        mViewArray.add(filterView1);
        mViewArray.add(filterView2);
        mTextArray.add("全部店铺");
        mTextArray.add("综合排序");
        mTextArray.add("等级");
        mExpandTabView.setValue(mTextArray, mViewArray, "artisan", Common.ProductType_MEIFA);
        initListener();
    }

}
