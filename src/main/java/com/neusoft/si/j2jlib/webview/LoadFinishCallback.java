/*
 * No-argument hook that TenWebView calls after a page finishes loading.
 */
package com.neusoft.si.j2jlib.webview;

/**
 * 网页加载完成回调
 */
public interface LoadFinishCallback {
	void invoke();
}
