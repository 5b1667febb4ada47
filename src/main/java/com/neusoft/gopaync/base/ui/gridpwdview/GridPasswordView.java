/*
 * Builds a password row in code: a zero-sized EditText that holds the real text, followed by six
 * equal-width boxed TextViews. Every edit of the hidden field goes through afterTextChanged, which
 * redraws all boxes from the whole text and then calls the listener. setPasswordVisibility and
 * clearPassword either redraw from the hidden field or change it, so the boxes always mirror its
 * text. A tap on the row focuses the hidden field and asks for the soft keyboard.
 */
package com.neusoft.gopaync.base.ui.gridpwdview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of six boxes for a password or SMS code. Typing goes into a hidden EditText; each box
 * shows one character, as a dot unless setPasswordVisibility(true) was called. The listener hears
 * every change, and onInputFinish once all six boxes are filled.
 */
public class GridPasswordView extends LinearLayout {

    public interface OnPasswordChangedListener {
        /** Called with the whole text after every change, including clearPassword. */
        void onTextChanged(String psw);

        /** Called when the last box has been filled. */
        void onInputFinish(String psw);
    }

    /**
     * The input filter and the number of boxes both use this value, so the text can never be
     * longer than the row of boxes.
     */
    private static final int PASSWORD_LENGTH = 6;
    private static final String DOT = "●";

    private EditText inputView;
    /**
     * Box i shows character i of the hidden text, and boxes past the end of the text are blank.
     */
    private TextView[] cells = new TextView[PASSWORD_LENGTH];
    private boolean passwordVisible = false;
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        this(context, null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;

        // Zero-sized but visible, so it can take focus and keyboard input.
        inputView = new EditText(context);
        // The length filter stops typing or pasting at six characters. Because of it, showCells
        // never needs a seventh box, and the text can reach exactly six.
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        inputView.setCursorVisible(false);
        inputView.setBackgroundColor(Color.TRANSPARENT);
        addView(inputView, new LayoutParams(0, 0));

        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.BLACK);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            GradientDrawable box = new GradientDrawable();
            box.setColor(Color.WHITE);
            // The stroke is at least one pixel. For example, at density 0.75 the cast gives 0, and
            // the max lifts it to 1.
            box.setStroke(Math.max(1, (int) density), Color.GRAY);
            cell.setBackgroundDrawable(box);
            // Width 0 with weight 1 splits the row's width equally among the six boxes. The height
            // is 44 dp in pixels, for example 132 px at density 3.
            addView(cell, new LayoutParams(0, (int) (44 * density), 1));
            cells[i] = cell;
        }

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                // The boxes are redrawn before the listener runs, so they are already current when
                // the listener is called.
                showCells(psw);
                if (listener != null) {
                    listener.onTextChanged(psw);
                    // Finishing means reaching exactly six characters. This fires every time the
                    // sixth box fills, including after deleting the last character and typing it
                    // again.
                    if (psw.length() == PASSWORD_LENGTH) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });

        // A tap anywhere on the row brings up the keyboard for the hidden field.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hidden field takes focus first so the keyboard is shown for it.
                // SHOW_IMPLICIT asks for the keyboard without forcing it.
                inputView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    private void showCells(String psw) {
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            if (i < psw.length()) {
                // Example: with text "12" and dots on, boxes 0 and 1 show dots and boxes 2 to 5
                // are cleared.
                cells[i].setText(passwordVisible ? String.valueOf(psw.charAt(i)) : DOT);
            } else {
                cells[i].setText("");
            }
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void setPasswordType(PasswordType passwordType) {
        // Any value other than NUMBER, null included, gives a text password keyboard.
        inputView.setInputType(passwordType == PasswordType.NUMBER
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        // Redraws from the current text so the change shows at once. The listener is not called.
        showCells(inputView.getText().toString());
    }

    public void clearPassword() {
        // Goes through the text watcher like typing does, so the boxes clear as well.
        inputView.setText("");
    }
}
