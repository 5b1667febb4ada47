/*
 * Shows the details of one registration appointment and lets the user cancel it or go on to pay
 * for it. The appointment comes either as an entity passed in the intent or from a fetch by id.
 * onCreate runs initView, initData (which reads the intent) and initEvent in that order, so every
 * view field is bound before loadIntent can call showDetail. registerEntity is the shared state:
 * loadIntent or a loadDetail response sets it, showDetail renders it, and the cancel and pay
 * handlers read it. onResume fetches again by the entity's id whenever one is held, so coming back
 * to this screen redraws it from a fresh response.
 */
package com.neusoft.gopaync.appoint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.api.AppointService;
import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;

import java.util.GregorianCalendar;
import java.util.List;

import retrofit.client.Header;

/**
 * 挂号详情
 *
 */
public class AppointmentDetailActivity extends SiActivity {

    /**
     * Barcode block, made visible only for an appointment with a non-empty hospital registration
     * id, regStatus 0 and paymentStatus 3.
     */
    private RelativeLayout barCodeLayout;
    private ImageView barCodeImage;
    private TextView barCodeText;

    private TextView statusText;
    private TextView afterText;

    private TextView hospitalText;
    private TextView deptText;
    private TextView doctorText;
    private TextView dateText;
    private TextView seeNoLabel;
    private TextView seeNoText;
    private TextView typeText;

    private TextView pubCostLabel;
    private TextView pubCostText;
    private TextView accCostLabel;
    private TextView accCostText;
    private TextView ownCostLabel;
    private TextView ownCostText;
    private TextView priceText;
    private TextView personText;
    private TextView timesText;
    private RelativeLayout medicalTypeLayout;
    private TextView medicalTypeText;
    private TextView diseaseText;
    private TextView payTypeText;

    private RelativeLayout hosReturnLayout;

    private Button cancelButton;
    private Button payButton;
    private TextView tipText;
    
    /**
     * Current appointment. It stays null until loadIntent finds it in the intent or loadDetail
     * succeeds, and each successful loadDetail response replaces it.
     */
    private HisRegisterEntity registerEntity;

    /**
     * Compared with "Reg" in onBackPressed to decide where the back action leads.
     */
    private String sourceFrom;  // 来源

