/*
 * Lets the user enter an amount to prepay for a hospital stay, either by tapping one of six preset
 * buttons or by typing, and submit it. Submit is enabled only while the text parses as a number
 * greater than zero, and the click handler checks the amount again. submitPrePay sends an
 * InPrePayAddDto built from the intent extras. On a non-null response, payOnline hands the order
 * to PayOnlineActivity and closes this screen. The "currentAid", "hosid" and "response" extras are
 * required, while "personInfoEntity" is only passed along.
 */
package com.neusoft.gopaync.inhospital;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.payment.payment.data.OrderType;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.inhospital.api.InHospitalApi;
import com.neusoft.gopaync.inhospital.data.HisInPrePayEntity;
import com.neusoft.gopaync.inhospital.data.InPrePayAddDto;
import com.neusoft.gopaync.inhospital.data.QueryInPatientResponse;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.payment.medicare.PayOnlineActivity;

import java.math.BigDecimal;
import java.util.List;

import retrofit.client.Header;

public class InHosToPayActivity extends SiActivity {

    private TextView codeTextView;
    private TextView nameTextView;
    private Button quickAmountButton1;
    private Button quickAmountButton2;
    private Button quickAmountButton3;
    private Button quickAmountButton4;
    private Button quickAmountButton5;
    private Button quickAmountButton6;
    private EditText amountEditText;
    private Button submitButton;

    /**
     * Read from the "currentAid" extra.
     */
    private String personId;
    private String hosId;
    /**
     * Fills the code and name labels and is sent whole inside the prepayment request.
     */
    private QueryInPatientResponse patientResponse;
    /**
     * Optional; only forwarded to the payment screen.
     */
    private PersonInfoEntity personInfo;

