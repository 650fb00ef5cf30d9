/*
 * Drives the order form when the customer books a product already held in mProduct, so no product
 * list is fetched and onCreate fills the form straight away through setView. The category row is
 * hidden, and both mCurrentType and mSelectType are taken from the product's type. The total is
 * left without an amount when there is no price or when Common.gNetworkStatus is 1, and a reload
 * opens the time picker if no time has been chosen yet.
 */
package com.rallelia.app.artisan.activity.order;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.ImageCacheUtil;

public class MLYSubmitOrderByPersonalProductActivity extends MLYSubmitOrderBaseActivity{

	/**
	 * Looked up from the layout in initView and hidden there, then hidden again in
	 * initCategoryBySkills.
	 */
	private LinearLayout mCategoryContainer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}

	@Override
	protected void initView() {
		super.initView();
		
		mCategoryContainer = (LinearLayout) findViewById(R.id.catogray_container);
		mCategoryContainer.setVisibility(View.GONE);
		
		mTVOrderTime.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				selectSchedulTime();
				// Unlike the direct booking form, only the product's category is checked here, so
				// mProduct must be non-null when the time is tapped.
				if(Common.ProductType_MEIJIA.equals(mProduct.category_id)){
					EventStatistics.setStatService(MLYSubmitOrderByPersonalProductActivity.this, EventStatistics.MANICURE_ORDER_TIME, null);
				}else if(Common.ProductType_MEIJIE.equals(mProduct.category_id)){
					EventStatistics.setStatService(MLYSubmitOrderByPersonalProductActivity.this, EventStatistics.EYELASH_ORDER_TIME, null);
				}else if(Common.ProductType_MEIFA.equals(mProduct.category_id)){
					EventStatistics.setStatService(MLYSubmitOrderByPersonalProductActivity.this, EventStatistics.SALON_ORDER_TIME, null);
				}else if(Common.ProductType_MEIZHUANG.equals(mProduct.category_id)){
					EventStatistics.setStatService(MLYSubmitOrderByPersonalProductActivity.this, EventStatistics.COSMETIC_ORDER_TIME, null);
				}
			}
			
		});
		
	}

	@Override
	protected void requestData(int offset) {
		super.requestData(offset);
		// A time of "-1" counts as not chosen, so the picker opens on reload when there is no date
		// and either no time or "-1".
		if(mDate == null && (mTime == null || "-1".equals(mTime))){
			selectSchedulTime();
		}
	}

	@Override
	protected void setView() {
		initCategoryBySkills();
		setProduct();
		setOrderTime();
		setOrderLocation();
		setArtisan();
	}
	
	@Override
	public void setProduct() {
		if(mProduct != null){
			ImageCacheUtil.getInstance().displayImage(
					mIVProductImage, mProduct.img_cover, 
					ImageCacheUtil.getInstance().getDisplayConfig(R.drawable.img_loading_default, 
							R.drawable.img_loading_default, R.drawable.img_loading_default));
			mTVProductName.setText(mProduct.product_name);
			// The description row is always hidden for this kind of order.
			mRLProductDescContainer.setVisibility(View.GONE);
			mTVProductPrice.setText("￥" + mProduct.price);
			mPrice = mProduct.price;
			mProduct_price = mProduct.price;
			if(mPrice != null && Common.gNetworkStatus != 1){
				mTVOrderPrice.setText(Html.fromHtml("合计:<font color='#FF5000'>￥" + mPrice + "</font>"));
			}else{
				mTVOrderPrice.setText(Html.fromHtml("合计:"));
			}
		}
	}
	
	@Override
	public void initCategoryBySkills() {
		// Requires mProduct; the product's own type fixes the category, so the category row is not
		// offered.
		mCurrentType = mProduct.product_type;
		mSelectType = mProduct.product_type;
		mCategoryContainer.setVisibility(View.GONE);
	}
	
	@Override
	public void setOrderTime() {
		// Nothing is written while the time is "-1" or both the date and the time are null; for a
		// time of "14" the text ends in "14:00".
		if((mDate != null || mTime != null) && !"-1".equals(mTime)){
			mTVOrderTime.setText(mDate + " " + mTime + ":00");
		}
	}

}
