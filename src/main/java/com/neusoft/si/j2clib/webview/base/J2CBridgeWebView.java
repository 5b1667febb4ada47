package com.neusoft.si.j2clib.webview.base;

import android.content.Context;
import android.util.AttributeSet;

import com.hyy.jsbridge.HyyBridgeWebView;

/**
 * J2C 页面使用的桥接 WebView（基于系统 android.webkit.WebView）。
 * <p>
 * A client set on it should be a {@link BridgeWebViewClient}, which puts the bridge script into
 * each loaded page.
 */
public class J2CBridgeWebView extends HyyBridgeWebView {

    public J2CBridgeWebView(Context context) {
        super(context);
    }

    public J2CBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public J2CBridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
