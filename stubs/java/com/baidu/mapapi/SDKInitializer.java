// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer), which no
// registry serves. Plain stand-in: there is no map engine or key check; it keeps the application
// context for BMapManager.getContext().
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        BMapManager.setContext(app != null ? app : context);
    }
}
