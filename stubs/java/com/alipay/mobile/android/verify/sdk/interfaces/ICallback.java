// Stand-in for the Alipay identity-verification SDK's ICallback, which no registry serves: it
// receives the outcome map of a verification ("resultStatus" and its companions).
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface ICallback {

    void onResponse(Map<String, String> response);
}
