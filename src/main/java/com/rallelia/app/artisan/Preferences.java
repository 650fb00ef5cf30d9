/*
 * Key-value string store over a private SharedPreferences file named after this class's package.
 * instances returns one shared object but replaces the stored Context on every call, so reads and
 * writes use the most recent caller's context.
 */
package com.rallelia.app.artisan;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	public static String KEY_USERNAME = "KEY_USERNAME";
	private static final String PACKAGE_NAME = Preferences.class.getPackage()
			.getName();
	private static Preferences mInstances = null;
	private static Context mContext = null;

	public static Preferences instances(Context context) {
		if (mInstances == null) {
			mInstances = new Preferences();
		}
		mContext = context;
		return mInstances;
	}

	private Preferences() {

	}

	public String getPreference(String name) {
		SharedPreferences settings = mContext.getSharedPreferences(
				PACKAGE_NAME, Context.MODE_PRIVATE);
		// A missing key reads as an empty string.
		String result = settings.getString(name, "");
		return result;
	}

	public void setPreferences(String name, String value) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(
				PACKAGE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(name, value);
		// commit writes synchronously and returns only after the value is saved.
		editor.commit();
	}
}
