/*
 * Shows the product list for the MEIJIE category, with a bar of three sort buttons (default,
 * sales, price) added above the list. When wantLoad is set, onResume sets mGlobal and mCategory
 * after a short delay and reloads once. Each button tap logs a stats event, sets the inherited
 * mSort and mSort_type, colours the chosen button gold and the others grey, and then calls
 * distinguish. distinguish decides whether to clear paramMap and reload. The price button flips
 * between ascending and descending on each tap.
 */
package com.rallelia.app.artisan.activity.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.ThreadUtil;

public class MLYMeiJieProductActivity extends MLYBaseProductActivity implements View.OnClickListener{
	
	/**
	 * Sort field used by the last reload, starting as null. A first tap on the default button
	 * passes null, matches this value and does not reload.
	 */
	private String dSort;
	private String mPriceSortType = null;
	private static String SORT_ACS = "asc";
	private static String SORT_DES = "desc";
	private static String SORT_PRICE = "price";
	private static String SORT_TRADE_NUMBER = "trade_number";

	private LinearLayout ll_context;
	
	//排序类型标识
	private String sortType = "0";  //默认为综合排序
	private Button sequence;
	private Button sales;
	private Button price_low;
	private boolean mPriceClick = true; //下次点击价格排序时是否按升序
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_product);
		ll_context = (LinearLayout)findViewById(R.id.ll_context);
		// The list layout is shared with other product screens, so this container is made visible
		// and receives the sort bar here.
		ll_context.setVisibility(View.VISIBLE);
		ll_context.addView(addTopView());
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The runnable clears wantLoad, so later resumes do not reload again. The load runs 300 ms
		// after the resume.
		if(wantLoad) {
			ThreadUtil.runInMainThread(getMySelf(), new Runnable() {
				@Override
				public void run() {
					mGlobal = "2";
					mCategory = Common.ProductType_MEIJIE;
					loadAgainFromPullToRefresh();
					wantLoad = false;
				}
			}, 300);
		}
	}
	
	/**
	 * The layout is inflated with a null parent, so the MATCH_PARENT params are set on the
	 * returned view by hand.
	 */
	private View addTopView() {
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	View view = LayoutInflater.from(this).inflate(R.layout.layout_product_meijie_top,null);
    	price_low = (Button)view.findViewById(R.id.price_low);
    	sequence = (Button)view.findViewById(R.id.sequence);
    	sales = (Button)view.findViewById(R.id.sales);
    	price_low.setOnClickListener(this);
    	sequence.setOnClickListener(this);
    	sales.setOnClickListener(this);
    	view.setLayoutParams(lp);
    	return view;
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sequence:
			// Stats label is "(button index,button text)". For the price button, the text is read
			// before the tap changes it, so the label carries the previous direction.
			EventStatistics.setStatService(MLYMeiJieProductActivity.this, EventStatistics.EYELASH_WORKTAB, "(0," + sequence.getText() + ")");
			mSort = null;
			mSort_type = null;
			sortType = "0";
			sequence.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
			sales.setTextColor(getResources().getColor(R.color.cube_mints_666666));
			price_low.setTextColor(getResources().getColor(R.color.cube_mints_666666));
			distinguish(mSort, sortType);
			break;
		case R.id.sales:
			EventStatistics.setStatService(MLYMeiJieProductActivity.this, EventStatistics.EYELASH_WORKTAB, "(1," + sales.getText() + ")");
			mSort = SORT_TRADE_NUMBER;
			mSort_type = SORT_DES;
			sortType = "0";
			sales.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
			sequence.setTextColor(getResources().getColor(R.color.cube_mints_666666));
			price_low.setTextColor(getResources().getColor(R.color.cube_mints_666666));
			distinguish(mSort, sortType);
			break;
		case R.id.price_low:
			EventStatistics.setStatService(MLYMeiJieProductActivity.this, EventStatistics.EYELASH_WORKTAB, "(2," + price_low.getText() + ")");
			mSort = SORT_PRICE;
			// mPriceClick starts true, so taps run ascending, then descending, then ascending
			// again. The button text names the order now in force.
			if(mPriceClick) {
				price_low.setText("价格最低");
				mSort_type=SORT_ACS;
				mPriceSortType = SORT_ACS;
				mPriceClick = false;
			} else {
				price_low.setText("价格最高");
				mSort_type=SORT_DES;
				mPriceSortType = SORT_DES;
				mPriceClick = true;
			}
			// Price taps set sortType "1" so distinguish reloads even though mSort stays
			// SORT_PRICE between direction changes.
			sortType = "1";
			price_low.setTextColor(getResources().getColor(R.color.nail_top_text_gold));
			sequence.setTextColor(getResources().getColor(R.color.cube_mints_666666));
			sales.setTextColor(getResources().getColor(R.color.cube_mints_666666));
			distinguish(mSort, sortType);
			break;
		default:
			break;
		}
	}
	/**
	 * Reloads when the sort field differs from dSort, or on any price tap. A repeat tap on the
	 * default or sales button does nothing.
	 */
	private void distinguish(String sortMethod,String sortType) {
		if(dSort != sortMethod || sortType.equals("1")) {
			// paramMap is emptied first, so the reload starts from a clean parameter map.
			paramMap.clear();
			loadAgainFromPullToRefresh();
			// Recorded only after a reload, so a skipped tap leaves the last loaded field in
			// place.
			dSort = sortMethod;
		}
	}
}
