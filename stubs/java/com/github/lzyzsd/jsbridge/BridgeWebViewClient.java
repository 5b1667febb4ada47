/*
 * Stand-in for the JsBridge page client (com.github.lzyzsd:jsbridge, not served by any registry).
 * The app's code extends this bridge over the served Tencent X5 WebView (com.tencent.smtt.sdk), so
 * the client is an X5 WebViewClient. After each page load it installs the bridge's script in the
 * page. Subclasses take over links through onCustomShouldOverrideUrlLoading; a true answer keeps
 * the WebView from loading the link.
 */
package com.github.lzyzsd.jsbridge;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (onCustomShouldOverrideUrlLoading(url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (webView != null) {
            webView.injectBridgeScript();
        }
    }

    /** Returns true when the subclass handled url itself. */
    protected boolean onCustomShouldOverrideUrlLoading(String url) {
        return false;
    }
}
