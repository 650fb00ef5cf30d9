/*
 * Refreshes the logged-in user's profile from the server and saves it. getUserInfo posts user_id
 * and token and copies the returned fields onto the shared Common.gUser. It then stores that
 * object in SharedPreferences under Common.PREFERENCE_KEY_USRR as Java-serialized Base64, notifies
 * the handler, and posts PPReloadUserInfoEvent on the bus. getPPUserInfo creates one shared
 * instance lazily, keeping the first preferences and context given, while getUserInfo sends its
 * request with its own context parameter.
 */
package com.rallelia.app.artisan;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallelia.app.artisan.bean.PPUser;
import com.rallelia.app.artisan.util.Base64;
import com.rallelia.app.artisan.util.HttpConnection;
import com.rallelia.app.artisan.util.PPBusProvider;
import com.rallelia.app.artisan.util.events.PPReloadUserInfoEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * 用户信息
 */
public class PPGetUserInfo {

	private SharedPreferences mSharedPreferences;
	private Context context;
	public static PPGetUserInfo userInfo;

	public PPGetUserInfo(SharedPreferences mSharedPreferences, Context context) {
		this.mSharedPreferences = mSharedPreferences;
		this.context = context;
	}

	/**
	 * 获取用户信息实例
	 * 
	 * @param mSharedPreferences
	 * @param context
	 * @return
	 */
	public static PPGetUserInfo getPPUserInfo(
			SharedPreferences mSharedPreferences, Context context) {
		// Later calls ignore their arguments and return the first instance.
		if (userInfo == null) {
			userInfo = new PPGetUserInfo(mSharedPreferences, context);
		}
		return userInfo;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param handler
	 * @param context
	 */
	public void getUserInfo(
			final GetUserInfoHandler handler, Context context) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// Common.gUser must be non-null, since its fields are both read here and updated in place.
		paramMap.put("user_id", Common.gUser.user_id);
		paramMap.put("token", Common.gUser.token);
		HttpConnection.postData(HttpConnection.SERVER_URL
				+ HttpConnection.GET_USER_INFO_URL, paramMap, context,
				new HttpConnection.OnConnectionListener() {

					@Override
					public void onSucceed(Object result) {
						if (result != null && "" != result) {

							// is_pay_pwd is turned into a string with toString; the other fields
							// are assigned directly, so an absent key sets that field to null.
							Common.gUser.is_pay_pwd = ((HashMap<String, Integer>)result).get("is_pay_pwd").toString(); 
							Common.gUser.user_point = ((HashMap<String, String>)result).get("user_point");
							Common.gUser.invite_code = ((HashMap<String, String>)result).get("invite_code");
							Common.gUser.avatar = ((HashMap<String, String>)result).get("avatar");
							Common.gUser.mobile = ((HashMap<String, String>)result).get("mobile");
							Common.gUser.is_exp = ((HashMap<String, String>)result).get("is_exp");
							Common.gUser.nickname = ((HashMap<String, String>)result).get("nickname");
							Common.gUser.amount = ((HashMap<String, String>)result).get("amount");
							Common.gUser.grade = ((HashMap<String, String>)result).get("grade");
							Common.gUser.birth = ((HashMap<String, String>)result).get("birth");

							// The user is saved before the handler runs and before the event is
							// posted, so both see the stored state.
							PPGetUserInfo.this.saveUser(Common.gUser);
							
							if(handler!=null){
								handler.onSucceed(Common.gUser);
							}
							// 发送用户信息重新加载消息
							PPBusProvider.getInstance().post(
									new PPReloadUserInfoEvent());					
						} else if (handler != null) {
							// -100 marks an empty server response.
							handler.onFail("result null", -100);
						}
					}

					@Override
					public void onFail(String errorMsg, int errorCode) {
						if(handler!=null){
							handler.onFail(errorMsg, errorCode);
						}
					}
				});
	}

	/**
	 * 保存user信息
	 * @param user
	 */
	public void saveUser(PPUser user) {
		if (user == null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(Common.PREFERENCE_KEY_USRR, "");
			editor.commit();
		}
		try {
			// 字节数组输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// 将用户对象写入oos.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// PPUser must be Serializable; otherwise the IOException is caught and nothing is
			// stored.
			oos.writeObject(user);

			// 将字节流编码成base64的字符窜
			String personBase64 = new String(Base64.encode(baos.toByteArray()));

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(Common.PREFERENCE_KEY_USRR, personBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 获取用户信息返回接口
	public interface GetUserInfoHandler {
		public void onSucceed(final PPUser user);

		public void onFail(final String error, final int errorID);
	}
	
}
