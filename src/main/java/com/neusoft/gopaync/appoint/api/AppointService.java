/*
 * Retrofit declarations for the registration endpoints: fetch one record, cancel one, fetch one
 * page of a person's records, and fetch a count. Each call returns void and delivers its typed
 * result to the ApiCallback, with path values filling the braces in the URL.
 */
package com.neusoft.gopaync.appoint.api;

import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.function.pagination.PaginationEntity;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * <p>
 * 我的挂号专用服务定义
 */
public interface AppointService {

    @POST("/register/v1.0/get/{id}.do")
    void getDetail(@Path("id") String id, ApiCallback<HisRegisterEntity> callback);

    @POST("/register/v1.0/cancel/{id}.do")
    void cancelAppoint(@Path("id") String id, ApiCallback<String> callback);


    @POST("/register/v1.2/list/{personid}/{pageno}.do")
    void getList(@Path("personid") String Personid, @Path("pageno") String Pageno,
                 ApiCallback<PaginationEntity<HisRegisterEntity>> callback);

    @POST("/register/v1.1/regedcount.do")
    void getCount(ApiCallback<Integer> callback);
}
