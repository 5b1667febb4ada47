/*
 * Builds OkHttp client builders whose timeouts and TLS setup come from settings held per base URL.
 * init must run first. It decodes each JSON string, loads the certificate for https entries, keeps
 * the entries in a static map, and creates the singleton. build and isHttps read that map, so a
 * base URL missing from it makes them throw NullPointerException. For https entries, build adds a
 * socket factory that trusts system certificates first and the configured key store second. Unless
 * host names are to be verified, it also adds a relaxed host name verifier.
 */
package com.neusoft.commpay.base.net.https;

import android.content.Context;

import com.neusoft.commpay.base.common.util.AppLogger;
import com.neusoft.commpay.base.common.util.JsonUtil;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Https连接管理器
 *
 */
public class HttpsConnectManager {
    /**
     * Keyed by each config's url field. Each init call replaces the whole map with a new one.
     */
    private static Map<String, HttpsConfigInfo> configs;
    private static HttpsConnectManager instance;

    public static HttpsConnectManager getInstance(Context context, int configResourceId) {
        // Only the first call initialises. Later calls ignore context and configResourceId and
        // return the existing instance.
        if (instance == null) {
            HttpsConnectManager.init(context, configResourceId);
        }
        return instance;
    }

    public static HttpsConnectManager getInstance() throws Exception {
        if (instance == null) {
            // There is no lazy set-up here, because this form has no context to load configs from.
            throw new Exception("没有初始化HttpsConnectManager");
        }
        return instance;
    }

    public static void init(Context context, int configResourceId) {
        init(context, context.getResources().getStringArray(configResourceId));
    }

    /**
     * As init(context, configResourceId), with the JSON configs given directly.
     */
    public static void init(Context context, String[] configArr) {
        configs = new HashMap<>();
        for (String config : configArr) {
            // Each entry is handled on its own. Bad JSON or a missing asset is logged and that
            // entry is left out, while the other entries still load.
            try {
                HttpsConfigInfo configInfo = JsonUtil.decode(config, HttpsConfigInfo.class);
                if (configInfo.isHttps()) {
                    CertificateFactory certificateFactory = CertificateFactory.getInstance(configInfo.getCertType());
                    KeyStore keyStore = KeyStore.getInstance(configInfo.getKeystoreType());
                    // load(null) creates an empty store, which must happen before any entry can be
                    // set.
                    keyStore.load(null);
                    InputStream inputStream = context.getAssets().open(configInfo.getCertFile());
                    // The certificate is stored with the config's url as its alias, and only one
                    // certificate is read per config.
                    keyStore.setCertificateEntry(configInfo.getUrl(), certificateFactory.generateCertificate(inputStream));
                    configInfo.setKeyStore(keyStore);
                }
                configs.put(configInfo.getUrl(), configInfo);
            } catch (Exception e) {
                AppLogger.e(HttpsConnectManager.class, e.getMessage());
            }
        }

        // Created even when every entry failed, so getInstance still succeeds but build may find
        // no config.
        instance = new HttpsConnectManager();
    }

    /**
     * 根据base url查询配置
     *
     * @param baseUrl
     * @return
     */
    public OkHttpClient.Builder build(String baseUrl) {
        //获取指定configfile
        final HttpsConfigInfo httpsConfigInfo = configs.get(baseUrl);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //超时时间及连接是否会重试
        builder.connectTimeout(httpsConfigInfo.getTimeOut(), TimeUnit.SECONDS);
        builder.writeTimeout(httpsConfigInfo.getTimeOut(), TimeUnit.SECONDS);
        builder.readTimeout(httpsConfigInfo.getTimeOut(), TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        if (httpsConfigInfo.isHttps()) {
            if (!httpsConfigInfo.isVerifyHostName()) {//主机名不匹配时，放行本地配置的服务器证书
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Accepts a host that passes the platform's default check, or one whose
                        // leaf certificate matches an entry in the configured key store even if
                        // the name does not match.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
                                || isConfiguredCertificate(httpsConfigInfo.getKeyStore(), session);
                    }
                });
            }
            SSLSocketFactory sslSocketFactory = null;
            //不需要校验证书
            if (!httpsConfigInfo.isVerifyCert()) {
                // createTrustAllSocketFactory delegates to createVerifiedSocketFactory, so both
                // branches produce the same kind of factory.
                sslSocketFactory = createTrustAllSocketFactory(httpsConfigInfo);//创建 sslSocketFactory（系统证书 + 本地证书）
            } else {
                sslSocketFactory = createVerifiedSocketFactory(httpsConfigInfo);//创建校验的sslSocketFactory
            }
            // A null factory means the set-up failed and was logged. The builder then keeps
            // OkHttp's default TLS setup.
            if (sslSocketFactory != null) {
                builder.sslSocketFactory(sslSocketFactory);
            }
        }
        return builder;
    }

    /**
     * 是否安全连接(https)
     *
     * @param baseUrl
     * @return
     */
    public boolean isHttps(String baseUrl) {
        HttpsConfigInfo httpsConfigInfo = configs.get(baseUrl);
        return httpsConfigInfo.isHttps();
    }

    /**
     * 生成放行系统证书及本地配置证书的 sslSocketFactory
     *
     * @param configInfo
     * @return
     */
    private SSLSocketFactory createTrustAllSocketFactory(HttpsConfigInfo configInfo) {
        return createVerifiedSocketFactory(configInfo);
    }

    /**
     * 服务器证书是否为本地配置的证书
     *
     * @param keyStore
     * @param session
     * @return
     */
    private static boolean isConfiguredCertificate(KeyStore keyStore, SSLSession session) {
        // Without a key store or a session there is nothing to match, so this check rejects the
        // host.
        if (keyStore == null || session == null) {
            return false;
        }
        try {
            Certificate[] peerCertificates = session.getPeerCertificates();
            // Only the first peer certificate, the server's own, is looked up. getCertificateAlias
            // returns null when no entry in the store equals it.
            return peerCertificates != null && peerCertificates.length > 0
                    && keyStore.getCertificateAlias(peerCertificates[0]) != null;
        } catch (SSLPeerUnverifiedException e) {
            return false;
        } catch (KeyStoreException e) {
            return false;
        }
    }

    /**
     * 生成校验 SSLSocketFactory
     *
     * @param configInfo
     * @return
     */
    private SSLSocketFactory createVerifiedSocketFactory(HttpsConfigInfo configInfo) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            //SSLContext ssl连接映射器
            SSLContext sslContext = SSLContext.getInstance(configInfo.getSslType());
            //用本地证书库初始化信任管理器工厂
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Trust comes from the config's own key store, which holds the single certificate read
            // in init.
            trustManagerFactory.init(configInfo.getKeyStore());
            // A null key manager array means no client certificate is offered. The
            // FallbackTrustManager tries system trust first and this store second.
            sslContext.init(null, new TrustManager[]{new FallbackTrustManager(TrustManagerUtils.chooseTrustManager(trustManagerFactory.getTrustManagers()))}, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (KeyStoreException e) {
            AppLogger.e(HttpsConnectManager.class.getSimpleName(), e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            AppLogger.e(HttpsConnectManager.class.getSimpleName(), e.getMessage());
        } catch (KeyManagementException e) {
            AppLogger.e(HttpsConnectManager.class.getSimpleName(), e.getMessage());
        }
        return sslSocketFactory;
    }
}
