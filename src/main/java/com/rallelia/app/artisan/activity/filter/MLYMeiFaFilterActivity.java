/*
 * Shows two grids of toggle buttons, one for themes built from Common.meifa_theme and one for
 * prices built from Common.meifa_price. It takes the caller's current selections from the intent
 * extras "themeFilters" and "priceFilters", and pre-selects each button whose label_name matches
 * an entry there. Each button's tag holds an MLYFilter whose click field is "1" when selected and
 * "0" when not, and tapping a button flips that field and adds the filter to, or removes it from,
 * the matching list. OK sends both lists back with filter_type "meifa" as RESULT_OK and closes;
 * Cancel clears both lists and rebuilds both grids unselected.
 */
package com.rallelia.app.artisan.activity.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.PPBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class MLYMeiFaFilterActivity extends PPBaseActivity{
	private Button button_ok,button_cancel;
	private LinearLayout style_layout = null;
	private LinearLayout price_layout = null;
	private Button mCurrentPriceButton = null;
	private Bundle mExtra = null;
	/**
	 * These initial empty lists are replaced in onCreate by the ones from the intent; the click
	 * listeners then change those lists in place, and display() sends them back.
	 */
	public ArrayList<MLYFilter> priceFilters = new ArrayList<MLYFilter>();//价格过滤条件列表
	public ArrayList<MLYFilter> themeFilters = new ArrayList<MLYFilter>();//主题过滤条件列表
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_filter);
		mExtra = getIntent().getExtras();
		// Both extras must be present and non-null, because fillStyleContent and fillPriceContent
		// call size() on these lists.
		priceFilters = (ArrayList<MLYFilter>) mExtra.getSerializable("priceFilters");
		themeFilters = (ArrayList<MLYFilter>) mExtra.getSerializable("themeFilters");
		style_layout = (LinearLayout)findViewById(R.id.style_layout);
		price_layout = (LinearLayout)findViewById(R.id.price_layout);

		button_ok = (Button) findViewById(R.id.button_ok);
		button_ok.setOnClickListener(mOkClickListener);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(mCancelClickListener);

		// This runs after both lists are read from the extras, since building the grids depends on
		// them to choose which buttons start selected.
		fillStyleContent();
		fillPriceContent();
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

	@Override
	protected void requestData(int offset) {

	}


	/**
	 * Lays the price buttons out in horizontal rows of three inside price_layout. Each row is
	 * indented 25dp, and each button is 84x28dp with a 25dp right margin and a 10dp bottom margin.
	 */
	private void fillPriceContent(){
		if(Common.meifa_price!= null && Common.meifa_price.size() > 0){
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			margin.setMargins(Util.dp2px(this,25), 0, 0, 0);
			price_layout.addView(layout, margin);
			// Counts the buttons placed so far; after every third one a fresh row is added. For 7
			// prices this gives rows of 3, 3 and 1; for 6 prices the row added after the sixth
			// button stays empty.
			int _index = 0;
			for(MLYFilter mlyFilter: Common.meifa_price){
				Button button = new Button(this);
				// With no incoming selections, every price is shown unselected.
				if(priceFilters.size()!=0){
					boolean is_null = true;
					for(MLYFilter mFilter:priceFilters){
						// On a label match, the button is tagged with the incoming filter object
						// rather than the one in Common, so later taps toggle the same instance
						// that sits in priceFilters. Its click value is left as it came.
						if(mlyFilter.label_name.equals(mFilter.label_name)){
							button.setTag(mFilter);
							button.setText(mFilter.label_name);
							button.setSelected(true);
							is_null = false;
						}
					}
					if(is_null){
						// This resets the click field on the object held in Common.meifa_price, so
						// the reset carries over to any later use of that shared list.
						mlyFilter.click = "0";
						button.setTag(mlyFilter);
						button.setText(mlyFilter.label_name);
					}
				}else{
					mlyFilter.click = "0";
					button.setTag(mlyFilter);
					button.setText(mlyFilter.label_name);
				}
				button.setWidth(Util.dp2px(this,84));
				button.setHeight(Util.dp2px(this,28));
				button.setPadding(0,Util.dp2px(this,1),0,0);
				button.setBackgroundResource(R.drawable.bg_price_selector);
				button.setTextColor(getResources().getColorStateList(R.color.bg_price_text_selector));
				button.setTextSize(12f);
				button.setOnClickListener(mPriceClickListener);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, Util.dp2px(this,25), Util.dp2px(this,10));
				layout.addView(button, params);

				_index++;
				if(_index % 3 == 0){
					layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					margin.setMargins(Util.dp2px(this,25), 0, 0, 0);
					price_layout.addView(layout, margin);
				}
			}
		}
	}

	/**
	 * Builds the theme grid in style_layout the same way fillPriceContent builds the price grid:
	 * rows of three, pre-selection matched by label_name, and mStyleClickListener on each button.
	 */
	private void fillStyleContent(){
		if(Common.meifa_theme!= null && Common.meifa_theme.size() > 0){
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			margin.setMargins(Util.dp2px(this,25), 0, 0, 0);
			style_layout.addView(layout, margin);
			int _index = 0;
			for(MLYFilter mlyFilter: Common.meifa_theme){
				Button button = new Button(this);
				if(themeFilters.size()!=0){
					boolean is_null = true;
					for(MLYFilter mFilter:themeFilters){
						if(mlyFilter.label_name.equals(mFilter.label_name)){
							button.setTag(mFilter);
							button.setText(mFilter.label_name);
							button.setSelected(true);
							is_null = false;
						}
					}
					if(is_null){
						mlyFilter.click = "0";
						button.setTag(mlyFilter);
						button.setText(mlyFilter.label_name);
					}
				}else{
					// With no incoming theme selections, each shared theme object is marked
					// unselected before it is shown.
					mlyFilter.click = "0";
					button.setTag(mlyFilter);
					button.setText(mlyFilter.label_name);
				}
				button.setWidth(Util.dp2px(this,84));
				button.setHeight(Util.dp2px(this,28));
				button.setPadding(0,Util.dp2px(this,1),0,0);
				button.setBackgroundResource(R.drawable.bg_price_selector);
				button.setTextColor(getResources().getColorStateList(R.color.bg_price_text_selector));
				button.setTextSize(12f);
				button.setOnClickListener(mStyleClickListener);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 0, Util.dp2px(this,25), Util.dp2px(this,10));
				layout.addView(button, params);

				_index++;
				if(_index % 3 == 0){
					layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					margin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					margin.setMargins(Util.dp2px(this,25), 0, 0, 0);
					style_layout.addView(layout, margin);
				}				
			}
		}
	}

	/**
	 * A click value of "0" selects the button, sets the value to "1" and appends the tag object to
	 * priceFilters. Any other value deselects the button, sets the value to "0" and removes every
	 * entry for which equals returns true against the tag.
	 */
	private View.OnClickListener mPriceClickListener = new View.OnClickListener() {			//点击事件-价格
		@Override
		public void onClick(View v) {
			MLYFilter mFilter = (MLYFilter) v.getTag();
			if("0".equals(mFilter.click)){
				v.setSelected(true);
				mFilter.click="1";
				priceFilters.add(mFilter);
				v.setTag(mFilter);
			}else{
				v.setSelected(false);
				mFilter.click="0";
				// The removal goes through the iterator, which lets entries be dropped during the
				// walk without a ConcurrentModificationException.
				Iterator<MLYFilter> sListIterator = priceFilters.iterator();
				while(sListIterator.hasNext()){
					MLYFilter mlyFilter = sListIterator.next();
					if(mlyFilter.equals(mFilter)){
						sListIterator.remove();
					}
				}
				v.setTag(mFilter);
			}
		}
	};

	/**
	 * Does the same toggle as the price listener, applied to themeFilters.
	 */
	private View.OnClickListener mStyleClickListener = new View.OnClickListener() {			//点击事件-类目
		@Override
		public void onClick(View v) {
			MLYFilter mFilter = (MLYFilter) v.getTag();
			if("0".equals(mFilter.click)){
				v.setSelected(true);
				mFilter.click="1";
				themeFilters.add(mFilter);
				v.setTag(mFilter);
			}else{
				v.setSelected(false);
				mFilter.click="0";
				Iterator<MLYFilter> sListIterator = themeFilters.iterator();
				while(sListIterator.hasNext()){
					MLYFilter mlyFilter = sListIterator.next();
					if(mlyFilter.equals(mFilter)){
						sListIterator.remove();
					}
				}
				v.setTag(mFilter);
			}
		}
	};

	private View.OnClickListener mOkClickListener = new View.OnClickListener() {			//点击事件-确定按钮
		@Override
		public void onClick(View v) {
			display();
		}
	};
	private View.OnClickListener mCancelClickListener = new View.OnClickListener() {		//点击事件-取消按钮
		@Override
		public void onClick(View v) {
			// The old rows are removed first so the rebuild does not append after them. The lists
			// are cleared before the fill calls, so each button comes back unselected, with click
			// reset to "0".
			style_layout.removeAllViews();
			price_layout.removeAllViews();
			priceFilters.clear();
			themeFilters.clear();
			fillStyleContent();
			fillPriceContent();
		}
	};

	/**
	 * Sends the current lists back to the caller and then leaves through onBackPressed.
	 */
	public void display(){//点击确认按钮
		Bundle extra = new Bundle();
		extra.putSerializable("priceFilters", priceFilters);
		extra.putSerializable("themeFilters", themeFilters);
		extra.putString("filter_type", "meifa");
		Intent intent = new Intent();
		intent.putExtras(extra);
		// When hosted inside a parent activity, the result is set on the parent so that it reaches
		// the activity that started the group.
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, intent);
		} else {
			getParent().setResult(Activity.RESULT_OK, intent);
		}
		onBackPressed();
	}
}
