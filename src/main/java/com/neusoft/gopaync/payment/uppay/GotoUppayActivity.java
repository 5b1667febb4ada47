/*
 * Starts a UnionPay payment and turns its outcome into a result for the caller. The activity runs
 * in one of two modes, chosen by the intent extras. If a transaction number arrives in the "tn"
 * extra, payment starts at once and outcomes go to PayManager.callback. If instead an order id and
 * order type arrive, fetchAndStartPay first asks the server for a transaction number. A reported
 * success is then confirmed through queryRegisterPayment or queryBalancePayment before RESULT_OK
 * is set. onCreate must run initView, initData and initEvent in that order, because initEvent
 * branches on fields that initData loads.
 */
package com.neusoft.gopaync.payment.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.github.ybq.android.spinkit.SpinKitView;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.payment.agent.PayManager;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;
import com.unionpay.UPPayAssistEx;

import java.util.List;

import retrofit.client.Header;

/**
 * uppay支付激活Activity
 */
public class GotoUppayActivity extends SiActivity {

    /**
     * When not null, the activity is in direct mode: outcomes are reported with
     * PayManager.callback, and no server confirmation is made.
     */
    private String tn = null;
    /**
     * orderId and orderType matter only when tn is null. They select the order whose transaction
     * number is fetched and, after success, which confirmation query runs.
     */
    private String orderId;
    private OrderType orderType;
    /**
     * Passed unchanged as the last argument of every UPPayAssistEx.startPay call in this class.
     */
    private String payMode = "01"; // 银联支付模式参数

    private ImageView logoView;
    private SpinKitView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout provides imageViewLogo and spin_kit; initView then sets the UnionPay logo on
        // the image view.
        setContentView(R.layout.activity_goto_alipay);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        logoView = (ImageView) findViewById(R.id.imageViewLogo);
        logoView.setImageResource(R.drawable.logo_unionpay);

