/*
 * Shows a card payment screen: it loads order details from the pay server, lists them with the
 * card balance, then collects a payment password and submits the payment. CardPayLauncher must
 * have injected the card pay parameter into ConfigStore and registered a PayCallback before this
 * starts. The order request saves the CARD_TOKEN cookie through CardAuthManager, and the later
 * payment request sends that cookie back. Every outcome (cancel, error, success) is reported to
 * the shared callback, and the activity then finishes.
 */
package com.neusoft.commpay.sdklib.pay.card.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.si.j2jlib.actionbar.ActionBarBuilder;
import com.neusoft.commpay.base.custom.ui.dialog.SafePwdDialogs;
import com.neusoft.commpay.base.custom.ui.dialog.WaitDialog;
import com.neusoft.commpay.base.custom.ui.widget.PayPwdEditText;
import com.neusoft.commpay.base.net.error.NetErrorKind;
import com.neusoft.commpay.base.ui.activity.SiActivity;
import com.neusoft.commpay.sdklib.ResourceIds;
import com.neusoft.commpay.sdklib.base.auth.CardAuthManager;
import com.neusoft.commpay.sdklib.base.bean.AuthToken;
import com.neusoft.commpay.sdklib.base.callback.AbstractErrorCallback;
import com.neusoft.commpay.sdklib.base.callback.CookieRequest;
import com.neusoft.commpay.sdklib.base.config.store.ConfigStore;
import com.neusoft.commpay.sdklib.pay.busi.api.CommPayApi;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPayRequest;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPayResponse;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPromptDTO;
import com.neusoft.commpay.sdklib.pay.busi.cookie.CookieTokenReader;
import com.neusoft.commpay.sdklib.pay.card.callback.CardPayLauncher;
import com.neusoft.commpay.sdklib.pay.card.callback.PayCallback;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CardPayActivity extends SiActivity{

    /**
     * Set in onCreate and returned by instance(), letting other code reach the live screen.
     */
    private static CardPayActivity activityInstance;
    private LinearLayout payMsgLayout;
    private Button payButton;
    private String balance;
    private String title;

    private PayCallback callback;

    private boolean active = true;

    private WaitDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.layout.activity_card_pay);
        activityInstance = this;
        // The callback is looked up once here, so a later CardPayLauncher.cancel() does not clear
        // this activity's copy.
        callback = CardPayLauncher.getAgent();
        title = getResources().getString(ResourceIds.string.title_activity_card_pay);
        ActionBarBuilder.getTitleAndBackActionBar(
                this.getActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onCancel();
                        CardPayActivity.this.finish();
                    }
                },
                title
        );
        // Without a non-empty parameter there is nothing to request, so the caller gets an error
        // and the screen closes before any view is set up.
        if (ConfigStore.getInstance().getCardPayParam() == null || TextUtils.isEmpty(ConfigStore.getInstance().getCardPayParam().getParam())) {
            callback.onError("param is null or empty");
            this.finish();
            return;
        }
        Intent msgIntent = this.getIntent();
        // Balance arrives as a string extra and is later parsed as a double in requestCardPay.
        balance = msgIntent.getStringExtra("cardBalance");
        // Views must exist before initData, because the order response fills payMsgLayout and may
        // disable payButton.
        initView();
        initData();
        initEvent();
    }

    public static CardPayActivity instance() {
        return activityInstance;
    }

    public void initView() {
        loadingDialog = new WaitDialog(this);
        payMsgLayout = (LinearLayout) findViewById(ResourceIds.id.llayout_pay_msg);
        payButton = (Button) findViewById(ResourceIds.id.btn_si_pay);
    }

    public void initData() {
        String param = ConfigStore.getInstance().getCardPayParam().getParam();
        requestCardPay(param);
    }

    /**
     * 请求交易单信息
     */
    private void requestCardPay(final String param) {

        CommPayApi ApiService = new CookieRequest<CommPayApi>(CardPayActivity.this, ConfigStore.getInstance().getPayServerHost(), CommPayApi.class).create();
        // A null service means the request could not be built, which is reported as a network
        // failure.
        if (ApiService == null) {
            callback.onError(getResources().getString(ResourceIds.string.msg_error_iscallback_net_failed));
            this.finish();
            return;
        }
        ApiService.getCardPay(param).enqueue(new AbstractErrorCallback<CardPromptDTO>(this, CardPromptDTO.class) {
            @Override
            public void onSuccess(int code, CardPromptDTO val) {
                AuthToken authToken = new AuthToken();
                // The token comes from the response's Set-Cookie headers, and submitPayPassword
                // later sends the saved cookie so the server can tie the payment to this order.
                authToken.setToken(CookieTokenReader.getTokenFromResponse("CARD_TOKEN", getResponse()));
                CardAuthManager.saveAuthToken(CardPayActivity.this, authToken);
                // A LinkedHashMap keeps insertion order, so rows appear as goods name, merchant,
                // amount, balance.
                Map<String, String> paymentMsg = new LinkedHashMap<>();
                paymentMsg.put("商品名称", val.getGoodsName());
                paymentMsg.put("商户名称", val.getMerchantName());
                paymentMsg.put("支付金额", val.getTotalFee());
                paymentMsg.put("账户余额", balance);
                // For a fee of 12.50 and a balance of 10.00 the balance row becomes "10.00(余额不足)"
                // and the pay button is greyed out and made unclickable.
                if (Double.parseDouble(val.getTotalFee()) > Double.parseDouble(balance)) {
                    // Removing before putting places the key at the end again; it was already
                    // last, so the row order is unchanged.
                    paymentMsg.remove("账户余额");
                    paymentMsg.put("账户余额", balance+"(余额不足)");
                    payButton.setBackgroundColor(Color.GRAY);
                    payButton.setClickable(false);
                }
                showPayMessages(paymentMsg);

                // Guarded because the loading dialog is only shown during payment submission, not
                // during this request.
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(NetErrorKind netError, String msg) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(CardPayActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                CardPayActivity.this.callback.onError(msg);
                CardPayActivity.this.finish();
            }
        });
    }

    /**
     * A tap opens a password dialog; once a full password is entered the dialog closes and the
     * password is submitted. Cancel only closes the dialog and leaves the screen open.
     */
    public void initEvent() {
        payButton.setOnClickListener(new View.OnClickListener() {

            // Kept as a field so the finish listener, created before the dialog exists, can
            // dismiss it.
            private Dialog safePwdDialog;

            @Override
            public void onClick(View v) {

                try {
                    safePwdDialog = SafePwdDialogs.genSafePwdDialog(CardPayActivity.this,
                            "请输入支付密码", "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            },
                            new PayPwdEditText.OnFinishListener() {

                                @Override
                                public void onFinish(String password) {
                                    safePwdDialog.dismiss();
                                    submitPayPassword(password);

                                }
                            },
                            false, true);

                    safePwdDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed(), so the callback learns of the cancel while the
        // activity is already finishing.
        CardPayActivity.this.callback.onCancel();
    }

    /**
     * Sends the password with the stored card cookie; success passes errorCode, errorMessage and
     * state to the callback as a map, without checking them, and failure passes the message to
     * onError. The screen finishes either way.
     */
    private void submitPayPassword(String password) {
        CommPayApi ApiService = new CookieRequest<CommPayApi>(CardPayActivity.this, ConfigStore.getInstance().getPayServerHost(), CommPayApi.class).setCookie(CardAuthManager.loadHttpCookie(this)).create();
        if (ApiService == null) {
            callback.onError(getResources().getString(ResourceIds.string.msg_error_iscallback_net_failed));
            this.finish();
            return;
        }
        CardPayRequest cardPayRequest = new CardPayRequest();
        cardPayRequest.setPass(password);
        // The loading dialog stays up until one of the callbacks below dismisses it.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        ApiService.tpaPay(cardPayRequest).enqueue(new AbstractErrorCallback<CardPayResponse>(this, CardPayResponse.class) {
            @Override
            public void onFailure(NetErrorKind netError, String msg) {
                Toast.makeText(CardPayActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                CardPayActivity.this.callback.onError(msg);
                CardPayActivity.this.finish();
            }

            @Override
            public void onSuccess(int code, CardPayResponse val) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Map<String, String> map = new HashMap<>();
                map.put("errorCode", val.getErrorCode());
                map.put("errorMessage", val.getErrorMessage());
                map.put("state", val.getState());
                CardPayActivity.this.callback.onSuccess(map);
                CardPayActivity.this.finish();
            }
        });
    }

    /**
     * 显示交易单信息
     */
    private void showPayMessages(Map<String, String> payMsg) {

        // Each entry inflates one row layout with key and value text and appends it to
        // payMsgLayout in map order.
        for (Map.Entry<String, String> entry : payMsg.entrySet()) {
            View payItem = LayoutInflater.from(this).inflate(ResourceIds.layout.pay_msg_item, null);
            TextView payItemKey = (TextView) payItem.findViewById(ResourceIds.id.tv_pay_msg_item_key);
            TextView payItemValue = (TextView) payItem.findViewById(ResourceIds.id.tv_pay_msg_item_value);
            payItemKey.setText(entry.getKey());
            payItemValue.setText(entry.getValue());
            payMsgLayout.addView(payItem);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window when it finishes
        // mid-request.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
