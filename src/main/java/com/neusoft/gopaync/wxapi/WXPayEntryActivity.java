/*
 * Receives payment results sent back after a payment request, handing each intent to an api
 * created in onCreate, which calls onResp. Responses of type 5 are passed to WeixinPayHelper when
 * it exists and reported to PayManager: 1 for success, 2 for failure, and 3 for cancel, which goes
 * through onBackPressed.
 */
package com.neusoft.gopaync.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.neusoft.commpay.sdklib.pay.weixin.WeixinPayHelper;
import com.neusoft.gopaync.payment.agent.PayManager;
import com.tencent.b.a.g.a_2;
import com.tencent.b.a.g.b_2;
import com.tencent.b.a.g.d_2;

public class WXPayEntryActivity extends Activity implements b_2 {

    private a_2 api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty layout is enough, since this screen only relays results and shows nothing of
        // its own.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        setContentView(relativeLayout);
        // The api must exist before any intent arrives, because onNewIntent uses it without a null
        // check.
        api = d_2.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onBackPressed() {
        PayManager.callback(this, 3, "支付被取消");
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(com.tencent.b.a.c.a_2 req) {

    }

    @Override
    public void onResp(com.tencent.b.a.c.b_2 baseResp) {
        // Responses of any other type are ignored and the activity stays open.
        if (baseResp.getType() == 5) {
            // The commpay cashier's WeixinPayHelper waits for the same answer when it started the payment.
            if (WeixinPayHelper.getInstance() != null) {
                WeixinPayHelper.getInstance().onResp(baseResp);
            }
            switch (baseResp.a) {
                case 0:
                    PayManager.callback(this, 1, baseResp.b);
                    finish();
                    break;
                case -1:
                    PayManager.callback(this, 2, baseResp.b);
                    finish();
                    break;
                case -2:
                    // Cancel is routed through onBackPressed so that the status-3 report and
                    // closing the screen share one path; codes not listed send no report and leave
                    // the screen open.
                    onBackPressed();
                    break;
            }
        }
    }
}
