/*
 * Lets the user pay the self-paid part of a registration, clinic recipe, medicine-scan or
 * inpatient prepay order through a third-party channel, then hands off to PayResultActivity. The
 * order arrives in Intent extras. onCreate builds the views, then asks the server which channels
 * the hospital or store supports, first settling the order with the server when insuZreoRun is
 * set. It reveals matching option rows in handelPayMethod, and startPay sends the chosen code in
 * selectedMethod to that channel's agent or API. UnionPay bound-card payment runs inside this
 * activity through two popups, a phone/SMS-code popup and a card list. Its state is shared across
 * callbacks in the fields near the end of the class: the selected card, the fastPayment flag, the
 * SMS countdown timer and handler, and saved window attributes. Every success path converges on
 * paySuccess or payResultInfo, which broadcast a new-order action and open the result page.
 */
package com.neusoft.gopaync.payment.medicare;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.ui.gridpwdview.GridPasswordView;
import com.neusoft.gopaync.base.ui.gridpwdview.PasswordType;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.NetUtils;
import com.neusoft.gopaync.base.util.NetworkUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.doctor.data.ImageCache;
import com.neusoft.gopaync.function.payment.payment.data.OrderPayment;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.function.payment.payment.data.PayMethodEntity;
import com.neusoft.gopaync.function.payment.payment.data.WalletPayReqData;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.inhospital.data.HisInPrePayEntity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopaync.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopaync.payment.agent.PayManager;
import com.neusoft.gopaync.payment.alipay.AlipayPayment;
import com.neusoft.gopaync.payment.icbc.IcbcPayment;
import com.neusoft.gopaync.payment.jrcb.JrcbAlipayPayAgent;
import com.neusoft.gopaync.payment.jrcb.JrcbWechatPayAgent;
import com.neusoft.gopaync.payment.unionpay.UnionPayBankActivity;
import com.neusoft.gopaync.payment.unionpay.adapter.UnionPayCardAdapter;
import com.neusoft.gopaync.payment.unionpay.api.UnionPayService;
import com.neusoft.gopaync.payment.unionpay.data.BankCardData;
import com.neusoft.gopaync.payment.unionpay.data.BankCardPayResult;
import com.neusoft.gopaync.payment.unionpay.data.CupTokenData;
import com.neusoft.gopaync.payment.uppay.UppayPayment;
import com.neusoft.gopaync.payment.wechat.WechatPayment;
import com.unionpay.UPPayAssistEx;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 文件描述:在线支付界面的代码实现<br>
 */
public class PayThirdActivity extends SiActivity {

    /**
     * Anchor view for both UnionPay popups, which are shown centred over it with showAtLocation.
     */
    private RelativeLayout layoutRoot;

    private TextView textViewTn;
    private TextView textViewName;
    private TextView textViewOwnPay;
    private TextView textViewTotal;
    private Button buttonPay;

