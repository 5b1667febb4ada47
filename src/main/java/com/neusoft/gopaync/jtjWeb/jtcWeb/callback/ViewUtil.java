package com.neusoft.gopaync.jtjWeb.jtcWeb.callback;

import android.content.Context;

/**
 * View size helpers.
 */
public class ViewUtil {

    /**
     * Converts dp to whole pixels for the screen's density, rounded to the nearest pixel; for
     * example 50 dp at density 3.0 gives 150 px.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
