/*
 * Product list screen for the MEIJIA category, built on MLYBaseProductActivity. It adds a tab bar
 * of three drop-down filters (sort, style, theme) above the grid. Each choice is mapped onto the
 * base fields mSort, mSort_type, mStyle and mTheme, then paramMap is cleared and the list reloads
 * from the first page. A filter button opens MLYMeiJiaFilterActivity through the parent tab
 * activity. Its result comes back in onTabActivityResult, which can rebuild the tabs for another
 * category and turns the price and color picks into mPrice and mLabel_id. The first load runs
 * once, from onResume, guarded by wantLoad.
 */
package com.rallelia.app.artisan.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.filter.MLYMeiJiaFilterActivity;
import com.rallelia.app.artisan.activity.filter.OnTabActivityResultListener;
import com.rallelia.app.artisan.activity.works.MLYTabNaillActivity;
import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.ui.ExpandTab.ExpandTabView;
import com.rallelia.app.artisan.ui.ExpandTab.FilterView;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.ThreadUtil;

import java.util.ArrayList;

public class MLYMeiJiaProductActivity extends MLYBaseProductActivity implements OnTabActivityResultListener{

	private LinearLayout ll_context;
	private ExpandTabView mExpandTabView;
	/**
	 * The tab views, kept in the same order as the titles given to mExpandTabView, because
	 * getPositon uses the index here as the tab position.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ArrayList<String> mTextArray = new ArrayList<String>();
	private FilterView filterView,filterView1,filterView2;
	private Button filter;
	
	/**
	 * Values sent as sort and sort_type.
	 */
	private static String SORT_ACS = "asc";
	private static String SORT_DES = "desc";
	private static String SORT_PRICE = "price";
	private static String SORT_TRADE_NUMBER = "trade_number";
	/**
	 * Option id from the last pick on the sort tab.
	 */
	private String type_id;
	
	
	/**
	 * Picks passed to the filter screen and replaced by the lists it returns, so the screen opens
	 * with the previous selection.
	 */
	private ArrayList<MLYFilter> priceFilters = new ArrayList<MLYFilter>();
	private ArrayList<MLYFilter> colorFilters = new ArrayList<MLYFilter>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_activity_product);

		ll_context = (LinearLayout) findViewById(R.id.ll_context);
		
		ll_context.setVisibility(View.VISIBLE);
		ll_context.addView(addTopView());
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs 300 ms later on the main thread. It fixes mGlobal and mCategory before the first
		// load, and clears wantLoad so that later resumes do not reload.
		if(wantLoad){
			ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
				
				@Override
				public void run() {
					mGlobal = "2";
					mCategory = Common.ProductType_MEIJIA;
					loadAgainFromPullToRefresh();
					wantLoad = false;
				}
			}, 300);
		}
	
	}



	private View addTopView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		View view = LayoutInflater.from(this).inflate(R.layout.layout_product_expandtab, null);
		view.setLayoutParams(lp);
		
		// The titles added below are the default labels; onRefresh compares against them to decide
		// whether a pick changed anything.
		filterView = new FilterView(this,Common.sequence);
		filterView1 = new FilterView(this,Common.meijia_style);
		filterView2 = new FilterView(this,Common.meijia_theme);
		mViewArray.add(filterView);
		mViewArray.add(filterView1);
		mViewArray.add(filterView2);
		mTextArray.add("排序");
		mTextArray.add("款式");
		mTextArray.add("风格");
		
		mExpandTabView = (ExpandTabView) view.findViewById(R.id.expandtab_view);
		filter = (Button) view.findViewById(R.id.filter);
		filter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Button button = (Button)v;
				// Records a statistics event tagged with the button's text.
				EventStatistics.setStatService(MLYMeiJiaProductActivity.this, EventStatistics.MANICURE_WORKTAB, "(3,"+button.getText()+")");
				
				Bundle extra  = new Bundle();
				extra.putString("category", mCategory);
				extra.putSerializable("priceFilters", priceFilters);
				extra.putSerializable("colorFilters", colorFilters);
				// The filter screen is started from the parent activity, so Android delivers its
				// result to the parent; this activity registers itself there as the result
				// listener.
				if(getParent() instanceof MLYTabNaillActivity){
					((MLYTabNaillActivity)getParent()).setOnTabActivityResultListener(MLYMeiJiaProductActivity.this);
				}
				Intent intent = new Intent(getParent(),MLYMeiJiaFilterActivity.class);
				intent.putExtras(extra);
				getParent().startActivityForResult(intent, Common.REQUEST_CODET_PRODUCT);
				getParent().overridePendingTransition(R.anim.zoom_in, R.anim.fade_out);
			}
		});
		mExpandTabView.setValue(mTextArray, mViewArray, "product", Common.ProductType_MEIJIA);
		
		initListener();
		
		return view;
	}

	private void initListener() {
		
		filterView.setOnSelectListener(new FilterView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				// Sort option ids: -3 gives trade_number descending, -2 gives price ascending, -1
				// gives price descending. Any other id clears sorting and puts back the default
				// tab title.
				type_id = distance;
				if("-3".equals(type_id)){
					mSort = SORT_TRADE_NUMBER;
					mSort_type = SORT_DES;
				}else if("-2".equals(type_id)){
					mSort = SORT_PRICE;
					mSort_type = SORT_ACS;
				}else if("-1".equals(type_id)){
					mSort = SORT_PRICE;
					mSort_type = SORT_DES;
				}else{
					showText = "排序";
					mSort = null;
					mSort_type = null;
				}
				onRefresh(filterView, showText);
			}
		});
		
		filterView1.setOnSelectListener(new FilterView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				mStyle = distance;
				// Picking the category's own placeholder value means no style, so the field is
				// cleared and the title is reset.
				if(mStyle == "meijia_style" || mStyle == "meizu_style"){
					showText = "款式";
					mStyle = null;
				}
				onRefresh(filterView1, showText);
			}
		});
		filterView2.setOnSelectListener(new FilterView.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				mTheme = distance;
				// Same rule for the theme tab: the placeholder value clears mTheme.
				if(mTheme == "meijia_theme" || mTheme == "meizu_theme"){
					showText = "风格";
					mTheme = null;
				}
				onRefresh(filterView2, showText);
			}
		});
	}

	private void onRefresh(View view, String showText) {
		// Closes the open drop-down first. A reload happens only when the shown label changes, so
		// picking the option already shown keeps the current list.
		mExpandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !mExpandTabView.getTitle(position).equals(showText)) {
			mExpandTabView.setTitle(showText, position, "product");
			paramMap.clear();
			loadAgainFromPullToRefresh();

		}
	}
	
	/**
	 * Compares by identity and returns -1 for a view that is no longer one of the current tabs.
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
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == Common.REQUEST_CODET_PRODUCT){
				// Only results tagged "meijia" are handled; an OK result is expected to carry
				// extras.
				if (data.getExtras().getString("filter_type").equals("meijia")) {
					mCategory = data.getExtras().getString("category");
					String Style = data.getExtras().getString("Style");
					
					priceFilters.clear();
					colorFilters.clear();
					// The returned lists replace the old ones, so the clear calls just above act
					// on the previous lists.
					priceFilters = (ArrayList<MLYFilter>) data.getSerializableExtra("priceFilters");
					colorFilters = (ArrayList<MLYFilter>) data.getSerializableExtra("colorFilters");
					
					// With Style "1", style, sort and theme are reset and sort_type becomes asc.
					// The tab bar is rebuilt with the style and theme options of the chosen
					// category. The new FilterViews need initListener again.
					if("1".equals(Style)){
						mStyle = null;
						mSort = null;
						mSort_type = SORT_ACS;
						mTheme = null;
						
						//set refresh tab data
						if(mCategory.equals(Common.ProductType_MEIZU)){
							mExpandTabView.removeAllViews();
							ArrayList<String> mTextArray = new ArrayList<String>();
							
							filterView = new FilterView(this,Common.sequence);
							filterView1 = new FilterView(this,Common.meizu_style);
							filterView2 = new FilterView(this,Common.meizu_theme);
							mViewArray.clear();
							mViewArray.add(filterView);
							mViewArray.add(filterView1);
							mViewArray.add(filterView2);
							mTextArray.add("排序");
							mTextArray.add("款式");
							mTextArray.add("风格");
							mExpandTabView.setValue(mTextArray, mViewArray, "product", Common.ProductType_MEIJIA);
							initListener();
						}else{
							mExpandTabView.removeAllViews();	
							ArrayList<String> mTextArray = new ArrayList<String>();
							
							filterView = new FilterView(this,Common.sequence);
							filterView1 = new FilterView(this,Common.meijia_style);
							filterView2 = new FilterView(this,Common.meijia_theme);
							mViewArray.clear();
							mViewArray.add(filterView);
							mViewArray.add(filterView1);
							mViewArray.add(filterView2);
							mTextArray.add("排序");
							mTextArray.add("款式");
							mTextArray.add("风格");
							mExpandTabView.setValue(mTextArray, mViewArray, "product", Common.ProductType_MEIJIA);
							initListener();
						}
						
					}
					
					//filter text color
					if(priceFilters.size() == 0 && colorFilters.size() == 0 && !mCategory.equals(Common.ProductType_MEIZU)){
						filter.setTextColor(getResources().getColor(R.color.cube_mints_666666));
					}else{
						filter.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
					}
					// filter price
					if(priceFilters.size() != 0){
						mPrice = "[";
						for(int i = 0;i< priceFilters.size();i++){
							String tmp ="[";
							if(i != priceFilters.size()-1){
								tmp += priceFilters.get(i).price_start +","+priceFilters.get(i).price_end+"],";
							}else{
								tmp += priceFilters.get(i).price_start +","+priceFilters.get(i).price_end+"]";
							}
							mPrice += tmp;
						}
						mPrice += "]";
					}else{
						mPrice = null;
					}
					
					//filter color || style
					if(colorFilters.size() != 0){
						String tmp = "";
						for(int i = 0;i< colorFilters.size();i++){
							tmp += colorFilters.get(i).label_id;
							if(i != colorFilters.size()-1){
								tmp += ",";
							}
						}
						mLabel_id = tmp;
					}else{
						mLabel_id = null;
					}
					
					//refresh
					paramMap.clear();
					loadAgainFromPullToRefresh();
				}
			}
		}
		
	}
	
	
	
}
