// Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app.PayTask). A registry serves
// the SDK, but payment services get a stand-in here. Answers unpaid: every payment ends as
// cancelled by the user (resultStatus "6001"). Only a test's own call to payNextForTest() makes
// the next payment end as paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String STATUS_PAID = "9000";
    public static final String STATUS_USER_CANCEL = "6001";

    /** Set only by payNextForTest(); used up by the next payment. */
    private static volatile boolean payNext;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the next payV2 call ends as paid. */
    public static void payNextForTest() {
        payNext = true;
    }

    /**
     * Runs the payment of the signed order string and returns its outcome under the keys
     * "resultStatus", "memo" and "result". Like the SDK's, it must not be called on the main
     * thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        boolean paid;
        synchronized (PayTask.class) {
            paid = payNext;
            payNext = false;
        }
        if (paid) {
            result.put("resultStatus", STATUS_PAID);
            result.put("memo", "处理成功");
        } else {
            result.put("resultStatus", STATUS_USER_CANCEL);
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }
}
