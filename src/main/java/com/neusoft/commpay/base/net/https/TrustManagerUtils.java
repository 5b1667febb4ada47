package com.neusoft.commpay.base.net.https;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * 信任管理器工具
 */
public class TrustManagerUtils {

    /**
     * Picks the first X509TrustManager of a TrustManagerFactory's managers, or null when there is
     * none.
     */
    public static X509TrustManager chooseTrustManager(TrustManager[] trustManagers) {
        if (trustManagers == null) {
            return null;
        }
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }
}
