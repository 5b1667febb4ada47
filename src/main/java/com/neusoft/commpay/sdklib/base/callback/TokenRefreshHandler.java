/*
 * Cookie interceptor that adds no headers and does nothing before sending, after receiving, on
 * body decryption or on IOException. Its one real behaviour is refreshToken, which never refreshes
 * and instead rewrites the response to status 858.
 */
package com.neusoft.commpay.sdklib.base.callback;

import android.content.Context;

import com.neusoft.commpay.base.net.interceptor.CookieAuthInterceptor;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * token失效时的处理器
 */
public class TokenRefreshHandler extends CookieAuthInterceptor {
    private Context context;
    private HttpCookie cookie2;


    public TokenRefreshHandler(Context context, HttpCookie cookie) {
        super(cookie);
        this.context = context;
        cookie2 = cookie;
    }


    @Override
    public void beforeRequstSend(Request request) {

    }

    /**
     * The original response is rebuilt with code 858 and message ERROR_REFRESH_TOKEN, which
     * AbstractErrorCallback turns into the refresh-failed tip.
     */
    @Override
    public Response refreshToken(Request oldRequest, Response response, Interceptor.Chain chain) throws IOException {
        // 不刷新token，直接返回刷新失败的响应（858）
        return response.newBuilder().code(858).message("ERROR_REFRESH_TOKEN").build();

    }

    @Override
    public void afterRsponseReceived(Response response) {

    }


    @Override
    public Map<String, String> injectHeaderValueMap() {
        return null;
    }

    @Override
    public void decryptBody(Response response) {
    }

    @Override
    public void onIOException(IOException e, Request request) {
    }
}
