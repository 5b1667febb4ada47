/*
 * A single-line, centred numeric field that masks its digits and accepts at most six. A text
 * watcher installed in the constructor checks the length after every edit. When the length reaches
 * six, it hands the whole text to the registered listener; with no listener set, nothing is
 * reported.
 */
package com.neusoft.commpay.base.custom.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * 支付密码输入框：6位数字密码，输满6位时回调
 */
public class PayPwdEditText extends EditText {
    /** 支付密码位数 */
    public static final int PWD_LENGTH = 6;

    /**
     * Null until set; the watcher reads it on each edit, so a listener set later still gets later
     * completions.
     */
    private OnFinishListener onFinishListener;

    public PayPwdEditText(Context context) {
        this(context, null);
    }

    public PayPwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Characters beyond six are dropped, so the watcher never sees a longer text and the
        // equality check is enough.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time the sixth digit is entered; deleting and re-entering fires again.
                if (s.length() == PWD_LENGTH && onFinishListener != null) {
                    onFinishListener.onFinish(s.toString());
                }
            }
        });
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /**
     * 密码输入完成监听
     */
    public interface OnFinishListener {
        void onFinish(String password);
    }
}
