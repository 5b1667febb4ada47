/*
 * Keeps the CARD_TOKEN credential in memory only. saveAuthToken stores the token and rebuilds a
 * cookie for the ConfigStore portal host, and clearAuthToken drops both. loadHttpCookie returns
 * the cached cookie to requests and builds it lazily if it is missing. All state is static, so
 * every caller in the process shares one token and one cookie.
 */
package com.neusoft.commpay.sdklib.base.auth;

import android.content.Context;

import com.neusoft.commpay.base.common.util.AppLogger;
import com.neusoft.commpay.base.net.cookie.CookieUtils;
import com.neusoft.commpay.sdklib.base.bean.AuthToken;
import com.neusoft.commpay.sdklib.base.config.store.ConfigStore;

import java.net.HttpCookie;

/**
 * 鉴权
 */
public class CardAuthManager {
    // 内存中的token
    private static AuthToken authToken;

    // 由token构建的cookie
    private static HttpCookie cookie;


    /**
     * 获取内存中的token
     */
    private static AuthToken currentAuthToken(Context context) {
        return authToken;
    }


    /**
     * 使用okhttp访问服务器时获取认证的cookie
     */
    public static HttpCookie loadHttpCookie(Context context) {
        // If no token has been saved, currentAuthToken returns null and getToken throws; the
        // exception is logged, null is returned, and the next call tries again.
        if (cookie == null) {
            try {
                cookie = CookieUtils.genCookie(ConfigStore.getInstance().getPortalHost(), "CARD_TOKEN", currentAuthToken(context).getToken());
            } catch (Exception e) {
                AppLogger.e(CardAuthManager.class, e.getMessage());
            }
        }
        return cookie;
    }


    /**
     * 加载刷新的RT
     */
    public static String loadToken(Context context) {
        return currentAuthToken(context).getRefreshToken();
    }


    /**
     * 加载刷新的RT
     */
    public static String loadRToken(Context context) {
        return currentAuthToken(context).getRefreshToken();
    }


    /**
     * 保存token并更新cookie
     */
    public static void saveAuthToken(Context context, AuthToken authToken) {
        try {
            // A null token is stored as given; getToken then throws, the error is logged and the
            // cookie is not rebuilt.
            CardAuthManager.authToken = authToken;
            updateCookie(authToken.getToken());
        } catch (Exception e) {
            AppLogger.e(CardAuthManager.class, e.getMessage());
        }
    }


    /**
     * 清除token及cookie
     */
    public static void clearAuthToken(Context context) {
        try {
            CardAuthManager.authToken = null;
            clearCookie();
        } catch (Exception e) {
            AppLogger.e(CardAuthManager.class, e.getMessage());
        }
    }


    /**
     * 根据token重建cookie
     */
    private static void updateCookie(String token) {
        // The cookie takes the portal host at build time, so a later change to portalHost only
        // applies once the cookie is rebuilt.
        clearCookie();
        cookie = CookieUtils.genCookie(ConfigStore.getInstance().getPortalHost(), "CARD_TOKEN", token);
    }


    private static void clearCookie() {
        cookie = null;
    }

}
