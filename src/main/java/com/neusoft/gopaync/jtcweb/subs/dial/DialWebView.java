/*
 * Intercepts tel: links in a bridged WebView and hands them to the system dialer instead of
 * loading them; every other URL returns false and is left to the WebView.
 */
package com.neusoft.gopaync.jtcweb.subs.dial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hyy.jsbridge.HyyBridgeWebView;
import com.neusoft.si.j2clib.webview.base.BridgeWebViewClient;

public class DialWebView extends BridgeWebViewClient {

    public DialWebView(HyyBridgeWebView webView) {
        super(webView);
    }

    public DialWebView(Context context, HyyBridgeWebView webView) {
        super(context, webView);
    }

    @Override
    protected boolean shouldOverrideUrlLoading(String url) {
        if (url.startsWith("tel:")) {
            String data = url.substring(url.startsWith("tel://") ? 6 : 4);
            Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+data));
            context.startActivity(intent);
            return true;
        }else {
            return false;
        }
    }

}
