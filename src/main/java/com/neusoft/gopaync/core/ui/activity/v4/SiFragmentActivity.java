package com.neusoft.gopaync.core.ui.activity.v4;

import android.content.Context;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 带Fragment支持的Activity基类
 * <p>
 * Subclasses set their layout in onCreate and call the set-up steps they override themselves, in
 * their own order; the steps here do nothing by default.
 */
public abstract class SiFragmentActivity extends AppCompatActivity {

    /**
     * 初始化控件
     */
    protected void initView() {
    }

    /**
     * 初始化ActionBar
     */
    protected void initActionBar() {
    }

    /**
     * 初始化Toolbar
     */
    protected void initToolbar() {
    }

    /**
     * 设置控件
     */
    protected void setupViews() {
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 初始化事件
     */
    protected void initEvent() {
    }

    /**
     * 初始化监听
     */
    protected void initListener() {
    }

    /**
     * 初始化监听
     */
    protected void initListeners() {
    }

    /**
     * 绑定监听
     */
    protected void bindListeners() {
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyboard() {
        hideInputFromWindow();
    }

    /**
     * 隐藏软键盘
     */
    protected void hideSoftInput() {
        hideInputFromWindow();
    }

    /**
     * 隐藏输入法
     */
    protected void hideInputMethod() {
        hideInputFromWindow();
    }

    /**
     * Hides the soft keyboard from the focused view, or from the window when nothing has focus.
     */
    private void hideInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View focus = getCurrentFocus();
        IBinder token = focus != null ? focus.getWindowToken() : getWindow().getDecorView().getWindowToken();
        if (token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }
}
