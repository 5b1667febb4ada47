/*
 * Queries a region table of GB2260Data rows, where level 0 rows are fetched as provinces, level 1
 * as cities and level 2 as districts, linked to their parents through the parentid column. The
 * SQLite file is not built from tables; it is unpacked from a zip in the app assets to a path
 * named by a CRC32 of "city". Every create, upgrade, version-check or init-error hook deletes that
 * file and unpacks it again. Each query catches SQLException, logs it and returns null, so callers
 * must handle null as well as empty results.
 */
package com.neusoft.gopaync.base.region;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.neusoft.gopaync.base.region.data.GB2260Data;
import com.neusoft.gopaync.base.util.Checksum;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.ZipUtils;
import com.neusoft.gopaync.core.db.OrmDatabaseHelper;
import com.neusoft.gopaync.core.util.AppDirUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * 城市文件，数据库
 */
public class RegionDatabase extends OrmDatabaseHelper<GB2260Data, String> {

    /**
     * Asset-relative path of the zipped database, opened through the AssetManager in unZipDB.
     */
    private static final String CITY_ZIP_PATH = "databases" + File.separator + "city.zip";

    /**
     * The superclass receives the app data directory, the name "city" and version 2, the same
     * version that initTables writes.
     */
    public RegionDatabase(Context context) throws IOException {
        super(context, GB2260Data.class, AppDirUtils.getAppDataPath(context).getPath(), "city", 2);
        // This stored context is what the recovery hooks later pass to unZipDB.
        this.context = context;
    }

    /**
     * 获取省级信息
     */
    public List<GB2260Data> getProvinces() {
        List<GB2260Data> list = null;
        try {
            RuntimeExceptionDao<GB2260Data, String> dao = getRuntimeExceptionDao();
            QueryBuilder<GB2260Data, String> queryBuilder = dao.queryBuilder();
            // Level 0 marks the top-level rows, the same filter getProvinceByName uses.
            queryBuilder.where().eq("level", 0);
            list = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Logger.d(RegionDatabase.class.getName(), e.getMessage());
        }
        return list;
    }

    /**
     * 获取城市信息
     */
    public List<GB2260Data> getCities(String parentId) {
        List<GB2260Data> list = null;
        try {
            RuntimeExceptionDao<GB2260Data, String> dao = getRuntimeExceptionDao();
            QueryBuilder<GB2260Data, String> queryBuilder = dao.queryBuilder();
            // Matches on parentid only, with no level filter, so it returns every direct child of
            // the given id; getDistricts runs the identical query.
            queryBuilder.where().eq("parentid", parentId);
            list = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Logger.d(RegionDatabase.class.getName(), e.getMessage());
        }
        return list;
    }

    /**
     * 获取区县信息
     */
    public List<GB2260Data> getDistricts(String parentId) {
        List<GB2260Data> list = null;
        try {
            RuntimeExceptionDao<GB2260Data, String> dao = getRuntimeExceptionDao();
            QueryBuilder<GB2260Data, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("parentid", parentId);
            list = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Logger.d(RegionDatabase.class.getName(), e.getMessage());
        }
        return list;
    }

    /**
     * 根据id查询地址详细信息
     */
    public GB2260Data getDetailById(String id) {
        GB2260Data data = null;
        try {
            RuntimeExceptionDao<GB2260Data, String> dao = getRuntimeExceptionDao();
            QueryBuilder<GB2260Data, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("id", id);
            // queryForFirst yields null when no row has this id, so a missing id looks the same to
            // callers as a query error.
            data = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            Logger.d(RegionDatabase.class.getName(), e.getMessage());
        }
        return data;
    }

    /**
     * 根据省级名称获取详细信息
     */
    public GB2260Data getProvinceByName(String name) {
        GB2260Data data = null;
        try {
            RuntimeExceptionDao<GB2260Data, String> dao = getRuntimeExceptionDao();
            QueryBuilder<GB2260Data, String> queryBuilder = dao.queryBuilder();
            Where<GB2260Data, String> where = queryBuilder.where();
            where.eq("name", name).and().eq("level", 0);
            data = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            Logger.d(RegionDatabase.class.getName(), e.getMessage());
        }
        return data;
    }

    /**
     * 根据城市名称获取详细信息
     */
    public GB2260Data getCityByName(String name) {
        GB2260Data data = null;
        try {
            RuntimeExceptionDao<GB2260Data, String> dao = getRuntimeExceptionDao();
            QueryBuilder<GB2260Data, String> queryBuilder = dao.queryBuilder();
            Where<GB2260Data, String> where = queryBuilder.where();
            where.eq("name", name).and().eq("level", 1);
            data = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            Logger.d(RegionDatabase.class.getName(), e.getMessage());
        }
        return data;
    }

