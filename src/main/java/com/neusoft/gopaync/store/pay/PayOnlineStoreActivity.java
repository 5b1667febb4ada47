/*
 * Runs the medical-insurance payment screen for a list of store orders handed in by the launching
 * screen. The insured person comes either from the intent (when "isChronic" is set) or from an
 * InsuranceFetcher. Each time a person is set, putInsuranceData asks the server for the insurance
 * type and for the payment breakdown and bound phone number of those orders. The user then
 * requests an SMS code, whose resend countdown runs on a Timer and is drawn through a Handler, and
 * enters that code and a PIN. submitPayment posts them, with the PIN RSA-encrypted, and opens the
 * order result screen. Below API 21, results from the insurance screens arrive as bus events
 * rather than through onActivityResult, and both paths share the same handling.
 */
package com.neusoft.gopaync.store.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.account.data.SITypeEntity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.order.data.OrderCreateResponseData;
import com.neusoft.gopaync.function.order.data.OrderResponseData;
import com.neusoft.gopaync.insurance.InsuranceAddModActivity;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.neusoft.gopaync.store.order.OrderListActivity;
import com.neusoft.gopaync.store.order.OrderResultActivity;
import com.neusoft.gopaync.store.pay.data.MedicareMsgRequestData;
import com.neusoft.gopaync.store.pay.data.MedicareMsgResponseData;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Screen state fills in asynchronously. msgLoaded gates submission, and the SMS and PIN layouts
 * are made visible only when the insurance-type request succeeds with data.
 */
public class PayOnlineStoreActivity extends SiActivity {

    /**
     * Request codes shared by onActivityResult and onAgentEvent, so each must stay distinct from
     * the other two.
     */
    private static final int REQUEST_INSURANCE_EDIT = 1;
    private static final int REQUEST_INSURANCE_ADD = 2;
    /**
     * Used when the authorisation screen is opened from the auth popup; its result is handled the
     * same way as REQUEST_INSURANCE_ADD.
     */
    private static final int REQUEST_INSUR_AGENT = 333;

    // 包含金额信息的视图
    private ScrollView mainScroll;
    //参保地视图
    private RelativeLayout orgLayout;
    private TextView orgNameText;
    private TextView orgAccountText;
    //支付信息
    private TextView totalCostText;
    private TextView pubCostText;
    private TextView payCostText;
    private TextView ownCostText;
    //验证码
    private RelativeLayout phoneLayout;
    private Button sendButton;
    private TextView phoneText;
    private EditText smsEdit;
    //PIN码
    private RelativeLayout pinLayout;
    private EditText pinEdit;
    //完成
    private Button okayButton;
    private LoadingDialog2 loadingDialog;

    //参保信息
    private PersonInfoEntity personInfo = null;
    /**
     * Read from the intent. When true, the caller fixes the person: the org row ignores taps and
     * no fetch is made.
     */
    private boolean isChronic = false;
    /**
     * Set true only in the getMedicareMsg success callback. It is reset on that request's failure
     * and when putInsuranceData receives null, and validateInputs refuses to submit while it is
     * false.
     */
    private boolean msgLoaded = false;

    /**
     * Holds the last successful getMedicareMsg response. sendSmsCode takes the phone number from
     * here, so no SMS can be requested before it loads.
     */
    private MedicareMsgResponseData medicareMsg;

    // 订单列表
    private List<OrderResponseData> orderList;
    // 默认重发时间(秒)
    private int resendSeconds = 60;
    /**
     * A new Timer and task are created on each successful SMS send. The handler cancels the timer
     * when the count reaches zero, and onDestroy cancels both.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Built in initHandler. It receives the countdown ticks posted from the Timer's background
     * thread and updates the send button.
     */
    private Handler handler;
    // 参保类型
    private SITypeEntity siType;

    // 参保信息获取器
    private InsuranceFetcher personFetcher;

