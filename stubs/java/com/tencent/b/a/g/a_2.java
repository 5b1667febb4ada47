// Stand-in for the WeChat OpenSDK's IWXAPI, under the obfuscated name the app's code uses
// (com.tencent.b.a.g.a_2). The stand-in behind it is made by d_2.createWXAPI.
package com.tencent.b.a.g;

import android.content.Intent;

public interface a_2 {

    boolean registerApp(String appId);

    boolean sendReq(com.tencent.b.a.c.a_2 req);

    boolean handleIntent(Intent intent, b_2 handler);
}
