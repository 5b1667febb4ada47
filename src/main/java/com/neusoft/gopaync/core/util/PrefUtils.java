/*
 * Wraps one private shared-preference file used across the app for plain string and int values and
 * for detecting the first run of the current version. Every write uses commit, so the value is
 * saved before the call returns.
 */
package com.neusoft.gopaync.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopaync.base.util.Logger;

public class PrefUtils {

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("com.neusoft.si.base.gloabl",
				Context.MODE_PRIVATE);
	}

	public static boolean isFirstInstall(Context context) {
		boolean result = true;

		try {
			// True whenever the stored code differs from the current one, so an upgrade counts
			// too: stored 5 with current 6 gives true, and nothing stored gives -1, which differs
			// from any found version code. An exception leaves the default true.
			result = getPrefs(context).getInt("VERSIONCODE", -1) == AppDirUtils
					.getVersionCode(context) ? false : true;
		} catch (Exception ex) {
			Logger.e(PrefUtils.class.getSimpleName(), "Get FirstInstall Failed: "
					+ ex.getMessage());
		}

		return result;
	}

	public static boolean setFirstInstall(Context context) {
		boolean result = false;

		try {
			result = getPrefs(context).edit()
					.putInt("VERSIONCODE",
							AppDirUtils.getVersionCode(context)).commit();
		} catch (Exception ex) {
			Logger.e(PrefUtils.class.getSimpleName(), "Set FirstInstall Failed: "
					+ ex.getMessage());
		}

		return result;
	}

	public static String getSharePrefStr(Context context, String prefKey) {
		// A missing key gives null here and 0 from getSharePrefInt, so a stored 0 cannot be told
		// apart from no value.
		return getPrefs(context).getString(prefKey, null);
	}

	public static int getSharePrefInt(Context context, String prefKey) {
		return getPrefs(context).getInt(prefKey, 0);
	}

	public static void setSharePref(Context context, String prefKey, String value) {
		SharedPreferences prefs = getPrefs(context);
		prefs.edit().putString(prefKey, value).commit();
	}

	public static void setSharePref(Context context, String prefKey, int value) {
		SharedPreferences prefs = getPrefs(context);
		prefs.edit().putInt(prefKey, value).commit();
	}

	public static void clearSharePref(Context context, String prefKey) {
		SharedPreferences prefs = getPrefs(context);
		prefs.edit().remove(prefKey).commit();
	}

}
