// Stand-in for the WeChat OpenSDK's IWXAPIEventHandler, under the obfuscated name the app's code
// uses (com.tencent.b.a.g.b_2).
package com.tencent.b.a.g;

public interface b_2 {

    void onReq(com.tencent.b.a.c.a_2 req);

    void onResp(com.tencent.b.a.c.b_2 resp);
}
