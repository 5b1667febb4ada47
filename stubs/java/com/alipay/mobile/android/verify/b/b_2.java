// Stand-in for the Alipay identity-verification SDK's service factory under the obfuscated name
// the app's code uses (com.alipay.mobile.android.verify.b.b_2). It is the same service as the
// stand-in ServiceFactory (see there): build() hands out that one instance.
package com.alipay.mobile.android.verify.b;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;

public final class b_2 {

    private b_2() {
    }

    public static ServiceFactory build() {
        return ServiceFactory.build();
    }
}
