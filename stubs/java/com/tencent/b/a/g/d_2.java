// Stand-in for the WeChat OpenSDK's WXAPIFactory, under the obfuscated name the app's code uses
// (com.tencent.b.a.g.d_2). Answers unpaid: every login and payment sent through the API it makes
// comes back as cancelled by the user (see StandInWxApi). Only a test's own call to
// payNextForTest() makes the next payment come back paid, and loginNextForTest(code) the next
// login come back authorised with that code.
package com.tencent.b.a.g;

import android.content.Context;

public final class d_2 {

    private d_2() {
    }

    public static a_2 createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static a_2 createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWxApi(context, appId);
    }

    /** For tests only: the next payment request is answered as paid (error code 0). */
    public static void payNextForTest() {
        StandInWxApi.payNext = true;
    }

    /** For tests only: the next login request is answered as authorised, with this code. */
    public static void loginNextForTest(String code) {
        StandInWxApi.loginNext = code;
    }
}
