/*
 * Handles two callbacks from the Baidu push service. The bind result is saved before anything
 * else, so it is kept even when no user is signed in yet. A tapped notification's JSON payload is
 * turned into a redirect.
 */
package com.rallelia.app.artisan.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.rallelia.app.artisan.Common;
import com.rallelia.app.artisan.PPActivityManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送：绑定成功后记下 channel_id、user_id（Util.hasBind 读它们），已登录时告诉后台；
 * 点开推送通知时按自定义内容里的 scene_id、order_id、coupon_id 跳转。
 */
public class PPPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		if (errorCode != 0) {
			Util.log("百度推送绑定失败: " + errorCode);
			return;
		}
		// commit() writes synchronously, so the ids are stored before setPush runs.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("channel_id", channelId)
				.putString("user_id", userId).commit();
		if (Common.gUser != null) {
			PPBaiduPushHelper.setPush(context, userId, channelId);
		}
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		try {
			JSONObject content = new JSONObject(customContentString);
			// optInt gives 0 when scene_id is absent, and a missing order_id or coupon_id is
			// passed as null. A payload that is not valid JSON ends in the catch, and no redirect
			// happens.
			PPActivityManager.pushRedirectTo(context, content.optInt("scene_id"),
					content.has("order_id") ? content.getString("order_id") : null,
					content.has("coupon_id") ? content.getString("coupon_id") : null);
		} catch (JSONException e) {
			Util.log("推送内容无法解析: " + customContentString);
		}
	}
}
