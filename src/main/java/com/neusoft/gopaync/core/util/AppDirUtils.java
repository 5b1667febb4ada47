/*
 * Reads the app's version code and name from the package manager and creates folders for app files
 * under an app-named directory on external storage. The base directory is resolved once per
 * process and cached in a static field, and each named subfolder is created on demand when it is
 * requested.
 */
package com.neusoft.gopaync.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;

import com.neusoft.gopaync.base.util.Logger;

import java.io.File;

public class AppDirUtils {

	private static File appDir;

	// 取版本号
	public static int getVersionCode(Context context) {
		// -1 is returned when the package lookup fails; PrefUtils.isFirstInstall compares its
		// stored value against this result.
		int result = -1;

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_CONFIGURATIONS);

			result = packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			Logger.e("appsystem", e.getMessage());
		}

		return result;
	}

	public static String getVersionName(Context context) {
		String result = "未知";

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(),
							PackageManager.GET_CONFIGURATIONS);

			result = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			Logger.e("appsystem", e.getMessage());
		}

		return result;
	}

	// 获取应用目录
	private static void createAppDir(Context context) {
		File sdDir = Environment.getExternalStorageDirectory();

		// The folder is named after the package, as in <external storage>/<package name>/, and
		// subfolders such as data and cache sit inside it.
		appDir = new File(sdDir, context.getPackageName());

		if (!appDir.exists()) {
			appDir.mkdirs();
		}
	}

	public static File getAppPath(Context context) {
		if (null == appDir) {
			createAppDir(context);
		}

		return appDir;
	}

	// 获取应用目录下的指定子目录
	private static File getNamedDir(Context context, String dirName) {
		// mkdirs runs whenever the folder is missing, so a folder deleted while the app is running
		// is recreated on the next call.
		File namedDir = new File(getAppPath(context), dirName);

		if (!namedDir.exists()) {
			namedDir.mkdirs();
		}

		return namedDir;
	}

	public static File getDefAppPath(Context context, String dirName) {
		return getNamedDir(context, dirName);
	}

	public static File getAppDataPath(Context context) {
		return getNamedDir(context, "data");
	}

	public static File getAppUpdatePath(Context context) {
		return getNamedDir(context, "update");
	}

	public static File getAppTempPath(Context context) {
		return getNamedDir(context, "temp");
	}

	public static File getAppCachePath(Context context) {
		return getNamedDir(context, "cache");
	}
}
