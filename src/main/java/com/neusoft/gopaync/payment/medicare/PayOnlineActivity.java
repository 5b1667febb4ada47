/*
 * Presettlement screen for an order: it loads the insured person, gets the split of the bill into
 * the unified, insurance and own-pay parts, shows that split, and sends the pay button either to
 * insurance payment or to third-party payment. Control runs from initData to loadSiInfoNoBalance
 * and then putInsuranceData, which branches on isPaid into loadSiInfo or loadPrePaymentMsg; both
 * end by setting the amount fields, layout and button label. The amounts and the insurancePaid and
 * insuranceReady flags are state shared by isPaid, canPay and the result handlers. After a
 * third-party payment, checkPaymentResult confirms it with the server before the result page
 * opens.
 */
package com.neusoft.gopaync.payment.medicare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.payment.payment.data.OrderPayment;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.function.payment.payment.data.PayMethodEntity;
import com.neusoft.gopaync.function.payment.payment.data.PaymentMethodAttributeEntity;
import com.neusoft.gopaync.function.payment.payment.data.WalletPayReqData;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.inhospital.data.HisInPrePayEntity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopaync.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopaync.payment.unionpay.api.UnionPayService;
import com.neusoft.gopaync.siquery.data.SiQueryApi;

import java.math.BigDecimal;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 描述：缴费页面
 *      可以跳转至第三方支付和医保支付页面
 */
public class  PayOnlineActivity extends SiActivity {

    /**
     * Screen that goHome returns to; it is also forwarded to the payment and result screens. When
     * null, goHome falls back to HomeActivity.
     */
    private Class activityClass = null;

    private TextView totalCostTextView;
    private TextView unifyCostTextView;
    private TextView orgTextView;
    private TextView siCostTextView;
    private TextView ownCostTextView;
    private TextView orgAccountTextView;

    private RelativeLayout unifyCostLayout;

    private TextView unifyDoneTextView, siDoneTextView;

    private OrderType orderType;
    /**
     * The first non-null entity, in the order register, balance, medicine-store, in-hospital
     * prepay, decides the order number shown and the amounts loadSiInfo reads.
     */
    private HisRegisterEntity registerEntity;
    private HisBalanceInfoEntity balanceInfoEntity;
    private MedStoreOrderEntity medStoreOrderEntity;
    private HisInPrePayEntity inPrePayEntity;
    /**
     * sn is the order number shown when no entity was passed; hosId is only forwarded to
     * PayThirdActivity.
     */
    private String sn, hosId;
    // 缴费单号
    private TextView tnTextView;

    private TextView nameTextView;
    private Button okayButton;

    private LoadingDialog2 progressDialog;

    private String orderId;
    private String personInfoId;
    /**
     * Read from the intent, then replaced by the person fetched in loadSiInfoNoBalance; canPay
     * requires it to be non-null.
     */
    private PersonInfoEntity personInfoEntity = null;

    /**
     * insurancePaid is set when PayInsuranceActivity returns RESULT_OK and makes isPaid true;
     * insuranceReady is set once amounts for the current person are loaded, and it gates canPay.
     */
    private boolean insurancePaid = false, insuranceReady = false;
    /**
     * All start at zero, so the whole-own-pay clause in isPaid is false until a load fills them;
     * insuPayAmt only feeds the insurance button label.
     */
    private BigDecimal insuPayAmt = new BigDecimal(0), ownPayAmt = new BigDecimal(0), totalAmt = new BigDecimal(0);

    private RelativeLayout mainLayout, orgLayout,siDoneLayout;

    /**
     * Presettlement split from the server, handed whole to PayInsuranceActivity.
     */
    private OrderPayment orderPayment;

