/*
 * Callback with no arguments and no result, for running one action.
 */
package com.neusoft.si.j2jlib.webview;

/**
 * 无参回调接口
 */
public interface GenericCallback {
	void invoke();
}
