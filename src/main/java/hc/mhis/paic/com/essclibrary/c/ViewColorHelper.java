package hc.mhis.paic.com.essclibrary.c;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色设置
 */
public class ViewColorHelper {

    /**
     * Colours the status bar to match the toolbar. Only Android 5.0 and later let an app colour the
     * status bar; older versions keep the system colour.
     */
    public static void setSVColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }
}
