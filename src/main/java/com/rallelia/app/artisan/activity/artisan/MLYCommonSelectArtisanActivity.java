/*
 * Artisan filter screen. It builds dropdown tabs above the list, turns each selection into the
 * base class's sort, grade or shop fields, and reloads when a tab's shown text changes. For the
 * MEIFA skill the tabs are shop, sort and grade, and the shop choices come from the cached city
 * shop list or are fetched first. Other skills get sort and grade only. Tabs are registered and
 * listeners attached only in setTopView, and the first list load starts from onStart after a short
 * delay.
 */
package com.rallelia.app.artisan.activity.artisan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.MLYGetShopList;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.MLYShop;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.ExpandTab.ExpandTabView;
import com.rallelia.app.artisan.ui.ExpandTab.FilterView;
import com.rallelia.app.artisan.util.ThreadUtil;

import java.util.ArrayList;

/***
 * 通用的美甲师筛选页
 *
 */
public class MLYCommonSelectArtisanActivity extends MLYBaseArtisanActivity {

    private ExpandTabView mExpandTabView;
    private FilterView filterView;
    private FilterView filterView1;
	private FilterView filterView2;
    /**
     * Tab content views in tab order; getPositon looks a view up here by identity.
     */
    private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Tab labels, kept index-aligned with mViewArray.
	 */
	private ArrayList<String> mTextArray = new ArrayList<String>();

    private String type_id;
	private String grade_id;
	private String shop_id;

