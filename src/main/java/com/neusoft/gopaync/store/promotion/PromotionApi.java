package com.neusoft.gopaync.store.promotion;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.store.promotion.data.ECSplashScreenEntity;
import com.neusoft.gopaync.store.promotion.data.EcPromotion;
import com.neusoft.gopaync.store.promotion.data.ProductPromotionData;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 促销Api
 */
public interface PromotionApi {

    /**
     * 启动画面图片列表
     *
     * @param callback
     */
    @POST("/splashscreen/getList/{cityid}.action")
    void getAdImageList(@Path("cityid") String cityid, ApiCallback<List<ECSplashScreenEntity>> callback);

    /**
     * 获得促销信息
     *
     * @param id
     * @param callback
     */
    @POST("/promotion/{storeproductid}/getpromotion.action")
    void getInfoForDetail(@Path("storeproductid") String id,
                          ApiCallback<List<EcPromotion>> callback);

    /**
     * 获得合并促销信息
     *
     * @param id
     * @param callback
     */
    @POST("/promotion/{cityid}/getcartpromotion.do")
    void getMergeForCart(@Path("cityid") String id,
                         ApiCallback<List<EcPromotion>> callback);

    /**
     * 获得合并促销信息标题
     *
     * @param id
     * @param callback
     */
    @POST("/promotion/{productids}/getpromotiontitles.do")
    void getInfoForCart(@Path("productids") String id,
                        ApiCallback<List<ProductPromotionData>> callback);

}
