package com.neusoft.commpay.sdklib.pay.card.callback;

import java.util.Map;

/**
 * Outcomes reported by the card payment flow; onSuccess receives errorCode, errorMessage and state
 * entries.
 */
public abstract class PayCallback {

    public abstract void onSuccess(Map<String,String> val);

    public abstract void onCancel();

    public abstract void onDealing();

    public abstract void onError(String val);
}
