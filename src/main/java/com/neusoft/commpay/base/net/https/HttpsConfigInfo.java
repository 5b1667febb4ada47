/*
 * Holds the settings for one connection. HttpsConnectManager.init decodes them from JSON and looks
 * them up by url. Every field except url has a default, so a JSON entry only needs the url plus
 * whatever it overrides. When https is true, init reads certFile from the app assets as a
 * certificate of type certType, puts it into a new key store of type keystoreType, and stores that
 * key store here. The key store is marked JsonIgnore, so Jackson skips it when binding.
 */
package com.neusoft.commpay.base.net.https;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.security.KeyStore;

/**
 * Https配置信息
 */
public class HttpsConfigInfo implements Serializable {
    private String url;

    /**
     * Counted in seconds. HttpsConnectManager.build applies this one value to the connect, write
     * and read timeouts alike.
     */
    private int timeOut = 15; // 默认超时时间 15s

    private boolean https = false; // 默认普通链接(http)

    /**
     * When false, build installs a host name verifier that also accepts a server whose certificate
     * matches the one in keyStore. When true, OkHttp's default verifier stays in place.
     */
    private boolean verifyHostName = false; // 默认不需校验服务器（响应Host头字段）

    private boolean verifyCert = false; // 默认不需校验证书

    /**
     * Name of a file in the app assets, read by init only when https is true.
     */
    private String certFile = "server.crt"; // 证书文件

    private String certType = "X509"; // 默认证书类型为X509

    private String keystoreType = "PKCS12"; // 默认凭证库类型为PKCS12

    /**
     * Protocol name passed to SSLContext.getInstance when the socket factory is created.
     */
    private String sslType = "TLSv1.2"; // 默认为 TLSv1.2版本

    @JsonIgnore
    private KeyStore keyStore;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public boolean isVerifyHostName() {
        return verifyHostName;
    }

    public void setVerifyHostName(boolean verifyHostName) {
        this.verifyHostName = verifyHostName;
    }

    public boolean isVerifyCert() {
        return verifyCert;
    }

    public void setVerifyCert(boolean verifyCert) {
        this.verifyCert = verifyCert;
    }

    public String getCertFile() {
        return certFile;
    }

    public void setCertFile(String certFile) {
        this.certFile = certFile;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getKeystoreType() {
        return keystoreType;
    }

    public void setKeystoreType(String keystoreType) {
        this.keystoreType = keystoreType;
    }

    public String getSslType() {
        return sslType;
    }

    public void setSslType(String sslType) {
        this.sslType = sslType;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }
}
