/*
 * A horizontal quantity picker built in code from three TextViews: a minus cell, the number and a
 * plus cell. The plus and minus cells and the dialog all change the number through setNum, which
 * clamps it, updates the text, enables or disables the buttons, and calls the listener when the
 * number really changed. The number starts at 1. A listener is set after construction, so it never
 * hears the starting value.
 */
package com.neusoft.gopaync.function.drugcart;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数量加减控件：[-] 数量 [+]。数量在 1 到 999 之间（与 QuantityDialog 的范围相同），
 * 点击数量弹出 QuantityDialog 直接选择。数量每次改变（包括 setNum）都会通知 OnNumChangeListener。
 */
public class AddAndSubView extends LinearLayout {

    private static final int MIN_NUM = 1;
    private static final int MAX_NUM = 999;

    /**
     * The numbers are colours for enabled text, disabled text, and the gaps between cells.
     */
    private static final int COLOR_ENABLED = Color.parseColor("#333333");
    private static final int COLOR_DISABLED = Color.parseColor("#CCCCCC");
    private static final int COLOR_BORDER = Color.parseColor("#DDDDDD");

    private TextView subButton;
    private TextView numText;
    private TextView addButton;

    /**
     * Starts at MIN_NUM, so the first updateButtons disables the minus cell.
     */
    private int num = MIN_NUM;
    private OnNumChangeListener onNumChangeListener;

    public interface OnNumChangeListener {
        /**
         * @param view 本控件
         * @param num  新的数量
         */
        void onNumChange(View view, int num);
    }

    public AddAndSubView(Context context) {
        super(context);
        init(context);
    }

    public AddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The cells are white, so this grey shows only through the 1-pixel margins around the
        // number, drawing the divider lines.
        setBackgroundColor(COLOR_BORDER);

        subButton = createCell(context, "-");
        numText = createCell(context, String.valueOf(num));
        addButton = createCell(context, "+");
        addView(subButton, new LayoutParams(dp(36), dp(32)));
        LayoutParams numParams = new LayoutParams(dp(48), dp(32));
        // These margins are raw pixels, not dp, so the dividers stay 1 pixel wide on every screen.
        numParams.leftMargin = 1;
        numParams.rightMargin = 1;
        addView(numText, numParams);
        addView(addButton, new LayoutParams(dp(36), dp(32)));

        subButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 1 this asks for 0, which setNum clamps back to 1. The cell is disabled there
                // anyway.
                setNum(num - 1);
            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setNum(num + 1);
            }
        });
        numText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current number, and its result goes through setNum, so
                // out-of-range input is clamped too.
                QuantityDialog dialog = new QuantityDialog(getContext(), num);
                dialog.setNumSetListener(new QuantityDialog.OnNumSetListener() {
                    @Override
                    public void OnNumSet(AlertDialog d, int quantity) {
                        setNum(quantity);
                    }
                });
                dialog.show();
            }
        });
        // Needed so the buttons match the starting number before any tap.
        updateButtons();
    }

    private TextView createCell(Context context, String text) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setBackgroundColor(Color.WHITE);
        cell.setTextColor(COLOR_ENABLED);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cell.setText(text);
        return cell;
    }

    private int dp(float value) {
        // Turns dp into pixels for this screen and drops any fraction; for example, 36dp at
        // density 1.5 gives 54 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * 购物车列表中使用的尺寸：按钮和数量框更窄更矮，字号更小
     */
    public void setParamsForDrugcart() {
        // Replacing the layout params throws away the old margins, so the number's 1-pixel margins
        // are set again below.
        subButton.setLayoutParams(new LayoutParams(dp(28), dp(26)));
        LayoutParams numParams = new LayoutParams(dp(40), dp(26));
        numParams.leftMargin = 1;
        numParams.rightMargin = 1;
        numText.setLayoutParams(numParams);
        addButton.setLayoutParams(new LayoutParams(dp(28), dp(26)));
        subButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        numText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }

    /**
     * 设置数量，超出 1..999 的值取边界值。数量有变化时通知监听器。
     */
    public void setNum(int num) {
        // Clamps to 1..999; for example, 0 becomes 1 and 1200 becomes 999.
        int value = Math.max(MIN_NUM, Math.min(MAX_NUM, num));
        // Compares before storing. Calling setNum(5) when the number is already 5 refreshes the
        // text and buttons but calls no listener.
        boolean changed = value != this.num;
        this.num = value;
        numText.setText(String.valueOf(value));
        updateButtons();
        // Without a listener the number still changes; only the callback is skipped.
        if (changed && onNumChangeListener != null) {
            onNumChangeListener.onNumChange(this, value);
        }
    }

    public void setOnNumChangeListener(OnNumChangeListener listener) {
        this.onNumChangeListener = listener;
    }

    /**
     * 到达下限时“-”置灰不可点，到达上限时“+”置灰不可点
     */
    private void updateButtons() {
        // The enabled state and the text colour are set together so a disabled cell also looks
        // grey.
        subButton.setEnabled(num > MIN_NUM);
        subButton.setTextColor(num > MIN_NUM ? COLOR_ENABLED : COLOR_DISABLED);
        addButton.setEnabled(num < MAX_NUM);
        addButton.setTextColor(num < MAX_NUM ? COLOR_ENABLED : COLOR_DISABLED);
    }
}
