/*
 * Gives subclasses one hook, which takes only the URL, to take over link loading, and puts the
 * bridge script into each page after it loads. The two-argument constructor lets a client use a
 * context other than the web view's own.
 */
package com.neusoft.si.j2clib.webview.base;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hyy.jsbridge.HyyBridgeWebView;

/**
 * 桥接 WebView 的页面客户端：页面加载完成后注入 JS 桥；子类通过 shouldOverrideUrlLoading(url)
 * 接管链接，返回 true 时不再由 WebView 加载。
 */
public class BridgeWebViewClient extends WebViewClient {

    protected Context context;
    protected HyyBridgeWebView webView;

    /**
     * Takes the context from the web view itself.
     */
    public BridgeWebViewClient(HyyBridgeWebView webView) {
        this(webView.getContext(), webView);
    }

    public BridgeWebViewClient(Context context, HyyBridgeWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (shouldOverrideUrlLoading(url)) {
            return true;
        }
        // When the hook declines, the platform default decides, which lets the WebView load the
        // URL itself.
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // super runs first, so the script goes in only after the platform's own finish handling;
        // it runs again on every finish, reloads included.
        super.onPageFinished(view, url);
        webView.injectBridgeScript();
    }

    /**
     * 子类处理链接时返回 true
     */
    protected boolean shouldOverrideUrlLoading(String url) {
        // By default every URL is declined.
        return false;
    }
}
