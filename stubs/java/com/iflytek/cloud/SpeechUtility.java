// Stand-in for the iFlytek speech SDK's SpeechUtility, which no registry serves. Plain stand-in:
// it keeps the parameters ("appid=...") it is created with; there is no engine to start.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    private static SpeechUtility utility;

    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(context, params);
        return utility;
    }
}
