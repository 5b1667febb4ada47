/*
 * Stand-in for the JsBridge response callback (com.github.lzyzsd:jsbridge, not served by any
 * registry). onCallBack sends the answer back to the page's callback for the call it belongs to.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
