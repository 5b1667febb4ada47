/*
 * Receives the result of a third-party login started from LoginActivity, using the shared static
 * LoginActivity.wxApi to dispatch the incoming intent back into onReq/onResp. onResp turns the
 * response into an optional toast and then starts an activity with the login_result action, adding
 * a "code" extra only on success. If the shared api is missing or the intent is not recognised,
 * the screen closes with RESULT_CANCELED.
 */
package com.neusoft.gopaync.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.account.LoginActivity;
import com.tencent.b.a.c.a_2;
import com.tencent.b.a.e.c_2;
import com.tencent.b.a.g.b_2;

/**
 * 微信登录回调界面
 */
public class WXEntryActivity extends AppCompatActivity implements b_2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        // Without the shared api there is nothing to dispatch the intent to, so the caller gets a
        // cancel result.
        if (LoginActivity.wxApi == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            LoginActivity.wxApi.registerApp("YOUR_WX_APP_ID");
            try {
                // handleIntent calls back into onReq or onResp on this object; false means the
                // intent was not one it handles.
                boolean isHandle = LoginActivity.wxApi.handleIntent(getIntent(), this);
                if (!isHandle) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the newer intent so later getIntent calls return it rather than the one that
        // first created the activity.
        this.setIntent(intent);
        if (LoginActivity.wxApi == null) {
            return;
        }
        boolean isHandle = LoginActivity.wxApi.handleIntent(intent, this);
        if (!isHandle) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onReq(a_2 req) {
    }

    @Override
    public void onResp(com.tencent.b.a.c.b_2 baseResp) {
        if (baseResp != null) {
            String result = null;
            // Each case keys on the response's a field: -4 and -2 give fixed messages, other codes
            // use the response's b field as the message, and 0 without the expected subtype leaves
            // result null so no toast is shown.
            switch (baseResp.a) {
                case -4:
                    result = "登录被拒绝";
                    break;
                case -2:
                    result = "登录被取消";
                    break;
                case 0:
                    // On success, only this response subtype carries the value forwarded as
                    // "code". The early return stops the code-less intent below from being started
                    // as well.
                    if (baseResp instanceof c_2.b_2) {
                        String code = ((c_2.b_2) baseResp).e;
                        Intent intent = new Intent();
                        intent.setAction("com.neusoft.gopaync.login_result");
                        intent.putExtra("code", code);
                        startActivity(intent);
                        finish();
                        return;
                    }
                    break;
                default:
                    result = baseResp.b;
            }
            if (result != null) {
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            }
        }
        // Every other path, including a null response, starts the same action without a "code"
        // extra, so the receiver can tell success by whether that extra is present.
        Intent intent = new Intent();
        intent.setAction("com.neusoft.gopaync.login_result");
        startActivity(intent);
        finish();
    }
}
