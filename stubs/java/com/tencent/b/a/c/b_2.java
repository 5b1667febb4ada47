// Stand-in for the WeChat OpenSDK's base response class (BaseResp), under the obfuscated name the
// app's code uses (com.tencent.b.a.c.b_2). a = error code (0 ok, -1 failed, -2 user cancelled,
// -4 denied), b = error text, c = transaction, d = openId.
package com.tencent.b.a.c;

public abstract class b_2 {

    public int a;
    public String b;
    public String c;
    public String d;

    /** Command type of the request this answers: 1 = login (SendAuth), 5 = payment. */
    public abstract int getType();
}
