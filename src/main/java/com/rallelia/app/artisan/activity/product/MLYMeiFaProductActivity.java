/*
 * Shows the hair product list with a three-tab filter bar (sort, style, length) and a filter
 * button that opens a separate filter screen. Each tab choice or returned filter result writes
 * inherited query fields (mSort, mSort_type, mStyle, mLength, mPrice, mLabel_id), clears paramMap
 * and calls loadAgainFromPullToRefresh to reload. onCreate builds the bar through addTopView,
 * which must create the FilterViews before initListener attaches their listeners. The filter
 * screen is started on the parent activity, and this class handles the result in
 * onTabActivityResult by checking the same request code.
 */
package com.rallelia.app.artisan.activity.product;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.filter.MLYMeiFaFilterActivity;
import com.rallelia.app.artisan.activity.filter.OnTabActivityResultListener;
import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.ui.ExpandTab.ExpandTabView;
import com.rallelia.app.artisan.ui.ExpandTab.FilterView;
import com.rallelia.app.artisan.util.ThreadUtil;

import java.util.ArrayList;

/***
 * 美发产品列表
 */
public class MLYMeiFaProductActivity extends MLYBaseProductActivity implements OnTabActivityResultListener {
    /**
     * Tab popups in tab order: sort, style, length.
     */
    private FilterView             filterView;
    private FilterView             filterView1;
    private FilterView             filterView2;

    private ExpandTabView          mExpandTabView;
    /**
     * Views and titles are index-aligned, so index i in mViewArray is the tab whose title is
     * mTextArray[i]; getPositon searches this list to find which title to change.
     */
    private ArrayList<View>        mViewArray = new ArrayList<View>();
    private ArrayList<String>      mTextArray = new ArrayList<String>();
    private Button                 filter;
    private String                 type_id;
    private int                    click      = 0;
    private LinearLayout           ll_context;

    /**
     * Sort keys and directions that the sort tab assigns to the inherited mSort and mSort_type.
     */
    private static String          SORT_TRADE_NUMBER = "trade_number";            // 销量
    private static String          SORT_PRICE        = "price";                   // 价格

    private static String          SORT_DES          = "desc";                    // 销量,价格降序
    private static String          SORT_ACS          = "asc";                     // 销量,价格升序

