// Stand-in for the WeChat OpenSDK's payment request (PayReq), under the obfuscated name the app's
// code uses (com.tencent.b.a.f.a_2): c = appId, d = partnerId, e = prepayId, f = nonceStr,
// g = timeStamp, h = packageValue, i = sign.
package com.tencent.b.a.f;

public class a_2 extends com.tencent.b.a.c.a_2 {

    public static final int TYPE = 5;

    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;

    @Override
    public int getType() {
        return TYPE;
    }
}