    /**
     * Built on the first showAuthPopup call and reused afterwards.
     */
    private PopupWindow popupWindow;
    private RelativeLayout authPopupView;
    /**
     * Window attributes captured each time the popup is shown, so the dismiss listener can restore
     * full opacity on the same object.
     */
    private WindowManager.LayoutParams layoutParams;

    /**
     * Class passed as the "activity" extra. onBackPressed restarts it with CLEAR_TOP before this
     * screen closes.
     */
    private Class returnActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_paydeliver);

        // Bus registration happens only below API 21, where the insurance screens report results
        // by event. onDestroy unregisters under the same condition.
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().register(this);
        }
        // initView must run first, because initData may write the person's name into orgNameText
        // and start requests whose callbacks fill the views.
        initView();
        initData();
        initEvent();
        initHandler();
    }

    @Override
    protected void initView() {
        mainScroll = (ScrollView) findViewById(R.id.layoutMain);

        orgLayout = (RelativeLayout) findViewById(R.id.layoutOrg);
        orgNameText = (TextView) findViewById(R.id.textViewOrg);
        orgAccountText = (TextView) findViewById(R.id.textViewOrgAccount);

        totalCostText = (TextView) findViewById(R.id.textViewOrderTotcost);
        pubCostText = (TextView) findViewById(R.id.textViewOrderPubcost);
        payCostText = (TextView) findViewById(R.id.textViewOrderPaycost);
        ownCostText = (TextView) findViewById(R.id.textViewOrderOwncost);

        phoneLayout = (RelativeLayout) findViewById(R.id.layoutPhone);
        sendButton = (Button) findViewById(R.id.buttonSend);
        phoneText = (TextView) findViewById(R.id.textViewPhone);
        smsEdit = (EditText) findViewById(R.id.textViewSMS);

        pinLayout = (RelativeLayout) findViewById(R.id.layoutPIN);
        pinEdit = (EditText) findViewById(R.id.textViewPIN);

        okayButton = (Button) findViewById(R.id.buttonOkay);

        // One dialog is shared by requestMedicareMsg and submitPayment. Each shows it only if it
        // is not already showing and hides it in both callbacks.
        loadingDialog = LoadingDialog2.createProgrssDialog(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated once with no parent; showAuthPopup wraps it in the
        // PopupWindow.
        authPopupView = (RelativeLayout) inflater.inflate(R.layout.view_insurance_auth_need_popup, null);
        // The SMS field stays disabled until a code has been sent successfully.
        smsEdit.setEnabled(false);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getLogoAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, ResourcesCompat.getDrawable(getResources(), R.drawable.logo_ybqb, null));
        // Must come before the branch below, because it sets isChronic, personInfo and orderList.
        readIntentData();
        // On the chronic path the person is fixed. If none was passed, the screen stays without
        // amounts, msgLoaded stays false and submission is refused.
        if (isChronic) {
            orgNameText.setCompoundDrawables(null, null, null, null);
            if (personInfo == null) {
                return;
            } else {
                putInsuranceData(personInfo);
            }
        } else {
            loadPersonInfo();
        }

    }

    @Override
    protected void initEvent() {
        // Tapping the org row lets the user pick another insured person, except on the chronic
        // path.
        orgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChronic) {
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(PayOnlineStoreActivity.this, InsuranceManagementActivity.class);
                // Below API 21 the management screen is started plainly with the request code as
                // an extra, and its result comes back through onAgentEvent.
                if (Build.VERSION.SDK_INT < 21) {
                    intent.putExtra("REQUEST_CODE", REQUEST_INSURANCE_EDIT);
                    startActivity(intent);
                } else {
                    startActivityForResult(intent, REQUEST_INSURANCE_EDIT);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block repeated sends. sendSmsCode re-enables it on its early
                // returns and on failure, and the handler re-enables it when the countdown reaches
                // zero.
                sendButton.setClickable(false);
                sendSmsCode();

            }
        });
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block double submission. It is re-enabled here when validation
                // fails, and in both payment callbacks.
                okayButton.setClickable(false);
                if (validateInputs()) {
                    submitPayment();
                } else {
                    okayButton.setClickable(true);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The edit result carries the person under "PersonInfoEntity", while the add and auth
        // results use "personInfoEntity"; the keys differ in case.
        switch (requestCode) {
            case REQUEST_INSURANCE_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity info = (PersonInfoEntity) intent.getSerializableExtra("PersonInfoEntity");
                    putInsuranceData(info);
                }
                break;
            case REQUEST_INSURANCE_ADD:
            case REQUEST_INSUR_AGENT:
                if (resultCode == Activity.RESULT_OK) {
                    // 默认添加第一个信息
                    PersonInfoEntity info = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
                    putInsuranceData(info);
                    // 是否需要授权，显示提示框跳转
                    if (!info.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), info.getName()), info);
                    }
                } else if (resultCode == 0) {
                    finish();
                }
                break;
        }
    }

    /**
     * Given a non-null person, it replaces the current one, shows the name and starts two
     * independent requests whose responses may arrive in either order. Given null, it clears the
     * name and msgLoaded so submission is refused. The old medicareMsg and the amounts shown are
     * left as they were.
     */
    public void putInsuranceData(PersonInfoEntity info) {
        if (info != null) {
            personInfo = info;
            if (orgNameText != null) {
                orgNameText.setText(info.getName());
            }
            loadSiType();
            requestMedicareMsg();
        } else {
            if (orgNameText != null) {
                orgNameText.setText("");
            }
            personInfo = null;
            msgLoaded = false;
        }
    }

    /**
     * Does nothing without both a person and the order list, for example when the intent carried
     * no "OrderResponseDataList".
     */
    private void requestMedicareMsg() {
        if (personInfo == null || orderList == null) {
            return;
        }
        CookieStore cookieStore = new CookieStore(this);
        MedicarePayApi api = (MedicarePayApi) new ServiceBuilder<>(this, HttpUrlStore.loadStoreHttpUrl(this), MedicarePayApi.class).setCookie(cookieStore).create();
        if (api == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        MedicareMsgRequestData param = new MedicareMsgRequestData();
        param.setPersonInfoEntity(personInfo);
        // The request sends only the order ids, in list order; for example, orders 11 and 12
        // become [11, 12].
        List<Long> ids = new ArrayList<>();
        for (OrderResponseData orderData : orderList) {
            ids.add(orderData.getOrderid());
        }
        param.setOrderId(ids.toArray(new Long[ids.size()]));
        api.getMedicareMsg(param, new ApiCallback<MedicareMsgResponseData>(this, new TypeReference<MedicareMsgResponseData>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, MedicareMsgResponseData data) {
                medicareMsg = data;
                msgLoaded = true;
                // The phone number bound on the server is copied into personInfo, which is later
                // sent as the body of the payment request.
                personInfo.setPhone(medicareMsg.getPhoneNumber());
                showMedicareInfo();
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                msgLoaded = false;
                // Only error codes from -9 to 9 with a non-empty message reach the user as a
                // toast; other failures are only logged. Every callback in this class follows the
                // same rule.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(PayOnlineStoreActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                Logger.e(OrderListActivity.class, msg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Reached only after validateInputs passes, so personInfo is non-null and the medicare message
     * has loaded.
     */
    private void submitPayment() {
        CookieStore cookieStore = new CookieStore(this);
        MedicarePayApi api = (MedicarePayApi) new ServiceBuilder<>(this, HttpUrlStore.loadStoreHttpUrl(this), MedicarePayApi.class).setCookie(cookieStore).create();
        if (api == null) {
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        MedicareMsgRequestData param = new MedicareMsgRequestData();
        // The SMS code and the encrypted PIN are written onto the shared personInfo object itself,
        // then sent with the same order ids used by requestMedicareMsg.
        personInfo.setSmsVeriCode(smsEdit.getText().toString().trim());
        String pin = pinEdit.getText().toString().trim();
        // Only the RSA-encrypted form of the PIN leaves the device.
        pin = RsaUtils.encryptByRSA(pin);
        personInfo.setPassword(pin);
        param.setPersonInfoEntity(personInfo);
        List<Long> ids = new ArrayList<>();
        for (OrderResponseData orderData : orderList) {
            ids.add(orderData.getOrderid());
        }
        param.setOrderId(ids.toArray(new Long[ids.size()]));
        api.medicarepayment(param, new ApiCallback<OrderCreateResponseData>(this, new TypeReference<OrderCreateResponseData>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, OrderCreateResponseData data) {
                // bdi sums yibaoprice plus tcprice over the returned orders, and bdp sums
                // cashprice plus freight. For orders (yibao 10, tc 5, cash 0, freight 0) and
                // (yibao 3, tc 0, cash 2, freight 1), bdi is 18 and bdp is 3, so the
                // partial-payment text is used.
                List<OrderResponseData> orders = data.getList();
                BigDecimal bdi = BigDecimal.ZERO;
                BigDecimal bdp = BigDecimal.ZERO;
                for (OrderResponseData order : orders) {
                    bdi = bdi.add(order.getYibaoprice()).add(order.getTcprice());
                    bdp = bdp.add(order.getCashprice()).add(order.getFreight());
                }
                String paycost;
                // compareTo is used because BigDecimal.equals is scale-sensitive; with compareTo,
                // a sum of 0.00 still counts as zero and picks the fully-covered message.
                if (bdp.compareTo(BigDecimal.ZERO) == 0) {
                    paycost = MessageFormat.format(getResources().getString(R.string.activity_order_result_pay_result), StringUtils2.getBigDecimalStringPrice(bdi));
                } else {
                    paycost = MessageFormat.format(getResources().getString(R.string.activity_order_result_pay_result_part),
                            StringUtils2.getBigDecimalStringPrice(bdi), StringUtils2.getBigDecimalStringPrice(bdp));
                }
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                okayButton.setClickable(true);
                // The result screen receives the returned orders, a title and the footer text.
                // finish keeps back navigation from returning to a screen that has already paid.
                if (data != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("OrderResponseDataList", (Serializable) data.getList());
                    bundle.putString("Title", getString(R.string.activity_payonline_success));
                    bundle.putString("Foot", paycost);
                    intent.putExtras(bundle);
                    intent.setClass(PayOnlineStoreActivity.this, OrderResultActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(PayOnlineStoreActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                okayButton.setClickable(true);
                Logger.e(OrderListActivity.class, msg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    private void showMedicareInfo() {
        // getMoney is turned into a BigDecimal here, while the four cost fields are formatted
        // directly.
        orgAccountText.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(medicareMsg.getMoney())));

        totalCostText.setText(StringUtils2.getBigDecimalStringPrice(medicareMsg.getTotalCost()));
        pubCostText.setText(StringUtils2.getBigDecimalStringPrice(medicareMsg.getPubCost()));
        payCostText.setText(StringUtils2.getBigDecimalStringPrice(medicareMsg.getPayCost()));
        ownCostText.setText(StringUtils2.getBigDecimalStringPrice(medicareMsg.getOwnCost()));
        // With no bound phone number, a toast is shown and the phone text is left unchanged;
        // sendSmsCode then refuses to send.
        if (StringUtils2.isEmpty(medicareMsg.getPhoneNumber())) {
            Toast.makeText(this, getResources().getString(R.string.activity_payonline_phone_none), Toast.LENGTH_LONG).show();
            return;
        }
        // Only the masked form of the number is displayed.
        phoneText.setText(StringUtils2.getMaskedMobileNo(medicareMsg.getPhoneNumber()));
    }

    /**
     * 查找上一个数据
     */
    private void readIntentData() {
        // Without an intent, every field keeps its default, including isChronic false, so initData
        // falls through to loadPersonInfo.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        orderList = (List<OrderResponseData>) intent.getSerializableExtra("OrderResponseDataList");
        // A missing order list only shows a toast. The screen stays open, but requestMedicareMsg
        // will return without calling the server.
        if (orderList == null) {
            Toast.makeText(this, getResources().getString(R.string.activity_order_result_error), Toast.LENGTH_LONG).show();
        }
        returnActivity = (Class) intent.getSerializableExtra("activity");
        // 传入的参保信息
        isChronic = intent.getBooleanExtra("isChronic", false);
        // A person passed under "sicard" is kept even when isChronic is false, though the
        // non-chronic path then replaces it with the fetched one.
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("sicard");
    }

    /**
     * Each input is required only while its layout is visible. Until loadSiType succeeds, only the
     * person and msgLoaded checks apply, and the submitted SMS code and PIN may be empty.
     */
    private boolean validateInputs() {
        if (personInfo == null || !msgLoaded) {
            return false;
        }
        if (phoneLayout.getVisibility() == View.VISIBLE && smsEdit != null) {
            String phone = smsEdit.getText().toString().trim();
            if (StringUtils2.isEmpty(phone)) {
                Toast.makeText(this, getResources().getString(R.string.insurance_data_empty_sms), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        if (pinLayout.getVisibility() == View.VISIBLE && pinEdit != null) {
            String pin = pinEdit.getText().toString().trim();
            if (StringUtils2.isEmpty(pin)) {
                Toast.makeText(this, getResources().getString(R.string.insurance_data_empty_password), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 获取短信验证码
     */
    private void sendSmsCode() {
        // The phone number always comes from the server response, never from user input.
        if (medicareMsg == null) {
            sendButton.setClickable(true);
            return;
        }
        final String phone = medicareMsg.getPhoneNumber();
        if (StringUtils2.isEmpty(phone)) {
            sendButton.setClickable(true);
            Toast.makeText(this, R.string.activity_payonline_phone_none, Toast.LENGTH_LONG).show();
            return;
        }
        CookieStore cookieStore = new CookieStore(this);
        InsuranceApi api = (InsuranceApi) new ServiceBuilder<>(this, HttpUrlStore.loadStoreHttpUrl(this), InsuranceApi.class).setCookie(cookieStore).create();
        if (api == null) {
            return;
        }
        // On success the SMS field is enabled and the countdown starts whether the server answered
        // true or false; the flag only chooses which toast is shown.
        api.sendSMS(phone, new ApiCallback<Boolean>(this, Boolean.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean data) {
                smsEdit.setEnabled(true);
                timer = new Timer();
                timerTask = new TimerTask() {
                    // Each task keeps its own counter, starting from resendSeconds (60).
                    int countdown = resendSeconds;

                    @Override
                    public void run() {
                        android.os.Message message = new android.os.Message();
                        // The current value is sent, then decremented. Ticks go 60, 59, … 0. After
                        // 0 is sent the counter becomes -1 and the task cancels itself, so 61
                        // messages are posted over 60 seconds.
                        message.what = countdown--;
                        handler.sendMessage(message);
                        if (countdown < 0) {
                            cancel();
                        }
                    }
                };
                if (data) {
                    Toast.makeText(PayOnlineStoreActivity.this, MessageFormat.format(getResources().getString(R.string.insurance_addmod_sms_success), phone), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PayOnlineStoreActivity.this, getResources().getString(R.string.insurance_addmod_sms_failure), Toast.LENGTH_LONG).show();
                }
                // The first tick fires immediately, and one follows every 1000 ms.
                timer.schedule(timerTask, 0, 1000);
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                sendButton.setClickable(true);
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(PayOnlineStoreActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                Logger.e(PayOnlineStoreActivity.class, msg);
            }
        });
    }

    public void initHandler() {
        // The no-argument Handler binds to the looper of the thread calling initHandler, which is
        // the main thread from onCreate. Timer ticks from the background thread therefore update
        // the button on the UI thread.
        handler = new Handler() {
            // The resend label format is loaded once; each tick fills in the remaining seconds.
            String resendFormat = getResources().getString(R.string.insurance_addmod_sms_btn_resend);

            @Override
            public void handleMessage(android.os.Message message) {
                super.handleMessage(message);
                sendButton.setText(MessageFormat.format(resendFormat, message.what));
                // The zero tick ends the countdown: the timer stops, the original label returns
                // and the button can send again.
                if (message.what == 0) {
                    timer.cancel();
                    sendButton.setText(getResources().getString(R.string.insurance_addmod_sms_btn_send));
                    sendButton.setClickable(true);
                }
            }
        };
    }

    // 获取参保类型
    private void loadSiType() {
        // On success with data, both the PIN and SMS layouts become visible, which makes
        // validateInputs require them. A null result shows the empty-list toast and leaves the
        // layouts as they were.
        CookieStore cookieStore = new CookieStore(this);
        InsuranceAddModActivity.SiTypeApi api = (InsuranceAddModActivity.SiTypeApi) new ServiceBuilder<>(this, HttpUrlStore.loadStoreHttpUrl(this), InsuranceAddModActivity.SiTypeApi.class).setCookie(cookieStore).create();
        if (api == null) {
            return;
        }
        api.getSiTypeByCode(personInfo.getSiTypeCode(), new ApiCallback<SITypeEntity>(this, new TypeReference<SITypeEntity>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, SITypeEntity data) {
                if (data == null) {
                    Toast.makeText(PayOnlineStoreActivity.this, getText(R.string.list_empty), Toast.LENGTH_LONG).show();
                } else {
                    siType = data;
                    pinLayout.setVisibility(View.VISIBLE);
                    phoneLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(PayOnlineStoreActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                Logger.e(PayOnlineStoreActivity.class, msg);
            }
        });
    }

    // 加载参保人信息
    private void loadPersonInfo() {
        // A loaded person is applied and, if not yet authorised, the auth popup follows after 200
        // ms on a new main-thread Handler. No person found opens the add screen for
        // REQUEST_INSURANCE_ADD. Load failures are ignored silently.
        personFetcher = new InsuranceFetcher(PayOnlineStoreActivity.this) {
            @Override
            protected void onInsuranceLoaded(final PersonInfoEntity info) {
                if (info != null) {// 检测是否加载成功，失败说明没有，转入添加
                    putInsuranceData(info);
                    if (!info.isAuth()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), info.getName()), info);
                            }
                        }, 200);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(PayOnlineStoreActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, REQUEST_INSURANCE_ADD);
                }
            }

            @Override
            protected void onLoadFailed(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
            }
        };
        personFetcher.getData();
    }

    /**
     * The return screen is started before super.onBackPressed finishes this one.
     */
    @Override
    public void onBackPressed() {
        returnToPrevious();
        super.onBackPressed();
    }

    private void returnToPrevious() {
        if (returnActivity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, returnActivity);
        // CLEAR_TOP brings an existing instance of that class to the top and removes the screens
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 5.0以下接收事件
     */
    @Subscribe
    public void onAgentEvent(RequestResult result) {
        // Mirrors onActivityResult for API levels below 21, where this object is registered on the
        // bus. RequestResult carries the same request code, result code and intent.
        int requestCode = result.getRequestCode();
        int resultCode = result.getResultCode();
        Intent intent = result.getData();
        switch (requestCode) {
            case REQUEST_INSURANCE_EDIT:
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity info = (PersonInfoEntity) intent.getSerializableExtra("PersonInfoEntity");
                    putInsuranceData(info);
                }
                break;
            case REQUEST_INSURANCE_ADD:
            case REQUEST_INSUR_AGENT:
                if (resultCode == Activity.RESULT_OK) {
                    // 默认添加第一个信息
                    PersonInfoEntity info = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
                    putInsuranceData(info);
                    // 是否需要授权，显示提示框跳转
                    if (!info.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), info.getName()), info);
                    }
                } else if (resultCode == 0) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().unregister(this);
        }
        // Cancelling both stops further ticks from posting to the handler after the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        super.onDestroy();
    }

    private void showAuthPopup(String message, final PersonInfoEntity personInfo) {
        // The popup is built once. Its message, and the person used by its button, are bound on
        // every call.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(authPopupView);
            // Width is four fifths of the visible frame's right edge; for example, a right edge of
            // 1080 px gives 864 px.
            popupWindow.setWidth(getWindowWidth() * 4 / 5);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.update();
            // popup弹窗背景
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00));
            popupWindow.setOutsideTouchable(false);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            popupWindow.setFocusable(true);
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //这里如果返回true的话，touch事件将被拦截
                    //拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            // Dismissing restores full opacity on the attributes that were dimmed when the popup
            // was shown.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    layoutParams.alpha = 1.0f;
                    getWindow().setAttributes(layoutParams);
                }
            });
        }
        if (popupWindow != null) {
            TextView mesText = (TextView) authPopupView.findViewById(R.id.textViewNote);
            mesText.setMovementMethod(ScrollingMovementMethod.getInstance());
            mesText.setText(message);
            // The listener is rebound on each call, so it uses the person passed to this call;
            // that parameter shadows the field of the same name.
            authPopupView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    // After the check passes, the auth screen opens for REQUEST_INSUR_AGENT, and
                    // its result goes through the same branch as adding a person.
                    new EcardCheckTask(PayOnlineStoreActivity.this, personInfo) {
                        @Override
                        protected void onCheckPassed() {
                            Intent intent = new Intent();
                            intent.setClass(PayOnlineStoreActivity.this, InsuranceAuthInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("personInfoEntity", personInfo);
                            bundle.putBoolean("directSelect", false);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQUEST_INSUR_AGENT);
                        }
                    }.startCheck();
                }
            });
        }
        // If the popup is already showing, only its text and button were refreshed above.
        // Otherwise the window is dimmed to 0.3 alpha and the popup is centred over the main
        // scroll view.
        if (popupWindow != null && !popupWindow.isShowing()) {
            layoutParams = getWindow().getAttributes();
            layoutParams.alpha = 0.3f;
            getWindow().setAttributes(layoutParams);
            popupWindow.showAtLocation(mainScroll, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
        }
    }


    /**
     * Returns the right edge of the decor view's visible display frame, which equals the usable
     * width when the frame starts at x = 0.
     */
    private int getWindowWidth() {
        Rect rectgle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        return rectgle.right;
    }

    /**
     * Retrofit service interface. Each void method with a callback runs asynchronously and reports
     * through ApiCallback.
     */
    public interface MedicarePayApi {
        /**
         * The JSON body carries the person and the selected order ids; the response supplies the
         * costs and the bound phone number.
         */
        @POST("/wallet/v1.3.2/getmedicaremsg.do")
        void getMedicareMsg(
                @Body MedicareMsgRequestData data,
                ApiCallback<MedicareMsgResponseData> callback);

        /**
         * The city id is substituted into the URL path.
         */
        @POST("/insu/{cityid}/fetch.action")
        void getOrgList(
                @Path("cityid") String cityid,
                ApiCallback<List<SITypeEntity>> callback);

        @POST("/insu/v1.3.2/get/{orgcode}.action")
        void getSiTypeByOrgId(
                @Path("orgid") Long orgId,
                ApiCallback<SITypeEntity> callback);

        /**
         * Uses the same body type as getMedicareMsg, but with the SMS code and encrypted PIN
         * filled in on the person. The response lists the paid orders with their price parts.
         */
        @POST("/wallet/v1.3.2/medicarepayment.do")
        void medicarepayment(
                @Body MedicareMsgRequestData data,
                ApiCallback<OrderCreateResponseData> callback);
    }
}