    private LinearLayout ll_context;
	private RelativeLayout nail_titleview;


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the base class builds its adapter in the old style.
    	isNewStyle = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_select_nail);
        ll_context = (LinearLayout) findViewById(R.id.ll_context);
        nail_titleview = (RelativeLayout) findViewById(R.id.nail_titleview);
        nail_titleview.setVisibility(View.VISIBLE);

        ll_context = (LinearLayout) findViewById(R.id.ll_context);
        ll_context.addView(addTopView());
    }

	@Override
	protected void onStart() {
		super.onStart();
		// Only the first start loads; later starts skip it while wantLoad stays false. The load is
		// posted to the main thread 300 ms later rather than run inline.
		if (wantLoad) {
			ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
				@Override
				public void run() {
					loadAgainFromPullToRefresh();
					wantLoad = false;
				}
			},300L);
		}
	}

    private View addTopView() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        View view = LayoutInflater.from(this).inflate(R.layout.layout_artisan_expandtab, null);
        view.setLayoutParams(lp);

        mExpandTabView = (ExpandTabView) view.findViewById(R.id.expandtab_top_view);
        // MEIFA adds a leading shop tab whose first entry, with id -10, stands for all shops.
        if (Common.ProductType_MEIFA.equals(mSkill)) {
        	mTextArray.add("全部店铺");
        	// Rebuilt on each call, so it holds the all-shops entry followed by the current city's
        	// shops.
        	Common.gFilterCityShopList = new ArrayList<MLYShop>();
			MLYShop mlyShop = new MLYShop();
			mlyShop.shop_name = "全部店铺";
			mlyShop.shop_id = -10;
			Common.gFilterCityShopList.add(mlyShop);
			// Without a cached shop list, tabs are set up only after the fetch reports success. On
			// failure setTopView never runs, so no tabs or item click listener are attached.
			if (Common.gCurrentCityShopList == null) {
				final MLYGetShopList mlyGetShopList = new MLYGetShopList(MLYCommonSelectArtisanActivity.this);
				mlyGetShopList.getCurrentCityShopList(MLYCommonSelectArtisanActivity.this);
				mlyGetShopList.setOnGetShopList(new MLYGetShopList.OnGetShopListListener() {
					@Override
					public void onSuccess(boolean isSuccess) {
						if (isSuccess) {
							Common.gFilterCityShopList.addAll(Common.gCurrentCityShopList);
							filterView = new FilterView(MLYCommonSelectArtisanActivity.this, Common.gFilterCityShopList);
							filterView1 = new FilterView(
									MLYCommonSelectArtisanActivity.this,
									Common.artisan_meifa_sequence);

					        mViewArray.add(filterView);

					        setTopView();
						}
					}
				});
			}else {
				Common.gFilterCityShopList.addAll(Common.gCurrentCityShopList);
			   filterView = new FilterView(this, Common.gFilterCityShopList);
			   filterView1 = new FilterView(this, Common.artisan_meifa_sequence);


	           mViewArray.add(filterView);

		        setTopView();
			}
		} else {

			// Other skills have no shop tab: sort sits at position 0 and grade at 1.
			filterView1 = new FilterView(this, Common.artisan_sequence);

			setTopView();
		}

        return view;
    }

    /**
     * Wires list taps and tab selections. It relies on filterView1 and filterView2 already being
     * built, and for MEIFA on filterView too.
     */
    private void initListener() {
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PPNail nail = (PPNail) parent.getItemAtPosition(position);
                if(nail != null){
                	displayNail(nail);
                }
            }
        });

        if (Common.ProductType_MEIFA.equals(mSkill)) {
			filterView.setOnSelectListener(new FilterView.OnSelectListener() {
				@Override
				public void getValue(String distance, String showText) {
					// The all-shops entry (-10) drops the shop filter by nulling mShop_id.
					// onRefresh then clears paramMap, so the old shop_id key is not sent.
					shop_id = distance;
					if (shop_id.equals("-10")) {
						mShop_id = null;
					}else {
						mShop_id = shop_id;
					}
			        mPullToUpdate.resetView();
			        MLYCommonSelectArtisanActivity.this.onRefresh(filterView, showText);
				}
			});


			filterView1.setOnSelectListener(new FilterView.OnSelectListener() {

				@Override
				public void getValue(String distance, String showText) {
					// MEIFA sort ids: -8 clears sorting, -7 sorts by order and -6 by score, both
					// descending. Any other id leaves the sort unchanged.
					type_id = distance;
					if (type_id.equals("-8")) {
						mSort = null;
						mSort_type = null;
					} else if (type_id.equals("-7")) {
						mSort = "order";
						mSort_type = "desc";
					} else if (type_id.equals("-6")) {
						mSort = "score";
						mSort_type = "desc";
					}
			        mPullToUpdate.resetView();
			        MLYCommonSelectArtisanActivity.this.onRefresh(filterView1, showText);
				}
			});
		}else {

			filterView1.setOnSelectListener(new FilterView.OnSelectListener() {

				@Override
				public void getValue(String distance, String showText) {
					// Other skills add a distance sort: -7 is ascending distance, -6 is order, -5
					// is score and -8 clears.
					type_id = distance;
					if (type_id.equals("-8")) {
						mSort = null;
						mSort_type = null;
					} else if (type_id.equals("-7")) {
						mSort = "distance";
						mSort_type = "asc";
					} else if (type_id.equals("-6")) {
						mSort = "order";
						mSort_type = "desc";
					} else if (type_id.equals("-5")) {
						mSort = "score";
						mSort_type = "desc";
					}
			        MLYCommonSelectArtisanActivity.this.onRefresh(filterView1, showText);
				}
			});

		}

		        filterView2.setOnSelectListener(new FilterView.OnSelectListener() {

		            @Override
		            public void getValue(String distance,String showText) {
		            	grade_id = distance;
		            	// The "grading" entry removes the grade filter and resets the tab text to
		            	// the default label.
		            	if (grade_id.equals("grading")) {
		            		mGrade = null;
		            		showText = "等级";
							
						}else {
							mGrade = grade_id;
						}
				        mPullToUpdate.resetView();
				        MLYCommonSelectArtisanActivity.this.onRefresh(filterView2, showText);
		            }
		        });
	

    }

    /**
     * Closes the open dropdown, then reloads only when the tab's title differs from the chosen
     * text. For example, picking the sort already shown just re-sets the title. A reload clears
     * paramMap so that fields set to null stop being sent.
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
     * Identity match against mViewArray; returns -1 when the view is not registered.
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
	 * Appends the sort and grade tabs after any shop tab so indexes in both arrays line up, then
	 * hands them to the tab view. initListener is called here because filterView2 only exists from
	 * this point.
	 */
	private void setTopView() {

		  filterView2 = new FilterView(this, Common.artisan_grading);

		  mViewArray.add(filterView1);
		  mViewArray.add(filterView2);

		  mTextArray.add("综合排序");
		  mTextArray.add("等级");

		  mExpandTabView.setValue(mTextArray, mViewArray, "artisan", mSkill);



		  initListener();
   }


}
