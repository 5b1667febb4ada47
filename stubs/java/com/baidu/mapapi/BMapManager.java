// Stand-in for the Baidu map SDK's BMapManager, which no registry serves. It hands out the
// context that SDKInitializer.initialize was given (null before that call).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    private static Context context;

    private BMapManager() {
    }

    static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
