/*
 * Shows a message as a short toast. Toast needs a thread with a Looper, normally the main thread.
 */
package com.neusoft.gopaync.base.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtils {

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
