/*
 * Keeps the user's chosen region as one GB2260Data encoded to JSON under the key "GB2260" in the
 * private "REGION" preferences, with static methods to seed, save, load and clear it. initRegion
 * also makes sure the region database file exists by unpacking it when missing. Every method
 * catches all exceptions, logs them and returns false or null instead of throwing.
 */
package com.neusoft.gopaync.base.region;

import android.content.Context;
import android.content.SharedPreferences;

import com.neusoft.gopaync.base.region.data.GB2260Data;
import com.neusoft.gopaync.base.util.JsonUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;

/**
 * GB2260缓存，SharedPreferences
 */
public class RegionStore {

    private static SharedPreferences getPreferences(Context appContext) {
        return appContext.getSharedPreferences("REGION", Context.MODE_PRIVATE);
    }

    /**
     * 初始化地址信息、数据库
     */
    public static boolean initRegion(Context appContext) {
        boolean result = false;
        try {
            SharedPreferences prefer = getPreferences(appContext);
            // An empty-string default lets one isEmpty check treat a missing key and an empty
            // value alike.
            String regionStr = prefer.getString("GB2260", "");
            // Starts true so that a store that already holds a region counts as success without
            // another write.
            boolean committed = true;
            // 地址信息默认为北京市
            if (StringUtils2.isEmpty(regionStr)) {
                GB2260Data data = new GB2260Data();
                data.setId("110000");
                data.setName("北京市");
                data.setParentid("000000");
                data.setLevel(0);
                committed = prefer.edit()
                        .putString("GB2260", JsonUtils.encode(data)).commit();
            }
            // The unpack runs on this thread and its failures are only logged inside unZipDB, so
            // the result below does not reflect whether the database exists.
            java.io.File dbFile = new java.io.File(RegionDatabase.getDBPath(appContext));
            if (!dbFile.exists()) {
                RegionDatabase.unZipDB(appContext);
            }
            // This is false only when writing the default failed on this call.
            result = committed;
        } catch (Exception e) {
            Logger.e(RegionStore.class.getSimpleName(), "InitRegion Failed: "
                    + e.getMessage());
        }
        return result;
    }

    /**
     * 保存地址信息
     */
    public static boolean saveRegion(Context appContext, GB2260Data data) {
        boolean result = false;
        try {
            SharedPreferences prefer = getPreferences(appContext);
            // commit writes synchronously and returns whether the write succeeded, which is what
            // the caller receives.
            result = prefer.edit()
                    .putString("GB2260", JsonUtils.encode(data)).commit();
        } catch (Exception e) {
            Logger.e(RegionStore.class.getSimpleName(), "SaveRegion Failed: "
                    + e.getMessage());
        }
        return result;
    }

    /**
     * 获取地址信息
     */
    public static GB2260Data loadRegion(Context appContext) {
        GB2260Data result = null;
        try {
            SharedPreferences prefer = getPreferences(appContext);
            String regionStr = prefer.getString("GB2260", "");
            // Missing or empty data yields null, as does a decode error, since the exception is
            // caught below.
            if (StringUtils2.isNotEmpty(regionStr)) {
                result = JsonUtils.decode(regionStr, GB2260Data.class);
            }
        } catch (Exception e) {
            Logger.e(RegionStore.class.getSimpleName(), "LoadRegion Failed: "
                    + e.getMessage());
        }
        return result;
    }

    /**
     * 清理地址信息
     */
    public static boolean cleanRegion(Context appContext) {
        boolean result = false;
        try {
            SharedPreferences prefer = getPreferences(appContext);
            // clear removes every key in the REGION file, not only GB2260; the next initRegion
            // call writes the default region again.
            result = prefer.edit().clear().commit();
        } catch (Exception e) {
            Logger.e(RegionStore.class.getSimpleName(), "ClearRegion Failed: "
                    + e.getMessage());
        }
        return result;
    }

}
