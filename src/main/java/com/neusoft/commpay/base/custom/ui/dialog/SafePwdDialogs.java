package com.neusoft.commpay.base.custom.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.neusoft.commpay.base.custom.ui.widget.PayPwdEditText;

/**
 * 安全密码输入对话框
 */
public class SafePwdDialogs {

    /**
     * Builds (does not show) a dialog with the title, a 6-digit password field and a cancel button.
     * The finish listener gets the password once six digits are entered; the dialog stays open
     * until the caller dismisses it.
     */
    public static Dialog genSafePwdDialog(Activity activity, String title, String cancelText,
                                          DialogInterface.OnClickListener cancelListener,
                                          PayPwdEditText.OnFinishListener finishListener,
                                          boolean canceledOnTouchOutside, boolean cancelable) {
        PayPwdEditText pwdEditText = new PayPwdEditText(activity);
        pwdEditText.setOnFinishListener(finishListener);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(pwdEditText)
                .setNegativeButton(cancelText, cancelListener)
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        // The keyboard opens with the dialog so the digits can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }
}