        loadingView = (SpinKitView) findViewById(R.id.spin_kit);
        loadingView.setColor(getResources().getColor(R.color.color_main));

    }

    @Override
    protected void initData() {
        // The extras must be read here, before initEvent runs, because initEvent chooses its path
        // by whether tn is null.
        loadIntentArgs();

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                },
                getResources().getString(R.string.activity_paycost_paying)
        );

    }

    @Override
    protected void initEvent() {
        if (tn != null) {
            // 银联支付
            UPPayAssistEx.startPay(GotoUppayActivity.this, null, null, tn, payMode);
        } else {
            fetchAndStartPay(orderId, orderType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        String payResult = data.getExtras().getString("pay_result");
        // pay_result is compared case-insensitively. In direct mode, success, fail and cancel are
        // reported to PayManager as codes 1, 2 and 3.
        if (payResult.equalsIgnoreCase("success")) {
            if (tn != null) {
                PayManager.callback(this, 1, payResult);
                finish();
            } else {
                // 需要查询确认支付结果
                Toast.makeText(this, "支付结果确认中", Toast.LENGTH_LONG).show();
                // Register orders are confirmed through regSuccessCallback and all other order
                // types through balSuccessCallback. The activity closes only when that query
                // answers.
                if (OrderType.register == orderType) {
                    queryRegisterPayment();
                } else {
                    queryBalancePayment();
                }
            }
        } else if (payResult.equalsIgnoreCase("fail")) {
            if (tn != null) {
                PayManager.callback(this, 2, payResult);
                finish();
            } else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        } else if (payResult.equalsIgnoreCase("cancel")) {
            if (tn != null) {
                PayManager.callback(this, 3, payResult);
                finish();
            } else {
                Toast.makeText(this, "支付被取消", Toast.LENGTH_LONG).show();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    /**
     * Fills tn, orderId and orderType from the launching intent. A direct-mode launch needs only
     * tn, while an order launch needs both orderId and orderType.
     */
    private void loadIntentArgs() {
        Intent data = getIntent();
        if (data == null) {
            return;
        }
        tn = data.getStringExtra("tn");
        orderId = data.getStringExtra("orderId");
        orderType = (OrderType) data.getSerializableExtra("orderType");
        // Example: an intent with orderId but no tn and no orderType matches this check, so the
        // caller receives RESULT_CANCELED.
        if (tn == null && (orderId == null || orderType == null)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Builds the UppayApi against the base URL with the stored cookies. The string returned on
     * success is passed straight to startPay and never stored in the tn field. Because tn stays
     * null, onActivityResult later takes the server-confirmation path for this payment.
     */
    private void fetchAndStartPay(final String orderId, final OrderType orderType) {
        CookieStore cookieStore = new CookieStore(this);
        UppayPayment.UppayApi api = new ServiceBuilder<UppayPayment.UppayApi>(
                GotoUppayActivity.this,
                HttpUrlStore.loadBaseHttpUrl(this),
                UppayPayment.UppayApi.class)
                .setCookie(cookieStore)
                .create();
        if (api == null) {
            return;
        }
        api.getParams(orderType, orderId, new ApiCallback<String>(this, new TypeReference<String>(){}) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                if (data != null) {
                    UPPayAssistEx.startPay(GotoUppayActivity.this, null, null, data, payMode);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int apiErrorCode, String message, Throwable error) {
                // Example: apiErrorCode 5 with a non-empty message shows a toast, while code 12 or
                // an empty message only writes to the log. In every case the caller receives
                // RESULT_CANCELED.
                if (apiErrorCode > -10 && apiErrorCode < 10
                        && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(GotoUppayActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(GotoUppayActivity.class, message);
                GotoUppayActivity.this.setResult(Activity.RESULT_CANCELED);
                GotoUppayActivity.this.finish();
            }

        });
    }

    /**
     * 查询挂号支付结果
     */
    private void queryRegisterPayment() {
        // Asks the server whether the register order was paid, using setTimeout(600), unlike the
        // fetch request, which sets no timeout.
        CookieStore cookieStore = new CookieStore(this);
        PayOnlineActivity.PaymentApi api = new ServiceBuilder<PayOnlineActivity.PaymentApi>(
                GotoUppayActivity.this,
                HttpUrlStore.loadBaseHttpUrl(this),
                PayOnlineActivity.PaymentApi.class)
                .setTimeout(60*10)
                .setCookie(cookieStore)
                .create();
        if (api == null) {
            return;
        }
        api.regSuccessCallback(orderId, new ApiCallback<String>(this, new TypeReference<String>(){}) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                // Only the exact reply "OK" sets RESULT_OK. Any other reply, including null, sets
                // no result and leaves the activity open.
                if ("OK".equals(data)) {
                    GotoUppayActivity.this.setResult(Activity.RESULT_OK);
                    GotoUppayActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int apiErrorCode, String message, Throwable error) {
                if (apiErrorCode > -10 && apiErrorCode < 10
                        && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(GotoUppayActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(GotoUppayActivity.class, message);
                GotoUppayActivity.this.setResult(Activity.RESULT_CANCELED);
                GotoUppayActivity.this.finish();
            }

        });
    }

    /**
     * 查询非挂号订单的支付结果
     */
    private void queryBalancePayment() {
        // Works like queryRegisterPayment but calls balSuccessCallback, and it is used for every
        // order type other than register.
        CookieStore cookieStore = new CookieStore(this);
        PayOnlineActivity.PaymentApi api = new ServiceBuilder<PayOnlineActivity.PaymentApi>(
                GotoUppayActivity.this,
                HttpUrlStore.loadBaseHttpUrl(this),
                PayOnlineActivity.PaymentApi.class)
                .setTimeout(60*10)
                .setCookie(cookieStore)
                .create();
        if (api == null) {
            return;
        }
        api.balSuccessCallback(orderId, new ApiCallback<String>(this, new TypeReference<String>(){}) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                if ("OK".equals(data)) {
                    GotoUppayActivity.this.setResult(Activity.RESULT_OK);
                    GotoUppayActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int apiErrorCode, String message, Throwable error) {
                if (apiErrorCode > -10 && apiErrorCode < 10
                        && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(GotoUppayActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(GotoUppayActivity.class, message);
                GotoUppayActivity.this.setResult(Activity.RESULT_CANCELED);
                GotoUppayActivity.this.finish();
            }

        });
    }

    @Override
    public void onBackPressed() {
        // In direct mode the cancel code 3 is also reported to PayManager. In both modes the
        // caller receives RESULT_CANCELED.
        if (tn != null) {
            PayManager.callback(this, 3, "支付被取消");
        }

        setResult(Activity.RESULT_CANCELED);
        finish();
    }

}
