/*
 * Persists the chosen city's code and name in the shared preference file through PrefUtils and
 * reads them back; both getters return null until saveCity has run once.
 */
package com.neusoft.gopaync.city.info;

import android.content.Context;

import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.core.util.PrefUtils;

public class CityPrefs {

	public static void saveCity(Context context, AreaEntity city) {
		PrefUtils.setSharePref(context, "edrugstore_region_id", city.getCode());
		PrefUtils.setSharePref(context, "edrugstore_region_name", city.getName());
	}

	public static String getCityName(Context context) {
		return PrefUtils.getSharePrefStr(context, "edrugstore_region_name");
	}

	public static String getCityId(Context context) {
		return PrefUtils.getSharePrefStr(context, "edrugstore_region_id");
	}
}
