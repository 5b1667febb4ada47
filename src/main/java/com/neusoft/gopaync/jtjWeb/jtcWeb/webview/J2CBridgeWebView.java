/*
 * A bridge WebView whose only change is the client it installs. generateBridgeWebViewClient
 * returns a JsWebViewClient built with this view's context, which handles tel: links in its
 * onCustomShouldOverrideUrlLoading.
 */
package com.neusoft.gopaync.jtjWeb.jtcWeb.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

public class J2CBridgeWebView extends BridgeWebView {

    public J2CBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public J2CBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public J2CBridgeWebView(Context context) {
        super(context);
    }

    @Override
    protected BridgeWebViewClient generateBridgeWebViewClient() {
        return new JsWebViewClient(getContext(), this);
    }
}
