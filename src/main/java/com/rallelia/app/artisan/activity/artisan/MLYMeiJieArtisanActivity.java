/*
 * Builds a listing screen with two filter tabs, sort order and grade, above the base activity's
 * list. The tabs are built at once when Common.artisan_grading has entries; otherwise the config
 * is fetched first and the tabs are built on a successful callback. Selections set the base
 * class's mSort, mSort_type and mGrade. Unlike a title-compare refresh, onRefresh here reloads
 * whenever the tab is found, even if the same option is chosen again. Tapping an item records a
 * statistics event and then calls displayNail.
 */
package com.rallelia.app.artisan.activity.artisan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.MLYGetFilterInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.ExpandTab.ExpandTabView;
import com.rallelia.app.artisan.ui.ExpandTab.FilterView;
import com.rallelia.app.artisan.util.ThreadUtil;

import java.util.ArrayList;

public class MLYMeiJieArtisanActivity extends MLYBaseArtisanActivity {
    private ExpandTabView mExpandTabView;
    private FilterView filterView;
    private FilterView filterView1;

    /**
     * Parallel lists: index i of mViewArray is the FilterView whose label is at index i of
     * mTextArray, and getPositon relies on this order.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
    private ArrayList<String> mTextArray = new ArrayList<String>();

    private LinearLayout ll_context;
    private String type_id;
    private String grade_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_select_nail);
        ll_context = (LinearLayout) findViewById(R.id.ll_context);
        ll_context.addView(addTopView());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Runnable clears wantLoad after reloading, so later onStart calls skip the reload
        // until the flag is set again. It goes through ThreadUtil.runInMainThread with 300L.
        if (wantLoad) {
            ThreadUtil.runInMainThread(MLYMeiJieArtisanActivity.this.getMySelf(), new Runnable() {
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
        mExpandTabView = (ExpandTabView)view.findViewById(R.id.expandtab_top_view);

        // An empty grading list triggers a config fetch, and setTopView runs only on a true
        // callback result. Until then the returned view has no tabs.
        if (Common.artisan_grading.size() == 0) {
            MLYGetFilterInfo filterInfo = MLYGetFilterInfo.getMLYGetFilterInfo(getApplicationContext());
            filterInfo.getConfigInfo(MLYMeiJieArtisanActivity.this);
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
                    // The event is sent only for non-null items, before displayNail.
                    StatService.onEvent(MLYMeiJieArtisanActivity.this, "eyelash_all_designers", "");
                    displayNail(nail);
                }
            }
        });

        filterView.setOnSelectListener(new FilterView.OnSelectListener() {
            @Override
            public void getValue(String distance, String showText) {
                type_id = distance;

                // "-7" gives distance ascending, "-6" gives order descending, "-5" gives score
                // descending, and "-8" clears sorting. Any other id keeps the previous sort but
                // still refreshes.
                if (type_id.equals("-8")) {
                    mSort = null;
                    mSort_type = null;
                } else if (type_id.equals("-7")) {
                    mSort = "distance";
                    mSort_type = "asc";
                }
                else if (type_id.equals("-6")) {
                    mSort = "order";
                    mSort_type = "desc";
                } else if (type_id.equals("-5")) {
                    mSort = "score";
                    mSort_type = "desc";
                }

                onRefresh(filterView, showText);
            }
        });

        filterView1.setOnSelectListener(new FilterView.OnSelectListener() {
            @Override
            public void getValue(String distance, String showText) {
                grade_id = distance;
                // "grading" is the no-grade entry. It clears mGrade and restores the "等级" label.
                if (grade_id.equals("grading")) {
                    mGrade = null;
                    showText = "等级";
                }
                else {
                    mGrade = grade_id;
                }

                onRefresh(filterView1, showText);
            }
        });
    }

    /**
     * Collapses the tab, then sets the title, clears paramMap and reloads whenever getPositon
     * finds the view. If the view is not found (-1), nothing is updated.
     */
    private void onRefresh(View view, String showText) {
        mExpandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0) {
            mExpandTabView.setTitle(showText, position, "artisan");
            paramMap.clear();
            loadAgainFromPullToRefresh();
        }
    }

    /**
     * Reference comparison, so only the instances added in setTopView match. Any other view gives
     * -1.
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
     * Needs the shared sequence and grading lists loaded. Views and labels go in the same order,
     * and initListener follows because it attaches to the FilterViews created here.
     */
    private void setTopView() {
        filterView = new FilterView(MLYMeiJieArtisanActivity.this, Common.artisan_sequence);
        filterView1 = new FilterView(MLYMeiJieArtisanActivity.this, Common.artisan_grading);
        mViewArray.add(filterView);
        mViewArray.add(filterView1);
        mTextArray.add("综合排序");
        mTextArray.add("等级");
        mExpandTabView.setValue(mTextArray, mViewArray, "artisan", Common.ProductType_MEIJIA);
        initListener();
    }
}
