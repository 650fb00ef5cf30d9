/*
 * Shared base for the artisan list screens. It reads filter values from the launching intent's
 * extras and turns them into request parameters on each page load. It posts those parameters to
 * the list endpoint and merges the returned artisan entries into mItemList for the adapter.
 * Subclasses set fields such as isNewStyle, requestURL, the mSort fields or paramMap before or
 * between loads. They route item taps to displayNail, which either hands the chosen artisan back
 * to a product detail screen or opens the artisan's page.
 */
package com.rallelia.app.artisan.activity.artisan;

import android.content.Intent;
import android.os.Bundle;

import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.NailApplication;
import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.activity.MLYBaseActivity;
import com.rallelia.app.artisan.activity.MLYNailActivity;
import com.rallelia.app.artisan.activity.product.MLYProductDetailActivity;
import com.rallelia.app.artisan.adapter.MLYNailAdapter;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.adapter.PPNailAdapter;
import com.rallelia.app.artisan.bean.PPAddress;
import com.rallelia.app.artisan.bean.PPDataProvider;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.util.EventStatistics;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class MLYBaseArtisanActivity extends MLYBaseActivity{

    protected PPBaseAdapter adapter;
    /**
     * Rows shown by the adapter; replaced on a first-page load (offset 0) and appended to for
     * later pages.
     */
    protected ArrayList<PPNail> mItemList = new ArrayList<PPNail>();

    protected Bundle mExtra = null;
    protected String click = null;
    protected String mTagId = null;
    protected String mSort = null;
    protected String mSort_type = null;
    protected String mKeyword = null;
    protected String mDate = null;
    protected String mHour = null;
    protected String mSkill = null;
    protected String mProduct_id = null;
	protected String mShop_id = null;
    protected String mGrade = null;
    protected String mLatitude = null;
    protected String mLongitude = null;
    protected String mLocation = null;
   protected String mAddress = null;
   protected String requestURL = null;
    protected ArrayList<PPNail> artisan_list = new ArrayList<PPNail>();

    /**
     * Subclasses use this to run their initial load only once, and clear it after that load
     * starts.
     */
    protected Boolean wantLoad = true;//需要再次刷新
    protected Boolean isStatistics = true;
    /**
     * Read by getAdapter during onCreate, so a subclass must assign it before calling
     * super.onCreate for it to take effect.
     */
    protected Boolean isNewStyle = true;//新旧样式

    /**
     * Request parameters. requestData only adds or overwrites keys, so a filter that becomes null
     * keeps its old key here until the map is cleared.
     */
    protected HashMap<String, String> paramMap = new HashMap<String, String>();
	/**
	 * Extra parameters supplied by the launching screen; the invite screen copies them into
	 * paramMap.
	 */
	protected HashMap<String, String> params = new HashMap<String, String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
		mIsNeedLoadingAgainWithHeader = false;
        super.onCreate(savedInstanceState);
        
        mExtra = getIntent().getExtras();
        if(mExtra != null){
            mSkill = mExtra.getString("type");
            mDate = mExtra.getString("date");
            mHour = mExtra.getString("time");
            mLatitude = mExtra.getString("latitude");
            mLongitude = mExtra.getString("longitude");
            mProduct_id = mExtra.getString("product_id");
            // A non-null "mSkill" extra takes precedence over "type".
            if(mExtra.getString("mSkill") != null){
                mSkill = mExtra.getString("mSkill");
            }
            // The presence of the "latitude1" key alone replaces both coordinates. If its value is
            // null, requestData falls back to the application's current address.
            if(mExtra.containsKey("latitude1")){
                mLatitude = mExtra.getString("latitude1");
                mLongitude = mExtra.getString("longitude1");
            }
	        mLocation = mExtra.getString("location");
	        mAddress = mExtra.getString("address");
			mShop_id = mExtra.getString("shop_id");
        }

        // Built here, after the extras are read, because the adapter class and its arguments
        // depend on mSkill.
        mAdapter = getAdapter();
    }

    @Override
    protected void onDestroy() {
        ((NailApplication)getApplication()).stopLocation();
        super.onDestroy();
    }

    @Override
    protected void requestData(int offset) {

        // Falls back to the general artisan list endpoint only when no subclass has set a URL.
        if(requestURL == null){
            requestURL = HttpConnection.SERVER_URL
                    + HttpConnection.NAIL_LIST_URL;
        }
        if(mTagId != null){
            paramMap.put("tag_id", mTagId);
        }
        if(Common.gUser != null){
            paramMap.put("user_id", Common.gUser.user_id);
            paramMap.put("token", Common.gUser.token);
        }
        // Explicit coordinates win; otherwise the application's current address is used. With
        // neither, whatever latitude/longitude is already in paramMap is sent, if any.
        if(mLatitude != null && mLongitude != null){
            paramMap.put("latitude", mLatitude);
            paramMap.put("longitude", mLongitude);
        }else{
            PPAddress address = ((NailApplication)getApplication()).getCurrentAddressDetailObject();
            if(address != null){
                paramMap.put("latitude", "" + address.latitude);
                paramMap.put("longitude", "" + address.longitude);
            }
        }
        if(mKeyword != null){
            paramMap.put("keyword", mKeyword);
        }
        if(mDate != null){
            paramMap.put("date", mDate);
        }
        if(mHour != null){
            paramMap.put("hour", mHour);
        }
        if(mSkill != null){
            paramMap.put("skill", mSkill);
        }
        if(mProduct_id != null){
            paramMap.put("product_id", mProduct_id);
        }


		if(mShop_id != null){
			paramMap.put("shop_id",mShop_id);
		}

        // Sort, sort type and grade are only added while artisan_list is empty.
        if(artisan_list.size() == 0){

            if(mSort != null){
                paramMap.put("sort", mSort);
            }
            if(mSort_type != null){
                paramMap.put("sort_type", mSort_type);
            }
            if(mGrade != null){
                paramMap.put("grade", mGrade);
            }

        }
        
		// City, offset and page size are set on every call. Offset 0 also marks the response below
		// as a replacement rather than a further page.
		paramMap.put("city", Common.gCurrentCity.code);
        paramMap.put("offset", "" + offset);
        paramMap.put("size", "" + ONE_PAGE_SIZE);

        HttpConnection.postData(requestURL, paramMap, this, new HttpConnection.OnConnectionListener() {

            @Override
            public void onSucceed(Object result) {
                if(result != null && result != ""){
                	// An is_more of 0 means the server has no further pages; a missing key leaves
                	// mHasNoMore as it was.
                	if(((HashMap) result).get("is_more") != null){
                		int is_more = ((Integer)(((HashMap) result).get("is_more"))).intValue();
                        mHasNoMore = is_more == 0;
                	}
                	ArrayList<HashMap<String,Object>> nails = (ArrayList<HashMap<String, Object>>) ((HashMap) result).get("artisan");
                    if(nails != null && nails.size() > 0 ){
                        // A first-page response replaces the list, so a refresh or filter change
                        // does not append to stale rows.
                        if(offset == 0){
                            mItemList.clear();
                        }
                        for (HashMap<String, Object> nail : nails) {
                            PPNail nailObj = PPDataProvider.getNailObject(nail);
                            mItemList.add(nailObj);
                        }
                        mAdapter.setItems(mItemList);
                        mAdapter.notifyDataSetChanged();
                        finishLoading();
                        mListView.setBackgroundResource(0);
                        Util.log("Load nail list finish");
                    }else if((nails == null || nails.size() == 0) && offset == 0){
                        mItemList.clear();
                        mAdapter.setItems(mItemList);
                        finishLoadingWithEmpty();
                    } else if (mItemList.size() == 0) {
						mItemList.clear();
						mAdapter.setItems(mItemList);
						finishLoadingWithEmpty();
                    }else{
                        mHasNoMore = true;
						finishLoading();
                        //load next page is empty!
                    }
                }else{
					finishLoadingWithEmpty();
				}

            }


            @Override
            public void onFail(String errorMsg, int errorCode) {
                // Code 99 is dropped without changing the loading state.
                if(errorCode == 99){
                    return;
                }
                // 405 only swaps in the no-results background.
                if(errorCode == 405){
                    mListView.setBackgroundResource(R.drawable.screen_no_results_bitmap);
                }else if (mItemList.size() != 0) {
					Util.displayToastShort(MLYBaseArtisanActivity.this, getString(R.string.network_error));
					finishLoading();
				}else {
					finishLoadingWithError();
				}

            }
        });
    }

    @Override
    protected PPBaseAdapter getAdapter() {
    	PPBaseAdapter adapter;
    	// The MEIFA skill value gets PPNailAdapter; any other or null skill gets MLYNailAdapter.
    	if (Common.ProductType_MEIFA.equals(mSkill)) {
			adapter = new PPNailAdapter(this,mSkill,isNewStyle);
		}else {
			MLYNailAdapter mlyNailAdapter = new MLYNailAdapter(this,mSkill,isNewStyle);
			adapter = mlyNailAdapter;
		}
        return adapter;
    }

    protected void displayNail(PPNail nail){
        // When opened from the product detail screen, the tapped artisan goes back as the
        // "artisan" result extra instead of opening its page.
        if(MLYProductDetailActivity.class.getSimpleName().equals(mExtra.getString("from"))){
            Bundle extra = new Bundle();
            extra.putSerializable("artisan", nail);
            Intent intent = new Intent();
            intent.putExtras(extra);
            // When this activity is embedded in a parent activity, the result is set on the parent
            // instead.
            if(getParent() == null){
                setResult(RESULT_OK,intent);
            }else{
                getParent().setResult(RESULT_OK,intent);
            }
            onBackPressed();
        }else{
            // Otherwise the artisan page opens with the existing bundle plus the artisan id and
            // nickname. A tab event is then logged by skill; skills other than the three listed
            // log nothing.
            Bundle extra = getBundleFromExist();
            extra.putString("artisan_id", nail.artisan_id);
            extra.putString("nickname", nail.nickname);
            showIntent(MLYNailActivity.class, extra);
            if(isStatistics && artisan_list != null){
                if (Common.ProductType_MEIJIA.equals(mSkill)) {
					EventStatistics.setStatService(MLYBaseArtisanActivity.this, EventStatistics.MANICURE_TAB_DESIGNERS, null);
				}else if (Common.ProductType_MEIJIE.equals(mSkill)) {
					EventStatistics.setStatService(MLYBaseArtisanActivity.this, EventStatistics.EYELASH_TAB_DESIGNERS, null);
				}else if (Common.ProductType_MEIZHUANG.equals(mSkill)) {
					EventStatistics.setStatService(MLYBaseArtisanActivity.this, EventStatistics.COSMETIC_TAB_DESIGNERS, null);
				}

            }
        }

    }
 
}
