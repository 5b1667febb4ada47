/*
 * Stand-in for the com.hyy.jsbridge handler interface (no registry serves this JS bridge). A
 * handler registered on a HyyBridgeWebView under a name gets each call the page makes to that
 * name, with the call's data; it answers the page through the given callback.
 */
package com.hyy.jsbridge;

public interface BridgeHandler {
    void handler(String data, BridgeCallback callback);
}
