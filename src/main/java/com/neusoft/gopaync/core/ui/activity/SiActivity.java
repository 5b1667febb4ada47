package com.neusoft.gopaync.core.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * 通用Activity基类
 * <p>
 * Subclasses set their layout in onCreate and then call initView, initData and initEvent
 * themselves, in that order. Every instance is kept in AppActivityManager's stack from onCreate
 * to onDestroy, so a flow can close all open screens at once.
 */
public abstract class SiActivity extends AppCompatActivity {

    /** Delay before hideSmsDialogLater hides the keyboard, so a closing dialog has let go of it. */
    private static final long HIDE_LATER_DELAY = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityManager.getActivityManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppActivityManager.getActivityManager().popActivity(this);
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件
     */
    protected abstract void initEvent();

    /**
     * 显示短时提示
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示短时提示
     */
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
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
     * 隐藏软键盘
     */
    protected void hideSoftKeyboard() {
        hideInputFromWindow();
    }

    /**
     * 隐藏输入法
     */
    protected void hideInputMethod() {
        hideInputFromWindow();
    }

    /**
     * 短信验证码对话框关闭后，稍后再隐藏软键盘（对话框关闭时输入法可能重新弹出）
     */
    protected void hideSmsDialogLater() {
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideInputFromWindow();
            }
        }, HIDE_LATER_DELAY);
    }

    /**
     * 关闭指定控件弹出的输入法
     */
    protected void closeInputWindow(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 提交前的处理：收起软键盘
     */
    protected void prepareSubmit() {
        hideInputFromWindow();
    }

    /**
     * 返回前的处理：收起软键盘
     */
    protected void beforeBackPressed() {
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
