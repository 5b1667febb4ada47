/*
 * Runs while an order is paid through Alipay: it reads orderId and orderType from the launching
 * Intent, starts AlipayPayment at once, and finishes with RESULT_OK or RESULT_CANCELED for the
 * caller. onCreate runs initView, initData and initEvent in that order, so payProcessor exists
 * before initEvent uses it. On a successful or still-confirming payment it notifies the server
 * through PayOnlineActivity.PaymentApi, choosing the register or balance endpoint by orderType. It
 * sets RESULT_OK only if the server answers "OK". Failure, cancel, back press and server errors
 * end with RESULT_CANCELED.
 */
package com.neusoft.gopaync.payment.alipay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.github.ybq.android.spinkit.SpinKitView;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;

import java.util.List;

import retrofit.client.Header;

/**
 * 支付宝支付
 */
public class GotoAlipayActivity extends SiActivity {

    private AlipayPayment payProcessor;
    private OrderType orderType;
    private String orderId;
    private SpinKitView spinKit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goto_alipay);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        spinKit = (SpinKitView) findViewById(R.id.spin_kit);
        spinKit.setColor(getResources().getColor(R.color.color_main));
    }

    @Override
    protected void initData() {
        readIntent();
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_paycost_paying));

        // The anonymous subclass passes the activity itself as the Context, which satisfies
        // AlipayPayment's cast to Activity. Its callbacks run on the main thread through that
        // class's Handler.
        payProcessor = new AlipayPayment(this) {
            @Override
            protected void onAlipaySuccess(String msg) {
                // Only OrderType.register uses the register endpoint; every other order type is
                // reported through the balance endpoint.
                if (OrderType.register == orderType) {
                    submitRegisterResult();
                } else {
                    submitBalanceResult();
                }

            }

            @Override
            protected void onAlipayFailure(String msg) {
                Toast.makeText(GotoAlipayActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            protected void onAlipayConfirming(String msg) {
                // A still-confirming payment is reported to the server exactly like a success, and
                // the server's "OK" decides whether the caller gets RESULT_OK.
                Toast.makeText(GotoAlipayActivity.this, "支付结果确认中", Toast.LENGTH_LONG).show();
                if (OrderType.register == orderType) {
                    submitRegisterResult();
                } else {
                    submitBalanceResult();
                }
            }

            @Override
            protected void onAlipayCancel(String msg) {
                Toast.makeText(GotoAlipayActivity.this, "支付被取消", Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED);
                finish();
            }
        };
    }

    @Override
    protected void initEvent() {
        payProcessor.getParamsAndPay(orderId, orderType);
    }

    private void readIntent() {
        Intent intent = getIntent();
        // With no Intent the order fields stay null, and the activity is not finished here.
        if (intent == null) return;
        orderId = intent.getStringExtra("orderId");
        orderType = (OrderType) intent.getSerializableExtra("orderType");

        // Missing extras set RESULT_CANCELED and request finish, but the rest of onCreate still
        // runs after this returns.
        if (orderId == null || orderType == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void submitRegisterResult() {
        CookieStore cookieStore = new CookieStore(this);
        // Built per call with the same cookie store as the parameter request and a timeout of 600
        // set through ServiceBuilder. A null service returns without setting a result, leaving the
        // activity open.
        PayOnlineActivity.PaymentApi paymentApi = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), PayOnlineActivity.PaymentApi.class).setTimeout(600).setCookie(cookieStore).create();
        if (paymentApi == null) {
            return;
        }
        paymentApi.regSuccessCallback(orderId, new ApiCallback<String>(this, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int status, List<Header> headers, String result) {
                // Any reply other than exactly "OK", including null, leaves the activity open with
                // no result set.
                if ("OK".equals(result)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int status, List<Header> headers, int errorCode, String msg, Throwable error) {
                // Same rule as in AlipayPayment: codes from -9 to 9 that carry a message are
                // toasted, and every failure cancels and finishes.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(GotoAlipayActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                Logger.e(AlipayPayment.class, msg);
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    private void submitBalanceResult() {
        CookieStore cookieStore = new CookieStore(this);
        PayOnlineActivity.PaymentApi paymentApi = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), PayOnlineActivity.PaymentApi.class).setTimeout(600).setCookie(cookieStore).create();
        if (paymentApi == null) {
            return;
        }
        // Mirrors submitRegisterResult, including the "OK" check and failure handling, but calls
        // balSuccessCallback for non-register orders.
        paymentApi.balSuccessCallback(orderId, new ApiCallback<String>(this, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int status, List<Header> headers, String result) {
                if ("OK".equals(result)) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int status, List<Header> headers, int errorCode, String msg, Throwable error) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(GotoAlipayActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                Logger.e(AlipayPayment.class, msg);
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back, including the action-bar back button wired in initData, reports RESULT_CANCELED
        // even while a server notification is still pending.
        setResult(RESULT_CANCELED);
        finish();
    }

}