    /**
     * Preset amounts; entry i belongs to quick button i+1 and is used both for its label and for
     * the text it puts in the field.
     */
    private final String[] amounts = {"1000", "2000", "3000", "4000", "5000", "6000"};

    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inhos_pay);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        codeTextView = (TextView) findViewById(R.id.textViewCode);
        nameTextView = (TextView) findViewById(R.id.textViewName);
        quickAmountButton1 = (Button) findViewById(R.id.buttonM1);
        quickAmountButton2 = (Button) findViewById(R.id.buttonM2);
        quickAmountButton3 = (Button) findViewById(R.id.buttonM3);
        quickAmountButton4 = (Button) findViewById(R.id.buttonM4);
        quickAmountButton5 = (Button) findViewById(R.id.buttonM5);
        quickAmountButton6 = (Button) findViewById(R.id.buttonM6);
        amountEditText = (EditText) findViewById(R.id.editTextAmt);
        submitButton = (Button) findViewById(R.id.buttonSubmit);

        progressDialog = LoadingDialog2.createProgrssDialog(InHosToPayActivity.this);
    }

    @Override
    protected void initData() {
        loadIntentExtras();

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_inhos_history_title));

        // The stay number and name come from the patient record passed in the intent.
        codeTextView.setText(patientResponse.getInHosNo());
        nameTextView.setText(patientResponse.getName());

        // Each button shows its preset with a unit suffix, while the field receives only the bare
        // number.
        quickAmountButton1.setText(amounts[0] + "元");
        quickAmountButton2.setText(amounts[1] + "元");
        quickAmountButton3.setText(amounts[2] + "元");
        quickAmountButton4.setText(amounts[3] + "元");
        quickAmountButton5.setText(amounts[4] + "元");
        quickAmountButton6.setText(amounts[5] + "元");
        // Disabled until the text watcher sees a positive amount.
        submitButton.setEnabled(false);
    }

    @Override
    protected void initEvent() {

        quickAmountButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEditText.setText(amounts[0]);
                // Moves the cursor to the end of the new text; for "3000" the selection is 4.
                amountEditText.setSelection(amounts[0].length());
            }
        });
        quickAmountButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEditText.setText(amounts[1]);
                amountEditText.setSelection(amounts[1].length());
            }
        });
        quickAmountButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEditText.setText(amounts[2]);
                amountEditText.setSelection(amounts[2].length());
            }
        });
        quickAmountButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEditText.setText(amounts[3]);
                amountEditText.setSelection(amounts[3].length());
            }
        });
        quickAmountButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEditText.setText(amounts[4]);
                amountEditText.setSelection(amounts[4].length());
            }
        });
        quickAmountButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountEditText.setText(amounts[5]);
                amountEditText.setSelection(amounts[5].length());
            }
        });

        amountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (StringUtils2.isNotEmpty(s.toString())
                            && (new BigDecimal(s.toString()).compareTo(BigDecimal.ZERO) > 0)) {
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setEnabled(false);
                    }
                } catch (NumberFormatException e) {
                    submitButton.setEnabled(false);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed before the check, so surrounding spaces don't matter.
                String amount = amountEditText.getText().toString().trim();
                // Checks the amount again at click time before submitting.
                if (StringUtils2.isNotEmpty(amount)
                        && new BigDecimal(amount).compareTo(BigDecimal.ZERO) > 0) {
                    submitPrePay(amount);
                } else {
                    Toast.makeText(InHosToPayActivity.this,
                            getString(R.string.activity_inhos_pay_submit_err), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

    }

    private void loadIntentExtras() {
        Intent localIntent = getIntent();
        if (localIntent == null) {
            return;
        }

        // personId, hosId and the patient record are required; personInfo may be null.
        personId = localIntent.getStringExtra("currentAid");
        hosId = localIntent.getStringExtra("hosid");
        patientResponse = (QueryInPatientResponse) localIntent.getSerializableExtra("response");
        personInfo = (PersonInfoEntity) localIntent.getSerializableExtra("personInfoEntity");

        // Any required extra missing closes the screen.
        if (personId == null || hosId == null || patientResponse == null) {
            finish();
        }
    }

    private void submitPrePay(String amount) {
        CookieStore cookieStore = new CookieStore(this);
        InHospitalApi api = new ServiceBuilder<InHospitalApi>(this,
                HttpUrlStore.loadBaseHttpUrl(this), InHospitalApi.class).setCookie(cookieStore)
                .create();
        // If no service can be built, nothing is sent and no loading dialog appears.
        if (api == null) {
            return;
        }

        InPrePayAddDto entity = new InPrePayAddDto();
        entity.setPatientInfo(patientResponse);
        // hosId must be a decimal integer string, or Long.parseLong throws NumberFormatException.
        entity.setHosId(Long.parseLong(hosId));
        entity.setPersonId(personId);
        // The amount is sent as the trimmed string that was entered.
        entity.setAddMoney(amount);

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        api.submitOrder(entity, new ApiCallback<HisInPrePayEntity>(this, HisInPrePayEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headerList, HisInPrePayEntity response) {
                // With a null response the dialog is hidden and the user stays on this form.
                if (response != null) {
                    payOnline(response);
                }

                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headerList, int errorCode,
                                  String msg, Throwable e) {
                // Only error codes from -9 to 9 with a non-empty message are shown to the user;
                // every failure is logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(InHosToPayActivity.this, msg, Toast.LENGTH_LONG).show();
                }

                Logger.e(InHosToPayActivity.class.getSimpleName(), msg);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    private void payOnline(HisInPrePayEntity prePayEntity) {
        // The payment screen gets the order id and serial number from the server response, along
        // with the person, the hospital and the optional person info.
        PayOnlineActivity.startActivityUnion(InHosToPayActivity.this, 2, HomeActivity.class,
                prePayEntity.getUnifiedOrderId(), OrderType.inPrePay, personId, null, null, null,
                prePayEntity, hosId, prePayEntity.getSn(), personInfo);

        // Closing this screen means going back from payment won't return to the submitted form.
        finish();
    }
}
