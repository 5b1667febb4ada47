package com.neusoft.gopaync.base.ui;

import android.content.Context;

/**
 * Loading dialog that pages create once and then show and hide around each request.
 */
public class LoadingDialog2 extends LoadingDialog {

    public LoadingDialog2(Context context) {
        super(context);
    }

    public static LoadingDialog2 createProgrssDialog(Context context) {
        return new LoadingDialog2(context);
    }

    /**
     * Shows the dialog with the given text, or the default text for null.
     */
    public void showLoading(String message) {
        setMessage(message);
        show();
    }

    public void hideLoading() {
        if (isShowing()) {
            dismiss();
        }
    }

    public boolean isShow() {
        return isShowing();
    }
}
