/*
 * Runs the local medical e-card claim flow: face verification, then either a password step and a
 * signing request for the social-insurance type, or an immediate self-paid signing request. The
 * four panels (prefix, next, password, done) are switched by hand so that each transition leaves
 * exactly one visible, and the step indicator is moved alongside. The code from face verification
 * is kept in signCode and sent with whichever signing request follows. Success replaces personInfo
 * with the server's entity and may update the stored insurance and self profiles. The stepDone and
 * signed flags decide whether leaving returns RESULT_OK with personInfo or RESULT_CANCELED.
 */
package com.neusoft.gopaync.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.api.EcardApi;
import com.neusoft.gopaync.ecard.face.FaceAuthTask;
import com.neusoft.gopaync.ecard.stepview.StepIndexView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.data.AuthExtra;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.PersonRelation;
import com.neusoft.gopaync.insurance.store.InsuranceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.client.Header;

/**
 * 本地申领医疗e卡
 */
public class LocalEcardGetAvtivity extends SiActivity {

    private StepIndexView stepView;
    /**
     * The four panel layouts below are shown one at a time; every transition in this class sets
     * all four visibilities together.
     */
    private RelativeLayout prefixLayout;
    private Button prefixButton;
    private RelativeLayout nextLayout;
    private Button nextButton;
    private RelativeLayout pwdLayout;
    private EditText pwdEdit;
    private EditText pwdConfirmEdit;
    private ImageView delPassImage;
    private ImageView hidePwdImage;
    private ImageView delPassConfirmImage;
    private ImageView hidePwdConfirmImage;
    private Button pwdButton;
    private RelativeLayout doneLayout;
    private Button doneButton;

    /**
     * Read from the "personInfo" intent extra. Its name and id card number feed face verification,
     * its id feeds both signing calls, and a successful call replaces it with the entity that
     * finishWithResult returns.
     */
    private PersonInfoEntity personInfo;
    /**
     * Null until FaceAuthTask reports success; the password panel and the self-paid request are
     * only reached after onVerified has set it.
     */
    private String signCode;
    private LoadingDialog2 progressDialog;

    /**
     * Comes from the "isSitype" extra, defaulting to true; true selects the password flow and
     * false the self-paid flow.
     */
    private boolean isSiType = true;

    /**
     * Set after face verification in the insurance flow or after a successful self-paid request; a
     * failed self-paid request clears it.
     */
    private boolean stepDone = false;

    /**
     * Set only when signEcard succeeds, so in the insurance flow the back key returns RESULT_OK
     * only after the card is actually claimed.
     */
    private boolean signed = false;// 要另做标示判断退出按钮

    /**
     * Shared by both password fields so their show/hide state always matches.
     */
    private boolean pwdHidden = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView looks up views, and initView must run before
        // initData, which reads the views and the intent.
        setContentView(R.layout.activity_local_ecard_get);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        stepView = (StepIndexView) findViewById(R.id.stepView);
        prefixLayout = (RelativeLayout) findViewById(R.id.layoutPrefix);
        prefixButton = (Button) findViewById(R.id.buttonPrefix);
        nextLayout = (RelativeLayout) findViewById(R.id.layoutNext);
        nextButton = (Button) findViewById(R.id.buttonNext);
        pwdLayout = (RelativeLayout) findViewById(R.id.layoutPwd);
        pwdEdit = (EditText) findViewById(R.id.editTextPwd);
        pwdConfirmEdit = (EditText) findViewById(R.id.editTextPwdConfirm);
        delPassImage = (ImageView) findViewById(R.id.imageDelPass);
        hidePwdImage = (ImageView) findViewById(R.id.imageHidePwd);
        delPassConfirmImage = (ImageView) findViewById(R.id.imageDelPass1);
        hidePwdConfirmImage = (ImageView) findViewById(R.id.imageHidePwd1);
        pwdButton = (Button) findViewById(R.id.buttonPwd);
        doneLayout = (RelativeLayout) findViewById(R.id.layoutDone);
        doneButton = (Button) findViewById(R.id.buttonDone);

