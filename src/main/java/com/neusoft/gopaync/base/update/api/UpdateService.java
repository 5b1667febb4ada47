package com.neusoft.gopaync.base.update.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.update.data.AppInfoEntity;

import retrofit.http.GET;
import retrofit.http.Path;

/**
 * 版本升级Service.
 */
public interface UpdateService {
    /**
     * 检查版本信息，
     *
     * @param clientId    应用ID
     * @param versionCode 版本号
     * @param cb          回调
     */
    @GET("/app/{appId}/{versionCode}/checkupdate.action")
    void checkUpdate(@Path("appId") String clientId, @Path("versionCode") int versionCode, ApiCallback<AppInfoEntity> cb);
}
