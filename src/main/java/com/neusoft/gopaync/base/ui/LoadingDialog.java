package com.neusoft.gopaync.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.neusoft.gopaync.R;

/**
 * Borderless dialog with a spinner and one line of text, used while a request is running.
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogTheme);
        setContentView(R.layout.view_dialog_loading);
        messageView = (TextView) findViewById(R.id.textViewLoading);
        setMessage(null);
        // Only the back key closes it; a tap outside does not.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Sets the text under the spinner; null shows the default "加载中...".
     */
    public void setMessage(String message) {
        messageView.setText(message != null ? message
                : getContext().getString(R.string.loading_dialog_default));
    }
}
