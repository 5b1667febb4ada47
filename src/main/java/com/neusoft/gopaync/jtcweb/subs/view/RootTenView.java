/*
 * Entry-page view that needs two back presses within 2000 ms before the normal back handling runs;
 * the first press only shows a toast. A custom back action on the activity's tenView bypasses this
 * check.
 */
package com.neusoft.gopaync.jtcweb.subs.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Toast;

import com.neusoft.si.j2clib.webview.TenBaseSiWebViewActivity;

/**
 * 程序入口页
 */
public class RootTenView extends com.neusoft.gopaync.jtcweb.subs.view.AppTenView{


    private long lastBackPressTime;

    public RootTenView(Context context, String title, String url, String titleLeft,
                       int titleLeftImgResId, String titleLeftUrl,boolean hiddenTitle) {
        super(context, title, url, titleLeft, titleLeftImgResId, titleLeftUrl,hiddenTitle);
    }
    public RootTenView(Context context) {
        super(context);
    }

    public RootTenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 程序入口页面，双击返回退出
     */
    @Override
    public void tellBackPressed() {
        TenBaseSiWebViewActivity activity = (TenBaseSiWebViewActivity) getmContext();
        // The flag is read from the activity's current tenView, not from this view, so a
        // page-defined back action takes precedence over the double press.
        if (activity.tenView.customBackAction) {
            super.tellBackPressed();
            return;
        }
        // lastBackPressTime starts at 0, so the first press always shows the toast. For example,
        // presses at t and t+1500 ms pass through, while presses at t and t+2500 ms only restart
        // the window.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.tellBackPressed();
            return;
        }
        Toast.makeText(getmContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
        lastBackPressTime = System.currentTimeMillis();
    }
}
