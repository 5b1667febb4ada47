// Stand-in for the UnionPay payment control (com.unionpay.UPPayAssistEx), which no registry
// serves. Answers unpaid: the payment screen the SDK would open ends as cancelled by the user; the
// calling activity gets onActivityResult(10, RESULT_OK, data) on the main thread with the
// "pay_result" extra "cancel" ("fail" for an empty order number). Only a test's own call to
// payNextForTest() makes the next payment end as "success".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UPPayAssistEx {

    /** startPay: the payment screen was opened. */
    public static final int PLUGIN_VALID = 0;
    /** startPay: no payment screen can be opened for this caller. */
    public static final int PLUGIN_NOT_FOUND = -1;

    /** Request code under which the outcome reaches the calling activity. */
    public static final int REQUEST_CODE = 10;

    /** Set only by payNextForTest(); used up by the next payment. */
    private static volatile boolean payNext;

    private UPPayAssistEx() {
    }

    /** For tests only: the next startPay ends as paid ("success"). */
    public static void payNextForTest() {
        payNext = true;
    }

    /**
     * Starts the payment of the order number (tn) orderInfo; mode "00" is the live service, "01"
     * the test one. The outcome goes to the calling activity's onActivityResult, so a caller that
     * is not an activity gets PLUGIN_NOT_FOUND.
     */
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity)) {
            return PLUGIN_NOT_FOUND;
        }
        final Activity activity = (Activity) context;
        final String payResult;
        if (orderInfo == null || orderInfo.length() == 0) {
            payResult = "fail";
        } else if (payNext) {
            payNext = false;
            payResult = "success";
        } else {
            payResult = "cancel";
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", payResult);
                deliverResult(activity, data);
            }
        });
        return PLUGIN_VALID;
    }

    /** The payment control ships inside this stand-in, so there is nothing to install. */
    public static boolean installUPPayPlugin(Context context) {
        return false;
    }

    private static void deliverResult(Activity activity, Intent data) {
        if (activity.isFinishing()) {
            return;
        }
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
                return;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