    /**
     * 根据区县名称和城市id获取详细信息
     */
    public GB2260Data getDistrictByName(String name, String parentId) {
        GB2260Data data = null;
        try {
            RuntimeExceptionDao<GB2260Data, String> dao = getRuntimeExceptionDao();
            QueryBuilder<GB2260Data, String> queryBuilder = dao.queryBuilder();
            Where<GB2260Data, String> where = queryBuilder.where();
            where.eq("name", name).and().eq("parentid", parentId).and().eq("level", 2);
            data = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            Logger.d(RegionDatabase.class.getName(), e.getMessage());
        }
        return data;
    }

    /**
     * 全部搜索，模糊查询
     */
    public List<GB2260Data> searchAll(String search) {
        List<GB2260Data> list = null;
        try {
            RuntimeExceptionDao<GB2260Data, String> dao = getRuntimeExceptionDao();
            QueryBuilder<GB2260Data, String> queryBuilder = dao.queryBuilder();
            // The term is wrapped in wildcards, so "京" becomes "%京%" and matches anywhere in a
            // name; a % or _ in the input also acts as a wildcard, and a null term becomes the
            // text "null".
            queryBuilder.where().like("name", "%" + search + "%");
            list = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Logger.d(RegionDatabase.class.getName(), e.getMessage());
        }
        return list;
    }

    /**
     * 城市搜索，模糊查询
     */
    public List<GB2260Data> searchCities(String search) {
        List<GB2260Data> list = null;
        try {
            RuntimeExceptionDao<GB2260Data, String> dao = getRuntimeExceptionDao();
            QueryBuilder<GB2260Data, String> queryBuilder = dao.queryBuilder();
            Where<GB2260Data, String> where = queryBuilder.where();
            where.eq("level", 1).and().like("name", "%" + search + "%");
            list = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            Logger.d(RegionDatabase.class.getName(), e.getMessage());
        }
        return list;
    }

    @Override
    public void initError() {
        // Recovery path shared with checkVersionError, onCreate and onUpgrade: remove the file at
        // the instance path, then unpack a fresh copy from the assets.
        java.io.File dbFile = new java.io.File(getDBPath());
        if (dbFile.exists()) {
            dbFile.delete();
        }
        unZipDB(context);
    }

    /**
     * Static form of the database location, so RegionStore can check for the file without opening
     * the helper; the file name is the CRC32 checksum of "city" inside the app data directory.
     */
    public static String getDBPath(Context context) {
        return AppDirUtils.getAppDataPath(context).getPath() + java.io.File.separator + Checksum.Crc32("city");
    }

    public static void unZipDB(final Context context) {
        // The old file is removed before unpacking, so a failed unpack leaves no database file
        // rather than a stale one; the IOException is only logged and the caller is not told.
        final java.io.File dbFile = new java.io.File(getDBPath(context));
        if (dbFile.exists()) {
            dbFile.delete();
        }
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ZipUtils.doUnpackageFile(context.getAssets().open(CITY_ZIP_PATH), dbFile);
                } catch (IOException e1) {
                    Logger.d("Unzip DB File", e1.getMessage());
                }
            }
        });
        // run() executes the unpacking synchronously on the calling thread
        t.run();
    }

    @Override
    protected void initTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only stamps version 2 to match the constructor; no tables are created because the schema
        // comes from the unpacked file.
        db.setVersion(2);
    }

    @Override
    public void checkVersionError(SQLiteDatabase db, int oldVersion,
                                  int newVersion) {
        // A version mismatch replaces the whole file rather than migrating it, so any rows written
        // locally are lost.
        java.io.File dbFile = new java.io.File(getDBPath());
        if (dbFile.exists()) {
            dbFile.delete();
        }
        unZipDB(context);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // Creation also unpacks the asset copy instead of creating tables.
        java.io.File dbFile = new java.io.File(getDBPath());
        if (dbFile.exists()) {
            dbFile.delete();
        }
        unZipDB(context);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Upgrades discard the file and unpack the bundled copy whatever the old and new versions
        // are.
        java.io.File dbFile = new java.io.File(getDBPath());
        if (dbFile.exists()) {
            dbFile.delete();
        }
        unZipDB(context);
    }

	@Override
	protected void createDatabase(Context context) {
        // unZipDB already deletes any existing file, so no separate delete step is needed here.
        unZipDB(context);
	}

}
