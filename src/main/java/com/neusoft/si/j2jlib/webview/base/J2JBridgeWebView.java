/*
 * The bridge library lets this view supply its own client, and that client sends each page event
 * to an overridable method on the view, so subclasses override those methods instead of setting a
 * client. Each forwarded callback runs the library's own handling first and then the method.
 * Network failures and main-page HTTP failures both reach the same error method.
 */
package com.neusoft.si.j2jlib.webview.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

/**
 * J2J 页面使用的桥接 WebView（X5）。它自带的页面客户端把加载事件交给可覆盖的 *Invoke 方法：
 * 开始、完成、出错（包括主页面的 HTTP 错误码，如 403）和证书错误。
 */
public class J2JBridgeWebView extends BridgeWebView {

    public J2JBridgeWebView(Context context) {
        super(context);
    }

    public J2JBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public J2JBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected BridgeWebViewClient generateBridgeWebViewClient() {
        // Gives the base class a client bound to this view, so the methods below receive its
        // events.
        return new J2JWebViewClient(this);
    }

    /**
     * 网页开始加载
     */
    public void pageStartedInvoke(WebView webView, String url, Bitmap favicon) {
    }

    /**
     * 网页加载完成（JS 桥已注入）
     */
    public void pageFinishedInvoke(WebView webView, String url) {
    }

    /**
     * 网页加载出错；errorCode 为 WebView 的错误码，或主页面请求的 HTTP 状态码
     */
    public void pageReceivedErrorInvoke(WebView webView, int errorCode, String description, String failingUrl) {
    }

    /**
     * 证书错误，默认取消加载
     */
    public void pageReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // A subclass that overrides this decides for itself by calling cancel or proceed on the
        // handler.
        sslErrorHandler.cancel();
    }

    private static class J2JWebViewClient extends BridgeWebViewClient {
        /**
         * A typed reference is kept because the methods it calls exist only on this view class.
         */
        private final J2JBridgeWebView owner;

        J2JWebViewClient(J2JBridgeWebView owner) {
            super(owner);
            this.owner = owner;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // super first, so the library's start handling is done before the method runs.
            super.onPageStarted(view, url, favicon);
            owner.pageStartedInvoke(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // super runs first, so the method runs after the library has handled the finished
            // page.
            super.onPageFinished(view, url);
            owner.pageFinishedInvoke(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            owner.pageReceivedErrorInvoke(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            super.onReceivedHttpError(view, request, response);
            // Failures of subresources such as images are skipped. Only the main page's status,
            // for example 403, reaches the error method, with the reason phrase as the description
            // and the request URL as text.
            if (request != null && request.isForMainFrame() && response != null) {
                owner.pageReceivedErrorInvoke(view, response.getStatusCode(), response.getReasonPhrase(),
                        String.valueOf(request.getUrl()));
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // There is no super call, so the view's method alone answers the handler.
            owner.pageReceivedSslError(view, handler, error);
        }
    }
}
