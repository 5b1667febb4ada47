/*
 * Hands a payment request to the SDK. run checks its inputs and closes any open entry screen. It
 * stores the parameters in ConfigStore and starts CommPayEntryActivity. It keeps the caller's
 * callback in a static field that getAgent reads and cancel clears.
 */
package com.neusoft.commpay.sdklib.agent;

import android.content.Context;
import android.content.Intent;

import com.neusoft.commpay.base.common.util.StringUtil;
import com.neusoft.commpay.sdklib.base.config.store.ConfigInjector;
import com.neusoft.commpay.sdklib.pay.busi.activity.CommPayEntryActivity;

/**
 * app跳转SDK统一入口，将调用方回调引用存入静态字段进行管理
 */
public class PayLauncher {
    private static PayCallback agentCallback;

    public static void run(Context context, PayCallback callback, PayParam commPayParam) {
        if (context == null || callback == null || commPayParam == null || StringUtil.isEmpty(commPayParam.getParam())) {
            return;
        }
        // Closes the entry screen still open from an earlier run before a new one starts.
        if (CommPayEntryActivity.instance() != null) {
            CommPayEntryActivity.instance().finish();
        }
        ConfigInjector.injectCommPayConf(commPayParam);
        Intent intent = new Intent(context, CommPayEntryActivity.class);
        // The given context may be any Context, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        agentCallback = callback;
    }

    public static PayCallback getAgent() {
        return agentCallback;
    }

    public static void cancel() {
        agentCallback = null;
    }
}
