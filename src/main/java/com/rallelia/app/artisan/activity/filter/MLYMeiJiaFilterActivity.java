/*
 * Builds a filter screen at runtime: a style row of two toggle buttons, then price buttons and
 * colour swatches for the chosen style, taken from the static lists in Common. onCreate reads the
 * category and the earlier price and colour selections from the intent extras, builds the style
 * row, then fills the price and colour rows for that category and preselects entries whose
 * label_name matches a passed-in selection. Every button carries an MLYFilter as its tag, and the
 * click listeners flip that tag's click flag between "0" and "1" while adding it to or removing it
 * from priceFilters or colorFilters. Picking a style clears both lists and rebuilds the rows, and
 * OK returns the lists and the chosen style id as the activity result.
 */
package com.rallelia.app.artisan.activity.filter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.MLYFilter;
import com.rallelia.app.artisan.ui.RoundColorButton;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class MLYMeiJiaFilterActivity extends MLYBaseActivity {

	private Button button_ok;
	private Button button_cancel;
	private LinearLayout style_layout = null;
	private LinearLayout price_layout = null;
	private LinearLayout color_layout = null;
	/**
	 * Holds the selected button of the style row, not a price button; display reads its tag's
	 * label_id as the category it returns.
	 */
	private Button mCurrentPriceButton = null;
	private Bundle mExtra = null;
	/**
	 * Category string from the extras; onCreate and fillStyleContent treat null like the meijia
	 * category, while the cancel listener treats anything other than meizu as meijia.
	 */
	private String category = null;
	private LinearLayout price_container;
	private LinearLayout color_container;
	/**
	 * Both lists are replaced in onCreate by the lists from the extras, so the click listeners add
	 * to and remove from those lists, and display sends them back.
	 */
	public ArrayList<MLYFilter> priceFilters = new ArrayList<MLYFilter>();
	public ArrayList<MLYFilter> colorFilters = new ArrayList<MLYFilter>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_meijiafilter);
		mExtra = getIntent().getExtras();
		category = mExtra.getString("category");
		// These lists hold the selections from an earlier visit; the fill methods use them only to
		// preselect buttons when the original category matches.
		priceFilters = (ArrayList<MLYFilter>) mExtra.getSerializable("priceFilters");
		colorFilters = (ArrayList<MLYFilter>) mExtra.getSerializable("colorFilters");
		style_layout = (LinearLayout) findViewById(R.id.style_layout);
		price_layout = (LinearLayout) findViewById(R.id.price_layout);
		color_layout = (LinearLayout) findViewById(R.id.color_layout);
		button_ok = (Button) findViewById(R.id.button_ok);
		button_ok.setOnClickListener(mOkClickListener);
		button_cancel = (Button) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(mCancelClickListener);
		fillStyleContent();
		// A category equal to neither constant builds no price or colour rows, and
		// fillStyleContent then selects no style button.
		if (Common.ProductType_MEIJIA.equals(category) || category == null) {
			fillMeiJiaPriceContent();
			fillMeijiaColorContent();
		} else  if(Common.ProductType_MEIZU.equals(category)){
			fillMeiZuPriceContent();
			fillMeiZuColorContent();
		}
	}

	/**
	 * Nothing is requested; the whole screen is built from Common's static lists.
	 */
	@Override
	protected void requestData(int off_set) {
	}

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}
	
	/**
	 * Creates two fixed style filters with label_id "1" and "2"; those ids are what
	 * mStyleClickListener switches on and what display returns as the category. Index 0 is
	 * preselected for the meijia or null category and index 1 for meizu, and the selected button
	 * is stored in mCurrentPriceButton.
	 */
	private void fillStyleContent() {
		ArrayList<MLYFilter> meijia_project = new ArrayList<MLYFilter>();
		MLYFilter meijia = new MLYFilter();
		MLYFilter meizu = new MLYFilter();
		meijia.label_name = "美甲";
		meijia.label_id = "1";
		meizu.label_name = "美足";
		meizu.label_id = "2";
        meijia_project.add(meijia);
        meijia_project.add(meizu);
		LinearLayout style_container = new LinearLayout(this);
		style_container.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(Util.dp2px(this, 25), 0, 0, 0);
		style_layout.addView(style_container, params);
		int index=0;
		for (MLYFilter filter : meijia_project) {
			Button button = new Button(this);
			filter.click = "0";
			button.setTag(filter);
			if (Common.ProductType_MEIJIA.equals(category) || category == null) {
	            if(index==0){
	            	mCurrentPriceButton = button;
					button.setSelected(true);
	            }
			} else if(Common.ProductType_MEIZU.equals(category)){
	            if(index==1){
	            	mCurrentPriceButton = button;
					button.setSelected(true);
	            }
			}
			button.setWidth(Util.dp2px(this, 84));
			button.setHeight(Util.dp2px(this, 28));
			button.setPadding(0, Util.dp2px(this, 1), 0, 0);
			button.setBackgroundResource(R.drawable.bg_price_selector);
			button.setTextColor(getResources().getColorStateList(
					R.color.bg_price_text_selector));
			button.setText(filter.label_name);
			button.setTextSize(12);
			button.setOnClickListener(mStyleClickListener);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 0, Util.dp2px(this, 25), Util.dp2px(this, 10));
			style_container.addView(button, lp);
			index++;
		}
	}
	
	/**
	 * Does nothing when Common.meijia_price is null or empty; otherwise it lays out one button per
	 * entry in rows of three under price_layout.
	 */
	private void fillMeiJiaPriceContent() {
		if (Common.meijia_price != null && Common.meijia_price.size() > 0) {
			price_container = new LinearLayout(this);
			price_container.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(Util.dp2px(this, 25), 0, 0, 0);
			price_layout.addView(price_container, params);
			int index = 0;
			for (MLYFilter filter : Common.meijia_price) {
				Button button = new Button(this);
				boolean isNotTag=true;
				// Preselection compares against the original category from the extras, so once the
				// user switches style the lists are already cleared and every button starts
				// unselected.
				if(priceFilters.size()!=0 && Common.ProductType_MEIJIA.equals(category)) {
					for(MLYFilter mlyFilter:priceFilters) {
						// Matching is by label_name. On a match the passed-in object becomes the
						// tag instead of Common's entry, and its own click value decides what the
						// next click does; if several saved entries share a label, the last one
						// wins.
						if(filter.label_name.equals(mlyFilter.label_name)) {
							button.setTag(mlyFilter);
							button.setText(mlyFilter.label_name);
							button.setSelected(true);
							isNotTag=false;
						}
					}
					if(isNotTag){
						// Common's entries are static and shared, so click is reset here;
						// otherwise a "1" left over from an earlier build would make the first
						// click deselect.
						filter.click = "0";
						button.setTag(filter);
						button.setText(filter.label_name);
					}
				}else {
					filter.click = "0";
					button.setTag(filter);
					button.setText(filter.label_name);
				}
				button.setWidth(Util.dp2px(this, 84));
				button.setHeight(Util.dp2px(this, 28));
				button.setPadding(0, Util.dp2px(this, 1), 0, 0);
				button.setBackgroundResource(R.drawable.bg_price_selector);
				button.setTextColor(getResources().getColorStateList(
						R.color.bg_price_text_selector));
				button.setTextSize(12);
				button.setOnClickListener(mPriceClickListener);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, Util.dp2px(this, 25), Util.dp2px(this, 10));
				price_container.addView(button, lp);

				// Example: with 7 prices the rows hold 3, 3 and 1 buttons; with exactly 6, an
				// empty trailing row is still added.
				index++;
				// start a new row after every three buttons
				if (index % 3 == 0) {
					price_container = new LinearLayout(this);
					price_container.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lpc.setMargins(Util.dp2px(this, 25), 0, 0, 0);
					price_layout.addView(price_container, lpc);
				}
			}
		}

	}
	
	/**
	 * Same scheme as the price rows, but builds RoundColorButton swatches in rows of five, each
	 * filled from filter.code through Color.parseColor.
	 */
	private void fillMeijiaColorContent() {
		if (Common.meijia_color != null && Common.meijia_color.size() > 0) {
			color_container = new LinearLayout(this);
			color_container.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(Util.dp2px(this, 25), 0, 0, 0);
			color_layout.addView(color_container, params);
			int index = 0;
			for (MLYFilter filter : Common.meijia_color) {
				RoundColorButton button = new RoundColorButton(this);
				boolean isNotTag=true;
				if(colorFilters.size()!=0 && Common.ProductType_MEIJIA.equals(category)) {
					for(MLYFilter mlyFilter:colorFilters) {
						if(filter.label_name.equals(mlyFilter.label_name)) {
							button.setTag(mlyFilter);
							// The fill colour always comes from Common's entry, even when the tag
							// is the passed-in filter.
							String code=filter.code;
							button.mFillColor = Color.parseColor(code);
							button.setSelected(true);
							isNotTag=false;
						}
					}
					if(isNotTag){
						filter.click = "0";
						button.setTag(filter);
						String code=filter.code;
						button.mFillColor = Color.parseColor(code);
					}
				}else {
					filter.click = "0";
					button.setTag(filter);
					String code=filter.code;
					button.mFillColor = Color.parseColor(code);
				}
				button.setRectAdius(Util.dp2px(this, 3));
				button.setBackgroundResource(R.drawable.list_product_icon_chooseed);
				button.setOnClickListener(mColorClickListener);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, Util.dp2px(this, 35), Util.dp2px(this, 17));
				color_container.addView(button, lp);
				// Example: 12 colours give rows of 5, 5 and 2; exactly 10 leaves an empty trailing
				// row.
				index++;
				// start a new row after every five buttons
				if (index % 5 == 0) {
					color_container = new LinearLayout(this);
					color_container.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lpc.setMargins(Util.dp2px(this, 25), 0, 0, 0);
					color_layout.addView(color_container, lpc);
				}
			}
		}

	}
	
	/**
	 * Mirrors the meijia price build but reads Common.meizu_price, and it preselects only when the
	 * original category is meizu.
	 */
	private void fillMeiZuPriceContent() {
		if (Common.meizu_price != null && Common.meizu_price.size() > 0) {
			price_container = new LinearLayout(this);
			price_container.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(Util.dp2px(this, 25), 0, 0, 0);
			price_layout.addView(price_container, params);
			int index = 0;
			for (MLYFilter filter : Common.meizu_price) {
				Button button = new Button(this);
				boolean isNotTag=true;
				if(priceFilters.size()!=0 && Common.ProductType_MEIZU.equals(category)) {
					for(MLYFilter mlyFilter:priceFilters) {
						if(filter.label_name.equals(mlyFilter.label_name)) {
							button.setTag(mlyFilter);
							button.setText(mlyFilter.label_name);
							button.setSelected(true);
							isNotTag=false;
						}
					}
					if(isNotTag){
						filter.click = "0";
						button.setTag(filter);
						button.setText(filter.label_name);
					}
				}else {
					filter.click = "0";
					button.setTag(filter);
					button.setText(filter.label_name);
				}
				button.setWidth(Util.dp2px(this, 84));
				button.setHeight(Util.dp2px(this, 28));
				button.setPadding(0, Util.dp2px(this, 1), 0, 0);
				button.setBackgroundResource(R.drawable.bg_price_selector);
				button.setTextColor(getResources().getColorStateList(
						R.color.bg_price_text_selector));
				button.setTextSize(12);
				button.setOnClickListener(mPriceClickListener);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, Util.dp2px(this, 25), Util.dp2px(this, 10));
				price_container.addView(button, lp);

				index++;
				if (index % 3 == 0) {
					price_container = new LinearLayout(this);
					price_container.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lpc.setMargins(Util.dp2px(this, 25), 0, 0, 0);
					price_layout.addView(price_container, lpc);
				}
			}
		}

	}
	
	/**
	 * Mirrors the meijia colour build over Common.meizu_color, with preselection only for the
	 * original meizu category.
	 */
	private void fillMeiZuColorContent() {
		if (Common.meizu_color != null && Common.meizu_color.size() > 0) {
			color_container = new LinearLayout(this);
			color_container.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(Util.dp2px(this, 25), 0, 0, 0);
			color_layout.addView(color_container, params);
			int index = 0;
			for (MLYFilter filter : Common.meizu_color) {
				RoundColorButton button = new RoundColorButton(this);
				boolean isNotTag=true;
				if(colorFilters.size()!=0 && Common.ProductType_MEIZU.equals(category)) {
					for(MLYFilter mlyFilter:colorFilters) {
						if(filter.label_name.equals(mlyFilter.label_name)) {
							button.setTag(mlyFilter);
							String code=filter.code;
							button.mFillColor = Color.parseColor(code);
							button.setSelected(true);
							isNotTag=false;
						}
					}
					if(isNotTag){
						filter.click = "0";
						button.setTag(filter);
						String code=filter.code;
						button.mFillColor = Color.parseColor(code);
					}
				}else {
					filter.click = "0";
					button.setTag(filter);
					String code=filter.code;
					button.mFillColor = Color.parseColor(code);
				}
				button.setRectAdius(Util.dp2px(this, 3));
				button.setBackgroundResource(R.drawable.list_product_icon_chooseed);
				button.setOnClickListener(mColorClickListener);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, Util.dp2px(this, 35), Util.dp2px(this, 17));
				color_container.addView(button, lp);
				index++;
				if (index % 5 == 0) {
					color_container = new LinearLayout(this);
					color_container.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams lpc = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lpc.setMargins(Util.dp2px(this, 25), 0, 0, 0);
					color_layout.addView(color_container, lpc);
				}
			}
		}

	}
	
	/**
	 * Moves the selection to the clicked style, then discards every price and colour choice and
	 * rebuilds both sections for the style's label_id. Clicking the style that is already selected
	 * still clears and rebuilds.
	 */
	private View.OnClickListener mStyleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MLYFilter filter = (MLYFilter) view.getTag();
			if (mCurrentPriceButton != null) {
				mCurrentPriceButton.setSelected(false);
			}
			mCurrentPriceButton = (Button) view;
			mCurrentPriceButton.setSelected(true);
			// With both lists empty, the fill methods take their no-preselection path, so every
			// rebuilt button starts unselected.
			priceFilters.clear();
			colorFilters.clear();
			price_layout.removeAllViews();
			color_layout.removeAllViews();
			// A label_id other than "1" or "2" leaves both sections empty.
			if(filter.label_id.equals("1")){
				fillMeiJiaPriceContent();
				fillMeijiaColorContent();
			}else if(filter.label_id.equals("2")){
				fillMeiZuPriceContent();
				fillMeiZuColorContent();
			}
		}
	};


	/**
	 * Toggles a swatch by its tag's click flag: "0" selects it and appends it to colorFilters; any
	 * other value deselects it and removes every element equal to it.
	 */
	private View.OnClickListener mColorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MLYFilter filter = (MLYFilter) view.getTag();
			if ("0".equals(filter.click)) {
				view.setSelected(true);
				filter.click = "1";
	        	colorFilters.add(filter);
	        	view.setTag(filter);
			}else {
				view.setSelected(false);
				filter.click = "0";
				// Removal goes through the iterator, so the list can be changed during the loop
				// without a ConcurrentModificationException; duplicates equal to the filter are
				// all removed.
				for (Iterator<MLYFilter> sListIterator  = colorFilters.iterator(); sListIterator.hasNext();) {
	            	MLYFilter mlyFilter = (MLYFilter)sListIterator.next();  
	                if (mlyFilter.equals(filter)) {  
	                	sListIterator.remove();   
	                }   
	            }
	        	view.setTag(filter);
			}
		}
	};
	
	/**
	 * Same toggle logic as the colour listener, applied to price buttons and priceFilters.
	 */
	private View.OnClickListener mPriceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			MLYFilter filter = (MLYFilter) view.getTag();
			if ("0".equals(filter.click)) {
				view.setSelected(true);
				filter.click = "1";
	        	priceFilters.add(filter);
	        	view.setTag(filter);
			}else {
				view.setSelected(false);
				filter.click = "0";
				for (Iterator<MLYFilter> sListIterator  = priceFilters.iterator(); sListIterator.hasNext();) {
	            	MLYFilter mlyFilter = (MLYFilter)sListIterator.next();  
	                if (mlyFilter.equals(filter)) {  
	                	sListIterator.remove();   
	                }   
	            }
	        	view.setTag(filter);
			}
		}
	};

	/**
	 * Confirms the current selections; display sets the result and closes the screen.
	 */
	private View.OnClickListener mOkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			display();
		}
	};
	
	private View.OnClickListener mCancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Resets to the price and colour rows of the original category with nothing selected.
			// mCurrentPriceButton is nulled first and then reassigned by fillStyleContent, which
			// still preselects from the original category.
			color_layout.removeAllViews();
			price_layout.removeAllViews();
			style_layout.removeAllViews();
			mCurrentPriceButton = null;
			priceFilters.clear();
			colorFilters.clear();
			fillStyleContent();
			// Unlike onCreate, a null or unrecognised category rebuilds the meijia rows here.
			if (Common.ProductType_MEIZU.equals(category)) {
				fillMeiZuPriceContent();
				fillMeiZuColorContent();
			} else {
				fillMeiJiaPriceContent();
				fillMeijiaColorContent();
			}
		}
	};
	
	/**
	 * Packs both selection lists, the selected style's label_id as "category" and a fixed
	 * filter_type into the result. "Style" is "0" when that label_id equals the category string
	 * from the extras, and "1" otherwise. mCurrentPriceButton must already be set, because its tag
	 * is read directly.
	 */
	public void display() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("priceFilters", priceFilters);
		bundle.putSerializable("colorFilters", colorFilters);
		String ca=((MLYFilter)mCurrentPriceButton.getTag()).label_id;
		bundle.putString("category", ca);
		bundle.putString("filter_type", "meijia");
		if(ca.equals(category)) {
			bundle.putString("Style", "0");
		}else {
			bundle.putString("Style", "1");
		}
		Intent i = new Intent();
		i.putExtras(bundle);
		// When the screen is embedded in a parent activity, the result is set on the parent so
		// that it reaches the parent's caller.
		if (getParent() == null) {
			setResult(RESULT_OK, i);
		} else {
			getParent().setResult(RESULT_OK, i);
		}
		// The result has to be set before this call, because the screen is closed through the
		// back-press handling.
		onBackPressed();
	}

}
