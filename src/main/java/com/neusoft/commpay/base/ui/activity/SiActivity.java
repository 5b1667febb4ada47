package com.neusoft.commpay.base.ui.activity;

import android.app.Activity;
import android.widget.Toast;

/**
 * 支付SDK页面基类。A framework Activity, so that getActionBar() gives the window's action bar for
 * ActionBarBuilder.
 */
public abstract class SiActivity extends Activity {

    /**
     * 显示短时提示
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
