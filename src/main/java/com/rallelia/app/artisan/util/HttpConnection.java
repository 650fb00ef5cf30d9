/*
 * Sends form-encoded POSTs to the server in two ways: asynchronously through the shared Volley
 * queue, or blocking through HttpURLConnection on a helper thread. Both first copy the parameters
 * without null keys or values, and both pass the reply text to handleResponse. handleResponse
 * parses the envelope, turns the payload into plain Java collections through toResult and toJava,
 * and calls exactly one listener method. postData needs mQueue set beforehand; postDataSyn does
 * not use the queue.
 */
package com.rallelia.app.artisan.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.rallelia.app.artisan.util.events.PPSigninExpriedEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every server call: a form-encoded POST whose reply is the envelope
 * {"error_code": int, "error_msg": text, "data": payload}. onSucceed gets the payload as
 * HashMap/ArrayList trees (whole numbers Integer, decimals Double, JSON null left out), or the
 * literal "" when the payload is missing or empty. A non-zero error_code goes to onFail with the
 * server's message and code; 99 (sign-in expired) also posts PPSigninExpriedEvent. A transport
 * failure goes to onFail(NETWORK_ERROR, 0).
 */
public class HttpConnection {

	/**
	 * Read once when the class loads; since it is a non-final static, code may replace it later
	 * and later reads see the new value.
	 */
	public static String SERVER_URL = System.getProperty("artisan.server", "http://127.0.0.1:8080/");

	/**
	 * Endpoint path names; this class only stores them, since both post methods take a full url.
	 */
	public static final String ACCOUNT_LOG = "account_log";
	public static final String ADD_ADDRESSES_URL = "add_addresses";
	public static final String ADD_COMMENT_URL = "add_comment";
	public static final String APP_UPDATE_URL = "app_update";
	public static final String BANNER_URL = "banner";
	public static final String CHECKIN_URL = "checkin";
	public static final String CHK_PASSWORD_CODE_URL = "chk_password_code";
	public static final String CITY_LIST_URL = "city_list";
	public static final String DELETE_ADDRESSES_URL = "delete_addresses";
	public static final String EDIT_USER_INFO_URL = "edit_user_info";
	public static final String FEEDBACK_URL = "feedback";
	public static final String GET_ADDITIONAL_USABLE_COUPON = "get_additional_usable_coupon";
	public static final String GET_APPOINTMENT_SUGGEST = "get_appointment_suggest";
	public static final String GET_APPOINT_PRODUCT = "get_appoint_product";
	public static final String GET_ARTISAN_BY_SERVICE_URL = "get_artisan_by_service";
	public static final String GET_ARTISAN_SETTING_URL = "get_artisan_setting";
	public static final String GET_CHECKIN_INFO_URL = "get_checkin_info";
	public static final String GET_COMMENT_LIST_URL = "get_comment_list";
	public static final String GET_COMMENT_TIPS = "get_comment_tips";
	public static final String GET_COUPON_URL = "get_coupon";
	public static final String GET_DISCOVER_LIST = "get_discover_list";
	public static final String GET_EXCHANGE_URL = "get_exchange";
	public static final String GET_FAV_NAIL_LIST_URL = "get_fav_nail_list";
	public static final String GET_FAV_PRODUCT_LIST_URL = "get_fav_product_list";
	public static final String GET_HOME_LIST = "get_home_list";
	public static final String GET_HOME_MODULE = "get_home_module";
	public static final String GET_MOBILE_CODE_URL = "get_mobile_code";
	public static final String GET_MY_ADDRESSES_URL = "get_my_addresses";
	public static final String GET_NAIL_BY_TAG_URL = "get_nail_by_tag";
	public static final String GET_NAIL_CETIFICATE_URL = "get_nail_cetificate";
	public static final String GET_ORDER_DISCOUNT = "get_order_discount";
	public static final String GET_PASSWORD_MOBILE_CODE_URL = "get_password_mobile_code";
	public static final String GET_SERVER_TIME_URL = "get_server_time";
	public static final String GET_SHARE_TIPS = "get_share_tips";
	public static final String GET_SHOP_DETAIL = "get_shop_detail";
	public static final String GET_SHOP_LIST = "get_shop_list";
	public static final String GET_SUGGEST_DETAIL = "get_suggest_detail";
	public static final String GET_USABLE_COUPON_URL = "get_usable_coupon";
	public static final String GET_USER_INFO_URL = "get_user_info";
	public static final String GOODS_GET_ORDER_INFO = "goods_get_order_info";
	public static final String HANDLE_MSG_URL = "handle_msg";
	public static final String MSG_URL = "msg";
	public static final String NAIL_DETAIL_URL = "nail_detail";
	public static final String NAIL_LIST_URL = "nail_list";
	public static final String ORDER_CALLBACK = "order_callback";
	public static final String ORDER_CANCEL_URL = "order_cancel";
	public static final String ORDER_CHANGE_TIME_URL = "order_change_time";
	public static final String ORDER_CONFIRM_URL = "order_confirm";
	public static final String ORDER_CREATE_URL = "order_create";
	public static final String ORDER_DELETE_URL = "order_delete";
	public static final String ORDER_GET_ORDER_ITEM = "order_get_order_item";
	public static final String ORDER_GET_PAY_INFO_URL = "order_get_pay_info";
	public static final String ORDER_GET_UNPAID_ORDER = "order_get_unpaid_order";
	public static final String ORDER_GET_USABLE_AMOUNT = "order_get_usable_amount";
	public static final String ORDER_INFO_URL = "order_info";
	public static final String ORDER_RECHARGE = "order_recharge";
	public static final String PRODUCT_DETAIL_URL = "product_detail";
	public static final String PRODUCT_LABEL_2_URL = "product_label_2";
	public static final String PRODUCT_LIST_BY_LABEL_URL = "product_list_by_label";
	public static final String PRODUCT_LIST_URL = "product_list";
	public static final String RESET_PASSWORD_URL = "reset_password";
	public static final String SET_DEFAULT_ADDRESSES_URL = "set_default_addresses";
	public static final String SET_PAYMENT_PASSWORD_URL = "set_payment_password";
	public static final String SHARE_COUPON_URL = "share_coupon";
	public static final String SIGNIN_URL = "signin";
	public static final String SIGNOUT_URL = "signout";
	public static final String SIGNUP_URL = "signup";
	public static final String USER_ADD_FAV_PRODUCT_URL = "user_add_fav_product";
	public static final String USER_ADD_FAV_URL = "user_add_fav";
	public static final String USER_ORDER_URL = "user_order";
	public static final String WELCOME_BANNER_URL = "welcome_banner";

