/*
 * Bridge web view that adds optional start and finish hooks and token-refresh signalling to the
 * page events its base class reports. Each page event runs the base handling first, then calls the
 * matching callback if one is set; setting a callback replaces the previous one, and null turns it
 * off. A 403 load error posts an H5RefTokenEvent on the default EventBus so that a listener can
 * refresh the token, and certificate errors cancel the load.
 */
package com.neusoft.si.j2jlib.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.neusoft.si.j2jlib.webview.base.J2JBridgeWebView;
import com.neusoft.si.lib.lvrip.base.global.event.H5RefTokenEvent;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

public class TenWebView extends J2JBridgeWebView {
	private LoadFinishCallback loadFinishCallback;
	private LoadStartCallback loadStartCallback;

	public TenWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TenWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}


	public TenWebView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

	}

	/**
	 * 网页开始加载触发
	 */
	@Override
	public void pageStartedInvoke(WebView webView, String url, Bitmap facIcon){
		super.pageStartedInvoke(webView,url,facIcon);
		if (loadStartCallback!=null){
			this.loadStartCallback.invoke();
		}
	}

	/**
	 * 网页加载完成触发
	 */
	@Override
	public void pageFinishedInvoke(WebView webView, String url) {
		super.pageFinishedInvoke(webView,url);
		if (loadFinishCallback!=null){
			this.loadFinishCallback.invoke();
		}
	}

	/**
	 * 加载出错时触发，403时发送刷新token事件
	 */
	@Override
	public void pageReceivedErrorInvoke(WebView webView, int errorCode, String description,
			String failingUrl){
		super.pageReceivedErrorInvoke(webView,errorCode,description,failingUrl);
		// Only this error code posts the event; all other errors get only the base handling.
		if(errorCode==403){
			EventBus.getDefault().post(new H5RefTokenEvent(81, ""));
		}
	}

	//证书错误时取消加载
	@Override
	public void pageReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError
			sslError){
		// The base implementation is not invoked for certificate errors.
		sslErrorHandler.cancel();
	}
	
	public LoadFinishCallback getOnLoadFinishDoInterface() {
		return loadFinishCallback;
	}

	/**
	 * Holds a single listener, so a later call replaces the earlier one.
	 */
	public void setOnLoadFinishDoInterface(LoadFinishCallback loadFinishCallback) {
		this.loadFinishCallback = loadFinishCallback;
	}
	public LoadStartCallback getOnLoadStartDoInterface() {
		return loadStartCallback;
	}

	public void setOnLoadStartDoInterface(LoadStartCallback loadStartCallback) {
		this.loadStartCallback = loadStartCallback;
	}

}
