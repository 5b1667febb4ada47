/*
 * An abstract OkHttp interceptor that adds a cookie and subclass-supplied headers to requests and
 * leaves the rest to the RequestHook methods. intercept calls them in a fixed order.
 * injectHeaderValueMap runs while the request is built, then beforeRequstSend runs. After the call
 * come afterRsponseReceived, decryptBody when enabled, and refreshToken on a 403. An IOException
 * from the chain goes to onIOException and is then rethrown.
 */
package com.neusoft.commpay.base.net.interceptor;

import java.io.IOException;
import java.net.HttpCookie;
import java.util.Map;

import com.neusoft.commpay.base.net.cookie.CookieUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 带cookie认证的http拦截器
 *
 *
 */
public abstract class CookieAuthInterceptor implements RequestHook, Interceptor {
    private HttpCookie cookie;
    private boolean decryptEnabled = false;
    /**
     * Cleared at the first 403, so refreshToken runs at most once for the life of this
     * interceptor, not once per request.
     */
    private boolean tokenRefreshAllowed;
    /**
     * Refilled from injectHeaderValueMap on each request that has a cookie. Null means no extra
     * headers.
     */
    protected Map<String, String> extraHeaders;

    public CookieAuthInterceptor(String tokenUrl, String key, String value) {
        this.cookie = CookieUtils.genCookie(tokenUrl, key, value);
        this.tokenRefreshAllowed = true;
    }

    public CookieAuthInterceptor(HttpCookie cookie) {
        this.cookie = cookie;
        this.tokenRefreshAllowed = true;
    }

    //带Cookie、body加解密可选项的构造器
    public CookieAuthInterceptor(boolean decryptEnabled, String tokenUrl, String key, String value) {
        this.decryptEnabled = decryptEnabled;
        this.cookie = CookieUtils.genCookie(tokenUrl, key, value);
        this.tokenRefreshAllowed = true;
    }

    public CookieAuthInterceptor(boolean decryptEnabled, HttpCookie cookie) {
        this.decryptEnabled = decryptEnabled;
        this.cookie = cookie;
        this.tokenRefreshAllowed = true;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // With a null cookie no headers are added at all, including those from
        // injectHeaderValueMap.
        if (cookie != null) {
            Request.Builder builder = request.newBuilder();
            builder.addHeader("Cookie", CookieUtils.parseHttpCookie2HeadersStr(cookie));
            extraHeaders = injectHeaderValueMap();
            if (extraHeaders != null) {
                for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            request = builder.build();
        }
        // The hooks see the request as it is sent, with the cookie and extra headers already
        // added.
        beforeRequstSend(request);
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            onIOException(e, request);
            // Rethrown after the hook so the caller still sees the failure.
            throw e;
        }
        afterRsponseReceived(response);
        if (decryptEnabled) {
            decryptBody(response);
        }
        if (tokenRefreshAllowed) {
            if (response.code() == 403) {
                tokenRefreshAllowed = false;
                // Whatever refreshToken returns replaces the 403 response that is given back to
                // the caller.
                response = refreshToken(request, response, chain);
            }
        }
        return response;
    }
}
