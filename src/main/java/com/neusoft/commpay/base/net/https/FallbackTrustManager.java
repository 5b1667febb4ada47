/*
 * Checks certificate chains in two steps: first with the platform's default trust manager, then
 * with a trust manager given by the caller. A chain is accepted when either step passes. The
 * default manager is built once, in the constructor, from a TrustManagerFactory that is
 * initialised with no key store, which makes it use the system's trusted certificates.
 */
package com.neusoft.commpay.base.net.https;

import android.util.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 2级证书体系校验信息：
 * 1、系统证书校验
 * 2、客户端证书校验
 */
public class FallbackTrustManager implements X509TrustManager {
    private X509TrustManager systemTrustManager;
    private X509TrustManager fallbackTrustManager;

    /**
     * 构造方法(系统默认信任管理器 + 客户端信任管理器)
     *
     * @param fallbackTrustManager
     */
    public FallbackTrustManager(X509TrustManager fallbackTrustManager) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        this.systemTrustManager = TrustManagerUtils.chooseTrustManager(trustManagerFactory.getTrustManagers());
        this.fallbackTrustManager = fallbackTrustManager;
    }

    /**
     * 校验客户端证书合法性
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            systemTrustManager.checkClientTrusted(chain, authType);
        } catch (CertificateException e) {
            Log.d("HttpsConnect2Manager", e.toString());
            // Reached only when the system check threw. That exception is only logged, so if this
            // check also fails, the caller sees the fallback manager's exception instead.
            fallbackTrustManager.checkClientTrusted(chain, authType);
        }
    }

    /**
     * 校验服务器端证书合法性
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            systemTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            Log.d("HttpsConnect2Manager", e.toString());
            fallbackTrustManager.checkServerTrusted(chain, authType);
        }
    }

    /**
     * 返回空的可接受颁发者列表
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Always an empty array, so no acceptable issuers are advertised to the peer, whatever the
        // two wrapped managers trust.
        return new X509Certificate[0];
    }
}
