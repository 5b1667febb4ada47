/*
 * Converts a dp length to whole pixels using the density of the context's display; for example,
 * 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5px.
 */
package com.neusoft.si.j2clib.base.speech;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtils {

    /**
     * dp 转为像素，四舍五入
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
