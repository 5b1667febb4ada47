/*
 * Hides the soft keyboard of the window that a given view belongs to.
 */
package com.neusoft.gopaync.base.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class InputUtils {

    /**
     * 收起 view 所在窗口的软键盘。
     */
    public static void closeInput(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing for a null view or when the input method service is unavailable.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
