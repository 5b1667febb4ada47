/*
 * Stand-in for the com.hyy.jsbridge default handler (no registry serves this JS bridge). It takes
 * the page's calls that name no registered handler and answers them with no data, so that the
 * page's callback still runs.
 */
package com.hyy.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, BridgeCallback callback) {
        if (callback != null) {
            callback.onCallBack(null);
        }
    }
}