    /**
     * Selections returned by the filter screen; they are put back into the bundle on the next
     * open, so the filter screen receives the last returned choice.
     */
    private ArrayList<MLYFilter>   priceFilters      = new ArrayList<MLYFilter>();
    private ArrayList<MLYFilter>   themeFilters      = new ArrayList<MLYFilter>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_product);

        ll_context = (LinearLayout) this.findViewById(R.id.ll_context);
        ll_context.setVisibility(View.VISIBLE);
        ll_context.addView(addTopView());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // wantLoad gates the reload, and the Runnable resets it to false, so later resumes skip
        // loading until it is set true again; mGlobal and mCategory are set before the reload so
        // it uses the hair category.
        if (wantLoad) {
            ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
                @Override
                public void run() {
                    mGlobal = "2";
                    mCategory = Common.ProductType_MEIFA;
                    loadAgainFromPullToRefresh();
                    wantLoad = false;
                }
            }, 300L);
        }
    }

    /**
     * Inflates the tab bar, builds the three FilterViews from Common data sets and wires the
     * filter button, then returns the bar for onCreate to add to ll_context.
     */
    private View addTopView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final View view_expand_tab = LayoutInflater.from(this).inflate(R.layout.layout_product_expandtab, null);
        view_expand_tab.setLayoutParams(lp);

        filterView = new FilterView(this, Common.sequence);
        filterView1 = new FilterView(this, Common.meifa_style);
        filterView2 = new FilterView(this, Common.meifa_length);

        mViewArray.add(filterView);
        mViewArray.add(filterView1);
        mViewArray.add(filterView2);

        mTextArray.add("默认排序");
        mTextArray.add("款式");
        mTextArray.add("长度");

        mExpandTabView = (ExpandTabView) view_expand_tab.findViewById(R.id.expandtab_view);
        filter = (Button) view_expand_tab.findViewById(R.id.filter);
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the category and both current filter lists, and starts the screen on the
                // parent activity with Common.REQUEST_CODET_PRODUCT, the code onTabActivityResult
                // checks.
                Bundle bundle = new Bundle();
                bundle.putString("category", mCategory);
                bundle.putSerializable("priceFilters", priceFilters);
                bundle.putSerializable("themeFilters", themeFilters);
                Intent intent = new Intent(getParent(), MLYMeiFaFilterActivity.class);
                intent.putExtras(bundle);
                getParent().startActivityForResult(intent, Common.REQUEST_CODET_PRODUCT);
                getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
            }
        });
        mExpandTabView.setValue(mTextArray, mViewArray, "product");
        // Must run after the FilterViews are created above, otherwise the listeners would be set
        // on null fields.
        initListener();
        return view_expand_tab;
    }

    private void initListener() {
        filterView.setOnSelectListener(new FilterView.OnSelectListener() {
            @Override
            public void getValue(String distance, String showText) {
                type_id = distance;
                // Maps the sort option id: -3 gives sales descending, -2 price ascending, -1 price
                // descending; any other id clears mSort and sets ascending.
                if ("-3".equals(type_id)) {
                    mSort = SORT_TRADE_NUMBER;
                    mSort_type = SORT_DES;
                } else if ("-2".equals(type_id)) {
                    mSort = SORT_PRICE;
                    mSort_type = SORT_ACS;
                } else if ("-1".equals(type_id)) {
                    mSort = SORT_PRICE;
                    mSort_type = SORT_DES;
                } else {
                    mSort = null;
                    mSort_type = SORT_ACS;
                }
                onRefresh(filterView, showText);
            }
        });

        filterView1.setOnSelectListener(new FilterView.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                mStyle = distance;
                // The value "meifa_style" means no style: mStyle becomes null and the tab title
                // goes back to the default; any other value is used as the style filter.
                if ("meifa_style".equals(mStyle)) {
                    showText = "款式";
                    mStyle = null;
                }
                onRefresh(filterView1, showText);
            }
        });

        filterView2.setOnSelectListener(new FilterView.OnSelectListener() {

            @Override
            public void getValue(String distance, String showText) {
                mLength = distance;
                // Same reset rule as the style tab, with "meifa_length" clearing mLength.
                if ("meifa_length".equals(mLength)) {
                    showText = "长度";
                    mLength = null;
                }
                onRefresh(filterView2, showText);
            }
        });

    }

    /**
     * Reloads only when the shown title changes, so picking the option already shown does nothing
     * after onPressBack; paramMap is cleared before each reload.
     */
    private void onRefresh(View view, String showText) {
        mExpandTabView.onPressBack();
        int position = getPositon(view);
        if (position >= 0 && !mExpandTabView.getTitle(position).equals(showText)) {
            mExpandTabView.setTitle(showText, position, "product");
            paramMap.clear();
            loadAgainFromPullToRefresh();
        }
    }

    /**
     * Compares by reference and returns -1 when the view is not one of the tabs, which onRefresh
     * treats as no change.
     */
    private int getPositon(View tView) {
        for (int i = 0; i < mViewArray.size(); i++) {
            if (mViewArray.get(i) == tView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with the product request code and filter_type "meifa" updates the
        // filters; any other result is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == Common.REQUEST_CODET_PRODUCT) {
                String filter_type = (String) data.getExtras().getString("filter_type");
                if (filter_type.equals("meifa")) {
                    String str = "";

                    priceFilters = (ArrayList<MLYFilter>) data.getSerializableExtra("priceFilters");
                    themeFilters = (ArrayList<MLYFilter>) data.getSerializableExtra("themeFilters");

                    // The filter button turns gold with a gold arrow when any price or theme
                    // filter is set, and grey when both lists are empty.
                    if (priceFilters.size() == 0 && themeFilters.size() == 0) {
                        filter.setTextColor(getResources().getColor(R.color.cube_mints_666666));
                        Drawable myImage = getResources().getDrawable(R.drawable.icon_arrow_down);
                        filter.setCompoundDrawablesWithIntrinsicBounds(myImage, null, null, null);
                    } else {
                        filter.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
                        Drawable myImage = getResources().getDrawable(R.drawable.icon_arrow_gold_down);
                        filter.setCompoundDrawablesWithIntrinsicBounds(myImage, null, null, null);
                    }

                    if (priceFilters != null) {
                        // Builds a nested bracket string of ranges; for example ranges 0-100 and
                        // 100-300 give "[[0,100],[100,300]]", and an empty list gives "[]".
                        mPrice = "[";
                        for (int i = 0; i < priceFilters.size(); i++) {
                            str = "[";
                            if (i != priceFilters.size() - 1) {
                                str = str + priceFilters.get(i).price_start + "," + priceFilters.get(i).price_end + "],";
                            } else {
                                str = str + priceFilters.get(i).price_start + "," + priceFilters.get(i).price_end + "]";
                            }
                            mPrice += str;
                        }
                        mPrice += "]";
                    } else {
                        mPrice = null;
                    }

                    if (themeFilters != null) {
                        // Joins label ids with commas; for example ids 3 and 7 give "3,7", and an
                        // empty list gives an empty string.
                        str = "";
                        for (int i = 0; i < themeFilters.size(); i++) {
                            str = str + themeFilters.get(i).label_id;
                            if (i != themeFilters.size() - 1) {
                                str = str + ",";
                            }
                        }
                        mLabel_id = str;
                    } else {
                        mLabel_id = null;
                    }

                    // Same reset-then-reload step as onRefresh, so the new filters apply from a
                    // fresh load.
                    paramMap.clear();
                    loadAgainFromPullToRefresh();
                }
            }
        }
    }
}
