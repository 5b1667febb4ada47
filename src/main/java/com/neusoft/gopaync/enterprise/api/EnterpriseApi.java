package com.neusoft.gopaync.enterprise.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.enterprise.data.CompanyArrearage;
import com.neusoft.gopaync.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopaync.enterprise.data.CompanyBasicInfo;
import com.neusoft.gopaync.enterprise.data.CompanyCheck;
import com.neusoft.gopaync.enterprise.data.CompanyRemind;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 企业Api
 *
 */
public interface EnterpriseApi {
    /**
     * 认证列表
     */
    @POST("/company/v1.0/list.do")
    void getList(ApiCallback<List<CompanyAuthInfoEntity>> callback);

    /**
     * 认证(登录)
     */
    @POST("/company/v1.0/loginauth.do")
    void auth(@Body CompanyAuthInfoEntity authInfoEntity, ApiCallback<String> callback);

    /**
     * 校验并发送短信验证码
     */
    @POST("/company/v1.0/sendSmsVeriCode.do")
    void checkAndSendSMS(@Body CompanyAuthInfoEntity authInfoEntity, ApiCallback<String> callback);

    /**
     * 删除认证
     */
    @POST("/company/v1.0/deleteauth/{id}.do")
    void delAuth(@Path("id") String flag, ApiCallback<String> callback);

    /**
     * 查询企业基本信息
     *
     * @param companyCode 企业编码
     * @param operId      用户标识
     * @param siType      社保类型
     * @param callback    回调
     */
    @POST("/company/v1.0/basicinfo/{companycode}/{operatorid}/{sitype}.do")
    void queryInfo(@Path("companycode") String companyCode, @Path("operatorid") String operId,
                   @Path("sitype") String siType, ApiCallback<CompanyBasicInfo> callback);

    /**
     * 查询企业档案信息
     *
     * @param companyCode 企业编码
     * @param operId      用户标识
     * @param siType      社保类型
     * @param callback    回调
     */
    @POST("/company/v1.0/apply/{companycode}/{operatorid}/{sitype}.do")
    void queryApply(@Path("companycode") String companyCode, @Path("operatorid") String operId,
                    @Path("sitype") String siType, ApiCallback<String> callback);

    /**
     * 查询企业欠费信息
     *
     * @param companyCode 企业编码
     * @param operId      用户标识
     * @param siType      社保类型
     * @param callback    回调
     */
    @POST("/company/v1.0/arrearage/{companycode}/{operatorid}/{sitype}.do")
    void queryBill(@Path("companycode") String companyCode, @Path("operatorid") String operId,
                   @Path("sitype") String siType, ApiCallback<CompanyArrearage> callback);

    /**
     * 查询企业核定信息
     *
     * @param companyCode 企业编码
     * @param operId      用户标识
     * @param siType      社保类型
     * @param callback    回调
     */
    @POST("/company/v1.0/check/{companycode}/{operatorid}/{sitype}.do")
    void queryCheck(@Path("companycode") String companyCode, @Path("operatorid") String operId,
                    @Path("sitype") String siType, ApiCallback<CompanyCheck> callback);

    /**
     * 根据企业编码查询名称
     *
     * @param companyCode 企业编码
     * @param siType      社保类型
     * @param callback    回调
     */
    @POST("/company/v1.0/companyinfo/{companycode}/{sitype}.do")
    void getNameByCode(@Path("companycode") String companyCode, @Path("sitype") String siType, ApiCallback<String> callback);

    /**
     * 到期提醒
     */
    @POST("/company/v1.0/remind.do")
    void getRemind(ApiCallback<List<CompanyRemind>> callback);
}