	/** 网络请求失败（无网络、超时、服务器无应答或应答无法解析）时给 onFail 的提示 */
	private static final String NETWORK_ERROR = "网络错误，请检查网络连接";

	/** 登录凭证过期 */
	private static final int ERROR_CODE_SIGNIN_EXPIRED = 99;

	/**
	 * The sync path uses this separately for connect and for read, so a call can wait longer than
	 * this in total.
	 */
	private static final int DEFAULT_TIMEOUT_MS = 10000;

	/** Created and started by NailApplication. */
	public static RequestQueue mQueue;

	/**
	 * onFail with code 0 means no usable reply; any other code is the server's error_code.
	 */
	public interface OnConnectionListener {
		void onSucceed(Object result);

		void onFail(String errorMsg, int errorCode);
	}

	public static void postData(String url, HashMap<String, String> params, Context context, OnConnectionListener listener) {
		postData(url, params, context, DEFAULT_TIMEOUT_MS, listener);
	}

	/**
	 * The request is sent once (no retry) and fails after timeoutMs.
	 */
	public static void postData(String url, HashMap<String, String> params, Context context, int timeoutMs,
			final OnConnectionListener listener) {
		// The copy is made now, so later changes to the caller's map do not reach the request;
		// params itself must not be null.
		final HashMap<String, String> sendParams = dropNullValues(params);
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleResponse(response, listener);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Util.log("请求失败: " + error);
				// Every Volley error, including timeouts and non-2xx statuses, becomes
				// NETWORK_ERROR with code 0; no error body is read.
				listener.onFail(NETWORK_ERROR, 0);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				return sendParams;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				try {
					// Volley would fall back to ISO-8859-1 when the reply names no charset;
					// passing "UTF-8" makes that the fallback.
					String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
					return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					// An unknown charset name ends in the error listener, so the caller gets
					// NETWORK_ERROR.
					return Response.error(new VolleyError(e));
				}
			}
		};
		// Zero retries and a backoff of 1: one attempt that fails after timeoutMs.
		request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
		// No response cache, so each call reaches the server.
		request.setShouldCache(false);
		// mQueue must already be set, or this throws NullPointerException.
		mQueue.add(request);
	}

	/**
	 * The reply is read before this method returns and the listener is called on the calling
	 * thread. The network work itself runs on a helper thread that the caller waits for, so the
	 * caller may be the main thread.
	 */
	public static void postDataSyn(final String url, HashMap<String, String> params, Context context,
			OnConnectionListener listener) {
		final String body = encodeParams(dropNullValues(params));
		// One-element array lets the helper thread hand back its reply; join makes its write
		// visible here.
		final String[] response = new String[1];
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				response[0] = post(url, body);
			}
		});
		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			// If interrupted, waiting stops and the flag is restored; response[0] is then likely
			// still null, so onFail runs while the helper may still be working.
			Thread.currentThread().interrupt();
		}
		if (response[0] == null) {
			listener.onFail(NETWORK_ERROR, 0);
		} else {
			handleResponse(response[0], listener);
		}
	}

	/**
	 * Returns the reply body, or null when the request fails or the status is not 200.
	 */
	private static String post(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(DEFAULT_TIMEOUT_MS);
			connection.setReadTimeout(DEFAULT_TIMEOUT_MS);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			byte[] bytes = body.getBytes("UTF-8");
			// Fixed length sends a Content-Length and streams the body without buffering it.
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();
			// Any status but 200, including other 2xx codes, returns null, which the caller
			// reports as NETWORK_ERROR.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			in.close();
			// Always decoded as UTF-8, whatever the reply header says, unlike the Volley path.
			return buffer.toString("UTF-8");
		} catch (Exception e) {
			Util.log("请求失败: " + e);
			return null;
		} finally {
			if (connection != null) {
				// In finally, so the connection is released on success, on a non-200 status and on
				// any exception.
				connection.disconnect();
			}
		}
	}

	private static HashMap<String, String> dropNullValues(HashMap<String, String> params) {
		HashMap<String, String> result = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// For example {"a":"1","b":null} becomes {"a":"1"}, so a null value never reaches
			// encoding.
			if (entry.getKey() != null && entry.getValue() != null) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	private static String encodeParams(HashMap<String, String> params) {
		StringBuilder builder = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Separator before every pair but the first; pair order follows HashMap iteration,
				// not insertion, and an empty map gives "".
				if (builder.length() > 0) {
					builder.append('&');
				}
				// Form encoding: a space becomes '+' and non-ASCII becomes UTF-8 percent escapes.
				builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				builder.append('=');
				builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this wrap exists only to satisfy the checked
			// exception.
			throw new RuntimeException(e);
		}
		return builder.toString();
	}

	private static void handleResponse(String response, OnConnectionListener listener) {
		int errorCode;
		String errorMsg;
		Object result;
		try {
			JSONObject envelope = new JSONObject(response);
			// A missing or non-numeric error_code throws, so the reply counts as unreadable.
			errorCode = envelope.getInt("error_code");
			errorMsg = envelope.optString("error_msg", "");
			// The payload is converted even when error_code is non-zero, but only success passes
			// it on.
			result = toResult(envelope.opt("data"));
		} catch (JSONException e) {
			Util.log("应答无法解析: " + response);
			listener.onFail(NETWORK_ERROR, 0);
			return;
		}
		if (errorCode != 0) {
			// The listener's onFail runs before the sign-in event is posted.
			listener.onFail(errorMsg, errorCode);
			if (errorCode == ERROR_CODE_SIGNIN_EXPIRED) {
				PPBusProvider.getInstance().post(new PPSigninExpriedEvent());
			}
			return;
		}
		listener.onSucceed(result);
	}

	/**
	 * Missing, null, "" and empty objects or arrays all become the literal "", which callers
	 * compare by reference.
	 */
	private static Object toResult(Object data) {
		// For example "data": {} or [] or "" gives "", while "data": 0 passes on as a number.
		if (data == null || data == JSONObject.NULL
				|| "".equals(data)
				|| (data instanceof JSONObject && ((JSONObject) data).length() == 0)
				|| (data instanceof JSONArray && ((JSONArray) data).length() == 0)) {
			return "";
		}
		return toJava(data);
	}

	private static Object toJava(Object value) {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object item = object.opt(key);
				// Null members are dropped from maps, so {"a":1,"b":null} becomes {a=1} and
				// callers see the key as absent.
				if (item != null && item != JSONObject.NULL) {
					map.put(key, toJava(item));
				}
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				Object item = array.opt(i);
				// Inside arrays JSON null stays as Java null to keep positions: [1,null,2] gives
				// [1, null, 2].
				list.add(item == JSONObject.NULL ? null : toJava(item));
			}
			return list;
		}
		// Strings, booleans and numbers are returned as org.json parsed them.
		return value;
	}
}
