// Stand-in for the WeChat OpenSDK's base request class (BaseReq), under the obfuscated name the
// app's code uses (com.tencent.b.a.c.a_2); no registry serves the SDK under these names.
// a = transaction, b = openId.
package com.tencent.b.a.c;

public abstract class a_2 {

    public String a;
    public String b;

    /** Command type of the request: 1 = login (SendAuth), 5 = payment. */
    public abstract int getType();
}
