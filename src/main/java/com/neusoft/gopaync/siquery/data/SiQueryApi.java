package com.neusoft.gopaync.siquery.data;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * The siQuery API.
 * 功能：社保查询流程的服务处理接口<br>
 */
public interface SiQueryApi {
    /**
     * 灵活就业人员补缴余额查询
     */
    @POST("/person/v1.3/lhjy/total/{personid}.do")
    void getFlexibleTotal(@Path("personid")String personid, ApiCallback<PersonTotalArrearage> callback);

    /**
     * 获取社保信息（不含余额）
     */
    @POST("/person/v1.2/getcardmsg/{personid}.do")
    void getSiInfoNoBalance(@Path("personid")String personid, ApiCallback<PersonInfoEntity> callback);

    /**
     * 获取社保信息
     */
    @POST("/bindcard/v1.0/getById/{personid}.do")
    void getSiInfo(@Path("personid")String personid, ApiCallback<PersonInfoEntity> callback);

    /**
     * 查询发票信息
     */
    @POST("/receipt/v1.0/get/{id}.do")
    void getOrder(@Path("id")String id, ApiCallback<SiReceiptInfoDTO> callback);

    /**
     * 获取人员账户信息
     */
    @POST("/person/v1.3/accountinfo/{personid}.do")
    void getBalance(@Path("personid")String personid, ApiCallback<MgwCorePersonGetCommonInfo> callback);
    /**
     * 社保卡挂失
     */
    @POST("/person/v1.2/lost/{personid}.do")
    void submitLoss(@Path("personid")String id, ApiCallback<String> callback);

    /**
     * 获取收款流水
     * @param datetype 日期类型
     * @param startdate 开始时间
     * @param enddate 结束时间
     * @param personid 人员标识
     * @param pageno 页号
     */
    @POST("/person/v1.2/hr/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do")
    void getReceiptsList(@Path("datetype")String datetype,@Path("startdate")String startdate, @Path("enddate")String enddate,
                         @Path("personid")String personid, @Path("pageno")String pageno, ApiCallback<PaginationEntity<SIAccountTransferDTO>> callback);

    /**
     * 获取支出流水
     * @param datetype 日期类型
     * @param startdate 开始时间
     * @param enddate 结束时间
     * @param personid 人员标识
     * @param pageno 页号
     */
    @POST("/person/v1.2/zc/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do")
    void getExpensesList(@Path("datetype")String datetype,@Path("startdate")String startdate, @Path("enddate")String enddate,
                         @Path("personid")String personid, @Path("pageno")String pageno, ApiCallback<PaginationEntity<SIAccountExpenseDTO>> callback);

    /**
     * 获取灵活就业人员补缴记录
     * @param datetype 日期类型
     * @param startdate 开始时间
     * @param enddate 结束时间
     * @param personid 人员标识
     * @param pageno 页号
     */
    @POST("/person/v1.3/lhjy/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do")
    void getFlexibleList(@Path("datetype")String datetype, @Path("startdate")String startdate, @Path("enddate")String enddate,
                         @Path("personid")String personid, @Path("pageno")String pageno, ApiCallback<PaginationEntity<PersonArrearageItem>> callback);

    /**
     * 获取缴费记录
     * @param datetype 日期类型
     * @param startdate 开始时间
     * @param enddate 结束时间
     * @param personid 人员标识
     * @param pageno 页号
     */
    @POST("/person/v1.2/jf/{datetype}/{startdate}/{enddate}/{personid}/{pageno}.do")
    void getPaycostList(@Path("datetype")String datetype,@Path("startdate")String startdate, @Path("enddate")String enddate,
                        @Path("personid")String personid, @Path("pageno")String pageno, ApiCallback<PaginationEntity<SIAccountPayDTO>> callback);
}
