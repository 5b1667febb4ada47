/*
 * Follows the same helper lifecycle as DatabaseActivity, but for a fragment activity: the helper
 * is obtained in onCreate and closed and released in onDestroy. This class has no getHelper, so
 * subclasses read the protected helper field directly, and it is null if creation failed or after
 * onDestroy.
 */
package com.neusoft.gopaync.core.db;

import android.content.Context;
import android.os.Bundle;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragmentActivity;

@SuppressWarnings("unused")
public abstract class DatabaseFragmentActivity<T extends OrmLiteSqliteOpenHelper> extends SiFragmentActivity {

	/**
	 * 数据库助手 【SQLite】
	 */
	protected volatile T helper = null;

	private volatile boolean helperCreated = false;

	private volatile boolean destroyed = false;

	/**
	 * 创建数据库助手
	 */
	protected T createHelper(Context context) {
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
		// Creating the helper before super.onCreate lets fragments and subclass code in onCreate
		// see it.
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

		destroyed = true;
	}

}
