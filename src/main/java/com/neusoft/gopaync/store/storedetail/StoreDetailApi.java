/*
 * Declares the Retrofit POST endpoints for a single store, each keyed by the store id placed in
 * the URL path. Every method returns void and delivers its parsed result through the ApiCallback
 * passed last, so calls do not return data directly. The endpoints fetch the store record, its
 * distance, the store together with distance (both using a StoreFilterData body), and one page of
 * the store's drug list.
 */
package com.neusoft.gopaync.store.storedetail;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.function.storelist.data.StoreEntity;
import com.neusoft.gopaync.function.storelist.data.StoreFilterData;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 药房相关接口.
 */
public interface StoreDetailApi {

    /**
     * 取得药房信息
     */
    @POST("/store/detail/{storeid}.ch")
    public void getStore(@Path("storeid") String storeid,
                         ApiCallback<StoreEntity> callback);

    /**
     * 取距离
     */
    @POST("/dhgy/storedetail/distance/{storeid}.ch")
    public void getStoreDistance(@Path("storeid") String storeid,
                                 @Body StoreFilterData data, ApiCallback<String> callback);

    /**
     * 取距离
     */
    @POST("/dhgy/storedetail/{storeid}.ch")
    public void getStoreWithDistance(@Path("storeid") String storeid,
                                     @Body StoreFilterData data, ApiCallback<StoreEntity> callback);

    /**
     * Requests one page of the store's drugs, with the page number sent as a path string and no
     * body; StoreMainPageActivity passes "1" on refresh and the last server page plus one when
     * loading more.
     */
    @POST("/merchandise/store/druglist/{storeid}/{pageno}.ch")
    public void getList(
            @Path("storeid") String storeid,
            @Path("pageno") String pageno,
            ApiCallback<PaginationEntity<VProductListFilterEntity>> callback);



}
