/*
 * The same spinner dialog as LoadingDialog, only with a different waiting message.
 */
package com.neusoft.commpay.base.custom.ui.dialog;

import android.content.Context;

/**
 * 请求处理中的等待对话框
 */
public class WaitDialog extends LoadingDialog {

    public WaitDialog(Context context) {
        super(context, "请稍候...");
    }
}
