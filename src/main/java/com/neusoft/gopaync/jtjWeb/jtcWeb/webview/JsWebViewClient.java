package com.neusoft.gopaync.jtjWeb.jtcWeb.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

public class JsWebViewClient extends J2CWebViewClient {
    protected Context context;
    protected BridgeWebView webView;

    public JsWebViewClient(BridgeWebView webView) {
        super(webView);
        this.webView = webView;
    }

    public JsWebViewClient(Context context, BridgeWebView webView) {
        super(webView);
        this.context = context;
        this.webView = webView;
    }

    @Override
    protected boolean onCustomShouldOverrideUrlLoading(String url) {
        if (url.startsWith("tel:")) {
            String phone = url.substring(url.startsWith("tel://") ? 6 : 4);
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }
}
