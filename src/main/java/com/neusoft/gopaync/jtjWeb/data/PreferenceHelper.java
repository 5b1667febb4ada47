/*
 * Lazily created singleton that stores long and string values by key in one private
 * SharedPreferences file. Each call reopens that file through getPrefs with the Context it is
 * given.
 */
package com.neusoft.gopaync.jtjWeb.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

	private static PreferenceHelper instance = null;

	private PreferenceHelper() {
	}

	private static SharedPreferences getPrefs(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.neusoft.si.base.Time",
				Context.MODE_PRIVATE);

		return prefs;
	}

	public static PreferenceHelper getInstance() {
		if (instance == null) {
			instance = new PreferenceHelper();
		}
		return instance;
	}

	/**
	 * <p>
	 * Method  : setValue 
	 * </p>
	 * <p>
	 * Description : 保存时间类型
	 * </p>
	 */ 
	public void setValue(Context context, String key, long value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putLong(key, value);
		// apply() updates memory at once and writes to disk asynchronously, so the write is not
		// confirmed when this returns.
		editor.apply();
	}

	/**
	 * <p>
	 * Method  : setValue 
	 * </p>
	 * <p>
	 * Description : 保存文本类型
	 * </p>
	 */ 
	public void setValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPrefs(context).edit();
		editor.putString(key, value);
		editor.apply();
	}

	public Long getLongValue(Context context, String key) {
		// A missing key yields 0, boxed into a Long.
		return getPrefs(context).getLong(key, 0);
	}

	public String getStringValue(Context context, String key) {
		// A missing key yields an empty string rather than null.
		return getPrefs(context).getString(key, "");
	}
}