    /**
     * initView must run before initData, because initData writes into the views and may start a
     * load whose callbacks touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_presettle);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        mainLayout = (RelativeLayout) findViewById(R.id.layoutMain);
        orgLayout = (RelativeLayout) findViewById(R.id.layoutOrg);
        siDoneLayout = (RelativeLayout) findViewById(R.id.layoutSiDone);

        orgTextView = (TextView) findViewById(R.id.textViewOrg);
        tnTextView = (TextView) findViewById(R.id.textViewTn);
        nameTextView = (TextView) findViewById(R.id.textViewName);
        orgAccountTextView = (TextView) findViewById(R.id.textViewOrgAccount);
        totalCostTextView = (TextView) findViewById(R.id.textViewOrderTotcost);
        unifyCostTextView = (TextView) findViewById(R.id.textViewOrderUnifycost);
        siCostTextView = (TextView) findViewById(R.id.textViewOrderSicost);
        ownCostTextView = (TextView) findViewById(R.id.textViewOrderOwncost);

        unifyCostLayout = (RelativeLayout) findViewById(R.id.layoutUnifycost);

        unifyDoneTextView = (TextView) findViewById(R.id.textViewUnifyDone);
        siDoneTextView = (TextView) findViewById(R.id.textViewSiDone);

        okayButton = (Button) findViewById(R.id.buttonOkay);

        // Created once here. Each load shows it only when it is not already showing, and hides it
        // in both its success and failure callbacks.
        progressDialog = LoadingDialog2.createProgrssDialog(PayOnlineActivity.this);
    }

    @Override
    protected void initData() {
        // Must come first, because every later step reads the fields it fills. If it calls finish,
        // this method still runs on; without a person id no load starts.
        readIntentExtras();

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_payonline_presettle));

        // The text set here is read back by openResultPage and by the payment intents, so it
        // decides the number those screens receive.
        if (registerEntity != null) {
            tnTextView.setText(registerEntity.getSn());
        } else if (balanceInfoEntity != null) {
            tnTextView.setText(balanceInfoEntity.getSn());
        } else if (medStoreOrderEntity != null) {
            tnTextView.setText(medStoreOrderEntity.getSn());
        } else if(inPrePayEntity != null) {
            tnTextView.setText(inPrePayEntity.getSn());
        } else {
            tnTextView.setText(sn);
        }

        // An order type outside these four leaves the name blank.
        if (orderType == OrderType.register) {
            nameTextView.setText(getString(R.string.activity_home_order_title_reg));
        } else if (orderType == OrderType.recipe) {
            nameTextView.setText(getString(R.string.activity_home_order_title_cli));
        } else if (orderType == OrderType.medicineScan) {
            nameTextView.setText(getString(R.string.activity_home_order_title_drug));
        } else if(orderType == OrderType.inPrePay) {
            nameTextView.setText(getString(R.string.activity_inhos_main_title));
        }

        // Starts the chain loadSiInfoNoBalance, then putInsuranceData, then an amount load. Until
        // it finishes, insuranceReady is false and the button does nothing.
        if (StringUtils2.isNotEmpty(personInfoId)) {
            loadSiInfoNoBalance();
        }
    }

    @Override
    protected void initEvent() {
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Made unclickable first so a quick second tap cannot open two payment screens. It
                // becomes clickable again when canPay fails, or in onActivityResult on a cancel or
                // an insurance success.
                okayButton.setClickable(false);
                if (!canPay()) {
                    okayButton.setClickable(true);
                    return;
                }

                // Paid or fully own-pay orders go to third-party payment with request code 4; all
                // others go to insurance payment with request code 3.
                if (isPaid()) {
                    Intent intent = new Intent();
                    intent.putExtra("activity", activityClass);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("tn", tnTextView.getText().toString().trim());
                    intent.putExtra("orderType", orderType);
                    // inPrePay orders pass no entity here, so PayThirdActivity gets only the
                    // shared extras for them.
                    if (orderType == OrderType.register) {
                        intent.putExtra("registerEntity", registerEntity);
                    } else if (orderType == OrderType.recipe) {
                        intent.putExtra("balanceInfoEntity", balanceInfoEntity);
                    } else if (orderType == OrderType.medicineScan) {
                        intent.putExtra("medStoreOrderEntity", medStoreOrderEntity);
                    }
                    intent.putExtra("personInfoEntity", personInfoEntity);
                    intent.putExtra("hosId", hosId);

                    // Amounts are sent as formatted strings, not as BigDecimal.
                    intent.putExtra("OwnPayAmt", StringUtils2.getBigDecimalStringPrice(ownPayAmt));
                    intent.putExtra("TotalPayAmt", StringUtils2.getBigDecimalStringPrice(totalAmt));
                    // insuZreoRun is set only when the bill is wholly own pay and non-zero, no
                    // entity has payment status 1, and no insurance payment has run. Example:
                    // total 80.00, own 80.00, status 0 gives true; total 80.00, own 30.00 reaches
                    // this branch only after insurancePaid is set, so the flag stays unset.
                    if (totalAmt.compareTo(ownPayAmt) == 0 && totalAmt.compareTo(new BigDecimal(0)) != 0
                            && (registerEntity == null || registerEntity.getPaymentStatus() != 1)
                            && (balanceInfoEntity == null || balanceInfoEntity.getPaymentStatus() != 1)
                            && (medStoreOrderEntity == null || medStoreOrderEntity.getPaymentStatus() != 1)
                            && !insurancePaid) {
                        intent.putExtra("insuZreoRun", true);
                    }
                    intent.setClass(PayOnlineActivity.this, PayThirdActivity.class);
                    // 4: third-party payment
                    startActivityForResult(intent, 4);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("activity", activityClass);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("tn", tnTextView.getText().toString().trim());
                    intent.putExtra("orderType", orderType);
                    intent.putExtra("personInfoEntity", personInfoEntity);
                    // Carries the split loaded by loadPrePaymentMsg to the insurance screen.
                    intent.putExtra("OrderPayment", orderPayment);
                    intent.setClass(PayOnlineActivity.this, PayInsuranceActivity.class);
                    // 3: insurance payment
                    startActivityForResult(intent, 3);
                }
            }
        });
    }

    /**
     * True when an entity has payment status 1, when insurance was paid on this screen, or when
     * the total equals the own-pay part and is not zero, so no insurance part is left. Example:
     * total 50.00 with own 50.00 gives true; total 0 with own 0 gives false, and so does total
     * 50.00 with own 20.00 when nothing is paid. compareTo ignores scale, so 50.0 and 50.00 count
     * as equal.
     */
    private boolean isPaid() {
        if ((registerEntity != null && registerEntity.getPaymentStatus() == 1)
                || (balanceInfoEntity != null && balanceInfoEntity.getPaymentStatus() == 1)
                || (medStoreOrderEntity != null && medStoreOrderEntity.getPaymentStatus() == 1)
                || (totalAmt.compareTo(ownPayAmt) == 0 && totalAmt.compareTo(new BigDecimal(0)) != 0)
                || insurancePaid) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3:
                if (resultCode == RESULT_OK) {
                    // Marks the insurance step done, so isPaid now holds and the next tap leads to
                    // third-party payment.
                    insurancePaid = true;
                    OrderPayment orderPayment = (OrderPayment) data.getSerializableExtra("OrderPayment");
                    // This local variable shadows the field and holds the split returned by the
                    // insurance screen. If an own-pay part remains, the screen switches to its
                    // own-pay state and waits for another tap; otherwise insurance covered the
                    // bill and the result page opens.
                    if (orderPayment.getOwnPayAmt() > 0) {
                        refreshPayState();
                    } else {
                        openResultPage();
                    }
                    okayButton.setClickable(true);
                } else if (resultCode == RESULT_CANCELED) {
                    okayButton.setClickable(true);
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    // Medicine-store and in-hospital prepay payments are confirmed by the
                    // paymentSn returned from the third-party screen. With no data returned, the
                    // order broadcast is sent and the result page opens directly. Register and
                    // recipe payments are confirmed by orderId, so they pass null.
                    if (orderType == OrderType.medicineScan || orderType == OrderType.inPrePay) {
                        if (data != null) {
                            checkPaymentResult((String) data.getStringExtra("paymentSn"));
                        } else {
                            Intent intent = new Intent();
                            // Same order broadcast that the recipe and scan branches of
                            // checkPaymentResult send.
                            intent.setAction("MAINACTIVITY_NEW_ORDER");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sendBroadcast(intent);
                            openResultPage();
                        }
                    } else {
                        checkPaymentResult((String)null);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    okayButton.setClickable(true);
                }
                break;
        }
    }

