/*
 * Opens an SQLite file kept in a caller-chosen directory and provides OrmLite data access objects
 * for one entity class. The constructor creates the directory, then either hands a missing file to
 * createDatabase or opens the file and compares its stored version with dbVersion to pick
 * initTables, onUpgrade or checkVersionError; any exception goes to initError. One cached
 * connection serves both database getters until close.
 */
package com.neusoft.gopaync.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.neusoft.gopaync.base.util.Checksum;
import com.neusoft.gopaync.base.util.Logger;

import java.io.File;
import java.sql.SQLException;

public abstract class OrmDatabaseHelper<T, D> extends OrmLiteSqliteOpenHelper {

	/**
	 * 标志
	 */
	private static final String TAG = "a";

	/**
	 * 实体类
	 */
	private Class<T> entityClass;

	/**
	 * 数据库目录
	 */
	private String dbDir;

	/**
	 * 数据库文件名
	 */
	private String dbFileName;

	/**
	 * 数据库版本
	 */
	private int dbVersion;

	/**
	 * 上下文; set before the setup below so that the subclass hooks it calls can use it
	 */
	protected Context context;

	/**
	 * 数据库连接
	 */
	private SQLiteDatabase database = null;

	/**
	 * 数据访问接口
	 */
	private Dao<T, D> dao = null;

	/**
	 * 实体类数据访问接口
	 */
	private RuntimeExceptionDao<T, D> runtimeDao = null;

	public OrmDatabaseHelper(Context context, Class<T> entityClass,
			String dbDir, String dbFileName, int dbVersion) {
		// The file name is passed through Checksum.Crc32, and that result is used both as the
		// helper's database name and as the file name inside dbDir.
		super(context, Checksum.Crc32(dbFileName), null, dbVersion);

		this.entityClass = entityClass;
		this.dbDir = dbDir;
		this.dbFileName = Checksum.Crc32(dbFileName);
		this.dbVersion = dbVersion;
		this.context = context;

		try {
			File dbPath = new File(dbDir);
			if (!dbPath.exists()) {
				dbPath.mkdirs();
			}

			File dbFile = new File(dbPath, this.dbFileName);
			if (!dbFile.exists()) {
				createDatabase(context);
			} else {
				database = getWritableDatabase();
				int curVersion = database.getVersion();
				// Stored version 0 leads to initTables(db, 0, dbVersion); stored 2 with dbVersion
				// 3 leads to onUpgrade(db, 2, 3); stored 4 with dbVersion 3 leads to
				// checkVersionError; equal versions do nothing.
				if (curVersion == 0) {
					initTables(database, database.getVersion(), dbVersion);
				} else if (curVersion < dbVersion) {
					onUpgrade(database, curVersion, dbVersion);
				} else if (curVersion > dbVersion) {
					checkVersionError(database, database.getVersion(),
							dbVersion);
				}
			}
		} catch (Exception ex) {
			initError();
		}
	}

	public String getDBPath() {
		return dbDir + File.separator + dbFileName;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Opens the file at getDBPath directly rather than the helper's default location, reusing
		// the cached connection only while it is open and writable.
		if (null != this.database && this.database.isOpen()
				&& !this.database.isReadOnly()) {
			return this.database;
		}

		Logger.d(TAG, "DB OPEN Writable");
		this.database = null;
		this.database = SQLiteDatabase.openDatabase(getDBPath(), null,
				SQLiteDatabase.OPEN_READWRITE);

		return this.database;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// A cached writable connection also serves reads; a read-only connection opened here is
		// cached as well, so a later getWritableDatabase reopens the file read-write.
		if (null != this.database && this.database.isOpen()
				&& !this.database.isReadOnly()) {
			return this.database;
		}

		Logger.d(TAG, "DB OPEN Readable");
		this.database = null;
		this.database = SQLiteDatabase.openDatabase(getDBPath(), null,
				SQLiteDatabase.OPEN_READONLY);

		return this.database;
	}

	public Dao<T, D> getDao() throws SQLException {
		// Built once and cached until close clears it.
		if (null == dao) {
			dao = getDao(entityClass);
		}

		return dao;
	}

	public RuntimeExceptionDao<T, D> getRuntimeExceptionDao()
			throws SQLException {
		if (null == runtimeDao) {
			runtimeDao = getRuntimeExceptionDao(entityClass);
		}

		return runtimeDao;
	}

	@Override
	public void close() {
		super.close();

		if (null != this.database && this.database.isOpen()) {
			Logger.d(TAG, "DB CLOSE");
			this.database.close();
			this.database = null;
		}

		// Clearing these makes the next getDao or getRuntimeExceptionDao build new objects.
		dao = null;
		runtimeDao = null;
	}

	// 创建数据库
	protected abstract void createDatabase(Context context);

	// 初始化表
	protected abstract void initTables(SQLiteDatabase db, int oldVer,
			int newVer);

	// 检查版本
	protected abstract void checkVersionError(SQLiteDatabase db, int oldVer,
			int newVer);

	// 初始化错误
	protected abstract void initError();
}
