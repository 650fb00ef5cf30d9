/*
 * Loads the logged-in user's coupons from the server into a list owned by the caller and reports
 * back through OnRequestListener. requestCoupons pages through either the general coupon list
 * filtered by stat or the coupons usable for one product. requestOrderCoupons fetches the coupons
 * usable for an order or for its first additional item, and it uses postDataSyn. Both read the
 * response map's "coupon" list and convert each entry to PPUserCoupon with a Gson round trip. They
 * pass isEmpty true when no entries arrive.
 */
package com.rallelia.app.artisan;

import android.content.Context;

import com.google.gson.Gson;
import com.rallelia.app.artisan.bean.PPOrderBean;
import com.rallelia.app.artisan.bean.PPUserCoupon;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 卡券信息
 */
public class PPGetCouponInfo {

	private Context context;
	public static PPGetCouponInfo couponInfo;

	public PPGetCouponInfo(Context context) {
		this.context = context;
	}

	public static PPGetCouponInfo getPPUserInfo(
			Context context) {
		// Only the first Context passed is kept; later calls return the same instance.
		if (couponInfo == null) {
			couponInfo = new PPGetCouponInfo(context);
		}
		return couponInfo;
	}

	/**
	 * 请求卡券列表
	 * @param offset
	 * @param size
	 * @param stat
	 * @param product_id 不为空时请求该商品可用的卡券
	 * @param type
	 * @param couponsList
	 * @param listener
	 */
	public void requestCoupons(int offset, String size, String stat,String product_id,String type,
			final ArrayList<PPUserCoupon> couponsList,final OnRequestListener listener) {
		// Offset 0 starts a fresh load and drops earlier pages; a nonzero offset appends to what
		// the list already holds.
		if (offset == 0) {
			couponsList.clear();
		}
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Common.gUser must be non-null; its id and token authenticate the request.
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);		
		String url = HttpConnection.GET_COUPON_URL;
		// A product_id switches to the usable-coupon endpoint and sends type; stat is sent only
		// for the general list.
		if(product_id!=null){
			paramMap.put("product_id", product_id);	
			paramMap.put("type", type);	
			url = HttpConnection.GET_USABLE_COUPON_URL;
		}else{
			paramMap.put("stat", stat);
		}
		paramMap.put("offset", offset + "");
		paramMap.put("size", size);
		HttpConnection.postData(HttpConnection.SERVER_URL + url,
				paramMap, context, new HttpConnection.OnConnectionListener() {
					@Override
					public void onFail(String errorMsg, int errorCode) {						
						if(listener!=null){
							listener.onFail(errorMsg, errorCode);
						}
					}

					@Override
					public void onSucceed(Object result) {
						// An empty response reports isEmpty true and leaves the list unchanged,
						// which lets a pager stop.
						if (result == null || "" == result) {							
							if(listener!=null){
								listener.onFinish(couponsList,true);
							}
						} else {
							// The result is cast as a map whose "coupon" value is a list of maps;
							// any other shape throws ClassCastException.
							ArrayList<HashMap<String, Object>> listResult = 
									(ArrayList<HashMap<String, Object>>) ((HashMap<String,Object>)result).get("coupon");
							Gson gson = new Gson();
							if (listResult == null || listResult.size() <= 0){
								if(listener!=null){
									listener.onFinish(couponsList,true);
								}
							}else {
								for (HashMap<String, Object> data : listResult) {
									// Each entry map is written back to JSON and parsed as
									// PPUserCoupon, so fields are matched by name.
									String json = gson.toJson(data);
									PPUserCoupon coupon = gson.fromJson(json,PPUserCoupon.class);
									couponsList.add(coupon);
								}
								if(listener!=null){
									// The listener receives the same list object that was passed
									// in, now holding the appended page.
									listener.onFinish(couponsList,false);
								}
								Util.log("Load nail artist list finish");
							}
						}
					}
				});
	}
	
	
	/**
	 * 请求订单可用卡券列表
	 * @param order
	 * @param couponsList
	 * @param listener
	 */
	public void requestOrderCoupons(PPOrderBean order,
			final ArrayList<PPUserCoupon> couponsList,final OnRequestListener listener) {			
		// The list is cleared on every call because this request is not paged.
		couponsList.clear();
		HashMap<String, String> paramMap = new HashMap<String, String>();
		String url = HttpConnection.SERVER_URL;
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);		
		// When the order has additional items, only the first one's order_additional_id is sent,
		// to the additional-coupon endpoint; otherwise order_id goes to the usable-coupon
		// endpoint.
		if(order.order_additional_list!=null && order.order_additional_list.size()>0){
			url = url + HttpConnection.GET_ADDITIONAL_USABLE_COUPON;
			paramMap.put("order_additional_id", order.order_additional_list.get(0).get("order_additional_id").toString());			
		}else{
			url = url +  HttpConnection.GET_USABLE_COUPON_URL;
			paramMap.put("order_id", order.order_id);	
		}
		HttpConnection.postDataSyn(url, paramMap, context,
				new HttpConnection.OnConnectionListener() {
					@Override
					public void onFail(String errorMsg, int errorCode) {						
						if(listener!=null){
							listener.onFail(errorMsg, errorCode);
						}
					}

					@Override
					public void onSucceed(Object result) {
						if (result == null || "" == result) {							
							if(listener!=null){
								listener.onFinish(couponsList,true);
							}
						} else {
							ArrayList<HashMap<String, Object>> listResult = 
									(ArrayList<HashMap<String, Object>>) ((HashMap<String,Object>)result).get("coupon");
							Gson gson = new Gson();
							if (listResult == null || listResult.size() <= 0){
								if(listener!=null){
									listener.onFinish(couponsList,true);
								}
							}else {
								for (HashMap<String, Object> data : listResult) {
									String json = gson.toJson(data);
									PPUserCoupon coupon = gson.fromJson(json,PPUserCoupon.class);
									couponsList.add(coupon);
								}
								if(listener!=null){
									listener.onFinish(couponsList,false);
								}
								Util.log("Load nail artist list finish");
							}
						}
					}
				});
	}

	

	/**
	 * The one-argument onFinish is not called by either request here.
	 */
	public interface OnRequestListener {
		public void onFail(final Object error, final int errorID);
		public void onFinish(final Object couponList,boolean isEmpty);
		public void onFinish(final Object couponList);
	}
}
