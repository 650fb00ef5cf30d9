/*
 * Shows the artisan list with a two-tab filter bar: tab 0 picks a sort order from
 * Common.artisan_sequence and tab 1 a grade from Common.artisan_grading. addTopView builds the bar
 * at once, or, when the grading list is still empty, only after MLYGetFilterInfo reports success.
 * setTopView creates both FilterViews and only then calls initListener, which attaches listeners
 * to them. A selection sets the inherited mSort, mSort_type or mGrade and goes to onRefresh, which
 * reloads only when the tab's title changes. onStart reloads once more only when the inherited
 * wantLoad flag is set.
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

public class MLYMeiZhuangArtisanActivity extends MLYBaseArtisanActivity{
	
	private ExpandTabView mExpandTabView;
	/**
	 * Tab views and their titles are kept index-aligned, and getPositon uses the view list to find
	 * a tab's index.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<String> mTextArray = new ArrayList<String>();
	
	private FilterView filterView;
	private FilterView filterView1;
	
	private String type_id;
	private String grade_id;
	
	private LinearLayout ll_context;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.layout_activity_select_nail);
		
		ll_context = (LinearLayout) findViewById(R.id.ll_context);
		
		ll_context.addView(addTopView());

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The reload is posted to the main thread with a delay argument of 300, and wantLoad is
		// cleared only inside the runnable, after loadAgainFromPullToRefresh has run.
		if (wantLoad){
			ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
				@Override
				public void run() {
					loadAgainFromPullToRefresh();
					wantLoad = false;
				}
			},300);
		}
	}

	private View addTopView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		View vExpandTab = LayoutInflater.from(this).inflate(
				R.layout.layout_artisan_expandtab, null);
		vExpandTab.setLayoutParams(lp);
		mExpandTabView = (ExpandTabView) vExpandTab.findViewById(R.id.expandtab_top_view);
		
		// Filter data not loaded yet: fetch it first, then build the tabs
		if (Common.artisan_grading.size()==0){
			MLYGetFilterInfo tInfo = MLYGetFilterInfo.getMLYGetFilterInfo(getApplicationContext());
			// The listener is registered after the fetch starts. Tabs are built only when
			// isSuccess is true, so on failure the bar stays empty, and because initListener runs
			// from setTopView, list taps are not wired either.
			tInfo.getConfigInfo(this);
			tInfo.setOnGetArtisanGradingList(new MLYGetFilterInfo.OnGetArtisanGradingListListener() {
				
				@Override
				public void onSuccess(boolean isSuccess) {
					if (isSuccess) {
						setTopView();
					}
				}
			});
		} else {
			setTopView();
		}

		return vExpandTab;
	}
	
	private void initListener(){
		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
				// A null item is skipped, so only rows backed by a PPNail log the event and open
				// displayNail.
				PPNail nail = (PPNail) parent.getItemAtPosition(position);
				if (nail != null) {
					StatService.onEvent(MLYMeiZhuangArtisanActivity.this,"cosmetic_all_designers", "");
					displayNail(nail);
				}
			}
		});

		filterView.setOnSelectListener(new FilterView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				// -8 clears sorting, -7 sorts by distance ascending, and -6 and -5 sort by order
				// and by score descending. Any other id leaves the previous sort fields as they
				// were.
				type_id = distance;
				// Map the selected sequence item to sort field and direction
				if (type_id.equals("-8")){
					mSort = null;
					mSort_type = null;
				} else if (type_id.equals("-7")){
					mSort = "distance";
					mSort_type = "asc";
				} else if (type_id.equals("-6")){
					mSort = "order";
					mSort_type = "desc";
				} else if(type_id.equals("-5")){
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
				// The id "grading" stands for no grade filter, so mGrade is cleared and the label
				// returns to 等级.
				if (grade_id.equals("grading")){
					mGrade = null;
					showText="等级";
				} else {
					mGrade = grade_id;
				}
				onRefresh(filterView1, showText);
			}
		});
	}


	/**
	 * Closes the open dropdown, then reloads only when the chosen label differs from the tab's
	 * current title. For example, picking "grading" while tab 1 already reads 等级 just closes the
	 * menu and sends no request.
	 */
	private void onRefresh(View view, String showText)
	{
		mExpandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !mExpandTabView.getTitle(position).equals(showText))
		{
			mExpandTabView.setTitle(showText, position,"artisan");
			
			// The inherited request parameters are cleared before the fresh load.
			paramMap.clear();
			loadAgainFromPullToRefresh();
		} else {
			mExpandTabView.setTitle(showText, position,"artisan");
		}
	}
	
	/**
	 * Matches by reference, so only the FilterView instances added in setTopView are found, and
	 * any other view gives -1.
	 */
	private int getPositon(View tView)
	{
		for (int i = 0; i < mViewArray.size(); i++)
		{
			if (mViewArray.get(i) == tView)
			{
				return i;
			}
		}
		return -1;
	}


	
	private void setTopView(){
		filterView = new FilterView(this,Common.artisan_sequence);
		filterView1 = new FilterView(this,Common.artisan_grading);

		// Index 0 is the sort tab and index 1 the grade tab, matching the title order below.
		mViewArray.add(filterView);
		mViewArray.add(filterView1);

		mTextArray.add("综合排序");
		mTextArray.add("等级");

		mExpandTabView.setValue(mTextArray, mViewArray,"artisan",Common.ProductType_MEIJIA);
		initListener();
	}
	
}