    /**
     * Receives the person from loadSiInfoNoBalance. For an order already in the paid state,
     * amounts come from the order entity through loadSiInfo; otherwise the server is asked for a
     * presettlement split. A null person clears the shown name and both person and ready flag, so
     * canPay then blocks the button.
     */
    public void putInsuranceData(PersonInfoEntity personInfoEntity) {
        if (personInfoEntity != null) {
            if (orgTextView != null) {
                orgTextView.setText(personInfoEntity.getName());
            }
            if (isPaid()) {
                insuranceReady = true;
                loadSiInfo();
            } else {
                loadPrePaymentMsg();
            }
        } else {
            if (orgTextView != null) {
                orgTextView.setText("");
            }
            this.personInfoEntity = null;
            insuranceReady = false;
        }
    }

    /**
     * Asks the server to presettle orderType and orderId, keeps the returned split in orderPayment
     * and shows it. It does nothing when personInfoEntity is null or the service cannot be built.
     * Any failure shows the message and closes the screen with RESULT_CANCELED.
     */
    private void loadPrePaymentMsg() {
        if (personInfoEntity != null) {
            CookieStore cookieStore = new CookieStore(PayOnlineActivity.this);

            PaymentApi paymentApi = (PaymentApi) new ServiceBuilder<>(PayOnlineActivity.this, HttpUrlStore.loadBaseHttpUrl(PayOnlineActivity.this), PaymentApi.class)
                    .setCookie(cookieStore)
                    .create();

            if (paymentApi == null) {
                return;
            }
            // Checked first because loads follow one another; the one before has just hidden it,
            // and this one shows it again.
            if (progressDialog != null && !progressDialog.isShow()) {
                progressDialog.showLoading(null);
            }

            paymentApi.getPrePaymentMsg(orderType, orderId, new ApiCallback<OrderPayment>(PayOnlineActivity.this, new TypeReference<OrderPayment>() {
            }) {
                @Override
                public void onSuccess(int i, List<Header> headers, OrderPayment orderPay) {
                    orderPayment = orderPay;

                    insuranceReady = true;
                    // The phone from presettlement is copied onto the person, which is passed to
                    // the next payment screen on the following tap.
                    personInfoEntity.setPhone(orderPayment.getPhone());
                    if (orderType == OrderType.medicineScan) {
                        // The server's order number is kept on the medicine-store entity, which
                        // travels with it to PayThirdActivity.
                        medStoreOrderEntity.setMgwUploadOrderNo(orderPayment.getOrderNo());
                    }

                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    showPrePaymentInfo();
                }

                @Override
                public void onFailure(int i, List<Header> headers, int errorType, String errorMessage, Throwable throwable) {
                    insuranceReady = false;
                    Logger.e(PayOnlineActivity.class.getSimpleName(), errorMessage);
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    PayOnlineActivity.this.showToast(errorMessage);

                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    /**
     * Used for orders in the paid state. It fetches the person's account balance and takes every
     * amount from the passed order entity rather than from presettlement. insuPayAmt is the
     * unified part plus the insurance part; e.g. unified 10.00, insurance 20.00, own 5.00 gives
     * insuPayAmt 30.00 and ownPayAmt 5.00, while totalAmt takes the entity's own total field. An
     * in-hospital prepay order matches no branch, so its amounts stay as they were.
     */
    private void loadSiInfo() {

        CookieStore cookieStore = new CookieStore(PayOnlineActivity.this);
        SiQueryApi siQueryApi = (SiQueryApi) new ServiceBuilder<>(PayOnlineActivity.this, HttpUrlStore.loadBaseHttpUrl(PayOnlineActivity.this), SiQueryApi.class)
                .setCookie(cookieStore)
                .create();

        // Unlike the failure callback, a null service only shows the message and keeps the screen
        // open.
        if (siQueryApi == null) {
            showToast(getResources().getString(R.string.list_empty));
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        siQueryApi.getSiInfo(personInfoId, new ApiCallback<PersonInfoEntity>(PayOnlineActivity.this, new TypeReference<PersonInfoEntity>() {
        }) {
            @Override
            public void onSuccess(int i, List<Header> headers, PersonInfoEntity personInfoEn) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }

                if (registerEntity != null) {
                    orgAccountTextView.setText(StringUtils2.getBigDecimalString(new BigDecimal(personInfoEn.getAccount())));
                    totalCostTextView.setText(StringUtils2.getBigDecimalStringPrice(registerEntity.getRegFee()));
                    unifyCostTextView.setText(StringUtils2.getBigDecimalStringPrice(registerEntity.getPubCost()));
                    siCostTextView.setText(StringUtils2.getBigDecimalStringPrice(registerEntity.getPayCost()));
                    ownCostTextView.setText(StringUtils2.getBigDecimalStringPrice(registerEntity.getOwnCost()));

                    insuPayAmt = registerEntity.getPubCost().add(registerEntity.getPayCost());
                    ownPayAmt = registerEntity.getOwnCost();
                    totalAmt = registerEntity.getRegFee();
                } else if (balanceInfoEntity != null) {
                    orgAccountTextView.setText(StringUtils2.getBigDecimalString(new BigDecimal(personInfoEn.getAccount())));
                    totalCostTextView.setText(StringUtils2.getBigDecimalStringPrice(balanceInfoEntity.getTotCost()));
                    unifyCostTextView.setText(StringUtils2.getBigDecimalStringPrice(balanceInfoEntity.getPubCost()));
                    siCostTextView.setText(StringUtils2.getBigDecimalStringPrice(balanceInfoEntity.getPayCost()));
                    ownCostTextView.setText(StringUtils2.getBigDecimalStringPrice(balanceInfoEntity.getOwnCost()));

                    insuPayAmt = balanceInfoEntity.getPubCost().add(balanceInfoEntity.getPayCost());
                    ownPayAmt = balanceInfoEntity.getOwnCost();
                    totalAmt = balanceInfoEntity.getTotCost();
                } else if (medStoreOrderEntity != null) {
                    orgAccountTextView.setText(StringUtils2.getBigDecimalString(new BigDecimal(personInfoEn.getAccount())));
                    // Medicine-store amounts are turned into BigDecimal through their float value.
                    totalCostTextView.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(medStoreOrderEntity.getTotalFee().floatValue())));
                    unifyCostTextView.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(medStoreOrderEntity.getPubCost().floatValue())));
                    siCostTextView.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(medStoreOrderEntity.getPayCost().floatValue())));
                    ownCostTextView.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(medStoreOrderEntity.getOwnCost().floatValue())));

                    insuPayAmt = new BigDecimal(medStoreOrderEntity.getPubCost().floatValue())
                            .add(new BigDecimal(medStoreOrderEntity.getPayCost().floatValue()));
                    ownPayAmt = new BigDecimal(medStoreOrderEntity.getOwnCost().floatValue());
                    totalAmt = new BigDecimal(medStoreOrderEntity.getTotalFee().floatValue());
                }
                // Every success ends here, so the layout and button follow the amounts just set.
                refreshPayState();
            }

            @Override
            public void onFailure(int i, List<Header> headers, int errorType, String errorMessage, Throwable throwable) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                showToast(getResources().getString(R.string.list_empty));

                // A failed query closes the screen with RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Copies each non-null part of the split into its text view and amount field; a null part
     * leaves the earlier text and amount in place. Display text goes through Float.toString, so it
     * shows the float's short decimal form, while the stored amounts are built directly from the
     * float value.
     */
    private void showPrePaymentInfo() {

        if (orderPayment.getPrePayBalance() != null) {
            orgAccountTextView.setText(StringUtils2.getBigDecimalString(new BigDecimal(Float.toString(orderPayment.getPrePayBalance().floatValue()))));
        }

        if (orderPayment.getTotalAmt() != null) {
            totalCostTextView.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(Float.toString(orderPayment.getTotalAmt().floatValue()))));
        }

        if (orderPayment.getPubPayAmt() != null) {
            unifyCostTextView.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(Float.toString(orderPayment.getPubPayAmt().floatValue()))));
        }

        if (orderPayment.getSiPayAmt() != null) {
            siCostTextView.setText(StringUtils2.getBigDecimalStringPrice(new BigDecimal(Float.toString(orderPayment.getSiPayAmt().floatValue()))));
        }

        if (orderPayment.getOwnPayAmt() != null) {
            BigDecimal price = new BigDecimal(Float.toString(orderPayment.getOwnPayAmt().floatValue()));
            ownCostTextView.setText(StringUtils2.getBigDecimalStringPrice(price));
        }

        // insuPayAmt is replaced only when both parts are present, since it is their sum.
        if (orderPayment.getPubPayAmt() != null && orderPayment.getSiPayAmt() != null) {
            insuPayAmt = new BigDecimal(orderPayment.getPubPayAmt().floatValue()).add(new BigDecimal(orderPayment.getSiPayAmt().floatValue()));
        }

        if (orderPayment.getOwnPayAmt() != null) {
            ownPayAmt = new BigDecimal(orderPayment.getOwnPayAmt().floatValue());
        }

        if (orderPayment.getTotalAmt() != null) {
            totalAmt = new BigDecimal(orderPayment.getTotalAmt().floatValue());
        }

        // A split that already counts as paid, such as total equal to own pay, goes straight to
        // the own-pay state; otherwise the button offers the insurance part.
        if (isPaid()) {
            refreshPayState();
        } else {
            // The label is the insurance-pay text, then insuPayAmt as formatted by StringUtils2,
            // then 元.
            okayButton.setText(getString(R.string.activity_payonline_paybutton_si) + StringUtils2.getBigDecimalString(insuPayAmt) + "元");
            okayButton.setEnabled(true);
            okayButton.setTextColor(Color.WHITE);

            // A medicine-store order that still has an own-pay part stops here. The button is
            // disabled and a non-cancelable alert with the cannot-third-party message appears; its
            // only button closes the alert, and the pay button stays disabled.
            if (orderType == OrderType.medicineScan && ownPayAmt != null && ownPayAmt.compareTo(BigDecimal.ZERO) > 0) {
                okayButton.setEnabled(false);
                new MaterialDialog.Builder(PayOnlineActivity.this)
                        .title(R.string.prompt_alert)
                        .content(R.string.activity_payonline_cannot_third)
                        .positiveText(R.string.action_confirm)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .cancelable(false)
                        .show();
            }
        }
    }

    /**
     * Reads extras under the keys startActivityUnion writes in mode 1, plus personInfoEntity,
     * which mode 1 does not write. orderId and personInfoId are both required: if either is
     * missing it logs, sets RESULT_CANCELED and calls finish, but finish does not stop the caller,
     * so initData goes on with the fields it has.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent every field keeps its default and the required-value check is skipped.
        if (intent == null) {
            return;
        }
        activityClass = (Class) intent.getSerializableExtra("activity");
        orderType = (OrderType) intent.getSerializableExtra("orderType");
        personInfoId = (String) intent.getStringExtra("PersonInfoId");
        orderId = (String) intent.getStringExtra("orderId");
        registerEntity = (HisRegisterEntity) intent.getSerializableExtra("registerEntity");
        balanceInfoEntity = (HisBalanceInfoEntity) intent.getSerializableExtra("balanceInfoEntity");
        medStoreOrderEntity = (MedStoreOrderEntity) intent.getSerializableExtra("medStoreOrderEntity");
        inPrePayEntity = (HisInPrePayEntity) intent.getSerializableExtra("hisInPrePayEntity");
        hosId = intent.getStringExtra("hosId");
        sn = (String) intent.getStringExtra("sn");
        personInfoEntity = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");
        if (StringUtils2.isEmpty(orderId) || StringUtils2.isEmpty(personInfoId)) {
            Logger.e(PayOnlineActivity.class.getSimpleName(), "参数传递错误！");

            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Payment is allowed only once a person is known and a load has marked the amounts ready;
     * putInsuranceData with null resets both.
     */
    private boolean canPay() {
        if (personInfoEntity != null && insuranceReady) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * First load of the chain. It fetches the person for personInfoId without the account balance,
     * marks the person authorised and hands it to putInsuranceData. A failure closes the screen
     * with RESULT_CANCELED; a null service returns quietly, and canPay keeps the button blocked.
     */
    private void loadSiInfoNoBalance() {

        CookieStore cookieStore = new CookieStore(PayOnlineActivity.this);
        SiQueryApi siQueryApi = (SiQueryApi) new ServiceBuilder<>(PayOnlineActivity.this, HttpUrlStore.loadBaseHttpUrl(PayOnlineActivity.this), SiQueryApi.class)
                .setCookie(cookieStore)
                .create();

        if (siQueryApi == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        siQueryApi.getSiInfoNoBalance(personInfoId, new ApiCallback<PersonInfoEntity>(PayOnlineActivity.this, new TypeReference<PersonInfoEntity>() {
        }) {
            @Override
            public void onSuccess(int i, List<Header> headers, PersonInfoEntity personInfoEn) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                personInfoEn.setAuth(true);
                // Stored before putInsuranceData, because its branches read this field rather than
                // the argument.
                personInfoEntity = personInfoEn;
                putInsuranceData(personInfoEn);
            }

            @Override
            public void onFailure(int i, List<Header> headers, int errorType, String errorMessage, Throwable throwable) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                PayOnlineActivity.this.showToast(errorMessage);

                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Back never closes the screen directly; it opens the exit dialog instead.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * The dialog has only a confirm button and cannot be cancelled, so once it is open the only
     * way out is to confirm, which leaves through goHome.
     */
    private void showExitDialog() {
        new MaterialDialog.Builder(PayOnlineActivity.this)
                .title(R.string.prompt_alert)
                .content(R.string.activity_payonline_exit)
                .positiveText(R.string.action_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        goHome();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Opens activityClass, or HomeActivity when none was passed, with FLAG_ACTIVITY_CLEAR_TOP, so
     * an existing instance in the task is brought forward and the screens above it are cleared.
     * The finish call closes this screen when the target was not already in the stack.
     */
    private void goHome() {
        if (activityClass == null) {
            activityClass = HomeActivity.class;
        }
        Intent intent = new Intent();
        intent.setClass(PayOnlineActivity.this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Ends the flow. It passes the shown order number, the order name and the formatted totalAmt
     * to PayResultActivity, returns RESULT_OK to the caller and finishes. Because it reads the
     * text views and totalAmt, it shows whatever the last load set.
     */
    private void openResultPage() {
        Intent intent = new Intent();
        intent.putExtra("tn", tnTextView.getText().toString().trim());
        intent.putExtra("orderName", nameTextView.getText().toString().trim());
        intent.putExtra("orderAmt", StringUtils2.getBigDecimalStringPrice(totalAmt));
        intent.putExtra("activity", activityClass);
        intent.setClass(PayOnlineActivity.this, PayResultActivity.class);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }


    /**
     * Confirms a finished third-party payment with the server, then opens the result page. Recipe
     * and register orders report success by orderId; medicine-store and in-hospital prepay orders
     * query by paymentSn. A longer timeout is set only for this service. A failed call is logged
     * and still opens the result page; a success whose body is not OK only hides the dialog and
     * leaves the screen open.
     */
    private void checkPaymentResult(String paymentSn) {
        CookieStore cookieStore = new CookieStore(PayOnlineActivity.this);
        PaymentApi paymentApi = (PaymentApi) new ServiceBuilder<>(PayOnlineActivity.this, HttpUrlStore.loadBaseHttpUrl(PayOnlineActivity.this), PaymentApi.class)
                .setTimeout(600)
                .setCookie(cookieStore)
                .create();

        // Returns before the loading dialog is shown.
        if (paymentApi == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        // 本地支付成功回调
        if (orderType == OrderType.recipe) {
            //处方单本地支付回调
            paymentApi.balSuccessCallback(orderId, new ApiCallback<String>(PayOnlineActivity.this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int i, List<Header> headers, String result) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    // Recipe success also broadcasts MAINACTIVITY_NEW_ORDER; the register branch
                    // below opens the result page without broadcasting.
                    if ("OK".equals(result)) {
                        Intent intent = new Intent();
                        intent.setAction("MAINACTIVITY_NEW_ORDER");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendBroadcast(intent);
                        openResultPage();
                    }
                }

                @Override
                public void onFailure(int i, List<Header> headers, int errorType, String errorMessage, Throwable throwable) {
                    Logger.e(PayOnlineActivity.class.getSimpleName(), errorMessage);

                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    openResultPage();

                }
            });
        } else if (orderType == OrderType.register) {
            //门诊挂号本地支付回调
            paymentApi.regSuccessCallback(orderId, new ApiCallback<String>(PayOnlineActivity.this, new TypeReference<String>() {
            }) {
                @Override
                public void onSuccess(int i, List<Header> headers, String result) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    // This match is case-sensitive, unlike the UnionPayService branch, which
                    // accepts OK in any case.
                    if ("OK".equals(result)) {
                        openResultPage();
                    }
                }

                @Override
                public void onFailure(int i, List<Header> headers, int errorType, String errorMessage, Throwable throwable) {
                    Logger.e(PayOnlineActivity.class.getSimpleName(), errorMessage);

                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    openResultPage();
                }
            });
        } else if (orderType == OrderType.medicineScan
                || orderType == OrderType.inPrePay) {
            //扫码购药第三方回调
            UnionPayService upayService = (UnionPayService) new ServiceBuilder<>(PayOnlineActivity.this, HttpUrlStore.loadBaseHttpUrl(PayOnlineActivity.this), UnionPayService.class)
                    .setCookie(cookieStore)
                    .create();
            // The dialog is already showing here, so it is hidden before returning.
            if(upayService == null) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                return;
            }
            // This callback takes the result class directly instead of a TypeReference.
            upayService.queryPayment(paymentSn, new ApiCallback<String>(PayOnlineActivity.this, String.class) {
                @Override
                public void onSuccess(int i, List<Header> headers, String result) {
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    if ("OK".equalsIgnoreCase(result)) {
                        Intent intent = new Intent();
                        intent.setAction("MAINACTIVITY_NEW_ORDER");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendBroadcast(intent);
                        openResultPage();
                    }
                }

                @Override
                public void onFailure(int i, List<Header> headers, int errorType, String errorMessage, Throwable throwable) {
                    Logger.e(PayOnlineActivity.class.getSimpleName(), errorMessage);
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    openResultPage();
                }
            });
        }
    }

    /**
     * Sets the own-pay state of the screen. Paid with the whole bill as own pay shows only the org
     * layout; paid with an insurance part hides the org layout and shows the done markers; unpaid
     * shows the org layout without markers. In every case the button is enabled and labelled with
     * the own-pay text and ownPayAmt. Example: total 35.00, own 5.00, insurancePaid true shows the
     * markers and a label ending in the formatted 5.00 and 元.
     */
    private void refreshPayState() {
        if (isPaid()) {
            if (totalAmt.compareTo(ownPayAmt) == 0 && totalAmt.compareTo(new BigDecimal(0)) != 0) {
                orgLayout.setVisibility(View.VISIBLE);
                siDoneLayout.setVisibility(View.GONE);
                unifyDoneTextView.setVisibility(View.GONE);
                siDoneTextView.setVisibility(View.GONE);
            } else {
                orgLayout.setVisibility(View.GONE);
                siDoneLayout.setVisibility(View.VISIBLE);
                unifyDoneTextView.setVisibility(View.VISIBLE);
                siDoneTextView.setVisibility(View.VISIBLE);
            }
        } else {
            orgLayout.setVisibility(View.VISIBLE);
            siDoneLayout.setVisibility(View.GONE);
            unifyDoneTextView.setVisibility(View.GONE);
            siDoneTextView.setVisibility(View.GONE);
        }
        okayButton.setEnabled(true);
        okayButton.setTextColor(Color.WHITE);
        okayButton.setText(getString(R.string.activity_payonline_paybutton_own) + StringUtils2.getBigDecimalString(ownPayAmt) + "元");
    }

    public interface PaymentApi {
        @POST("/paymethod/v1.0/getPayMethodAttributes/{cityid}/{sitypecode}/{paymethodid}.do")
        void getVerifyMethod(@Path("cityid") String cityId, @Path("sitypecode") String siTypeCode,
                             @Path("paymethodid") String payMethodId, ApiCallback<List<PaymentMethodAttributeEntity>> apiCallback);

        @POST("/balanceinfo/v1.2/updatePaymentStatus/{id}.do")
        void balSuccessCallback(@Path("id") String balId, ApiCallback<String> apiCallback);

        @POST("/register/v1.2/updatePaymentStatus/{id}.do")
        void regSuccessCallback(@Path("id") String regId, ApiCallback<String> apiCallback);

        @POST("/scan/v1.2/updatePaymentStatus/{id}.do")
        void qrSuccessCallback(@Path("id") String qrId, ApiCallback<String> apiCallback);

        /**
         * The request object is serialised as the POST body.
         */
        @POST("/wallet/v1.2/pay.do")
        void payment(@Body WalletPayReqData walletPayReqData, ApiCallback<OrderPayment> apiCallback);

        @POST("/wallet/v1.2/sendsmsvericode/{phone}.do")
        void sendSMS(@Path("phone") String phone, ApiCallback<Boolean> apiCallback);

        /**
         * The OrderType value goes into the path in its string form.
         */
        @POST("/paymethod/v1.2/list/{orderType}/{hosid}.do")
        void payMethod(@Path("orderType") OrderType orderType, @Path("hosid") String hosid, ApiCallback<List<PayMethodEntity>> apiCallback);

        @POST("/paymethod/v1.2/thirdList/{hosid}.do")
        void thirdPayMethod(@Path("hosid") String hosid, ApiCallback<List<PayMethodEntity>> apiCallback);

        @POST("/paymethod/v1.2/store/thirdList/{storeCode}.do")
        void thirdPayMethodStore(@Path("storeCode") String storeCode, ApiCallback<List<PayMethodEntity>> apiCallback);

        /**
         * Presettlement call used by loadPrePaymentMsg; the returned OrderPayment carries the
         * amounts, phone, order number and prepay balance read on this screen.
         */
        @POST("/wallet/v1.2/presettle/{orderType}/{orderId}.do")
        void getPrePaymentMsg(@Path("orderType") OrderType orderType, @Path("orderId") String orderId, ApiCallback<OrderPayment> apiCallback);
    }

    /**
     * Entry point for callers. requestMode 1 opens this screen with the order and person id, and
     * the person is fetched by id. requestMode 2 skips presettlement and opens PayThirdActivity
     * directly, with own pay equal to the full order amount. Only these two modes set a target
     * class.
     */
    public static void startActivityUnion(Context context, int requestMode, Class targetActivity, String orderId, OrderType orderType, String personInfoId,
                                          HisRegisterEntity hisRegisterEntity, HisBalanceInfoEntity hisBalanceInfoEntity, MedStoreOrderEntity medStoreOrderEntity,
                                          HisInPrePayEntity hisInPrePayEntity, String hosId, String sn, PersonInfoEntity personInfoEntity) {
        Intent intent = new Intent();
        // personInfoEntity is not written in this mode; the person id starts the fetch in
        // initData.
        if (requestMode == 1) {
            intent.setClass(context, PayOnlineActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderType", orderType);
            intent.putExtra("PersonInfoId", personInfoId);
            intent.putExtra("hosId", hosId);
            intent.putExtra("sn", sn);
            intent.putExtra("registerEntity", hisRegisterEntity);
            intent.putExtra("balanceInfoEntity", hisBalanceInfoEntity);
            intent.putExtra("medStoreOrderEntity", medStoreOrderEntity);
            intent.putExtra("hisInPrePayEntity", hisInPrePayEntity);
            intent.putExtra("activity", targetActivity);
        } else if(requestMode == 2) {
            intent.setClass(context, PayThirdActivity.class);
            intent.putExtra("activity", targetActivity);
            intent.putExtra("orderId", orderId);
            intent.putExtra("orderType", orderType);
            intent.putExtra("hosId", hosId);
            // Mode 2 reads the number and amount from the entity matching orderType, so that
            // entity must be non-null. Own and total both take the full amount; e.g. a 12.50 fee
            // sends 12.50 for both.
            if (orderType == OrderType.register) {
                intent.putExtra("registerEntity", hisRegisterEntity);
                intent.putExtra("tn", hisRegisterEntity.getSn());
                intent.putExtra("OwnPayAmt", StringUtils2.getBigDecimalStringPrice(hisRegisterEntity.getRegFee()));
                intent.putExtra("TotalPayAmt", StringUtils2.getBigDecimalStringPrice(hisRegisterEntity.getRegFee()));
            } else if (orderType == OrderType.recipe) {
                intent.putExtra("balanceInfoEntity", hisBalanceInfoEntity);
                intent.putExtra("tn", hisBalanceInfoEntity.getSn());
                intent.putExtra("OwnPayAmt", StringUtils2.getBigDecimalStringPrice(hisBalanceInfoEntity.getTotCost()));
                intent.putExtra("TotalPayAmt", StringUtils2.getBigDecimalStringPrice(hisBalanceInfoEntity.getTotCost()));
            } else if (orderType == OrderType.medicineScan) {
                intent.putExtra("medStoreOrderEntity", medStoreOrderEntity);
                intent.putExtra("tn", medStoreOrderEntity.getSn());
                intent.putExtra("OwnPayAmt", StringUtils2.getBigDecimalStringPrice(new BigDecimal(medStoreOrderEntity.getTotalFee().floatValue())));
                intent.putExtra("TotalPayAmt", StringUtils2.getBigDecimalStringPrice(new BigDecimal(medStoreOrderEntity.getTotalFee().floatValue())));
            } else if (orderType == OrderType.inPrePay) {
                intent.putExtra("hisInPrePayEntity", hisInPrePayEntity);
                intent.putExtra("tn", hisInPrePayEntity.getSn());
                // In-hospital prepay uses getAddMoney for both amounts.
                intent.putExtra("OwnPayAmt", StringUtils2.getBigDecimalStringPrice(hisInPrePayEntity.getAddMoney()));
                intent.putExtra("TotalPayAmt", StringUtils2.getBigDecimalStringPrice(hisInPrePayEntity.getAddMoney()));
            } else {
                intent.putExtra("tn", sn);
            }
            intent.putExtra("personInfoEntity", personInfoEntity);

            // insuZreoRun false and directThird true mark this as a direct third-party start,
            // unlike the start from the pay button.
            intent.putExtra("insuZreoRun", false);
            intent.putExtra("directThird", true);
        }
        // Applied in both modes. No NEW_TASK flag is added, so an Activity context is expected.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
