package com.neusoft.gopaync.function.account;

import com.neusoft.gopaync.account.data.CzauthMobileByIdNumberBody;
import com.neusoft.gopaync.account.data.CzauthMobileByIdNumberResponse;
import com.neusoft.gopaync.account.data.CzauthMobileNumberUpdateRequest;
import com.neusoft.gopaync.account.data.CzauthSendByIdNumber;
import com.neusoft.gopaync.account.data.CzauthSendByMobile;
import com.neusoft.gopaync.account.data.LoginDto;
import com.neusoft.gopaync.account.data.PasswordData;
import com.neusoft.gopaync.account.data.QQLoginRequest;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.function.account.data.BaseUser;
import com.neusoft.gopaync.function.account.data.LoginDataRefresh;
import com.neusoft.gopaync.function.account.data.LoginResponseData;
import com.neusoft.gopaync.function.account.data.SMSPushData;
import com.neusoft.gopaync.function.account.data.SMSVarifyData;
import com.neusoft.gopaync.insurance.data.CzauthPasswordRestByFaceRequest;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Account service's retrofit mapping
 */
public interface AccountService {

    /**
     * 登录
     *
     * @param account 账号
     * @param pwd 密码
     * @param callback 回调
     */
    @POST("/login/v1.0/{username}/{password}.action")
    void login(
            @Path("username") String account,
            @Path("password") String pwd,
            ApiCallback<LoginResponseData> callback);

    /**
     * 人脸登录
     *
     * @param request 登录信息
     * @param callback 回调
     */
    @POST("/login/v2.1/login.action")
    void loginFace(@Body LoginDto request, ApiCallback<LoginResponseData> callback);

    /**
     * 重新登录
     *
     * @param token refreshToken
     * @return LoginDataRefresh
     */
    @POST("/login/v1.0/refreshToken/{refreshToken}.action")
    LoginDataRefresh relogin(@Path("refreshToken") String token);

    /**
     * 手机注册
     *
     * @param token 验证码
     * @param user 用户
     * @param callback 回调
     */
    @POST("/login/v1.1/registUser/{verfCode}.action")
    void regist(@Path("verfCode") String token, @Body BaseUser user, ApiCallback<String> callback);

    /**
     * 人脸修改密码
     *
     * @param request 用户信息
     * @param callback 回调
     */
    @POST("/face/v2.0/photo/compareAndResetPass.action")
    void findPwdByFace(@Body CzauthPasswordRestByFaceRequest request, ApiCallback<String> callback);

    /**
     * 手机修改密码
     *
     * @param userIdentity 用户标识
     * @param verfCode 验证码
     * @param data 密码
     * @param callback 回调
     */
    @POST("/login/v1.1/findPassword/{userIdentity}/{verfCode}.action")
    void findPwd(@Path("userIdentity") String userIdentity,
                 @Path("verfCode") String verfCode,
                 @Body PasswordData data, ApiCallback<String> callback);

    /**
     * findName
     *
     * @param idCard idCard
     * @param callback 回调
     */
    @POST("/login/v2.0/findName/{idNumber}.action")
    void findName(@Path("idNumber") String idCard,
                  ApiCallback<String> callback);

    /**
     * smsByIdcard
     *
     * @param req req
     * @param callback 回调
     */
    @POST("/login/v1.1/sendSmsByIdNumber.action")
    void smsByIdcard(@Body CzauthSendByIdNumber req,
                     ApiCallback<String> callback);

    /**
     * smsByPhone
     *
     * @param req req
     * @param callback 回调
     */
    @POST("/login/v1.1/sendSmsByMobile.action")
    void smsByPhone(@Body CzauthSendByMobile req,
                    ApiCallback<String> callback);

    /**
     * smsGetPhone
     *
     * @param req req
     * @param callback 回调
     */
    @POST("/login/v1.1/getPhone.action")
    void smsGetPhone(@Body CzauthMobileByIdNumberBody req,
                     ApiCallback<CzauthMobileByIdNumberResponse> callback);

    /**
     * sendSMS
     *
     * @param req req
     * @param callback 回调
     */
    @POST("/smsPush/v1.0/smsCodePush.action")
    void sendSMS(@Body SMSPushData req, ApiCallback<String> callback);

    /**
     * varifySMSCode
     *
     * @param req req
     * @param callback 回调
     */
    @POST("/smsPush/v1.0/smsCodeVarify.action")
    void varifySMSCode(@Body SMSVarifyData req, ApiCallback<String> callback);

    /**
     * changePwd
     *
     * @param data data
     * @param callback 回调
     */
    @POST("/login/v1.0/changePassword.do")
    void changePwd(@Body PasswordData data, ApiCallback<String> callback);

    /**
     * changePhone
     *
     * @param data data
     * @param callback 回调
     */
    @POST("/login/v1.0/changePhone.do")
    void changePhone(@Body CzauthMobileNumberUpdateRequest data,
                     ApiCallback<String> callback);

    /**
     * QQ登录
     *
     * @param data data
     * @param callback 回调
     */
    @POST("/thirdLogin/qq/login.action")
    void loginQQ(@Body QQLoginRequest data, ApiCallback<LoginResponseData> callback);

    /**
     * 微信登录
     *
     * @param code weixinCode
     * @param callback 回调
     */
    @POST("/thirdLogin/wx/login/{code}.action")
    void loginWeixin(@Path("code") String code, ApiCallback<LoginResponseData> callback);
}
