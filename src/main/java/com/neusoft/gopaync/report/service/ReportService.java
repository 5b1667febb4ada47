package com.neusoft.gopaync.report.service;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.report.data.CheckListResponse;
import com.neusoft.gopaync.report.data.CheckResultsResponse;
import com.neusoft.gopaync.report.data.ExamineResultResponse;

import java.util.List;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 检验检查报告API的定义
 * 
 */
public interface ReportService {
    /**
     * 获取检验检查list
     * 
     * @param hospitalId
     *            医院ID
     * @param personId
     *            就诊人ID
     * @param beginDate
     *            查询起始时间
     * @param endDate
     *            查询终了时间
     * @param callback
     *            获取的检验检查list信息
     */
    @POST("/checkresult/v1.2/list/{hosid}/{personid}/{begindate}/{enddate}.do")
    void getList(@Path("hosid") String hospitalId, @Path("personid") String personId, @Path("begindate") String beginDate,
            @Path("enddate") String endDate, ApiCallback<List<CheckListResponse>> callback);

    /**
     * 获取检验检查报告详细
     * 
     * @param hospitalId
     *            医院ID
     * @param lisNo
     *            报告流水号
     * @param applyNo
     *            申请单号
     * @param personId
     *            就诊人ID
     * @param callback
     *            获取的检验检查报告详细信息
     */
    @POST("/checkresult/v1.2/get/{hosid}/{lisno}/{applyno}/{personid}.do")
    void getDetail(@Path("hosid") String hospitalId, @Path("lisno") String lisNo, @Path("applyno") String applyNo,
            @Path("personid") String personId, ApiCallback<CheckResultsResponse> callback);

    /**
     * 获取检查报告详细
     * 
     * @param hospitalId
     *            医院ID
     * @param reportId
     *            报告ID
     * @param callback
     *            获取的检查报告信息
     */
    @POST("/inPrePay/v1.0/getExamineResult/{hosId}/{reportId}.do")
    void getExamine(@Path("hosId") String hospitalId, @Path("reportId") String reportId,
            ApiCallback<ExamineResultResponse> callback);

    /**
     * 获取检验检查报告图片
     * 
     * @param hospitalId
     *            医院ID
     * @param reportId
     *            报告ID
     * @param callback
     *            获取的报告图片信息
     */
    @POST("/inPrePay/v1.0/getChectPic/{hosId}/{reportId}.do")
    void getExaminePic(@Path("hosId") String hospitalId, @Path("reportId") String reportId, ApiCallback<String> callback);
}
