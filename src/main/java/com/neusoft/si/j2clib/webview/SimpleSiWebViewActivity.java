/*
 * A concrete TenBaseSiWebViewActivity with a static helper that starts it. The helper sets the
 * extras that the base class's onCreate reads, and an empty url or title makes that screen close
 * at once.
 */
package com.neusoft.si.j2clib.webview;

import android.content.Context;
import android.content.Intent;

/**
 * Simple implemented web view activity
 */
public class SimpleSiWebViewActivity extends TenBaseSiWebViewActivity {
    private final String tag = "SimpleSiWebViewActivity";

    /**
     * static call
     */
    public static void startJ2CActivity(Context context, String url, String title, Boolean hiddenTitle) {
        Intent intent = new Intent();
        intent.setClass(context, SimpleSiWebViewActivity.class);
        intent.putExtra("INTENT_PARAM_URL", url);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        intent.putExtra("INTENT_PARAM_HIDDEN_TITLE", hiddenTitle);
        context.startActivity(intent);
    }
}
