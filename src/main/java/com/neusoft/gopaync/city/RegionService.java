/*
 * Retrofit interface that POSTs to the city list endpoint and delivers the parsed AreaEntity list
 * to the callback asynchronously.
 */
package com.neusoft.gopaync.city;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.city.data.AreaEntity;

import java.util.List;

import retrofit.http.POST;

public interface RegionService {
    /**
     * 获取地区字典
     * @param cb
     */
    @POST("/city/list.ch")
    void getList(ApiCallback<List<AreaEntity>> cb);
}
