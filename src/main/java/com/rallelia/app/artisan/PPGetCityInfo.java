/*
 * Stores the chosen city in SharedPreferences under Common.PREFERENCE_KEY_CITY as a
 * Java-serialized object encoded in Base64, and reads it back the same way. getCityInfo creates
 * one shared instance lazily and keeps the SharedPreferences passed on the first call.
 */
package com.rallelia.app.artisan;

import android.content.SharedPreferences;

import com.rallelia.app.artisan.bean.PPCity;
import com.rallelia.app.artisan.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 城市信息
 */
public class PPGetCityInfo {

	private SharedPreferences mSharedPreferences;
	public static PPGetCityInfo cityInfo;

	public PPGetCityInfo(SharedPreferences mSharedPreferences) {
		this.mSharedPreferences = mSharedPreferences;
	}

	/**
	 * 获取信息实例
	 * @param mSharedPreferences
	 * @return
	 */
	public static PPGetCityInfo getCityInfo(
			SharedPreferences mSharedPreferences) {
		// Later calls ignore their argument and return the first instance.
		if (cityInfo == null) {
			cityInfo = new PPGetCityInfo(mSharedPreferences);
		}
		return cityInfo;
	}

	/**
	 * 将城市对象序列化为base64并保存到PREFERENCE_KEY_CITY
	 * @param city 城市信息
	 */
	public void saveCity(PPCity city) {
		if (city == null) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(Common.PREFERENCE_KEY_CITY, "");
			editor.commit();
		}
		try {
			// 字节数组输出流
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// 将城市对象写入oos.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// PPCity must be Serializable; otherwise NotSerializableException, an IOException, is
			// caught and nothing is stored.
			oos.writeObject(city);

			// 将字节流编码成base64的字符窜
			String personBase64 = new String(Base64.encode(baos.toByteArray()));

			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(Common.PREFERENCE_KEY_CITY, personBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到当前城市情况
	 * @return
	 */
	public PPCity getCurrentCity() {
		// Returns null when nothing is stored or when decoding or deserializing throws, because
		// every exception is swallowed.
		PPCity city = null;
		String cityBase64 = mSharedPreferences.getString(
				Common.PREFERENCE_KEY_CITY, "");
		if (cityBase64 != null && "" != cityBase64) {
			// 读取字节
			byte[] base64Bytes = Base64.decode(cityBase64);

			// 封装到字节流
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
			try {
				// 再次封装
				ObjectInputStream ois = new ObjectInputStream(bais);

				// 读取对象
				city = (PPCity) ois.readObject();
			} catch (Exception e) {
			}
		}
		return city;
	}
}
