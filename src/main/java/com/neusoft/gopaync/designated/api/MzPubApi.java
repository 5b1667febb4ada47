/*
 * Declares the Retrofit endpoints for applying to a designated hospital: applying, loading the
 * districts of a city, checking the current application status, and listing hospitals for a
 * district and sign type. Each method is an asynchronous POST whose path segments are filled from
 * its string arguments, and its result reaches the caller only through the typed ApiCallback.
 */
package com.neusoft.gopaync.designated.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.designated.data.ComMzPubHosEntity;
import com.neusoft.gopaync.designated.data.MzPubApplyInfoDto;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The void return types mean callers cannot read a response directly and must handle success and
 * failure in the callback.
 */
public interface MzPubApi {

    /**
     * 申请指定医院
     */
    @POST("/person/v1.2/updateMzPubInfo/{personid}/{hosnum}.do")
    void apply(@Path("personid") String userId, @Path("hosnum") String hosNum, ApiCallback<String> callback);

    /**
     * 根据城市ID获取行政区划
     */
    @POST("/city/v1.0/list/{cityid}.ch")
    void getArea(@Path("cityid") String cityId, ApiCallback<List<AreaEntity>> callback);

    /**
     * 获取指定医院是否开启申请
     */
    @POST("/person/v1.2/queryMzPubApplyInfo/{personid}.do")
    void getInfo(@Path("personid") String person, ApiCallback<MzPubApplyInfoDto> callback);

    /**
     * 获取指定医院列表
     */
    @POST("/mzpubhos/getList/{hosarea}/{signtype}.do")
    void getOrgList(@Path("hosarea") String hosarea, @Path("signtype") String signtype, ApiCallback<List<ComMzPubHosEntity>> callback);

}