        // Created once and reused by both signing calls, which check isShow before showing or
        // hiding it.
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Read first because the title and the step list both depend on isSiType.
        readIntent();
        String title;
        if (isSiType) {
            title = getString(R.string.ecard_entry_title);
        } else {
            title = getString(R.string.ecard_entry_title_own);
            // The self-paid flow shows only two steps; the insurance flow keeps the indicator's
            // own list.
            ArrayList<Integer> steps = new ArrayList<>(Arrays.asList(R.string.ecard_stepview_str1, R.string.ecard_stepview_str2));
            stepView.setList(steps);
        }
        // Every flow starts with only the face-verification panel visible.
        stepView.setCurrent(0, 1);
        prefixLayout.setVisibility(View.VISIBLE);
        nextLayout.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
        // The action bar back arrow goes through onBackPressed, so both exits share the same
        // result logic.
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, title);
    }

    @Override
    protected void initEvent() {
        prefixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verification uses the person's name and id card number; process() starts it and
                // the outcome arrives in onVerified or onError.
                new FaceAuthTask(LocalEcardGetAvtivity.this, personInfo.getName(), personInfo.getIdCardNo()) {

                    @Override
                    protected void onVerified(String code) {
                        signCode = code;
                        // In the insurance flow verification only advances to the next panel; in
                        // the self-paid flow it sends the signing request straight away.
                        if (isSiType) {
                            stepDone = true;
                            stepView.setCurrent(1, 0);
                            prefixLayout.setVisibility(View.GONE);
                            nextLayout.setVisibility(View.VISIBLE);
                            pwdLayout.setVisibility(View.GONE);
                            doneLayout.setVisibility(View.GONE);
                        } else {
                            signOwnEcard();
                        }
                    }

                    @Override
                    protected void onError(int resultCode, String message) {
                        // A message is toasted only when the result code is strictly between -10
                        // and 10 and the message is non-empty; for example code 12, or code 3 with
                        // an empty message, shows nothing.
                        if (resultCode > -10 && resultCode < 10 && StringUtils2.isNotEmpty(message)) {
                            Toast.makeText(LocalEcardGetAvtivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }.process();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the password panel; signCode is already set because this panel appears
                // only after verification.
                stepView.setCurrent(1, 1);
                prefixLayout.setVisibility(View.GONE);
                nextLayout.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.VISIBLE);
                doneLayout.setVisibility(View.GONE);
            }
        });
        // 清除
        pwdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The clear icon appears only while the field has text.
                if (pwdEdit.getText().length() > 0) {
                    delPassImage.setVisibility(View.VISIBLE);
                } else {
                    delPassImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 清除事件
        delPassImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the field also fires the watcher above, which hides the clear icon.
                pwdEdit.setText(null);
            }
        });

        // 清除
        pwdConfirmEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (pwdConfirmEdit.getText().length() > 0) {
                    delPassConfirmImage.setVisibility(View.VISIBLE);
                } else {
                    delPassConfirmImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // 清除事件
        delPassConfirmImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pwdConfirmEdit.setText(null);
            }
        });

        // One listener serves both eye icons, so toggling either one switches both fields and both
        // icons together.
        View.OnClickListener hidePassClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pwdHidden) {
                    hidePwdImage.setImageResource(R.drawable.ico_pass_show);
                    hidePwdConfirmImage.setImageResource((R.drawable.ico_pass_show));
                    // HideReturnsTransformationMethod shows the text in plain form;
                    // PasswordTransformationMethod below masks it again.
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    pwdConfirmEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    pwdHidden = false;
                } else {
                    hidePwdImage.setImageResource(R.drawable.ico_pass_hide);
                    hidePwdConfirmImage.setImageResource((R.drawable.ico_pass_hide));
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    pwdConfirmEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    pwdHidden = true;
                }
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of each field.
                pwdEdit.setSelection(pwdEdit.getText().length());
                pwdConfirmEdit.setSelection(pwdConfirmEdit.getText().length());
            }
        };
        //显示或隐藏密码
        hidePwdImage.setOnClickListener(hidePassClick);

        //显示或隐藏密码
        hidePwdConfirmImage.setOnClickListener(hidePassClick);

        pwdButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden, then the input is validated; only a valid password is
                // sent.
                hideKeyboard();
                //检查输入
                if (checkPwdInput()) {//有密码
                    // Trimmed the same way checkPwdInput trimmed it, so the value sent is the one
                    // that was validated.
                    String pwd = pwdEdit.getText().toString().trim();
                    //申领医疗e卡
                    signEcard(pwd);
                }
            }
        });

        //完成并返回结果
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // The self-paid flow returns RESULT_OK once signing succeeded; the insurance flow needs
        // both verification and signing. For example, an insurance user who passed face
        // verification but whose password request failed has stepDone true and signed false, so
        // leaving returns RESULT_CANCELED.
        if (!isSiType && stepDone) {
            finishWithResult();
        } else if (isSiType && stepDone && signed) {
            finishWithResult();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            onBackPressed();
        }
        // Without a person record the flow cannot run, so the activity finishes cancelled just
        // below.
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfo");
        // The extra key is "isSitype" with a lowercase t; callers must use exactly this key.
        isSiType = intent.getBooleanExtra("isSitype", true);

        if (personInfo == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * 验证输入
     */
    protected boolean checkPwdInput() {
        // Checks run in a fixed order and the first failure shows its own toast and returns false:
        // empty password, empty confirmation, mismatch, then a length other than 6. For example
        // "12345" typed twice passes the first three and fails on length.
        boolean isTrue = true;
        String password = pwdEdit.getText().toString().trim();
        String repassword = pwdConfirmEdit.getText().toString().trim();

        boolean isPassNotEmpty = StringUtils2.isNotEmpty(password);
        boolean isRePassNotEmpty = StringUtils2.isNotEmpty(repassword);

        // Both values are trimmed first, so " 123456" and "123456 " count as the same password.
        boolean isSamePass = password.equals(repassword);
        // Only the confirmation's length is checked; once the two are equal this covers both.
        boolean isRePasswordLen = (repassword.length() == 6);

        if (!isPassNotEmpty) {
            Toast.makeText(LocalEcardGetAvtivity.this, getString(R.string.error_account_no_pwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (!isRePassNotEmpty) {
            Toast.makeText(LocalEcardGetAvtivity.this, getString(R.string.error_account_no_repwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (!isSamePass) {
            Toast.makeText(LocalEcardGetAvtivity.this, getString(R.string.error_account_diff_pwd),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (!isRePasswordLen) {
            Toast.makeText(LocalEcardGetAvtivity.this, getString(R.string.insurance_pwd_change_err1),
                    Toast.LENGTH_LONG).show();
            return false;
        }
        // Reaching this point means every early check passed, so true is returned.
        if (!isPassNotEmpty || !isSamePass || !isRePasswordLen) {
            isTrue = false;
        }
        return isTrue;
    }

    /**
     * 申领医疗e卡
     */
    private void signEcard(final String pwd) {
        // The API uses the stored base URL and a cookie store carrying the session; if create
        // returns null the method returns without showing the dialog or changing any state.
        CookieStore cookieStore = new CookieStore(this);
        EcardApi eApi = new ServiceBuilder<EcardApi>(LocalEcardGetAvtivity.this,
                HttpUrlStore.loadBaseHttpUrl(LocalEcardGetAvtivity.this), EcardApi.class)
                .setCookie(cookieStore)
                .create();

        if (eApi == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        // Sends the person id, the face-verification code and the RSA-encrypted password; the
        // plain password is not sent.
        eApi.signEcard(personInfo.getId(), signCode, RsaUtils.encryptByRSA(pwd), new
                ApiCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>() {
                }) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity data) {
                        // Marks the card as claimed, so the back key now returns RESULT_OK, and
                        // shows the done panel.
                        signed = true;
                        stepView.setCurrent(2, 0);
                        prefixLayout.setVisibility(View.GONE);
                        nextLayout.setVisibility(View.GONE);
                        pwdLayout.setVisibility(View.GONE);
                        doneLayout.setVisibility(View.VISIBLE);
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                        // 申领成功
                        if (data != null) {
                            Toast.makeText(LocalEcardGetAvtivity.this, "申领成功！", Toast.LENGTH_LONG).show();
                            //更新保存
                            personInfo = data;
                            //自选更新保存ecard
                            if (InsuranceStore.hasSelectedInsurance(LocalEcardGetAvtivity.this)) {
                                PersonInfoEntity tmp = InsuranceStore.getInsurance(LocalEcardGetAvtivity.this);
                                if (personInfo.getId().equals(tmp.getId())) {
                                    InsuranceStore.saveInsurance(LocalEcardGetAvtivity.this, personInfo);
                                }
                            }
                            //本人了，同时保存self
                            if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                                LoginModel.Instance(LocalEcardGetAvtivity.this).saveUserLevel("l2");
                                LoginModel.Instance(LocalEcardGetAvtivity.this).saveAuthExtra(new AuthExtra("360100001", "南昌市本级医保"));
                                // The self profile is marked authenticated, insurance type and
                                // channel "0", then saved; saveSelf is called even when getSelf
                                // returned null.
                                PersonInfoEntity self = InsuranceStore.getSelf(LocalEcardGetAvtivity.this);
                                if (self != null) {
                                    self.setAuth(true);
                                    self.setSitype(true);
                                    self.setAuthChannel("0");
                                }
                                InsuranceStore.saveSelf(LocalEcardGetAvtivity.this, self);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int resultCode, String responseString, Throwable throwable) {
                        // Uses the same result-code filter as face verification, always logs, and
                        // leaves the password panel open so the user can retry.
                        if (resultCode > -10 && resultCode < 10 && StringUtils2.isNotEmpty(responseString)) {
                            Toast.makeText(LocalEcardGetAvtivity.this, responseString, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(LocalEcardGetAvtivity.class.getSimpleName(), responseString);
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                        signed = false;
                    }
                });
    }

    /**
     * 申领医疗e卡-自费
     */
    private void signOwnEcard() {
        // Same structure as signEcard without a password; it is called directly from onVerified in
        // the self-paid flow.
        CookieStore cookieStore = new CookieStore(this);
        EcardApi eApi = new ServiceBuilder<EcardApi>(LocalEcardGetAvtivity.this,
                HttpUrlStore.loadBaseHttpUrl(LocalEcardGetAvtivity.this), EcardApi.class)
                .setCookie(cookieStore)
                .create();

        if (eApi == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        eApi.signEcardOwn(personInfo.getId(), signCode, new
                ApiCallback<PersonInfoEntity>(this, new TypeReference<PersonInfoEntity>() {
                }) {

                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, PersonInfoEntity data) {
                        // The self-paid flow goes straight from face verification to the done
                        // panel, skipping the next and password panels.
                        stepDone = true;
                        stepView.setCurrent(1, 0);
                        prefixLayout.setVisibility(View.GONE);
                        nextLayout.setVisibility(View.GONE);
                        pwdLayout.setVisibility(View.GONE);
                        doneLayout.setVisibility(View.VISIBLE);
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                        // 申领成功
                        if (data != null) {
                            Toast.makeText(LocalEcardGetAvtivity.this, "申领成功！", Toast.LENGTH_LONG).show();
                            //更新保存
                            personInfo = data;
                            //自选更新保存ecard
                            if (InsuranceStore.hasSelectedInsurance(LocalEcardGetAvtivity.this)) {
                                PersonInfoEntity tmp = InsuranceStore.getInsurance(LocalEcardGetAvtivity.this);
                                if (personInfo.getId().equals(tmp.getId())) {
                                    InsuranceStore.saveInsurance(LocalEcardGetAvtivity.this, personInfo);
                                }
                            }
                            //本人了，同时保存self
                            if (String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())) {
                                LoginModel.Instance(LocalEcardGetAvtivity.this).saveUserLevel("l2");
                                // Unlike the insurance flow, this stores the self-paid auth extra
                                // and marks the self profile as not insurance type.
                                LoginModel.Instance(LocalEcardGetAvtivity.this).saveAuthExtra(new AuthExtra("999999999", "自费"));
                                PersonInfoEntity self = InsuranceStore.getSelf(LocalEcardGetAvtivity.this);
                                if (self != null) {
                                    self.setAuth(true);
                                    self.setSitype(false);
                                    self.setAuthChannel("0");
                                }
                                InsuranceStore.saveSelf(LocalEcardGetAvtivity.this, self);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers,
                                          int resultCode, String responseString, Throwable throwable) {
                        if (resultCode > -10 && resultCode < 10 && StringUtils2.isNotEmpty(responseString)) {
                            Toast.makeText(LocalEcardGetAvtivity.this, responseString, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(LocalEcardGetAvtivity.class.getSimpleName(), responseString);
                        if (progressDialog != null && progressDialog.isShow()) {
                            progressDialog.hideLoading();
                        }
                        // Clearing the flag makes the back key cancel; the face-verification panel
                        // stays visible so the user can verify again.
                        stepDone = false;
                    }
                });
    }

    private void finishWithResult() {
        Intent i = new Intent();
        Bundle bundle = new Bundle();
        // Returned under the key "PersonInfoEntity", not the incoming "personInfo"; after a
        // successful call this is the entity from the server.
        bundle.putSerializable("PersonInfoEntity", personInfo);
        i.putExtras(bundle);
        setResult(RESULT_OK, i);
        finish();
    }


}
