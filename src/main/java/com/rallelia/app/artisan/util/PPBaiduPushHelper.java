package com.rallelia.app.artisan.util;

import android.content.Context;

import com.rallelia.app.artisan.Common;

import java.util.HashMap;

/**
 * Tells the server which Baidu push channel belongs to the signed-in user (setPush) and that the
 * channel no longer does (deletePush), so the server can push to the user's device. uid and
 * channelId are the Baidu push bind result. The server's answer only goes to the log.
 */
public class PPBaiduPushHelper {

	private static final String SET_PUSH_URL = "set_push";
	private static final String DELETE_PUSH_URL = "delete_push";

	public static void setPush(Context context, String uid, String channelId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", Common.gUser.user_id);
		params.put("token", Common.gUser.token);
		params.put("push_user_id", uid);
		params.put("channel_id", channelId);
		HttpConnection.postData(HttpConnection.SERVER_URL + SET_PUSH_URL, params, context, new LogListener("绑定推送"));
	}

	/**
	 * Sent without the sign-in token: it is also called when the token has just expired.
	 */
	public static void deletePush(Context context, String uid, String channelId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("push_user_id", uid);
		params.put("channel_id", channelId);
		HttpConnection.postData(HttpConnection.SERVER_URL + DELETE_PUSH_URL, params, context, new LogListener("解除推送绑定"));
	}

	private static class LogListener implements HttpConnection.OnConnectionListener {
		private String mAction;

		LogListener(String action) {
			mAction = action;
		}

		@Override
		public void onSucceed(Object result) {
			Util.log(mAction + "成功");
		}

		@Override
		public void onFail(String errorMsg, int errorCode) {
			Util.log(mAction + "失败: " + errorMsg + "(" + errorCode + ")");
		}
	}
}