    /**
     * Code of the chosen channel, or -1 when none is chosen. The values match PayMethodEntity ids
     * from the server: 3 Alipay, 4 ICBC, 5 UnionPay plugin, 6 WeChat, 7 bound UnionPay card, 8
     * jrcb WeChat, 9 jrcb Alipay.
     */
    private int selectedMethod = -1;
    /**
     * Each channel below has a row layout whose click selects it and an image that shows the
     * checked or unchecked round checkbox.
     */
    private RelativeLayout layoutAlipay;
    private ImageView imageViewAlipay;
    private RelativeLayout layoutWechat;
    private ImageView imageViewWechat;
    private RelativeLayout layoutUppay;
    private ImageView imageViewUppay;
    private RelativeLayout layoutUnionPay;
    private ImageView imageViewUnionPay;
    private RelativeLayout layoutIcbc;
    private ImageView imageViewIcbc;
    private RelativeLayout layoutWxJN;
    private ImageView imageViewWxJN;
    private RelativeLayout layoutAliJN;
    private ImageView imageViewAliJN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData writes into the views that initView looks up, and initEvent
        // reads intent fields that initData loads. initUnionPay runs last, and it must run before
        // any popup or countdown is used because it creates popTn, popTimerTask and the inflated
        // popup layouts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_third);
        initView();
        initData();
        initEvent();
        initUnionPay();
    }

    @Override
    protected void initView() {
        layoutRoot = (RelativeLayout) findViewById(R.id.layoutRoot);

        textViewTn = (TextView) findViewById(R.id.textViewTn);
        textViewName = (TextView) findViewById(R.id.textViewName);
        textViewOwnPay = (TextView) findViewById(R.id.textViewOwnPay);
        textViewTotal = (TextView) findViewById(R.id.textViewTotal);
        buttonPay = (Button) findViewById(R.id.textViewPay);

        layoutAlipay = (RelativeLayout) findViewById(R.id.layoutAlipay);
        imageViewAlipay = (ImageView) findViewById(R.id.imageViewAlipay);
        layoutWechat = (RelativeLayout) findViewById(R.id.layoutWechat);
        imageViewWechat = (ImageView) findViewById(R.id.imageViewWechat);
        layoutUppay = (RelativeLayout) findViewById(R.id.layoutUppay);
        imageViewUppay = (ImageView) findViewById(R.id.imageViewUppay);
        layoutUnionPay = (RelativeLayout) findViewById(R.id.layoutUnionPay);
        imageViewUnionPay = (ImageView) findViewById(R.id.imageViewUnionPay);
        layoutIcbc = (RelativeLayout) findViewById(R.id.layoutIcbc);
        imageViewIcbc = (ImageView) findViewById(R.id.imageViewIcbc);

        layoutWxJN = (RelativeLayout) findViewById(R.id.layoutWxJN);
        imageViewWxJN = (ImageView) findViewById(R.id.imageViewWxJN);
        layoutAliJN = (RelativeLayout) findViewById(R.id.layoutAliJN);
        imageViewAliJN = (ImageView) findViewById(R.id.imageViewAliJN);

        // 获取request请求队列
        mQueue = Volley.newRequestQueue(this);
        // 创建图片加载ImageLoader对象
        mImageLoader = new ImageLoader(mQueue, new ImageCache());
        // 加载进度条
        mLoader = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // getIntentData may call finish() when orderId is empty, but this method keeps running, so
        // the views are still filled for a screen that is closing.
        getIntentData();
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_paythird_title));
        if (tn != null) {
            textViewTn.setText(tn);
        }
        // Picks the order title from the order type. Any other type, including null, leaves the
        // layout's default text.
        if (orderType == OrderType.register) {
            textViewName.setText(getString(R.string.activity_home_order_title_reg));
        } else if (orderType == OrderType.recipe) {
            textViewName.setText(getString(R.string.activity_home_order_title_cli));
        } else if (orderType == OrderType.medicineScan) {
            textViewName.setText(getString(R.string.activity_home_order_title_drug));
        } else if (orderType == OrderType.inPrePay) {
            textViewName.setText(getString(R.string.activity_inhos_main_title));
        }
        // Both the own-pay and the total label show ownPayAmt. totalPayAmt is only forwarded to
        // the result page in goPayResult.
        textViewOwnPay.setText(ownPayAmt);
        textViewTotal.setText(ownPayAmt);
    }

    @Override
    protected void initEvent() {
        buttonPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pay button is disabled before startPay to stop double submission. onResume,
                // onBackPressed and onDestroy turn it back on, because the third-party apps return
                // control by resuming this activity.
                if (selectedMethod == -1) {
                    Toast.makeText(PayThirdActivity.this, getString(R.string.activity_paythird_choose_one), Toast.LENGTH_LONG).show();
                } else {
                    buttonPay.setClickable(false);
                    startPay();
                }
            }
        });

        layoutAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every row handler first unchecks all rows and resets selectedMethod to -1 in
                // clearSelect, then checks its own row, so at most one channel is selected.
                clearSelect();
                imageViewAlipay.setImageResource(R.drawable.checkbox_yellow_round_h);
                selectedMethod = 3;
            }
        });
        layoutWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelect();
                imageViewWechat.setImageResource(R.drawable.checkbox_yellow_round_h);
                selectedMethod = 6;
            }
        });
        layoutUppay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelect();
                imageViewUppay.setImageResource(R.drawable.checkbox_yellow_round_h);
                selectedMethod = 5;
            }
        });
        layoutUnionPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelect();
                imageViewUnionPay.setImageResource(R.drawable.checkbox_yellow_round_h);
                selectedMethod = 7;
            }
        });
        layoutIcbc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelect();
                imageViewIcbc.setImageResource(R.drawable.checkbox_yellow_round_h);
                selectedMethod = 4;
            }
        });
        layoutWxJN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelect();
                imageViewWxJN.setImageResource(R.drawable.checkbox_yellow_round_h);
                selectedMethod = 8;
            }
        });
        layoutAliJN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelect();
                imageViewAliJN.setImageResource(R.drawable.checkbox_yellow_round_h);
                selectedMethod = 9;
            }
        });

        // 保存IP地址
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                NetUtils.saveIpAddress(PayThirdActivity.this);
            }
        });

        // Starts with nothing selected. handelPayMethod may preselect later, once the server's
        // list arrives.
        clearSelect();
        // With insuZreoRun the order is first submitted through payOnline, and the channel list is
        // fetched only after that call returns a result. Otherwise the channel list is fetched
        // straight away.
        if (insuZreoRun) {
            payOnline();
        } else {
            findSupportPayWays();
        }
    }

    private void getIntentData() {
        // Reads every order field from the launching Intent. An Intent without extras leaves the
        // fields null or false.
        Intent intent = getIntent();
        if (intent == null) return;

        activity = (Class) intent.getSerializableExtra("activity");
        orderType = (OrderType) intent.getSerializableExtra("orderType");
        orderId = intent.getStringExtra("orderId");
        tn = intent.getStringExtra("tn");
        registerEntity = (HisRegisterEntity) intent.getSerializableExtra("registerEntity");
        balanceInfoEntity = (HisBalanceInfoEntity) intent.getSerializableExtra("balanceInfoEntity");
        medStoreOrderEntity = (MedStoreOrderEntity) intent.getSerializableExtra("medStoreOrderEntity");
        hisInPrePayEntity = (HisInPrePayEntity) intent.getSerializableExtra("hisInPrePayEntity");
        personInfoEntity = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
        // The "hosId" extra goes into table01LegId, which getHisHosId prefers over the hospital id
        // inside the entities.
        table01LegId = intent.getStringExtra("hosId");
        ownPayAmt = intent.getStringExtra("OwnPayAmt");
        totalPayAmt = intent.getStringExtra("TotalPayAmt");
        insuZreoRun = intent.getBooleanExtra("insuZreoRun", false);
        // directThird makes the back key ask for confirmation and leave to a start screen instead
        // of simply popping this activity.
        directThird = intent.getBooleanExtra("directThird", false);
        // An order id is required by every payment call, so without it the activity reports
        // RESULT_CANCELED and closes.
        if (StringUtils2.isEmpty(orderId)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables payment after returning from an external payment app or a sub-activity,
        // because the click handler disabled the button.
        if (buttonPay != null) buttonPay.setClickable(true);
    }

    // 重写back键，直接进入本界面时需确认后退出
    @Override
    public void onBackPressed() {
        if (buttonPay != null) buttonPay.setClickable(true);
        // When this screen was opened directly, back shows a non-cancelable confirmation dialog;
        // confirming it goes to toHomePage.
        if (directThird) {
            exitPayment();
        } else {
            super.onBackPressed();
        }
    }

    private void exitPayment() {
        new MaterialDialog.Builder(this)
                .title(R.string.prompt_alert)
                .content(R.string.activity_payonline_exit)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        toHomePage();
                    }
                }).cancelable(false).show();
    }

    private void toHomePage() {
        // Falls back to HomeActivity when no "activity" extra was passed. FLAG_ACTIVITY_CLEAR_TOP
        // brings back an existing instance of that screen and finishes everything above it.
        if (activity == null) activity = HomeActivity.class;
        Intent intent = new Intent();
        intent.setClass(this, activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (buttonPay != null) buttonPay.setClickable(true);
        // Stops the SMS countdown so the TimerTask cannot post to popTn after the activity is
        // gone.
        if (popTimerTask != null) {
            popTimerTask.cancel();
            popTimerTask = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }
        super.onDestroy();
    }

    /**
     * Submits the order through the payment API (the insuZreoRun path). A non-null result
     * continues to findSupportPayWays. A null result, or a failure outside the small error-code
     * range, closes the screen with RESULT_CANCELED.
     */
    private void payOnline() {
        CookieStore cookieStore = new CookieStore(this);
        PayOnlineActivity.PaymentApi paymentApi = new ServiceBuilder<PayOnlineActivity.PaymentApi>(this, HttpUrlStore.loadBaseHttpUrl(this), PayOnlineActivity.PaymentApi.class)
                .setCookie(cookieStore).create();
        // ServiceBuilder may return no service, and then the method quietly does nothing. Every
        // other network method here follows the same pattern.
        if (paymentApi == null) return;

        if (mLoader != null && !mLoader.isShow()) {
            mLoader.showLoading(null);
        }
        WalletPayReqData data = new WalletPayReqData();
        data.setOrderType(orderType);
        data.setOrderId(orderId);
        // Medicine-scan orders also carry the upload order number from medStoreOrderEntity, so
        // that extra must be present for this type.
        if (orderType == OrderType.medicineScan) {
            data.setMgwUploadOrderNo(medStoreOrderEntity.getMgwUploadOrderNo());
        }
        paymentApi.payment(data, new ApiCallback<OrderPayment>(this, new TypeReference<OrderPayment>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, OrderPayment result) {
                if (mLoader != null && mLoader.isShow()) {
                    mLoader.hideLoading();
                }
                if (result != null) {
                    findSupportPayWays();
                } else {
                    showToast("对不起，数据出错，请重试");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                if (mLoader != null && mLoader.isShow()) {
                    mLoader.hideLoading();
                }
                // Error codes from -9 to 9 with a message count as business errors: the message is
                // shown, except the literal "1", which is suppressed, and the screen stays open.
                // Any other error closes the screen.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    if (!"1".equals(errorMessage)) {
                        Toast.makeText(PayThirdActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                } else {
                    showToast("对不起，数据出错，请重试");
                    setResult(RESULT_CANCELED);
                    finish();
                }
                Logger.e(PayThirdActivity.class.getSimpleName(), errorMessage);
            }
        });
    }

    /**
     * Store orders ask by store code, while all other order types ask by hospital id. Both paths
     * end in handelPayMethod.
     */
    private void findSupportPayWays() {
        if (orderType == OrderType.medicineScan) {
            payThirdMethodStore();
        } else {
            payThirdMethod();
        }
    }

    private void payThirdMethod() {
        CookieStore cookieStore = new CookieStore(this);
        PayOnlineActivity.PaymentApi paymentApi = new ServiceBuilder<PayOnlineActivity.PaymentApi>(this, HttpUrlStore.loadBaseHttpUrl(this), PayOnlineActivity.PaymentApi.class)
                .setCookie(cookieStore).create();
        if (paymentApi == null) return;

        if (mLoader != null && !mLoader.isShow()) {
            mLoader.showLoading(null);
        }

        // On failure only the message of a business error (code -9..9, non-empty) is shown. No
        // channel rows are revealed, so the user cannot pick a channel.
        paymentApi.thirdPayMethod(getHisHosId(), new ApiCallback<List<PayMethodEntity>>(this, new TypeReference<List<PayMethodEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PayMethodEntity> result) {
                if (mLoader != null && mLoader.isShow()) {
                    mLoader.hideLoading();
                }
                if (result != null) {
                    handelPayMethod(result);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(PayThirdActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(PayThirdActivity.class.getSimpleName(), errorMessage);
                if (mLoader != null && mLoader.isShow()) {
                    mLoader.hideLoading();
                }
            }
        });
    }

    /**
     * Resolves the hospital id: first the "hosId" extra, then registerEntity's id, then
     * balanceInfoEntity's. The last branch dereferences balanceInfoEntity without a check, so that
     * entity must be present when the first two are absent. An empty result is only logged.
     */
    private String getHisHosId() {
        String hisHosId = table01LegId;
        if (hisHosId == null) {
            if (registerEntity != null) {
                hisHosId = registerEntity.getHosId().toString();
            } else {
                hisHosId = balanceInfoEntity.getHosId().toString();
            }
        }
        if (StringUtils2.isEmpty(hisHosId)) {
            Logger.e(PayThirdActivity.class.getSimpleName(), "获取医院id出错");
        }
        return hisHosId;
    }


    private void payThirdMethodStore() {
        CookieStore cookieStore = new CookieStore(this);
        PayOnlineActivity.PaymentApi paymentApi = new ServiceBuilder<PayOnlineActivity.PaymentApi>(this, HttpUrlStore.loadBaseHttpUrl(this), PayOnlineActivity.PaymentApi.class)
                .setCookie(cookieStore).create();
        if (paymentApi == null) return;

        if (mLoader != null && !mLoader.isShow()) {
            mLoader.showLoading(null);
        }
        // Needs medStoreOrderEntity, which findSupportPayWays guarantees only by order type.
        paymentApi.thirdPayMethodStore(medStoreOrderEntity.getStoreCode(), new ApiCallback<List<PayMethodEntity>>(this, new TypeReference<List<PayMethodEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PayMethodEntity> result) {
                if (mLoader != null && mLoader.isShow()) {
                    mLoader.hideLoading();
                }
                if (result != null) {
                    handelPayMethod(result);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(PayThirdActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(PayThirdActivity.class.getSimpleName(), errorMessage);
                if (mLoader != null && mLoader.isShow()) {
                    mLoader.hideLoading();
                }
            }
        });
    }

    /**
     * Makes visible the row of each channel id the server returned; ids other than 3 to 9 are
     * ignored. With exactly one entry that channel is also preselected. For example, a list
     * holding only id 6 shows the WeChat row checked and sets selectedMethod to 6, so the user can
     * pay at once.
     */
    private void handelPayMethod(List<PayMethodEntity> payMethodInfoList) {
        // An empty or null list reveals nothing, and selectedMethod stays -1.
        if (payMethodInfoList == null || payMethodInfoList.size() <= 0) return;

        boolean isOnePayMethod = false;
        if (payMethodInfoList.size() == 1) {
            isOnePayMethod = true;
        }

        for (PayMethodEntity payMethodInfo : payMethodInfoList) {
            switch (payMethodInfo.getId()) {
                case 3:
                    layoutAlipay.setVisibility(View.VISIBLE);
                    if (isOnePayMethod) {
                        imageViewAlipay.setImageResource(R.drawable.checkbox_yellow_round_h);
                        selectedMethod = 3;
                    }
                    break;
                case 4:
                    layoutIcbc.setVisibility(View.VISIBLE);
                    if (isOnePayMethod) {
                        imageViewIcbc.setImageResource(R.drawable.checkbox_yellow_round_h);
                        selectedMethod = 4;
                    }
                    break;
                case 5:
                    layoutUppay.setVisibility(View.VISIBLE);
                    if (isOnePayMethod) {
                        imageViewUppay.setImageResource(R.drawable.checkbox_yellow_round_h);
                        selectedMethod = 5;
                    }
                    break;
                case 6:
                    layoutWechat.setVisibility(View.VISIBLE);
                    if (isOnePayMethod) {
                        imageViewWechat.setImageResource(R.drawable.checkbox_yellow_round_h);
                        selectedMethod = 6;
                    }
                    break;
                case 7:
                    layoutUnionPay.setVisibility(View.VISIBLE);
                    if (isOnePayMethod) {
                        imageViewUnionPay.setImageResource(R.drawable.checkbox_yellow_round_h);
                        selectedMethod = 7;
                    }
                    break;
                case 8:
                    layoutWxJN.setVisibility(View.VISIBLE);
                    if (isOnePayMethod) {
                        imageViewWxJN.setImageResource(R.drawable.checkbox_yellow_round_h);
                        selectedMethod = 8;
                    }
                    break;
                case 9:
                    layoutAliJN.setVisibility(View.VISIBLE);
                    if (isOnePayMethod) {
                        imageViewAliJN.setImageResource(R.drawable.checkbox_yellow_round_h);
                        selectedMethod = 9;
                    }
                    break;
            }
        }
    }

    // 支付方式选中数据清空
    private void clearSelect() {
        // Resets all seven checkbox images to unchecked. Only images change here; row visibility
        // is left alone.
        imageViewAlipay.setImageResource(R.drawable.checkbox_round_n);
        imageViewWechat.setImageResource(R.drawable.checkbox_round_n);
        imageViewUppay.setImageResource(R.drawable.checkbox_round_n);
        imageViewUnionPay.setImageResource(R.drawable.checkbox_round_n);
        imageViewIcbc.setImageResource(R.drawable.checkbox_round_n);
        imageViewWxJN.setImageResource(R.drawable.checkbox_round_n);
        imageViewAliJN.setImageResource(R.drawable.checkbox_round_n);
        // -1 is the "nothing chosen" value that the pay button checks.
        selectedMethod = -1;
    }

    /**
     * onActivityResult获得支付结果，如果想在Activity中得到新的开启的Activity关闭后返回的数据，需要使用系统提供的startActivityForResult(Intent intent,int requestCode)方法打开新的Activity。
     * 新的Activity关闭后，会向前面的Activity传回数据，为了得到传回的数据，我们必须在前面的Activity中重写onActivityResult(int requestCode, int resultCode, Intent data)方法。
     * requestCode：请求码，即调用startActivityForResult()传递过去的值
     * resultCode：结果码，结果码用于标识返回数据来自哪个新Activity
     * data：即是返回的数据，为Intent类型
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two request codes arrive here: a card payment result carrying a "pay_result" extra of
        // success, fail or cancel, and the return from the card-binding screen started by
        // openUpCard.
        switch (requestCode) {
            case PAYMENT_CODE_UNION_CARD_PAY:
                if (resultCode == RESULT_OK && data != null) {
                    // Assumes the returned Intent has extras and a non-null "pay_result". Values
                    // other than the three handled ones are ignored.
                    String result = data.getExtras().getString("pay_result");
                    if (result.equalsIgnoreCase("success")) {
                        paySuccess();
                    } else if (result.equalsIgnoreCase("fail")) {
                        Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                    } else if (result.equalsIgnoreCase("cancel")) {
                        Toast.makeText(this, "支付被取消", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case PAYMENT_CODE_OPEN_UNION_CARD_PAY:
                // After a binding succeeds the card list is fetched again. The false argument
                // means that a still-empty list only shows a toast instead of reopening the
                // binding screen, which would otherwise loop.
                if (resultCode == RESULT_OK) {
                    // 入参false：无卡时只提示，不再跳转开通页面
                    getBankCardList(false);
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, "开通被取消", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on selectedMethod. Each agent's success and "to confirm" callbacks both count as
     * paid and lead to paySuccess, except for code 8. Failure and cancel only show a toast and
     * leave the user here to choose again.
     */
    private void startPay() {
        if (selectedMethod == 3) { //支付宝支付
            // The agent is kept in a field so it stays reachable while the external Alipay flow
            // runs and calls back.
            ap = new AlipayPayment(this) {
                @Override
                protected void onAlipaySuccess(String info) {
                    paySuccess();
                }

                @Override
                protected void onAlipayFailure(String info) {
                    Toast.makeText(PayThirdActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                }

                @Override
                protected void onAlipayConfirming(String info) {
                    paySuccess();
                }

                @Override
                protected void onAlipayCancel(String info) {
                    Toast.makeText(PayThirdActivity.this, "支付被取消", Toast.LENGTH_LONG).show();
                }
            };

            // getParamsAndPay takes the order id and type to build the payment parameters; the
            // callbacks above report the outcome.
            ap.getParamsAndPay(orderId, orderType);
        } else if (selectedMethod == 4) { //工行支付
            ibp = new IcbcPayment(this) {
                @Override
                public void onPaySuccess(String code) {
                    paySuccess();
                }

                @Override
                public void onPayError(String code) {
                    Toast.makeText(PayThirdActivity.this, "支付失败:" + code, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPayToConfirm(String code) {
                    paySuccess();
                }

                @Override
                public void onPayCancel(String code) {
                    Toast.makeText(PayThirdActivity.this, "支付被取消", Toast.LENGTH_LONG).show();
                }
            };
            //如果要触发支付 需要调用此方法
            PayManager.startPay(orderId, orderType, ibp);
        } else if (selectedMethod == 5) { //银联支付
            // The UnionPay plugin path fetches a transaction string from the server in uppay, then
            // launches the plugin.
            uppay(orderId, orderType);
        } else if (selectedMethod == 6) { //微信支付
            wp = new WechatPayment(this) {
                @Override
                public void onPaySuccess(String code) {
                    paySuccess();
                }

                @Override
                public void onPayError(String code) {
                    Toast.makeText(PayThirdActivity.this, "支付失败:" + code, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPayToConfirm(String code) {
                    paySuccess();
                }

                @Override
                public void onPayCancel(String code) {
                    Toast.makeText(PayThirdActivity.this, "支付被取消", Toast.LENGTH_LONG).show();
                }
            };
            //如果要触发支付 需要调用此方法
            PayManager.startPay(orderId, orderType, wp);
        } else if (selectedMethod == 7) { // 银联卡支付
            // Bound-card payment starts by loading the user's cards. The true argument lets an
            // empty list open the card-binding screen.
            getBankCardList(true);
        } else if (selectedMethod == 8) { //jrcb微信支付
            // jrcb WeChat needs the hospital-side record id for the order type. For inPrePay or
            // any other type it stays null.
            String payId = null;
            if (orderType == OrderType.register) {
                payId = registerEntity.getId().toString();
            } else if (orderType == OrderType.recipe) {
                payId = balanceInfoEntity.getId();
            } else if (orderType == OrderType.medicineScan) {
                payId = medStoreOrderEntity.getId().toString();
            }
            // Copied into a final local so the anonymous agent below can use it in its callbacks.
            final String HISid = payId;

            wcp = new JrcbWechatPayAgent(this) {
                @Override
                public void onPaySuccess(String code) {
                    // 需要调用一次接口,通知后台,这个订单已经支付完成
                    payResultCallback(HISid);
                }

                @Override
                public void onPayError(String code) {
                    Toast.makeText(PayThirdActivity.this, "支付失败:" + code, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onPayToConfirm(String code) {
                    payResultCallback(HISid);
                }

                @Override
                public void onPayCancel(String code) {
                    Toast.makeText(PayThirdActivity.this, "支付被取消", Toast.LENGTH_LONG).show();
                }
            };
            //如果要触发支付 需要调用此方法
            PayManager.startPay(orderId, orderType, wcp);
        } else if (selectedMethod == 9) { //jrcb支付宝支付
            // jrcb Alipay resolves the record id the same way as code 8, but passes it to the
            // agent's constructor and goes straight to paySuccess on success.
            String payId = null;
            if (orderType == OrderType.register) {
                payId = registerEntity.getId().toString();
            } else if (orderType == OrderType.recipe) {
                payId = balanceInfoEntity.getId();
            } else if (orderType == OrderType.medicineScan) {
                payId = medStoreOrderEntity.getId().toString();
            }

            alp = new JrcbAlipayPayAgent(this, payId) {
                @Override
                protected void onPaySuccess(String code) {
                    paySuccess();
                }

                @Override
                protected void onPayError(String code) {
                    Toast.makeText(PayThirdActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                }

                @Override
                protected void onPayToConfirm(String code) {
                    paySuccess();
                }

                @Override
                protected void onPayCancel(String code) {
                    Toast.makeText(PayThirdActivity.this, "支付被取消", Toast.LENGTH_LONG).show();
                }
            };
            alp.getParamsAndPay(orderId, orderType);
        }
    }

    /**
     * Gets the payment parameters for the order from the server, then starts the UnionPay plugin
     * with them. The plugin's result comes back later through onActivityResult.
     */
    private void uppay(String orderId, OrderType orderType) {
        CookieStore cookieStore = new CookieStore(this);
        UppayPayment.UppayApi uppayApi = new ServiceBuilder<UppayPayment.UppayApi>(this, HttpUrlStore.loadBaseHttpUrl(this), UppayPayment.UppayApi.class).setCookie(cookieStore).create();
        if (uppayApi == null) {
            return;
        }
        if (mLoader != null && !mLoader.isShow()) {
            mLoader.showLoading(null);
        }
        uppayApi.getParams(orderType, orderId, new ApiCallback<String>(this, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (mLoader != null && mLoader.isShow()) {
                    mLoader.hideLoading();
                }
                if (result != null) {
                    // The two null arguments are the optional SP id and sysProvider of
                    // UPPayAssistEx.startPay. UPPAY_MODE is passed as the mode.
                    UPPayAssistEx.startPay(PayThirdActivity.this, null, null, result, UPPAY_MODE);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(PayThirdActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(PayThirdActivity.class.getSimpleName(), "支付失败:" + errorMessage);
                if (mLoader != null && mLoader.isShow()) {
                    mLoader.hideLoading();
                }
            }
        });
    }

    // 支付成功：通知刷新订单并进入支付结果页面
    private void paySuccess() {
        // A null Intent makes payResultInfo skip server confirmation and go straight to the
        // broadcast and the result page.
        payResultInfo(null);
    }

    /**
     * Reports a jrcb WeChat payment to the server using the record id, picking the callback
     * endpoint by order type. Whether the call succeeds or fails, it ends in paySuccess, so a
     * reporting error never keeps the user off the result page.
     */
    private void payResultCallback(String HISid) {
        CookieStore cookieStore = new CookieStore(this);
        // The 600 timeout given to ServiceBuilder is longer than the default used by the
        // channel-list calls.
        PayOnlineActivity.PaymentApi paymentApi = new ServiceBuilder<PayOnlineActivity.PaymentApi>(this, HttpUrlStore.loadBaseHttpUrl(this), PayOnlineActivity.PaymentApi.class).setTimeout(600).setCookie(cookieStore).create();
        if (paymentApi == null) {
            return;
        }

        if (mLoader != null && !mLoader.isShow()) {
            mLoader.showLoading(null);
        }
        // 通知服务器，订单支付成功
        if (orderType == OrderType.recipe) {
            paymentApi.balSuccessCallback(HISid, new ApiCallback<String>(this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String result) {
                    if (mLoader != null && mLoader.isShow()) {
                        mLoader.hideLoading();
                    }

                    // 去支付结果显示页面
                    paySuccess();
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                    Logger.e(PayThirdActivity.class.getSimpleName(), errorMessage);
                    if (mLoader != null && mLoader.isShow()) {
                        mLoader.hideLoading();
                    }
                    // 去支付结果显示页面
                    paySuccess();
                }
            });
        } else if (orderType == OrderType.register) {
            paymentApi.regSuccessCallback(HISid, new ApiCallback<String>(this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String result) {
                    if (mLoader != null && mLoader.isShow()) {
                        mLoader.hideLoading();
                    }

                    // 去支付结果显示页面
                    paySuccess();
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                    Logger.e(PayThirdActivity.class.getSimpleName(), errorMessage);
                    if (mLoader != null && mLoader.isShow()) {
                        mLoader.hideLoading();
                    }
                    // 去支付结果显示页面
                    paySuccess();
                }
            });
        } else if (orderType == OrderType.medicineScan) {
            paymentApi.qrSuccessCallback(HISid, new ApiCallback<String>(this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String result) {
                    if (mLoader != null && mLoader.isShow()) {
                        mLoader.hideLoading();
                    }
                    // 去支付结果显示页面
                    paySuccess();
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                    Logger.e(PayThirdActivity.class.getSimpleName(), errorMessage);
                    if (mLoader != null && mLoader.isShow()) {
                        mLoader.hideLoading();
                    }
                    // 去支付结果显示页面
                    paySuccess();
                }
            });
        } else {
            // Order types without a callback endpoint, such as inPrePay, skip the server call and
            // go straight to the result page.
            if (mLoader != null && mLoader.isShow()) {
                mLoader.hideLoading();
            }
            // 去支付结果显示页面
            paySuccess();
        }
    }

    // 有返回数据时先回调服务器确认支付，否则直接广播并进入支付结果显示页面
    private void payResultInfo(Intent dataIntent) {
        // Only goTokenPay passes an Intent. Medicine-scan and inpatient orders confirm by the
        // "paymentSn" it carries. Recipe and register orders confirm by orderId, so they get null.
        if (dataIntent != null) {
            if (orderType == OrderType.medicineScan || orderType == OrderType.inPrePay) {
                payResultCallbackHis(dataIntent.getStringExtra("paymentSn"));
            } else {
                payResultCallbackHis(null);
            }
        } else {
            Intent intent = new Intent();
            // The "MAINACTIVITY_NEW_ORDER" broadcast is sent before the result page opens so that
            // listeners can refresh their order lists.
            intent.setAction("MAINACTIVITY_NEW_ORDER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendBroadcast(intent);
            goPayResult();
        }
    }

    // 回调服务器确认支付结果
    private void payResultCallbackHis(String paymentSn) {
        CookieStore cookieStore = new CookieStore(this);
        PayOnlineActivity.PaymentApi paymentApi = new ServiceBuilder<PayOnlineActivity.PaymentApi>(this, HttpUrlStore.loadBaseHttpUrl(this), PayOnlineActivity.PaymentApi.class).setTimeout(600).setCookie(cookieStore).create();
        if (paymentApi == null) {
            return;
        }

        if (mLoader != null && !mLoader.isShow()) {
            mLoader.showLoading(null);
        }
        if (orderType == OrderType.recipe) {
            paymentApi.balSuccessCallback(orderId, new ApiCallback<String>(this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String result) {
                    if (mLoader != null && mLoader.isShow()) {
                        mLoader.hideLoading();
                    }

                    if ("OK".equals(result)) {
                        Intent intent = new Intent();
                        intent.setAction("MAINACTIVITY_NEW_ORDER");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendBroadcast(intent);
                        goPayResult();
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                    Logger.e(PayThirdActivity.class.getSimpleName(), errorMessage);
                    if (mLoader != null && mLoader.isShow()) {
                        mLoader.hideLoading();
                    }
                    goPayResult();
                }
            });
        } else if (orderType == OrderType.register) {
            paymentApi.regSuccessCallback(orderId, new ApiCallback<String>(this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String result) {
                    if (mLoader != null && mLoader.isShow()) {
                        mLoader.hideLoading();
                    }
                    if ("OK".equals(result)) {
                        goPayResult();
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                    Logger.e(PayThirdActivity.class.getSimpleName(), errorMessage);
                    if (mLoader != null && mLoader.isShow()) {
                        mLoader.hideLoading();
                    }
                    goPayResult();
                }
            });
        } else if (orderType == OrderType.medicineScan || orderType == OrderType.inPrePay) {
            // 查询银联卡支付结果
            UnionPayService apiService = new ServiceBuilder<UnionPayService>(this, HttpUrlStore.loadBaseHttpUrl(this), UnionPayService.class).setCookie(cookieStore).create();
            if (apiService == null) {
                if (mLoader != null && mLoader.isShow()) {
                    mLoader.hideLoading();
                }
                return;
            }
            // This one compares "OK" ignoring case, while the recipe and register branches need an
            // exact "OK".
            apiService.queryPayment(paymentSn, new ApiCallback<String>(this, String.class) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, String result) {
                    if (mLoader != null && mLoader.isShow()) {
                        mLoader.hideLoading();
                    }
                    if ("OK".equalsIgnoreCase(result)) {
                        Intent intent = new Intent();
                        intent.setAction("MAINACTIVITY_NEW_ORDER");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendBroadcast(intent);
                        goPayResult();
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                    Logger.e(PayThirdActivity.class.getSimpleName(), errorMessage);
                    if (mLoader != null && mLoader.isShow()) {
                        mLoader.hideLoading();
                    }
                    goPayResult();
                }
            });
        }
    }


    /**
     * Opens PayResultActivity and finishes this one. The order number and title are read back from
     * the labels, not from the fields, so they match what the user saw.
     */
    private void goPayResult() {
        Intent intent = new Intent();
        intent.putExtra("tn", textViewTn.getText().toString().trim());
        intent.putExtra("orderName", textViewName.getText().toString().trim());
        intent.putExtra("orderAmt", totalPayAmt);
        // Passes the return-target class on, so the result page can go back to the same screen as
        // toHomePage.
        intent.putExtra("activity", activity);
        intent.setClass(this, PayResultActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Channel agents built in startPay. Each new payment attempt replaces the previous one.
     */
    private AlipayPayment ap;
    private IcbcPayment ibp;
    private WechatPayment wp;
    private JrcbWechatPayAgent wcp;
    private JrcbAlipayPayAgent alp;

    /**
     * Order entities from the Intent. Which ones are present depends on orderType, and code
     * reading them checks the type rather than null.
     */
    private HisRegisterEntity registerEntity;
    private HisBalanceInfoEntity balanceInfoEntity;
    private MedStoreOrderEntity medStoreOrderEntity;
    private HisInPrePayEntity hisInPrePayEntity;
    private PersonInfoEntity personInfoEntity;

    /**
     * Screen to return to after payment or exit. It is null until given by the Intent, and
     * toHomePage substitutes HomeActivity.
     */
    private Class activity = null;
    private OrderType orderType;
    private String orderId;
    private String tn;
    private String table01LegId;
    /**
     * Amount strings are shown as given, with no parsing or formatting.
     */
    private String ownPayAmt;
    private String totalPayAmt;
    /**
     * When set, the order is submitted through payOnline before the channel list is fetched.
     */
    private boolean insuZreoRun = false;

    // 是否直接进入本界面，返回时需确认退出
    private boolean directThird = false;

    private RequestQueue mQueue;
    private ImageLoader mImageLoader;
    private LoadingDialog2 mLoader;

    /**
     * Fields from here down belong to the bound-card flow: the phone/SMS popup (selectPop), the
     * card list popup (cardPop), the user's cards, and the one chosen for payment.
     */
    private InputMethodManager mInputMethodManager;
    private PopupWindow selectPop;
    private RelativeLayout selectPopLayout;
    private RelativeLayout popInputPhone;
    private Button popBtnSend;
    private GridPasswordView popGridPsw;
    private Button popBtnPay;
    private PopupWindow cardPop;
    private RelativeLayout cardPopLayout;
    /**
     * Filled by getBankCardList and shown by the adapter in selectUpCard. The same list instance
     * is cleared and refilled, never replaced.
     */
    private List<CupTokenData> cupTokenDataList;
    /**
     * Card used for SMS and token payment. It defaults to the first card returned and is changed
     * through setCurUpToken.
     */
    private CupTokenData selectedCupTokenData;
    /**
     * Window attributes captured when a popup is shown. The dim is set to 0.3 while a popup is
     * open, and the dismiss listeners restore 1 through this same object.
     */
    private WindowManager.LayoutParams lp;
    private static final String UPPAY_MODE = "01";
    private static final int PAYMENT_CODE_UNION_CARD_PAY = 10;
    private static final int PAYMENT_CODE_OPEN_UNION_CARD_PAY = 11;

    /**
     * Main-thread handler that turns countdown ticks and the fast-pay fallback into changes to the
     * popup views.
     */
    private Handler popTn;
    /**
     * Timer that drives the SMS countdown. sendSMS cancels it and makes a new one for each send,
     * because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer popTimerTask;
    /**
     * Length of the SMS resend countdown in seconds.
     */
    private int secondTotal = 60;
    /**
     * True only after the server accepted an SMS send. The six-digit code is submitted only while
     * it is true.
     */
    private boolean popCanSend = false;
    /**
     * Medicine-scan orders first try payment without an SMS code. This flag marks that attempt and
     * is cleared when it ends or falls back.
     */
    private boolean fastPayment = false;

    @SuppressLint("HandlerLeak")
    public void initUnionPay() {
        // Inflates both popup layouts once. selectCuPayLayout and selectUpCard look up and rewire
        // their child views each time they show.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // 输入手机号界面
        selectPopLayout = (RelativeLayout) inflater.inflate(R.layout.view_unionpay_popup, null);
        // 选择银行卡界面
        cardPopLayout = (RelativeLayout) inflater.inflate(R.layout.view_unionpay_popup_cards, null);
        // 调用InputMethodManager，主要是为了显示和隐藏输入法
        mInputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // 银行卡列表数据
        cupTokenDataList = new ArrayList<>();
        popTimerTask = new Timer();
        // Message codes: a positive what is the seconds left, shown with the resend format. 0 ends
        // the countdown and re-enables the send button. -1 comes from goTokenPay when the server
        // asks for an SMS: the popup switches from the single pay button to the phone and code
        // inputs.
        popTn = new Handler() {
            String msgFormat = getResources().getString(R.string.insurance_addmod_sms_btn_resend);

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what > 0) {
                    popBtnSend.setText(MessageFormat.format(msgFormat, msg.what));
                } else if (msg.what == 0) {
                    // This cancels the current Timer, so the next send must create a new one.
                    // sendSMS does that.
                    popTimerTask.cancel();
                    popBtnSend.setText(getResources().getString(R.string.insurance_addmod_sms_btn_send));
                    popBtnSend.setClickable(true);
                    popBtnSend.setTextColor(getResources().getColor(R.color.gray_orginal));
                } else if (msg.what == -1) {
                    popBtnPay.setVisibility(View.GONE);
                    popInputPhone.setVisibility(View.VISIBLE);
                    popGridPsw.setVisibility(View.VISIBLE);
                    Toast.makeText(PayThirdActivity.this, getString(R.string.activity_payonline_error_nofast), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    //------------------------------------------------------------------------------
    //--------------------------- getBankCardList获取已绑定银行卡列表 ------------------
    //------------------------------------------------------------------------------
    // 获取已绑定银行卡列表
    private void getBankCardList(final boolean confirmPay) {
        // Loads the user's bound cards. An empty list either opens binding (confirmPay true) or
        // only informs (false). A non-empty list selects the first card and opens the SMS popup. A
        // null result does nothing.
        CookieStore cookieStore = new CookieStore(this);
        UnionPayService apiService = new ServiceBuilder<UnionPayService>(this, HttpUrlStore.loadBaseHttpUrl(this), UnionPayService.class).setTimeout(600).setCookie(cookieStore).create();
        if (apiService == null) return;

        if (mLoader != null && !mLoader.isShow()) mLoader.showLoading(null);
        apiService.getCardList(new ApiCallback<List<CupTokenData>>(this, new TypeReference<List<CupTokenData>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<CupTokenData> result) {
                if (mLoader != null && mLoader.isShow()) mLoader.hideLoading();
                if (result != null) {
                    if (result.isEmpty()) {
                        if (confirmPay) {
                            openUpCard();
                        } else {
                            Toast.makeText(PayThirdActivity.this, "您尚未绑定银行卡，请先绑定银行卡", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        cupTokenDataList.clear();
                        cupTokenDataList.addAll(result);
                        // Resets the chosen card to the first entry on every load, dropping any
                        // earlier choice.
                        selectedCupTokenData = cupTokenDataList.get(0);
                        selectCuPayLayout();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                    Toast.makeText(PayThirdActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                }
                Logger.e(PayThirdActivity.class.getSimpleName(), errorMessage);
                if (mLoader != null && mLoader.isShow()) mLoader.hideLoading();
            }
        });
    }

    //------------------------------------------------------------------------------
    //-------------------------------- select CuPayLayout选择银联支付银行卡 ---------
    //------------------------------------------------------------------------------
    // 显示输入手机号界面
    private void selectCuPayLayout() {
        // The popup object is created once and reused. Its listeners and texts below are reset on
        // every call, so they always use the current card and order.
        if (selectPop == null) {
            selectPop = new PopupWindow(selectPopLayout);
            selectPop.setWidth(getScreenWidth() * 4 / 5);
            selectPop.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            selectPop.update();
            selectPop.setBackgroundDrawable(new ColorDrawable(0));
            selectPop.setOutsideTouchable(true);
            selectPop.setAnimationStyle(R.style.PopupAnimation);
            //设置可以获取焦点
            selectPop.setFocusable(true);
            selectPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // 拦截外部点击，点击空白处不关闭
        selectPop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });

        selectPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On any dismissal the code input is cleared, the countdown stopped, the send
                // button re-enabled and the window dim undone. The keyboard is hidden once more
                // after 100 ms for the case where it reappears while the popup animates out.
                closeInputWindow(popGridPsw);
                hideSoftInput();
                popGridPsw.clearPassword();
                if (popTimerTask != null) {
                    popTimerTask.cancel();
                }

                popBtnSend.setClickable(true);
                popBtnSend.setTextColor(getResources().getColor(R.color.gray_orginal));
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideSoftInput();
                    }
                }, 100);
            }
        });

        // 关闭窗口
        ImageView imageViewClose = (ImageView) selectPopLayout.findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPop.dismiss();
            }
        });

        // Shows the same order title as the main screen, chosen by order type.
        TextView textViewContent = (TextView) selectPopLayout.findViewById(R.id.textViewContent);
        if (orderType == OrderType.register) {
            textViewContent.setText(getString(R.string.activity_home_order_title_reg));
        } else if (orderType == OrderType.recipe) {
            textViewContent.setText(getString(R.string.activity_home_order_title_cli));
        } else if (orderType == OrderType.medicineScan) {
            textViewContent.setText(getString(R.string.activity_home_order_title_drug));
        } else if (orderType == OrderType.inPrePay) {
            textViewContent.setText(getString(R.string.activity_inhos_main_title));
        }

        TextView textViewAmount = (TextView) selectPopLayout.findViewById(R.id.textViewAmount);
        textViewAmount.setText(ownPayAmt);

        ImageView imageViewCard = (ImageView) selectPopLayout.findViewById(R.id.imageViewCard);
        // This line reads selectedCupTokenData before the null check below, so a card must already
        // be selected. The bank logo loads from its URL, with the UnionPay logo as placeholder and
        // error image.
        if (StringUtils2.isNotEmpty(selectedCupTokenData.getBankLogoUrl())) {
            mImageLoader.get(selectedCupTokenData.getBankLogoUrl(), com.android.volley.toolbox.ImageLoader.getImageListener(imageViewCard, R.drawable.logo_unionpay, R.drawable.logo_unionpay));
        }

        TextView textViewCard = (TextView) selectPopLayout.findViewById(R.id.textViewCard);
        if (selectedCupTokenData != null) {
            textViewCard.setText(selectedCupTokenData.getIssInsName() + selectedCupTokenData.getPayCardType() + "(" + selectedCupTokenData.getAccNo() + ")");
        }

        RelativeLayout relativeLayoutCard = (RelativeLayout) selectPopLayout.findViewById(R.id.layoutCard);
        relativeLayoutCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card list replaces this popup. It is shown 200 ms later so the dismiss, and
                // its dim restore, finish before the new popup captures lp.
                selectPop.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectUpCard();
                    }
                }, 200);
            }
        });

        popInputPhone = (RelativeLayout) selectPopLayout.findViewById(R.id.layoutPhone);
        TextView textViewPhone = (TextView) selectPopLayout.findViewById(R.id.textViewPhone);
        // Masks the stored phone number: it keeps the first three characters, inserts "****", and
        // keeps everything from index 7. For example, "12345678901" becomes "123****8901". The
        // value needs at least seven characters.
        textViewPhone.setText(selectedCupTokenData.getCustomerInfo().substring(0, selectedCupTokenData.getCustomerInfo().length() - selectedCupTokenData.getCustomerInfo().substring(3).length()) + "****" + selectedCupTokenData.getCustomerInfo().substring(7));
        popBtnSend = (Button) selectPopLayout.findViewById(R.id.buttonSend);
        popBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSMS();
            }
        });

        popGridPsw = (GridPasswordView) selectPopLayout.findViewById(R.id.gridpwd);
        popGridPsw.setPasswordVisibility(true);
        popGridPsw.setPasswordType(PasswordType.NUMBER);
        popGridPsw.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // A full six-digit code pays at once, but only after a successful SMS send.
                // Otherwise the input is cleared and the user is asked to request a code first.
                if (psw.length() == 6) {
                    if (popCanSend) {
                        selectPop.dismiss();
                        // Reset before paying so that the same SMS cannot be submitted a second
                        // time.
                        popCanSend = false;
                        goTokenPay(psw);
                    } else {
                        popGridPsw.clearPassword();
                        Toast.makeText(PayThirdActivity.this, "请先获取验证码", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onInputFinish(String psw) {
            }
        });

        popBtnPay = (Button) selectPopLayout.findViewById(R.id.buttonPay);
        popBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast payment sends an empty SMS code. If the server answers "sms", goTokenPay
                // switches the popup to the code inputs.
                goTokenPay("");
            }
        });

        // The first display for a medicine-scan order uses fast mode: pay button only, no phone or
        // code inputs. Showing the popup again flips fastPayment, so the next display uses the SMS
        // inputs.
        if (orderType == OrderType.medicineScan && !fastPayment) {
            popBtnPay.setVisibility(View.VISIBLE);
            popInputPhone.setVisibility(View.GONE);
            popGridPsw.setVisibility(View.GONE);
            fastPayment = true;
        } else {
            popBtnPay.setVisibility(View.GONE);
            popInputPhone.setVisibility(View.VISIBLE);
            popGridPsw.setVisibility(View.VISIBLE);
            fastPayment = false;
        }

        if (selectPop != null && !selectPop.isShowing()) {
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            selectPop.showAtLocation(layoutRoot, Gravity.CENTER, 0, 0);
            // The keyboard is forced open only in SMS mode, after 100 ms so the popup window
            // exists to receive it.
            if (!fastPayment) {
                // 延迟显示键盘
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mInputMethodManager.toggleSoftInput(1000, InputMethodManager.SHOW_FORCED);
                    }
                }, 100);
            }
        }
    }

    //------------------------------------------------------------------------------
    //--------------------------------- sendSMS验证码发送 -----------------------------
    //------------------------------------------------------------------------------
    // 短信发送
    private void sendSMS() {
        // Requests a payment SMS for the selected card and order. The send button is disabled with
        // a sending label until the call returns.
        CookieStore cookieStore = new CookieStore(this);
        UnionPayService apiService = new ServiceBuilder<UnionPayService>(this, HttpUrlStore.loadBaseHttpUrl(this), UnionPayService.class).setCookie(cookieStore).create();
        if (apiService == null) {
            return;
        }

        popBtnSend.setClickable(false);
        popBtnSend.setTextColor(getResources().getColor(R.color.gray_hint));
        popBtnSend.setText("短信发送中");
        // Cleared until the server confirms this send, so a code typed meanwhile is not submitted.
        popCanSend = false;
        apiService.sendSms(orderType.toString(), orderId, selectedCupTokenData.getId().toString(), selectedCupTokenData.getCustomerInfo(), new ApiCallback<String>(this, String.class) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, String result) {
                        // Only "OK" allows the code to be used. Any other text is shown as a toast
                        // and closes the popup, but the countdown below still starts.
                        if ("OK".equalsIgnoreCase(result)) {
                            popCanSend = true;
                        } else {
                            selectPop.dismiss();
                            Toast.makeText(PayThirdActivity.this, result, Toast.LENGTH_LONG).show();
                        }
                        // 倒计时，每秒通知一次剩余秒数
                        task = new TimerTask() {
                            // Counts down from secondTotal. With 60 it posts 60, 59, ... 0, then
                            // cancels after count drops to -1, which is 61 ticks, one per second
                            // starting at once.
                            int count = secondTotal;

                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = count--;
                                popTn.sendMessage(msg);
                                if (count < 0) {
                                    cancel();
                                }
                            }
                        };

                        // The task is scheduled only if the timer field is non-null. It always is
                        // once initUnionPay has run, because onDestroy is the only place that
                        // nulls it.
                        if (popTimerTask != null) {
                            // 已取消的Timer不能再调度，换一个新的
                            popTimerTask.cancel();
                            popTimerTask = new Timer();
                            popTimerTask.schedule(task, 0, 1000);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                            Toast.makeText(PayThirdActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(PayThirdActivity.class.getSimpleName(), errorMessage);
                        // On failure the button is restored with the plain send label, so the user
                        // can retry.
                        popBtnSend.setClickable(true);
                        popBtnSend.setTextColor(getResources().getColor(R.color.gray_orginal));
                        popBtnSend.setText(R.string.activity_payonline_sendsms);
                    }
                }
        );
    }

    // 短信倒计时任务
    private TimerTask task;

    //------------------------------------------------------------------------------
    //---------------------------------- selectUpCard显示已绑定的银行卡列表 ---------------
    //------------------------------------------------------------------------------
    // 显示银行卡选择界面
    private void selectUpCard() {
        // Sizes the list popup in dp and converts it with the display density: 60 per card plus
        // 110 for the header and add row. For example, 2 cards at density 3.0 give 230 dp, which
        // is 690 px.
        float dimension = getResources().getDisplayMetrics().density;
        if (cardPop == null) {
            cardPop = new PopupWindow(cardPopLayout);
            cardPop.setWidth(getScreenWidth() * 4 / 5);
        }
        int height = (cupTokenDataList.size() * 60 + 110);
        cardPop.setHeight((int) (height * dimension));
        cardPop.update();
        cardPop.setBackgroundDrawable(new ColorDrawable(0));

        // Neither focusable nor outside-touchable, and outside touches are consumed, so the list
        // closes only through the back icon, adding a card, or setCurUpToken.
        cardPop.setOutsideTouchable(false);
        cardPop.setFocusable(false);
        cardPop.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    return true;
                }
                return false;
            }
        });

        cardPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        // 返回支付窗口
        ImageView imageViewBack = (ImageView) cardPopLayout.findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardPop.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectCuPayLayout();
                    }
                }, 100);

            }
        });

        TextView textViewAdd = (TextView) cardPopLayout.findViewById(R.id.textViewAdd);
        textViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a card opens the binding screen. Its result comes back under
                // PAYMENT_CODE_OPEN_UNION_CARD_PAY and reloads the list.
                cardPop.dismiss();
                openUpCard();
            }
        });

        ListView cardListView = (ListView) cardPopLayout.findViewById(R.id.listView);
        // A new adapter is attached each time the popup is shown, over the shared
        // cupTokenDataList.
        UnionPayCardAdapter cardAdapter = new UnionPayCardAdapter(this, cupTokenDataList);
        cardListView.setAdapter(cardAdapter);

        if (cardPop != null && !cardPop.isShowing()) {
            lp = getWindow().getAttributes();
            lp.alpha = 0.3f;
            getWindow().setAttributes(lp);
            cardPop.showAtLocation(layoutRoot, Gravity.CENTER, 0, 0);
        }
    }

    // 跳到开通银行卡页面
    private void openUpCard() {
        // Passes the order and insured-person data that the binding screen needs. The person
        // entity may be null if it was not in the launching Intent.
        Intent intent = new Intent();
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        intent.putExtra("personInfoEntity", personInfoEntity);
        intent.setClass(this, UnionPayBankActivity.class);
        startActivityForResult(intent, PAYMENT_CODE_OPEN_UNION_CARD_PAY);
    }

    //------------------------------------------------------------------------------
    //--------------------------------------- goTokenPay token支付  ------------------
    //------------------------------------------------------------------------------
    // token支付
    private void goTokenPay(String popGridPswCode) {
        // Submits the bound-card payment with the SMS code (empty in fast mode), card id, device
        // id and IP. A returned serial number goes to payResultInfo for server confirmation.
        CookieStore cookieStore = new CookieStore(this);
        UnionPayService apiService = new ServiceBuilder<UnionPayService>(this, HttpUrlStore.loadBaseHttpUrl(this), UnionPayService.class).setTimeout(600).setCookie(cookieStore).create();
        if (apiService == null) {
            // If the service cannot be built during a fast attempt, the popup is closed so it does
            // not stay open over nothing.
            if (fastPayment && selectPop != null && selectPop.isShowing()) {
                fastPayment = false;
                selectPop.dismiss();
            }
            return;
        }

        if (mLoader != null && !mLoader.isShow()) mLoader.showLoading(null);

        BankCardData bankCardData = new BankCardData();
        bankCardData.setOrderId(orderId);
        bankCardData.setOrderType(orderType);
        bankCardData.setSms(popGridPswCode);
        bankCardData.setBankCardId(selectedCupTokenData.getId());

        // The device id is obtained only with READ_PHONE_STATE granted. Without it the payment
        // stops here with a toast, and no permission request is made.
        int readPhoneState = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if (readPhoneState != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "您需要先授予读取手机设备信息的的权限", Toast.LENGTH_LONG).show();
            if (mLoader != null && mLoader.isShow()) mLoader.hideLoading();
            return;
        } else {
            bankCardData.setDeviceId(NetworkUtils.getIMEIOrUuid(this));
        }
        bankCardData.setIp(NetUtils.getIpAddress(this));

        apiService.tokenPay(bankCardData, new ApiCallback<BankCardPayResult>(this, BankCardPayResult.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, BankCardPayResult result) {
                if (mLoader != null && mLoader.isShow()) mLoader.hideLoading();
                // A finished fast attempt closes its popup. In SMS mode the popup was already
                // dismissed when the code was entered.
                if (fastPayment && selectPop != null && selectPop.isShowing()) {
                    fastPayment = false;
                    selectPop.dismiss();
                }
                if (result != null) {
                    Intent data = new Intent();
                    data.putExtra("paymentSn", result.getSn());
                    payResultInfo(data);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable rawData) {
                // "sms" as the error message means the server needs a code: fast mode ends and
                // popTn switches the open popup to the SMS inputs. This branch calls equals on
                // errorMessage, so it expects a non-null message.
                if (errorMessage.equals("sms")) {
                    fastPayment = false;
                    Message m = new Message();
                    m.what = -1;
                    popTn.sendMessage(m);
                } else {
                    if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                        Toast.makeText(PayThirdActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                    Logger.e(PayThirdActivity.class.getSimpleName(), errorMessage);
                    if (fastPayment && selectPop != null && selectPop.isShowing()) {
                        fastPayment = false;
                        selectPop.dismiss();
                    }
                }

                if (mLoader != null && mLoader.isShow()) mLoader.hideLoading();
            }
        });
    }

    //------------------------------------------------------------------------------
    //--------------------------------------- 工具方法程序  ---------------------------
    //------------------------------------------------------------------------------
    // 获取窗口可见区域宽度
    private int getScreenWidth() {
        // Returns the right edge of the window's visible frame, used as the screen width. For
        // example, 1080 gives popups 864 px wide.
        Rect outRect1 = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect1);
        return outRect1.right;
    }

    /**
     * 获取当前支付银行卡
     */
    public CupTokenData getCurUpToken() {
        return selectedCupTokenData;
    }

    /**
     * 更新当前银行卡
     */
    public void setCurUpToken(CupTokenData curCupToken) {
        this.selectedCupTokenData = curCupToken;
        if (cardPop != null && cardPop.isShowing()) {
            cardPop.dismiss();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectCuPayLayout();
                }
            }, 100);
        }
    }
}
