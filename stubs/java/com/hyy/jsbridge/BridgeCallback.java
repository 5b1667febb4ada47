/*
 * Stand-in for the com.hyy.jsbridge response callback (no registry serves this JS bridge).
 * onCallBack sends the answer back to the page's callback for the call it belongs to.
 */
package com.hyy.jsbridge;

public interface BridgeCallback {
    void onCallBack(String data);
}
