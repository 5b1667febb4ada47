/*
 * Starts the card payment screen and holds the caller's PayCallback in a static field that
 * CardPayActivity reads through getAgent(). run() validates input, closes any open
 * CommPayEntryActivity, stores the parameters in the config, and passes the balance as an intent
 * extra.
 */
package com.neusoft.commpay.sdklib.pay.card.callback;

import android.content.Context;
import android.content.Intent;

import com.neusoft.commpay.base.common.util.StringUtil;
import com.neusoft.commpay.sdklib.base.config.store.ConfigInjector;
import com.neusoft.commpay.sdklib.pay.busi.activity.CommPayEntryActivity;
import com.neusoft.commpay.sdklib.pay.card.activity.CardPayActivity;

public class CardPayLauncher {
    private static PayCallback callback;

    public static void run(Context context, PayCallback callback, CardPayParams param) {
        // Missing input makes run() return silently, so the caller receives no callback at all.
        if(context == null ||callback == null || param == null || StringUtil.isEmpty(param.getParam())){
            return;
        }
        if (CommPayEntryActivity.instance() != null) {
            CommPayEntryActivity.instance().finish();
        }
        ConfigInjector.injectCardPayConf(param);

        Intent intent = new Intent(context , CardPayActivity.class);
        // NEW_TASK allows starting the activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("cardBalance", param.getBalance());
        context.startActivity(intent);
        // The callback is stored after startActivity; it must be set before
        // CardPayActivity.onCreate calls getAgent().
        CardPayLauncher.callback = callback;
    }

    public static PayCallback getAgent() {
        return callback;
    }

    /**
     * Clearing the field does not affect an activity that has already read the callback.
     */
    public static void cancel() {
        callback = null;
    }
}
