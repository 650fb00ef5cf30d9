/*
 * Lists artisans under a visible title bar, with a filter bar of two tabs for sort order and
 * grade, built from Common.artisan_sequence and Common.artisan_grading. addTopView builds the tabs
 * at once when the grading list is loaded, and otherwise after MLYGetFilterInfo reports success.
 * setTopView creates the FilterViews and only then calls initListener, since the listeners attach
 * to them. A selection sets the inherited mSort, mSort_type or mGrade, resets mPullToUpdate and
 * calls onRefresh, which reloads only when the tab title changes. Every onStart schedules a reload
 * without checking any flag.
 */
package com.rallelia.app.artisan.activity.artisan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.MLYGetFilterInfo;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.ui.ExpandTab.ExpandTabView;
import com.rallelia.app.artisan.ui.ExpandTab.FilterView;
import com.rallelia.app.artisan.util.ThreadUtil;

import java.util.ArrayList;

/**
 * 美甲师列表-顶部加导航栏
 */
public class MLYSelectArtisanActivity extends MLYBaseArtisanActivity
{

	private ExpandTabView mExpandTabView;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<String> mTextArray = new ArrayList<String>();

	private FilterView filterView;
	private FilterView filterView1;

	private String type_id;
	private String grade_id;

	private LinearLayout ll_context;
	private RelativeLayout nail_titleview;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Both flags are assigned before super.onCreate so they already hold false while the base
		// class's onCreate runs.
		isStatistics = false;
		isNewStyle = false;
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.layout_activity_select_nail);

		nail_titleview = (RelativeLayout) findViewById(R.id.nail_titleview);
		nail_titleview.setVisibility(View.VISIBLE);

		ll_context = (LinearLayout) findViewById(R.id.ll_context);

		ll_context.addView(addTopView());

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A reload is posted each time the activity starts, with a delay argument of 300 passed to
		// ThreadUtil.
		ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
			@Override
			public void run() {
				loadAgainFromPullToRefresh();
			}
		},300);
	}

	private View addTopView()
	{
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		View vExpandTab = LayoutInflater.from(this).inflate(
				R.layout.layout_artisan_expandtab, null);
		vExpandTab.setLayoutParams(lp);
		mExpandTabView = (ExpandTabView) vExpandTab.findViewById(R.id.expandtab_top_view);
		

		// Filter data not loaded yet: fetch it first, then build the tabs
		if (Common.artisan_grading.size()==0){
			MLYGetFilterInfo tInfo = MLYGetFilterInfo.getMLYGetFilterInfo(getApplicationContext());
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

	private void initListener()
	{

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id)
			{
				// A null item is skipped, so only rows backed by a PPNail open displayNail.
				PPNail nail = (PPNail) parent.getItemAtPosition(position);
				if (nail != null)
				{
					displayNail(nail);
				}
			}
		});

		filterView.setOnSelectListener(new FilterView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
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
				// mPullToUpdate is reset on every selection, even when onRefresh finds the title
				// unchanged and does not reload.
				mPullToUpdate.resetView();
				onRefresh(filterView, showText);
			}
		});
		
		filterView1.setOnSelectListener(new FilterView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				grade_id = distance;
				// "grading" means no grade filter, so mGrade is cleared and the label is forced
				// back to 等级.
				if (grade_id.equals("grading")){
					mGrade = null;
					showText="等级";
				} else {
					mGrade = grade_id;
				}
				mPullToUpdate.resetView();
				onRefresh(filterView1, showText);
			}
		});
	}

	/**
	 * 根据选择的条件刷新
	 *
	 * @param showText
	 */
	private void onRefresh(View view, String showText)
	{
		// For example, choosing 综合排序 while tab 0 already reads 综合排序 only closes the menu and keeps
		// the current list.
		mExpandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !mExpandTabView.getTitle(position).equals(showText))
		{
			mExpandTabView.setTitle(showText, position,"artisan");
			
			// The inherited request parameters are cleared so the reload starts from fresh
			// parameters.
			paramMap.clear();
			loadAgainFromPullToRefresh();
		} else {
			mExpandTabView.setTitle(showText, position,"artisan");
		}
	}

	/**
	 * Compares by reference and returns -1 for any view not added in setTopView.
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

		// The view order must match the title order below: index 0 is sort and index 1 is grade.
		mViewArray.add(filterView);
		mViewArray.add(filterView1);

		mTextArray.add("综合排序");
		mTextArray.add("等级");

		// setValue gets titles and views in matching order before initListener attaches listeners
		// to the same FilterView objects.
		mExpandTabView.setValue(mTextArray, mViewArray,"artisan",Common.ProductType_MEIJIA);
		initListener();
	}
	
}
