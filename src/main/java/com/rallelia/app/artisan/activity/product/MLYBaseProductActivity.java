/*
 * Abstract base for product grid screens that loads products page by page. requestData copies the
 * fields that subclasses set (sort, filters, price, date, location) into paramMap and posts it to
 * requestURL, which defaults to the product list endpoint. The reply's product maps are turned
 * into PPProduct objects in mItemList and handed to the shared adapter. Offset 0 means a fresh
 * load: paramMap is cleared before the request, and mItemList is cleared once products or an empty
 * first page come back. Subclasses change the fields and then trigger a reload.
 */
package com.rallelia.app.artisan.activity.product;

import android.os.Bundle;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPProductAdapter;
import com.rallelia.app.artisan.bean.PPAddress;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPProduct;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class MLYBaseProductActivity extends MLYBaseActivity {


	/**
	 * Grows with each page; it is reset only when a first page (offset 0) returns products or
	 * returns nothing.
	 */
	protected ArrayList<PPProduct> mItemList = new ArrayList<PPProduct>();
	
	/**
	 * Intent extras captured in onCreate; nothing in this class reads them afterwards.
	 */
	protected Bundle mExtra = null;
	/**
	 * sorting rule to be sent to server
	 */
	protected String mSort = null;
	/**
	 * desc(descending order) or asc(ascending order)
	 */
	protected String mSort_type = null;
	protected String mDate = null;
	protected String mHour = null;
	protected String mArtisan_id = null;
	/**
	 * Sent as "global" whenever it is non-null, so this starting value goes out unless a subclass
	 * sets it to null.
	 */
	protected String mGlobal = "2";
	/**
	 * When both coordinates are set they take priority over the application's current address.
	 */
	protected String mLatitude = null;
	protected String mLongitude = null;

	protected String mTheme = null;
	protected String mColor = null;
	protected String mStyle = null;
	protected String mLength = null;
	protected String mLabel_id = null;
	protected String mCategory = null;
	/**
	 * Set to the mCategory in force after every reply, whether it succeeded or failed.
	 */
	protected String mCategoryDistinguish = null;

	protected String mPrice_start = null;
	protected String mPrice_end = null;
	protected String mPrice = null;

	/**
	 * Null until the first request, which fills in the default product list endpoint.
	 */
	protected String requestURL = null;
	protected HashMap<String, String> paramMap = new HashMap<String, String>();
	/**
	 * Copied into paramMap before the filter fields, so any field set below overrides a key of the
	 * same name taken from here.
	 */
	protected HashMap<String, String> params = new HashMap<String, String>();
	
	
	
	protected Boolean wantLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mExtra = getIntent().getExtras();
		mAdapter = getAdapter();
	}
	
	
	@Override
	protected void requestData(final int offset) {

		if (null == this.requestURL)
			requestURL = HttpConnection.SERVER_URL + HttpConnection.PRODUCT_LIST_URL;
		
		// Only the first page resets the map. Later pages reuse it, so a key put earlier stays
		// even if its field has since become null.
		if(offset == 0){
			paramMap.clear();					//清雪上次请求参数
		}

		if (null != params)						//上个页面的参数
			paramMap.putAll(params);
		
		// 用户信息
		if (null != Common.gUser) {
			paramMap.put("user_id", Common.gUser.user_id);
			paramMap.put("token", Common.gUser.token);
		}

		// The fields win; otherwise the current address is used; if neither exists, no location
		// keys are sent.
		if (null != mLatitude && null != mLongitude) {
			paramMap.put("latitude", mLatitude);
			paramMap.put("longitude", mLongitude);
		} else {
			PPAddress current_address = ((NailApplication) getApplication()).getCurrentAddressDetailObject();
			if (null != current_address) {
				paramMap.put("latitude", current_address.latitude + "");
				paramMap.put("longitude", current_address.longitude + "");
			}
		}

		if (null != this.mSort) {
			paramMap.put("sort", mSort);
		}
		
		if(null != mArtisan_id) {
			paramMap.put("artisan_id", mArtisan_id);
		}
		
		if (null != this.mGlobal) {
			paramMap.put("global", mGlobal);
		}
		
		if (null != mTheme) {
			paramMap.put("theme", mTheme);
		}
		
		if (null != mColor) {
			paramMap.put("color", mColor);
		}
		
		if (null != mStyle) {
			paramMap.put("style", mStyle);
		}
		
		if (null != mLength) {
			paramMap.put("length", mLength);
		}
		
		if (null != mLabel_id) {
			paramMap.put("label_id", mLabel_id);
		}
		
		if (null != mCategory) {
			paramMap.put("category", mCategory);
		}
		
		if (null != mPrice_start) {
			paramMap.put("price_start", mPrice_start);
		}
		
		if (null != mPrice_end) {
			paramMap.put("price_end", mPrice_end);
		}
		
		if (null != mPrice) {
			paramMap.put("price", mPrice);
		}
		
		if (null != mDate) {
			paramMap.put("date", mDate);
		}
		
		if (null != mHour) {
			paramMap.put("hour", mHour);
		}
		
		if (null != mSort_type) {
			paramMap.put("sort_type", mSort_type);
		}
		
		// city, offset and size go with every request, so Common.gCurrentCity must be set before
		// loading.
		paramMap.put("city", Common.gCurrentCity.code);
		paramMap.put("offset", offset + "");
		paramMap.put("size", ONE_PAGE_SIZE + "");
			
		HttpConnection.postData(requestURL, paramMap, MLYBaseProductActivity.this, new HttpConnection.OnConnectionListener() {
					
					@Override
					public void onSucceed(Object result) {
						if (null != result && "" != result) {
							// An is_more value of 0 marks the last page; if the key is missing,
							// mHasNoMore keeps its previous value.
							if(((HashMap<String, Object>)result).get("is_more") != null){
								int isMore = (Integer) ((HashMap<String, Object>)result).get("is_more");
								mHasNoMore = (0 == isMore);
							}
							ArrayList<HashMap<String, Object>> productList = (ArrayList<HashMap<String, Object>>) ((HashMap<String, Object>) result).get("product");
							
							// 如果是load more，不清空原有数据，如果是下拉刷新，清空后再重新添加
							if (null != productList && productList.size() > 0) {
	
								// Pull-to-refresh replaces the list, while load-more appends to
								// it.
								if (offset == 0) {
									mItemList.clear();
								}
	
								for (HashMap<String, Object> productObject : productList) {
	
									PPProduct product = PPDataProvider.getProductObject(productObject);
	
									mItemList.add(product);
								}
	
								mAdapter.setItems(mItemList);
								mAdapter.notifyDataSetChanged();
								
								finishLoading();
								
								// Removes any no-results picture left by an earlier empty reply.
								mGridView.setBackgroundResource(0);
								
								Util.log("Load nail list finish");
								
							}else if((null == productList || productList.size() == 0) && offset == 0) {	//search nothing return
								
								mItemList.clear();
								finishLoadingWithEmpty();
								mGridView.setBackgroundResource(R.drawable.screen_no_results_bitmap);
			                    
							} else if (mItemList.size() == 0){
								
								finishLoadingWithEmpty();
								mGridView.setBackgroundResource(R.drawable.screen_no_results_bitmap);
			                    
							}else{
								finishLoading();
							}
							mCategoryDistinguish = mCategory;
							
						} else {
							// A missing result ends in the empty state but leaves mItemList and
							// the background untouched.
							finishLoadingWithEmpty();
						}
					}
					
					@Override
					public void onFail(String error, int errorCode) {
						// cancel
						if(errorCode != 99){
							if(mItemList.size() != 0){
								Util.displayToastShort(MLYBaseProductActivity.this, getString(R.string.network_error));
								finishLoading();
							}else{
								finishLoadingWithError();
							}
						}else{
							finishLoading();
						}
						mCategoryDistinguish = mCategory;
						
					};
				});
	}

	@Override
	protected PPBaseAdapter getAdapter() {

		// The adapter is bound to mGridView, so the grid must exist when onCreate asks for it.
		PPProductAdapter adapter =  new PPProductAdapter(this, mGridView);
		
		return adapter;
	}
	
	
	
}
