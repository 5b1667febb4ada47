// Stand-in for the WeChat OpenSDK's SendAuth (login) request and response, under the obfuscated
// names the app's code uses: c_2.a_2 = SendAuth.Req (c = scope, d = state), c_2.b_2 =
// SendAuth.Resp (e = the authorisation code).
package com.tencent.b.a.e;

public final class c_2 {

    public static final int TYPE = 1;

    private c_2() {
    }

    public static class a_2 extends com.tencent.b.a.c.a_2 {
        public String c;
        public String d;

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class b_2 extends com.tencent.b.a.c.b_2 {
        public String e;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
