/*
 * Forwards one camera auto-focus result to a Handler as message `what` carrying the success flag,
 * delayed by 1500 ms. The handler is dropped after each use, so setHandler must be called before
 * every focus request or the result is only logged.
 */
package hc.mhis.paic.com.essclibrary.scancode.a;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public final class AutoFocusHandler implements Camera.AutoFocusCallback {

    private static final String TAG = "a";
    private Handler handler;
    private int what;

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(what, Boolean.valueOf(success));
            handler.sendMessageDelayed(message, 1500L );
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }

    public final void setHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

}
