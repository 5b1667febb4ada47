/*
 * WebViewClient for the bridge web view that hands tel: links to the system and leaves every other
 * URL to the base handling.
 */
package com.neusoft.si.j2jlib.webview.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

/**
 * 拨打电话的WebViewClient
 */
public class TelLinkWebViewClient extends BridgeWebViewClient {
	/**
	 * Used only to start the activity for tel: links.
	 */
	Context context;

	public TelLinkWebViewClient(BridgeWebView webView) {
		super(webView);
		this.context = webView.getContext();
	}

	/**
	 * Takes the given context instead of the web view's.
	 */
	public TelLinkWebViewClient(Context context, BridgeWebView webView){
		super(webView);
		this.context = context;

	}
	@Override
	protected boolean onCustomShouldOverrideUrlLoading(String url){
		// Matches only the lowercase tel: prefix. Returning true keeps the web view from loading
		// the link, and false leaves it to the base class. For example, tel:12345 is opened with
		// ACTION_VIEW, which normally shows the dialer.
		if(url.startsWith("tel:")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
			return true;
		}
		return false;
	}

}
