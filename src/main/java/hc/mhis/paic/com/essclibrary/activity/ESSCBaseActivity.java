/*
 * Sets the subclass's layout, then hands setup to initData, and closes the screen on the first
 * back-key press. getLayoutId is always read before initData runs.
 */
package hc.mhis.paic.com.essclibrary.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

public abstract class ESSCBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // A layout id of zero or less skips setContentView, so initData then runs with no content
        // view set.
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        initData(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键直接关闭页面
         if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        // Held back keys (repeat count above zero) and all other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    protected abstract void initData(Bundle savedInstanceState);


    protected abstract int getLayoutId();
}
