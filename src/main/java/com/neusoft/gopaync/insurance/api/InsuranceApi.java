/*
 * Declares the Retrofit 1 service for the persons a user has bound for medical care, their payment
 * passwords, real-name authentication, face photo comparison, SMS codes and image upload or
 * download. Every method is a POST and returns void, and its parsed result arrives asynchronously
 * through the trailing ApiCallback, whose type argument names the expected response type.
 * Arguments marked @Path fill the matching placeholders in the URL, @Body objects are serialized
 * as the request body, and upload alone sends a multipart request with a part named "file".
 * ServiceBuilder turns the interface into a working client, as InsuranceFetcher does before
 * calling getList.
 */
package com.neusoft.gopaync.insurance.api;

import com.neusoft.gopaync.account.data.StatuData;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.insurance.data.ModifyPersonInfoDto;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.PhotoCompareRequest;
import com.neusoft.gopaync.insurance.data.PhotoCompareResponse;
import com.neusoft.gopaync.insurance.data.PhotoCompareResultResponse;
import com.neusoft.gopaync.insurance.data.SiCardInfo;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

/**
 * Placeholders are matched by annotation name, not by argument position, so a Java parameter name
 * can differ from its URL segment: in authByBank, phoneNo fills {phone} and id16 fills
 * {accountNo}, and in pwdChange, oldPwd fills {oldPass}. Callers must still follow each
 * signature's own order, which varies. getSitypeStatus takes name then idNo, while getSiCardList
 * and getSiCardList3 take idcardNo then name, so swapping arguments between these calls silently
 * puts the values into the wrong segments. Several calls come in close variants: authByFace2 adds
 * a siCardNo segment, and authByFaceOwn drops payPassword.
 */
public interface InsuranceApi {
    /**
     * 获得用户添加的就医人信息列表
     *
     * @param callback
     */
    @POST("/bindcard/v1.0/list.do")
    void getList(ApiCallback<List<PersonInfoEntity>> callback);

    /**
     * 获得指定就医人就诊卡信息
     *
     * @param personId
     * @param callback
     */
    @POST("/bindcard/v1.0/getById/{personid}.do")
    void getInsurance(@Path("personid") String personId,
                      ApiCallback<PersonInfoEntity> callback);

    /**
     * 设置指定就医人为默认就医人
     *
     * @param personId 就医人ID
     * @param callback
     */
    @POST("/bindcard/v1.0/setDefault/{personid}.do")
    void setDefault(@Path("personid") String personId,
                    ApiCallback<String> callback);

    /**
     * 删除指定就医人
     *
     * @param personId 就医人ID
     * @param callback
     */
    @POST("/bindcard/v1.0/delete/{personid}.do")
    void delModList(@Path("personid") String personId,
                    ApiCallback<String> callback);

    /**
     * 更新就医人信息
     *
     * @param dto
     * @param callback
     */
    @POST("/bindcard/v1.0/update.do")
    void updateInsurance(@Body ModifyPersonInfoDto dto,
                         ApiCallback<String> callback);


    /**
     * 新增就医人
     *
     * @param person
     * @param callback
     */
    @POST("/bindcard/v1.0/add.do")
    void addToList(@Body PersonInfoEntity person,
                   ApiCallback<PersonInfoEntity> callback);

    /**
     * 查询上传的图片
     *
     * @param linkIds 上传文件的ID
     * @param callback
     */
    @POST("/sicard/image/download/{linkid}.do")
    void download(@Path("linkid") String linkIds,
                  ApiCallback<String> callback);

    /**
     * 获取允许添加就医人的最大数量
     *
     * @param callback 允许添加的最大数目
     */
    @POST("/bindcard/v1.0/enableBindNum.action")
    void getInsuranceMaxNum(ApiCallback<Integer> callback);

    // --------- 密码相关接口

    /**
     * 验证密码
     *
     * @param payPass
     * @param callback
     */
    @POST("/bindcard/v2.0/validatePayPassword/{payPass}.do")
    void verifyPwd(@Path("payPass") String payPass, ApiCallback<Boolean> callback);

    /**
     * 重置密码
     */
    @POST("/bindcard/v2.0/resetPass/{personId}/{faceToken}/{payPassword}.do")
    void pwdReset(@Path("personId") String personId,
                  @Path("faceToken") String faceToken,
                  @Path("payPassword") String payPassword,
                  ApiCallback<String> callback);

    /**
     * 修改密码
     *
     * @param oldPwd   old password.
     * @param payPass  new password.
     * @param callback
     */
    @POST("/bindcard/v2.0/updatePass/{personId}/{oldPass}/{payPassword}.do")
    void pwdChange(@Path("personId") String personId,
                   @Path("oldPass") String oldPwd,
                   @Path("payPassword") String payPass,
                   ApiCallback<String> callback);

    /**
     * 银联 实名认证
     */
    @POST("/cup/daifu/v1.0/realAuth/{phone}/{accountNo}/{sms}.do")
    void authByBank(@Body PersonInfoEntity person,
                    @Path("phone") String phoneNo,
                    @Path("accountNo") String id16,
                    @Path("sms") String sms,
                    ApiCallback<PersonInfoEntity> callback);

