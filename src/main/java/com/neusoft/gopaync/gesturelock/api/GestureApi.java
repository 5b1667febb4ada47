/*
 * Declares the Retrofit endpoints for checking the password and the gesture. Each call is an
 * asynchronous POST whose arguments are placed into the URL path, and whose result arrives through
 * the ApiCallback argument.
 */
package com.neusoft.gopaync.gesturelock.api;

import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.function.account.data.LoginResponseData;

import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 手势密码相关的api接口
 */

public interface GestureApi {
    /**
     * VerifyPwdActivity passes the RSA-encrypted password here and compares the plain-text reply
     * with "OK".
     */
    @POST("/login/v1.1/device/{password}.do")
    void verifyPwd(@Path("password") String password, ApiCallback<String> callback);
    @POST("/login/v1.1/device/{deviceId}/{patternPwd}.do")
    void setupGesture(@Path("deviceId") String deviceId, @Path("patternPwd") String patternPwd, ApiCallback<String> callback);
    @POST("/login/v1.1/device/{username}/{patternPwd}/{deviceId}.action")
    void gestureLogin(@Path("username") String username, @Path("patternPwd") String patternPwd, @Path("deviceId") String deviceId, ApiCallback<LoginResponseData> callback);
    @POST("/login/v1.1/device/patternPwd/{patternPwd}/{deviceId}.do")
    void verifyGesture(@Path("patternPwd") String patternPwd, @Path("deviceId") String deviceId, ApiCallback<String> callback);
}
