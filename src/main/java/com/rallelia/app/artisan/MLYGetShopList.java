/*
 * Fetches the shop list for the current city by posting Common.gCurrentCity.code to the server,
 * rebuilds the shared Common.gCurrentCityShopList from the reply and then reports the outcome
 * through one replaceable listener. getMLYGetShopList lazily creates a single static instance. The
 * no-op default listener lets the callbacks fire before any caller has registered one.
 */
package com.rallelia.app.artisan;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallelia.app.artisan.bean.MLYShop;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.ArrayList;
import java.util.HashMap;

public class MLYGetShopList {
	
	public interface OnGetShopListListener {
		public void onSuccess(boolean isSuccess);
	}
	
	/**
	 * Created by the first call to getMLYGetShopList; every later call returns it and ignores the
	 * preferences and context it is given.
	 */
	private static MLYGetShopList mShopList = null;
	
	/**
	 * Default no-op listener, so the network callbacks below can call it without checking for
	 * null.
	 */
	private OnGetShopListListener mOnGetShopList = new OnGetShopListListener() {
		
		@Override
		public void onSuccess(boolean isSuccess) {
			
		}
	};
	
	private Context mContext = null;
	private SharedPreferences mSharedPreferences = null;
	
	public MLYGetShopList(Context context) {
		mContext = context;
	}
	
	public MLYGetShopList(SharedPreferences sharedPreferences, Context context){
		mSharedPreferences = sharedPreferences;
		mContext = context;
	}
	
	public static MLYGetShopList getMLYGetShopList(SharedPreferences sharedPreferences, Context context) {
		if (mShopList == null) {
			mShopList = new MLYGetShopList(sharedPreferences, context);
		}
		return mShopList;
	}
	
	public void setOnGetShopList(OnGetShopListListener onGetShopList) {
		mOnGetShopList = onGetShopList;
	}
	
	public void getCurrentCityShopList(Context context) {
		
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("city", Common.gCurrentCity.code);
		
		HttpConnection.postData(HttpConnection.SERVER_URL
				+ HttpConnection.GET_SHOP_LIST, paramMap,
				context,
				new HttpConnection.OnConnectionListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onSucceed(Object result) {
						// Only a non-null reply leads to any callback; a null reply ends here
						// without telling the listener.
						if (null != result && "" != result) {
							Object list = ((HashMap<?, ?>)result).get("shop");
							
							// An empty "shop" array clears the shared list to null rather than
							// leaving an empty list. A missing or non-list "shop" value keeps the
							// previous list, yet success is still reported below.
							if (null != list && list instanceof ArrayList<?> && 0 == ((ArrayList<?>)list).size()) {
								
								// 更新数据 置空
								Common.gCurrentCityShopList = null;
								
							} else if (list instanceof ArrayList<?>) {
								
								// 新建
								Common.gCurrentCityShopList = new ArrayList<MLYShop>();
								
								for (HashMap<String, Object> item : (ArrayList<HashMap<String, Object>>)list) {
									
									MLYShop shopObj = new MLYShop();
									// shop_id arrives as a string and is parsed, while distance
									// must already be an Integer. The string fields use + "", so a
									// missing value becomes the text "null".
									shopObj.shop_id = Integer.parseInt((String)item.get("shop_id"));
									shopObj.shop_name = item.get("shop_name") + "";
									shopObj.distance = (Integer)item.get("distance");
									shopObj.address = item.get("address") + "";
									Common.gCurrentCityShopList.add(shopObj);
								}
								
							}
							
							mOnGetShopList.onSuccess(true);
						}
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						mOnGetShopList.onSuccess(false);
					}
				});
	}
}
