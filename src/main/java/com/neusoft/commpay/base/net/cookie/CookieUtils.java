package com.neusoft.commpay.base.net.cookie;

import java.net.HttpCookie;

/**
 * Cookie工具
 */
public class CookieUtils {

    /**
     * Builds a cookie for the given domain, valid for every path on it.
     */
    public static HttpCookie genCookie(String domain, String key, String value) {
        HttpCookie cookie = new HttpCookie(key, value);
        cookie.setDomain(domain);
        cookie.setPath("/");
        return cookie;
    }

    /**
     * Value of a Cookie request header for this one cookie, e.g. "PAYMENT_TOKEN=abc". A null value
     * gives an empty value after the "=".
     */
    public static String parseHttpCookie2HeadersStr(HttpCookie cookie) {
        String value = cookie.getValue();
        return cookie.getName() + "=" + (value == null ? "" : value);
    }
}
