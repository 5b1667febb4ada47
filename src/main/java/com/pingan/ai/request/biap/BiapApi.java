/*
 * Sends a photo check request and builds web portal addresses, all relative to baseUrl. checkPhoto
 * picks an endpoint from the bean's faceType, encodeImage puts the Base64 image into the bean, and
 * postRequest posts the bean as JSON through the shared HttpClient with X-TOKEN and SERVICE
 * headers. setConfig must be called first; otherwise string concatenation makes every address
 * start with "null".
 */
package com.pingan.ai.request.biap;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.pingan.ai.request.biap.util.HttpClient;
import com.pingan.ai.request.biap.util.RequestLogger;
import com.pingan.ai.request.biap.bean.CheckPhotoBean;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BiapApi {
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private String baseUrl;
    private static BiapApi instance;

    /**
     * Changes the given bean in place and returns that same object. Base64.DEFAULT wraps its
     * output with line breaks, and the format label is always "JPEG" whatever the bytes hold.
     */
    private CheckPhotoBean encodeImage(CheckPhotoBean checkPhotoBean, byte[] imageData) {
        String base64Str = Base64.encodeToString(imageData, Base64.DEFAULT);
        checkPhotoBean.setAac201(base64Str);
        checkPhotoBean.setAae586("JPEG");
        return checkPhotoBean;
    }

    private String postRequest(String url, String service, CheckPhotoBean checkPhotoBean) {
        try {
            RequestLogger.e("url", service);
            RequestBody body = RequestBody.create(JSON_TYPE, JSONObject.toJSONString(checkPhotoBean));
            Request request = new Request.Builder()
                    .addHeader("X-TOKEN", checkPhotoBean.getToken())
                    .addHeader("SERVICE", service)
                    .url(url)
                    .post(body)
                    .build();
            // execute() blocks the calling thread until the response arrives, so on Android this
            // must not run on the main thread.
            Response response = HttpClient.getInstance().newCall(request).execute();
            // The body is read whatever the HTTP status, so an error page is returned like a
            // normal reply.
            String responseStr = response.body().string();
            return responseStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as a network failure, is printed and turned into a null result.
        return null;
    }


    /**
     * Double-checked creation: the lock is taken only while instance is still null.
     */
    public static BiapApi getInstance() {
        if (instance == null) {
            synchronized (BiapApi.class) {
                if (instance == null) {
                    instance = new BiapApi();
                }
            }
        }
        return instance;
    }

    public String checkPhoto(CheckPhotoBean checkPhotoBean, byte[] file) {
        final String url;
        final String service;
        // faceType 1 selects sign/check/photo and 3 selects auth/face; any other value, such as 2,
        // falls back to photo/valid. The query parameter has no leading slash, while the SERVICE
        // header has one.
        if (checkPhotoBean.getFaceType() == 1) {
            url = baseUrl + "/portal/forward?service=ecard/v1/sign/check/photo";
            service = "/ecard/v1/sign/check/photo";
        }else if(checkPhotoBean.getFaceType() == 3){
            url = baseUrl + "/portal/forward?service=ecard/v1/auth/face";
            service = "/ecard/v1/auth/face";
            RequestLogger.e("face","实人活体");
        } else {
            url = baseUrl + "/portal/forward?service=ecard/v1/photo/valid";
            service = "/ecard/v1/photo/valid";
        }
        CheckPhotoBean target = encodeImage(checkPhotoBean, file);

        // postRequest already catches Exception and returns null, so a failed request reaches the
        // caller as null rather than "{}".
        try {
            String responseStr = postRequest(url, service, target);
            return responseStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    /**
     * The portal getters append hash-route paths that start with "/", so a baseUrl ending in "/"
     * would produce a double slash.
     */
    public String getChangePwd() {
        return baseUrl + "/portal/#/changepwd";
    }

    public String getCheckCard() {
        return baseUrl + "/portal/#/sign/checkcard";
    }

    public String getFaceValidate() {
        return baseUrl + "/portal/#/face/validate";
    }

    public String getImpowerLogin() {
        return baseUrl + "/portal/#/auth/login";
    }

    public String getIndexUrl() {
        return baseUrl + "/portal/#/base/info";
    }

    public String getLoginUrl() {
        return baseUrl + "/portal/#/login";
    }

    public String getLogoutValidatePwd() {
        return baseUrl + "/portal/#/pwd/validate";
    }

    public String getOwnCard() {
        return baseUrl + "/portal/#/Independentcard";
    }

    public String getQr() {
        return baseUrl + "/portal/#/qr";
    }

    public String getQrCode() {
        return baseUrl + "/portal/#/qrcode";
    }

    public String getRealPerson() {
        return baseUrl + "/portal/#/auth/face";
    }

    public String getResetOpt() {
        return baseUrl + "/portal/#/reset/otp";
    }

    public String getSetPwd() {
        return baseUrl + "/portal/#/step/setpwd";
    }

    public String getValidateOpt() {
        return baseUrl + "/portal/#/otp/validate";
    }

    public void setConfig(String config) {
        this.baseUrl = config;
    }
}