    /**
     * 认证状态
     *
     * @param idNo
     * @param callback
     */
    @POST("/bindcard/v1.0/getAuthPerson/{idCardNo}.do")
    void getAuthStatus(@Path("idCardNo") String idNo, ApiCallback<PersonInfoEntity> callback);

    /**
     * 获取医保类型
     *
     * @param name
     * @param idNo
     * @param callback
     */
    @POST("/bindcard/v1.0/getSiStatus/{name}/{idCardNo}.do")
    void getSitypeStatus(@Path("name") String name,
                         @Path("idCardNo") String idNo,
                         ApiCallback<Boolean> callback);

    /**
     * 根据身份证号和姓名列出医保卡列表
     *
     * @param idcardNo
     * @param name
     * @param callback
     */
    @POST("/bindcard/v3.0/queryPersonCardList/{idCardNo}/{name}.do")
    void getSiCardList3(@Path("idCardNo") String idcardNo, @Path("name") String name, ApiCallback<List<SiCardInfo>> callback);

    /**
     * 根据身份证号和姓名列出医保卡列表
     *
     * @param idcardNo
     * @param name
     * @param callback
     */
    @POST("/bindcard/v2.0/getPersonCardList/{idCardNo}/{name}.do")
    void getSiCardList(@Path("idCardNo") String idcardNo, @Path("name") String name, ApiCallback<List<SiCardInfo>> callback);


    /**
     * 人脸识别
     *
     * @param request
     */
    @POST("/face/v2.0/photo/compare.do")
    void getFaceToken(@Body PhotoCompareRequest request, ApiCallback<PhotoCompareResponse> callback);

    /**
     * Takes the same PhotoCompareRequest body and returns the same PhotoCompareResponse as
     * getFaceToken; only the path suffix changes from .do to .action, the suffix also used by
     * getInsuranceMaxNum and updateStatus.
     */
    @POST("/face/v2.0/photo/compare.action")
    void getFaceTokenLogout(@Body PhotoCompareRequest request, ApiCallback<PhotoCompareResponse> callback);

    /**
     * 获取识别结果
     */
    @POST("/face/v2.0/photo/compare/result/{reqId}.do")
    void getFaceResult(@Path("reqId") String reqId, ApiCallback<PhotoCompareResultResponse> callback);

    /**
     * The .action counterpart of getFaceResult, and it also moves from v2.0 to v3.0. The reqId
     * placeholder and the PhotoCompareResultResponse type are unchanged.
     */
    @POST("/face/v3.0/photo/compare/result/{reqId}.action")
    void getFaceResultLogout(@Path("reqId") String reqId, ApiCallback<PhotoCompareResultResponse> callback);

    /**
     * 人脸实名认证
     */
    @POST("/face/v1.0/updateAuthFlag/{personId}/{faceToken}/{payPassword}.do")
    void authByFace(@Path("personId") String personId,
                    @Path("faceToken") String faceToken,
                    @Path("payPassword") String payPassword,
                    ApiCallback<String> callback);

    /**
     * 人脸实名认证，手动增加SiCardNo
     */
    @POST("/face/v1.0/updateAuthFlag/{personId}/{faceToken}/{payPassword}/{siCardNo}.do")
    void authByFace2(@Path("personId") String personId,
                     @Path("faceToken") String faceToken,
                     @Path("payPassword") String payPassword,
                     @Path("siCardNo") String siCardNo,
                     ApiCallback<String> callback);


    /**
     * 人脸实名认证(自携带token)
     *
     * @param personId
     * @param faceToken
     * @param callback
     */
    @POST("/face/v1.0/updateAuthFlag/{personId}/{faceToken}.do")
    void authByFaceOwn(@Path("personId") String personId,
                       @Path("faceToken") String faceToken,
                       ApiCallback<String> callback);

    /**
     * 就医码实名认证
     */
    @POST("/face/v1.0/authNo16/{personId}/{passOffLine}/{payPassword}/{type}.do")
    void authByOffCode(@Path("personId") String personId,
                       @Path("passOffLine") String passOffLine,
                       @Path("payPassword") String payPassword,
                       @Path("type") String type,
                       ApiCallback<String> callback);


    /**
     * 发送验证码
     */
    @POST("/sicard/sendsmsvericode/{phonenumber}.do")
    void sendSMS(@Path("phonenumber") String phonenumber, ApiCallback<Boolean> callback);


    /**
     * 获取医保卡信息
     */
    @POST("/sicard/getsicardmsg.do")
    void getSiCardMsg(@Body PersonInfoEntity person, ApiCallback<PersonInfoEntity> callback);


    /**
     * 更新状态
     */
    @POST("/LoginNanChangController/updateAuth/{idNo}.action")
    void updateStatus(@Path("idNo") String idNo, ApiCallback<StatuData> callback);

    /**
     * 上传图片
     */
    @Multipart
    @POST("/sicard/image/upload.do")
    void upload(@Part("file") TypedFile file, ApiCallback<String> callback);

}
