package com.neusoft.gopaync.jtjWeb.jtcWeb.webview;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * Page client type of the J2C web views (views.TenWebView.createWebViewClient). It is the
 * JsBridge client of the given view, so the bridge script goes into every loaded page; the app's
 * clients (JsWebViewClient and its subclasses) add their link handling on top.
 */
public class J2CWebViewClient extends BridgeWebViewClient {

    public J2CWebViewClient(BridgeWebView webView) {
        super(webView);
    }
}
