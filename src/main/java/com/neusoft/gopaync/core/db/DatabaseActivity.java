/*
 * Activity base that obtains a shared OrmLite helper when the page is created and closes and
 * releases it when the page is destroyed. Subclasses reach the database through getHelper between
 * those two points.
 */
package com.neusoft.gopaync.core.db;

import android.content.Context;
import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.core.ui.activity.SiActivity;

@SuppressWarnings({ "hiding", "unused", "rawtypes" })
public abstract class DatabaseActivity<T extends OrmLiteSqliteOpenHelper> extends SiActivity {

	/**
	 * 数据库助手 【SQLite】
	 */
	protected volatile T helper = null;

	private volatile boolean helperCreated = false;

	private volatile boolean destroyed = false;

	/**
	 * 获取数据库助手，未创建或已销毁时抛出异常
	 */
	protected T getHelper() {
		// The three messages separate a call made before onCreate, a call made after onDestroy,
		// and a null result from createHelper, which still leaves helperCreated true.
		if (helper == null) {
			if (!helperCreated) {
				throw new IllegalStateException(
						"A call has not been made to onCreate() yet so the helper is null");
			} else if (destroyed) {
				throw new IllegalStateException(
						"A call to onDestroy has already been made and the helper cannot be used after that point");
			} else {
				throw new IllegalStateException("Helper is null for some unknown reason");
			}
		} else {
			return helper;
		}
	}

	/**
	 * 创建数据库助手
	 */
	protected T createHelper(Context context) {
		// Any failure is logged and null is returned, so the page still opens without a database.
		T tmpHelper = null;
		try {
			tmpHelper = (T) OpenHelperManager.getHelper(context);
		} catch (Exception e) {
			Logger.d("DatabaseActivity", e.getMessage());
		}

		return tmpHelper;
	}

	/**
	 * 销毁数据库助手
	 */
	protected void releaseHelper(T helper) {
		OpenHelperManager.releaseHelper();
		this.helper = null;
	}

	/**
	 * 创建页面
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The helper is made before super.onCreate so that subclass code running in onCreate can
		// already use it; the null check keeps an existing helper.
		if (helper == null) {
			helper = createHelper(this);
			helperCreated = true;
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (helper != null) {
			helper.close();
			releaseHelper(helper);
		}

		// Set last, after the helper is closed and released, so a later getHelper reports the
		// destroyed case.
		destroyed = true;
	}

}
