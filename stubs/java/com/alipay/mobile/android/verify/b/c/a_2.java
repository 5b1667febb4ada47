// Stand-in for the Alipay identity-verification SDK's callback under the obfuscated name the
// app's code uses (com.alipay.mobile.android.verify.b.c.a_2); it is the stand-in ICallback.
package com.alipay.mobile.android.verify.b.c;

import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;

public interface a_2 extends ICallback {
}
