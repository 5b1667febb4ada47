/*
 * No-argument hook that TenWebView calls when a page starts loading.
 */
package com.neusoft.si.j2jlib.webview;

/**
 * 网页开始加载回调
 */
public interface LoadStartCallback {
	void invoke();
}
