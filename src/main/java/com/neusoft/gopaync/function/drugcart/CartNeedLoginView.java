/*
 * Builds, in code, a white vertical panel centred on screen with a grey hint line and a login
 * button, and the button opens the login screen through LoginModel. Both constructors run the same
 * init, so the view behaves the same whether it is created in code or inflated from a layout.
 */
package com.neusoft.gopaync.function.drugcart;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.gopaync.function.account.LoginModel;

/**
 * 未登录时购物车页面显示的提示：一句说明和“登录”按钮，点击按钮打开登录页面。
 * 是否显示由购物车页面按登录状态设置。
 */
public class CartNeedLoginView extends LinearLayout {

    public CartNeedLoginView(Context context) {
        super(context);
        init(context);
    }

    public CartNeedLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // 盖在购物车列表上时，不让点击落到下面的列表
        setClickable(true);

        TextView tipText = new TextView(context);
        tipText.setText("登录后可查看购物车中的商品");
        tipText.setTextColor(Color.parseColor("#666666"));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tipText.setGravity(Gravity.CENTER);
        addView(tipText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Button loginButton = new Button(context);
        loginButton.setText("登录");
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 16dp top margin is converted to pixels using the screen density; at density 2.0 it
        // becomes 32 px.
        buttonParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        addView(loginButton, buttonParams);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context captured in init, which is the one the view was created with.
                LoginModel.Instance(context).startLoginActivity();
            }
        });
    }
}
