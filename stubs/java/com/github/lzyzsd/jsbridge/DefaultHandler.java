/*
 * Stand-in for the JsBridge default handler (com.github.lzyzsd:jsbridge, not served by any
 * registry). It takes the page's calls that name no registered handler and answers them with no
 * data, so that the page's callback still runs.
 */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack(null);
        }
    }
}
