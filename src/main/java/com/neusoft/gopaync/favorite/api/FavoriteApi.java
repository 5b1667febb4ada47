package com.neusoft.gopaync.favorite.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.druglist.data.VProductListFilterEntity;
import com.neusoft.gopaync.function.favorite.info.FavoriteInfo;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.order.data.OrderResponseData;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.function.storelist.data.StoreEntity;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 *  收藏相关功能业务 API
 *
 */
public interface FavoriteApi {

    /**
     * 获取收藏药店
     * 参数：页码
     * 返回：药店信息分页列表
     */
    @POST("/favor/list/shop/{pageno}.do")
    void getShopList(@Path("pageno") String pageno, ApiCallback<PaginationEntity<StoreEntity>> callback);

    /**
     * 获取收藏药品
     * 参数：页码
     * 返回：药品信息分页列表
     */
    @POST("/favor/list/product/{pageno}.do")
    void getProductList(@Path("pageno") String pageno, ApiCallback<PaginationEntity<VProductListFilterEntity>> callback);

    /**
     * 获取收藏订单
     * 参数：页码
     * 返回：订单信息分页列表
     */
    @POST("/favor/list/order/{pageno}.do")
    void getOrderList(@Path("pageno") String pageno, ApiCallback<PaginationEntity<OrderResponseData>> callback);

    /**
     * 操作 收藏、取消收藏
     * 参数：
     * operate: 收藏操作
     * type: 收藏内容类型
     */
    @POST("/favor/operate/{operater}/{type}.do")
    void favor(@Path("operater") String operater, @Path("type") String type, @Body FavoriteInfo param,
                   ApiCallback<FavoriteInfo> callback);

    /**
     * 操作 取消收藏
     * 参数：
     * operate: 收藏操作
     * type: 收藏内容类型
     */
    @POST("/favor/operate/{operater}/{type}.do")
    void favorDelete(@Path("operater") String operater, @Path("type") String type, @Body FavoriteInfo param,
               ApiCallback<String> callback);
    /**
     * 重新购买
     * 参数：
     * qdid: 处方ID
     */
    @POST("/favor/operate/{qdid}/republish.do")
    void reBuy(@Path("qdid") String qdid, ApiCallback<String> callback);

    /**
     * 获取收藏医院
     * 返回：医院信息列表
     */
    @POST("/favorhos/v1.0/list.do")
    void getHosList(ApiCallback<List<HisHospitalEntity>> callback);

    /**
     * 获取收藏医生
     * 返回：医生信息列表
     */
    @POST("/favordoctor/v1.0/list.do")
    void getDocList(ApiCallback<List<HisDoctorEntity>> callback);

    /**
     * 判断收藏状态
     * 参数：
     * type: 收藏内容类型
     * param: 收藏相关信息
     */
    @POST("/favor/check/{type}.do")
    void favorCheck(@Path("type") String type, @Body FavoriteInfo param, ApiCallback<String> callback);
}