    /**
     * Created once in initView and shared by both network calls. Each call shows it only when it
     * is not already showing and hides it in both success and failure.
     */
    private LoadingDialog2 loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_detail);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        barCodeLayout = (RelativeLayout) findViewById(R.id.layoutBarCode);
        barCodeImage = (ImageView) findViewById(R.id.imageViewBarCode);
        barCodeText = (TextView) findViewById(R.id.textViewBarCode);

        statusText = (TextView) findViewById(R.id.textViewStatus);
        afterText = (TextView) findViewById(R.id.textViewAfter);
        
        hospitalText = (TextView) findViewById(R.id.textViewInfoHos);
        deptText = (TextView) findViewById(R.id.textViewInfoDept);
        doctorText = (TextView) findViewById(R.id.textViewInfoDoc);
        dateText = (TextView) findViewById(R.id.textViewInfoDate);
        typeText = (TextView) findViewById(R.id.textViewInfoType);
        seeNoLabel = (TextView) findViewById(R.id.textViewInfoSeeNoLabel);
        seeNoText = (TextView) findViewById(R.id.textViewInfoSeeNo);

        pubCostLabel = (TextView) findViewById(R.id.textViewPubCostLabel);
        pubCostText = (TextView) findViewById(R.id.textViewPubCost);
        accCostLabel = (TextView) findViewById(R.id.textViewAccCostLabel);
        accCostText = (TextView) findViewById(R.id.textViewAccCost);
        ownCostLabel = (TextView) findViewById(R.id.textViewOwnCostLabel);
        ownCostText = (TextView) findViewById(R.id.textViewOwnCost);
        priceText = (TextView) findViewById(R.id.textViewInfoPrice);
        personText = (TextView) findViewById(R.id.textViewPerson);
        timesText = (TextView) findViewById(R.id.textViewTimes);
        medicalTypeLayout = (RelativeLayout) findViewById(R.id.layoutMedicalType);
        medicalTypeText = (TextView) findViewById(R.id.textViewMedicalType);
        diseaseText = (TextView) findViewById(R.id.textViewDisease);
        payTypeText = (TextView) findViewById(R.id.textViewPaytype);

        cancelButton = (Button) findViewById(R.id.buttonCancel);
        payButton = (Button) findViewById(R.id.buttonPay);
        tipText = (TextView) findViewById(R.id.textViewTipContent);

        hosReturnLayout = (RelativeLayout) findViewById(R.id.layoutHosReturn);

        loadingDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // The intent is read before the action bar is set up, and reading it may already render
        // the details or finish the activity.
        loadIntent();

        // The back arrow goes through onBackPressed, so the "Reg" source rule applies to it as
        // well.
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.appoint_detail_title));
    }

    /**
     * Both click handlers read registerEntity at click time, so they act on the most recently
     * loaded data.
     */
    @Override
    protected void initEvent() {
        /** 取消预约*/
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCancel();
            }
        });

        /** 预约支付按钮*/
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches on the string form of the payment method. "1" and "2" open the online
                // payment screen with the method's int value, the unified order id, the patient
                // id, the entity and the hospital id as a string; "0" and any other value do
                // nothing.
                switch (registerEntity.getPaymentMethod().toString()) {
                    case "1":
                    case "2":
                        PayOnlineActivity.startActivityUnion(AppointmentDetailActivity.this, registerEntity.getPaymentMethod().intValue(), null,
                                registerEntity.getUnifiedOrderId(), OrderType.register, registerEntity.getPatientId(), registerEntity, null,
                                null, null, registerEntity.getHosId().toString(), null, null);
                        break;
                    case "0":
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void loadIntent() {

        Intent intent =  getIntent();
        // Without an intent the method returns, so nothing is shown or fetched.
        if (intent == null){
            return;
        }

        registerEntity = (HisRegisterEntity) intent.getSerializableExtra("HisRegisterEntity"); // 获取预约挂号信息
        sourceFrom = intent.getStringExtra("comeFrom"); // 来源标识

        // An id takes precedence: when it is present, the details are fetched even if an entity
        // was also passed, and the response replaces that entity.
        String orderId = intent.getStringExtra("id");
        if (StringUtils2.isEmpty(orderId)){
            if (registerEntity != null){
                showDetail();  // 传过来的实体类信息不为null，直接显示预约详情
            }
            else{
                // With neither an id nor an entity, a toast is shown and the activity finishes
                // instead of showing empty fields.
                Toast.makeText(this, R.string.storelist_error_nodata, Toast.LENGTH_LONG).show();
                finish();
            }
        }
        else{
            loadDetail(orderId); // 重新获取预约挂号信息
        }
    }

    /**显示预约挂号详情信息*/
    private void showDetail(){

        /** 条形码显示*/
        String number = registerEntity.getHosRegid();
        // The barcode needs all three conditions at once; only then is the window also raised to
        // full brightness.
        if (StringUtils2.isNotEmpty(number) 
                && registerEntity.getRegStatus() == 0 
                && registerEntity.getPaymentStatus() == 3){
            // setWindowBrightness turns 255 into 255 × (1/255) = 1.0f, the top of the
            // screenBrightness range.
            setWindowBrightness(this, 255);
            
            barCodeLayout.setVisibility(View.VISIBLE);
            barCodeText.setText(number);
            try {
                // If encoding throws, the message is logged and the image is left unset, while the
                // layout and the number text stay visible.
                barCodeImage.setImageBitmap(CreateOneDCode(number));
            } catch (WriterException e) {
                Logger.e(AppointmentDetailActivity.class.getSimpleName(), e.getMessage());
            }
        }
        else{
            barCodeLayout.setVisibility(View.GONE);
        }

        /** 预约状态*/
        boolean showpay;
        // Only regStatus 0 looks at the payment fields and the date offset. Status 1, status 2 and
        // any other value set a fixed status text and hide the date hint and the cancel, pay and
        // tip views.
        if (registerEntity.getRegStatus() == 0){
            // Payment method 0 hides pay and shows the tip but does not touch cancel, so cancel
            // keeps whatever visibility the layout or an earlier render gave it.
            if (registerEntity.getPaymentMethod() == 0){
                statusText.setText(getString(R.string.appoint_status_deal));
                showpay = false;
                payButton.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);
            }
            else{
                // Each paymentStatus case sets the status text, the showpay flag and the
                // visibility of pay, tip and cancel. Statuses 0 and 1 show pay and cancel, 2 and 3
                // show only cancel (3 also shows the tip), and 4 to 6 hide all three. Of the known
                // statuses, only 0 keeps the fee rows off.
                switch (registerEntity.getPaymentStatus()){
                    case 0: // 0 未支付
                        statusText.setText(getString(R.string.appoint_status_pay)); // 待支付
                        showpay = false;
                        payButton.setVisibility(View.VISIBLE);
                        tipText.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);

                        break;
                    case 1:
                        statusText.setText(getString(R.string.appoint_status_pay)); // 待支付
                        showpay = true;
                        payButton.setVisibility(View.VISIBLE);
                        tipText.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);

                        break;
                    case 2: // 2 已支付
                        statusText.setText(getString(R.string.appoint_status_paid));
                        showpay = true;
                        payButton.setVisibility(View.GONE);
                        tipText.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        statusText.setText(getString(R.string.activity_paycost_status_paid));
                        showpay = true;
                        payButton.setVisibility(View.GONE);
                        tipText.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.VISIBLE);
                        break;
                    case 4: // 4 待退款
                    case 5:
                        statusText.setText(getString(R.string.activity_paycost_status_backing));
                        showpay = true;
                        payButton.setVisibility(View.GONE);
                        tipText.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        break;

                    case 6: // 6 已退费完成
                        statusText.setText(getString(R.string.activity_paycost_status_backed));
                        showpay = true;
                        payButton.setVisibility(View.GONE);
                        tipText.setVisibility(View.GONE);
                        cancelButton.setVisibility(View.GONE);
                        break;

                    default:
                        // An unknown status changes no views, so they keep their visibility from
                        // the layout or an earlier render.
                        showpay = false;
                        break;
                }
            }

            /** 日期提示：*/
            int days = DateUtils2.getOffectDay(
                    registerEntity.getSeenDate().getTime(),
                    new GregorianCalendar().getTime().getTime());
            // The sign of the offset DateUtils2 returns picks the hint. For example, 3 fills the
            // appoint_detail_after string with "3", 0 shows the today text, and any negative value
            // hides the hint.
            if (days > 0) {
                afterText.setVisibility(View.VISIBLE);
                afterText.setText(String.format(getString(R.string.appoint_detail_after), String.valueOf(days)));
            }
            else if (days == 0){
                afterText.setVisibility(View.VISIBLE);
                afterText.setText(getString(R.string.appoint_detail_today));
            }
            else {
                afterText.setVisibility(View.GONE);
            }
        }
        else if (registerEntity.getRegStatus() == 1){
            statusText.setText(getString(R.string.appoint_status_complete));
            showpay = true;
            afterText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
        }
        else if (registerEntity.getRegStatus() == 2){
            statusText.setText(getString(R.string.appoint_status_cancel));
            showpay = true;
            afterText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
        }
        else{
            statusText.setText(getString(R.string.appoint_status_expired));
            showpay = false;
            afterText.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
        }

        // 支付方式不为1时不显示费用明细
        if(registerEntity.getPaymentMethod() != 1){
            // This runs after every status branch. For example, method 2 with paymentStatus 2 sets
            // showpay to true above, yet still ends with all three fee rows hidden.
            showpay = false;
        }
        
        hospitalText.setText(registerEntity.getHosName());  // 医院
        deptText.setText(registerEntity.getDeptName());  //科室
        doctorText.setText(registerEntity.getDoctName());  // 医生
        tipText.setText(registerEntity.getHosResponse()); // 医院返回信息
        // An empty hospital response hides the tip, overriding any branch above that made it
        // visible.
        if (StringUtils2.isEmpty(registerEntity.getHosResponse())){
            tipText.setVisibility(View.GONE);
        }

        /** 预约日期、时段、时间*/
        String date = DateUtils2.getStringByFormat(registerEntity.getSeenDate(), "yyyy年MM月dd日")
                + "  "
                + DateUtils2.getWeekNumber(DateUtils2.getStringByFormat(registerEntity.getSeenDate(), DateUtils2.DATE_FORMAT), DateUtils2.DATE_FORMAT)
                + "  " + getNoonName(registerEntity.getNoon());
        // The text has two lines. The first holds the formatted date, weekday and noon name,
        // separated by two spaces; the weekday comes from formatting the seen date with
        // DATE_FORMAT and reading it back with the same pattern. The second line holds the begin
        // and end times joined by " - ".
        date += "\n" + registerEntity.getBeginTime() + " - " + registerEntity.getEndTime();
        dateText.setText(date);

        /** 就诊号*/
        if (StringUtils2.isNotEmpty(registerEntity.getSeeNo()) && !"null".equalsIgnoreCase(registerEntity.getSeeNo())) {
            // The see number is shown only when it is non-empty and is not the literal text "null"
            // in any letter case.
            seeNoLabel.setVisibility(View.VISIBLE);
            seeNoText.setVisibility(View.VISIBLE);
            seeNoText.setText(registerEntity.getSeeNo());
        }
        else{
            seeNoLabel.setVisibility(View.GONE);
            seeNoText.setVisibility(View.GONE);
        }
        
        /** 专家门诊，普通门诊*/
        typeText.setText(registerEntity.getReglevlName());
        
        /** 统筹支付*/
        if ((registerEntity.getPubCost() != null && showpay)) {
            // Each of the three fee rows needs both a non-null amount and showpay; if either is
            // missing, the label and the value are hidden together.
            pubCostLabel.setVisibility(View.VISIBLE);
            pubCostText.setVisibility(View.VISIBLE);
            pubCostText.setText(StringUtils2.getBigDecimalStringPrice(registerEntity.getPubCost()));
        }
        else{
            pubCostLabel.setVisibility(View.GONE);
            pubCostText.setVisibility(View.GONE);
        }

        /** 个人账户支付*/
        if ((registerEntity.getPayCost() != null && showpay)) {
            accCostLabel.setVisibility(View.VISIBLE);
            accCostText.setVisibility(View.VISIBLE);
            accCostText.setText(StringUtils2.getBigDecimalStringPrice(registerEntity.getPayCost()));
        }
        else{
            accCostLabel.setVisibility(View.GONE);
            accCostText.setVisibility(View.GONE);
        }

        /** 自费支付*/
        if ((registerEntity.getOwnCost() != null && showpay)) {
            ownCostLabel.setVisibility(View.VISIBLE);
            ownCostText.setVisibility(View.VISIBLE);
            ownCostText.setText(StringUtils2.getBigDecimalStringPrice(registerEntity.getOwnCost()));
        }
        else{
            ownCostLabel.setVisibility(View.GONE);
            ownCostText.setVisibility(View.GONE);
        }

        /** 挂号费用*/
        priceText.setText(StringUtils2.getBigDecimalStringPrice(registerEntity.getRegFee()));
        
        /** 就诊人*/
        personText.setText(registerEntity.getPatientName());
        
        /** 是否初诊*/
        timesText.setText(getString(registerEntity.isFirst() ? R.string.appoint_detail_first_yes : R.string.appoint_detail_first_not));

        /* 门诊类型*/
        if (!"999999999".equals(registerEntity.getSitypeCode())) {
            // The row is hidden only for the exact code "999999999"; a null code still shows it. A
            // null name falls back to the fixed "普通门诊" text.
            medicalTypeLayout.setVisibility(View.VISIBLE);
            medicalTypeText.setText(registerEntity.getMdicaltypeName() != null
                    ? registerEntity.getMdicaltypeName()
                    : "普通门诊");
        }
        else{
            medicalTypeLayout.setVisibility(View.GONE);
        }
        
        /* 疾病种类*/
        String disease = registerEntity.getDiagName();
        // A null diagnosis name shows the unknown-disease string resource, while an empty one is
        // shown as it is.
        diseaseText.setText(disease != null
                ? disease
                : getString(R.string.appoint_detail_disease_unknown));
        
        /* 支付方式*/
        payTypeText.setText(registerEntity.getPaymentMethodMame());
    }

    /**获取时段名称*/
    private String getNoonName(String str){
        // Null or empty input becomes "" so that the String switch never receives null, which
        // would throw. "0", "1" and "2" map to morning, afternoon and evening text, and any other
        // code is returned unchanged.
        if (StringUtils2.isEmpty(str)){
            str = "";
        }
        switch (str){
            case "0":
                str = "上午";
                break;
            case "1":
                str = "下午";
                break;
            case "2":
                str = "晚上";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Sends the cancel request for the entity's id through a service that carries the stored
     * cookies. If the builder returns null, the method returns before any loading dialog appears.
     */
    private void cancelAppointment(){
        CookieStore cookie = new CookieStore(this);
        AppointService service = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this),AppointService.class)
                .setCookie(cookie).setTimeout(600).create();
        if (service == null){
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // Captured as "method equals 1" before the request, so the success path follows the
        // payment method at the time of the click, even if registerEntity is replaced later.
        final boolean isPaid = registerEntity.getPaymentMethod() == 1 ? true : false;
        service.cancelAppoint(String.valueOf(registerEntity.getId()), new ApiCallback<String>(this,String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, final String data) {
                // Only the exact reply "OK" counts as success. Any other body just hides the
                // loading dialog and leaves the screen open.
                if ("OK".equals(data)) {
                    if (isPaid) {
                        // For method 1 a non-cancelable dialog has to be confirmed. Confirming it
                        // broadcasts the "MAINACTIVITY_NEW_ORDER" action and closes this screen,
                        // while the other methods only show a toast and close.
                        new MaterialDialog.Builder(AppointmentDetailActivity.this).title(android.R.string.dialog_alert_title)
                                .content(getString(R.string.appoint_detail_cancel_success_paid)).positiveText(android.R.string.yes)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        // 关闭此页面，并发送广播
                                        Intent mainIntent = new Intent();
                                        mainIntent.setAction("MAINACTIVITY_NEW_ORDER");
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        sendBroadcast(mainIntent);
                                        AppointmentDetailActivity.this.finish();
                                    }
                                }).cancelable(false).show();
                    }
                    else {
                        Toast.makeText(AppointmentDetailActivity.this, getResources().getString(R.string.appoint_detail_cancel_success), Toast.LENGTH_LONG).show();
                        AppointmentDetailActivity.this.finish();
                    }

                }
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String error_msg, Throwable e) {
                // A server message is toasted only for error codes -9 to 9, and only when it is
                // non-empty. Every failure is logged and hides the loading dialog.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(error_msg)) {
                        Toast.makeText(AppointmentDetailActivity.this, error_msg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(AppointmentDetailActivity.class.getSimpleName(), error_msg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * The cancel request starts only from the positive button. Because of cancelable(false), the
     * user has to press one of the two buttons to leave the dialog.
     */
    private void confirmCancel(){
        new MaterialDialog.Builder(this).title(R.string.prompt_alert).content(getResources().getString(R.string.appoint_confirm_cancel))
            .positiveText(R.string.action_confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The request is started before this dialog is dismissed, and its
                        // callbacks handle the loading dialog and closing the screen.
                        cancelAppointment();
                        dialog.dismiss();
                    }
                }).negativeText(R.string.action_cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).cancelable(false).show();
    }

    /**
     * Fetches the appointment by id, set up the same way as cancelAppointment. A non-null response
     * replaces registerEntity and renders it again; a null one leaves the screen as it was.
     */
    private void loadDetail(String id){
        CookieStore cookie = new CookieStore(this);
        AppointService service = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this),AppointService.class)
                .setCookie(cookie).setTimeout(600).create();
        if (service == null){
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        service.getDetail(id, new ApiCallback<HisRegisterEntity>(this,HisRegisterEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, HisRegisterEntity data) {
                if (data != null){
                    registerEntity = data;
                    showDetail();
                }
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String error_msg, Throwable e) {
                // Same error rule as the cancel call: the screen keeps what it showed before.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(error_msg)) {
                        Toast.makeText(AppointmentDetailActivity.this, error_msg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(AppointmentDetailActivity.class.getSimpleName(), error_msg);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with comeFrom "Reg", back starts HomeActivity with
        // FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. Any other source, including none, gets
        // the normal back behavior.
        if (sourceFrom != null && "Reg".equals(sourceFrom)) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request code 3301 closes this screen; any other result leaves it
        // open.
        if ((requestCode == 3301) && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume once an entity is held, including the first resume after the entity
        // came in the intent, so the details are drawn from the intent and then again from the
        // response. When the screen is started with an id only, this step is skipped while
        // registerEntity is still null.
        if (registerEntity != null){
            loadDetail(registerEntity.getId().toString());
        }
    }

    /**生成一条形码图片*/
    public Bitmap CreateOneDCode(String content) throws WriterException {
        // 生成一维码
        float densisty = this.getResources().getDisplayMetrics().density;
        // The requested size scales with screen density: at density 2.0 the writer is asked for
        // 408 by 170 pixels. The bitmap then takes the width and height of the matrix the writer
        // returns.
        int width = (int) (204 * densisty);
        int height = (int) (85 * densisty);
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height);

        int width2 = matrix.getWidth();
        int height2 = matrix.getHeight();
        // A new int array is all zeros, which in ARGB_8888 means fully transparent. Only the set
        // bars become opaque black 0xff000000, and the gaps show whatever is behind the image.
        int[] pixels = new int[width2 * height2];

        for (int y = 0; y < height2; y++) {
            for (int x = 0; x < width2; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width2 + x] = 0xff000000;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
        return bitmap;
    }

    private void setWindowBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Maps the 0 to 255 input onto the 0 to 1 range of screenBrightness: for example, 255
        // gives 1.0f and 128 gives about 0.502f.
        lp.screenBrightness = Float.valueOf(brightness) * (1f/255f);
        activity.getWindow().setAttributes(lp);
    }
}
