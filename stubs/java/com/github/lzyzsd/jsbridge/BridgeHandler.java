/*
 * Stand-in for the JsBridge handler interface (com.github.lzyzsd:jsbridge, not served by any
 * registry). A handler registered on a BridgeWebView under a name gets each call the page makes
 * to that name, with the call's data; it answers the page through the given function.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
