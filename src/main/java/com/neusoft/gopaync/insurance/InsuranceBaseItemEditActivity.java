/*
 * Edits one field of an insured person's record and saves it to the server; only the phone number
 * is handled, when the "type" extra is 0. onCreate runs initView, setupViews and bindListeners in
 * that order. readIntent, called inside setupViews, fills inputType, originalValue and personId
 * before the action bar and the edit box use them. The confirm button checks the input against
 * originalValue, builds a ModifyPersonInfoDto and passes it to saveInfo, which adds personId and
 * posts it through InsuranceApi. An "OK" reply returns the new phone to the caller with RESULT_OK;
 * any other reply or failure keeps the page open with a toast.
 */
package com.neusoft.gopaync.insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.ModifyPersonInfoDto;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 描述：社保信息条目编辑页面
 */
public class InsuranceBaseItemEditActivity extends SiFragmentActivity {
    private EditText editText;
    private ImageView clearImage;
    private TextView hintView;

    /**
     * Created once in initView; saveInfo shows it only if it is not already showing, and the
     * callbacks hide it on each path that leaves the page open.
     */
    private LoadingDialog2 progressDialog;

    /**
     * Read from the "personId" extra; readIntent calls finish when it is empty, and saveInfo
     * copies it into the DTO id.
     */
    private String personId;
    /**
     * Value of the "type" extra, 0 when absent; only 0 sets the hint, length filter, empty-input
     * toast and DTO phone field, and any other value leaves the title empty.
     */
    private int inputType;
    /**
     * Read from the "value" extra; it seeds the edit box, and the confirm button rejects input
     * equal to it as no change.
     */
    private String originalValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_base_text_edit);

        initView();
        setupViews();
        bindListeners();
    }

    /**
     * 加载页面控件
     */
    @Override
    protected void initView() {
        editText = (EditText) findViewById(R.id.editText);
        clearImage = (ImageView) findViewById(R.id.imageViewClear);
        hintView = (TextView) findViewById(R.id.textViewHint);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void setupViews() {
        // Must run first, because the branches below and the initial text depend on inputType and
        // originalValue.
        readIntent();
        String title = new String();
        if (inputType == 0) {
            title = "修改手机号";
            editText.setHint("请输入手机号");
            hintView.setHint(R.string.insurance_addmod_phone_hint);
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            // The filter drops any characters beyond 11, so typing or pasting a 12-character
            // string keeps only 11.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        }
        // 设置分配自定义ActionBar
        ActionBarHelper.getTitleBackButtonActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input sends nothing; only the phone type shows a prompt.
                if (editText.getText().length() == 0) {
                    if (inputType == 0) {
                        Toast.makeText(InsuranceBaseItemEditActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
                    }
                } else {
                    String newValue = editText.getText().toString();
                    // Rejected before any request, so retyping exactly the original text gives the
                    // no-change toast and the server is never called.
                    if (newValue.equals(originalValue)) {
                        Toast.makeText(InsuranceBaseItemEditActivity.this, R.string.nochange_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    ModifyPersonInfoDto dto = new ModifyPersonInfoDto();
                    if (inputType == 0) {
                        dto.setPhone(newValue);
                    }
                    saveInfo(dto);
                }
            }
        }, getResources().getString(R.string.action_confirm), title);
        // The text watcher is attached only later, in bindListeners, so setting the text here does
        // not update the clear icon through it.
        editText.setText(originalValue);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // Because of that order, the clear icon's initial visibility has to be set here by hand.
        if (StringUtils2.isNotEmpty(originalValue)) {
            clearImage.setVisibility(View.VISIBLE);
        }
        // Toggles the soft keyboard from a Timer thread 300 ms after setup; toggleSoftInput flips
        // the current keyboard state rather than forcing it shown.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(InsuranceBaseItemEditActivity.this.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    /**
     * 控件绑定监听事件
     */
    @Override
    protected void bindListeners() {
        // Keeps the clear icon visible only while the box holds text; this also runs after the
        // clear icon empties the box.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    clearImage.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null text fires afterTextChanged with length 0, which hides the icon as
                // well; the next line does the same directly.
                editText.setText(null);
                clearImage.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * With no intent the fields keep their defaults: inputType 0 and null strings.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        inputType = intent.getIntExtra("type", 0);
        originalValue = intent.getStringExtra("value");
        personId = intent.getStringExtra("personId");
        if (StringUtils2.isEmpty(personId)) {
            finish();
        }

    }

    private void saveInfo(final ModifyPersonInfoDto dto) {
        InputMethodManager imm2 = (InputMethodManager)
                getSystemService(InsuranceBaseItemEditActivity.this.INPUT_METHOD_SERVICE);
        // Toggles the keyboard before the request, flipping whatever state it is in now.
        imm2.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        CookieStore cookieStore = new CookieStore(this);
        InsuranceApi service = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).setCookie(cookieStore).create();
        // With a null service no request is sent, no dialog is shown and the page stays as it was.
        if (service == null) {
            return;
        }

        // Set here, so each DTO sent carries the person it modifies, whatever the confirm handler
        // filled in.
        dto.setId(personId);

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        service.updateInsurance(dto, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {
                // The server answers with a plain string; "OK" in any letter case counts as
                // success. The dialog is not hidden on this path, because finish closes the page.
                if ("OK".equalsIgnoreCase(data)) {
                    Intent intent = new Intent();
                    if (inputType == 0) {
                        intent.putExtra("phone", dto.getPhone());
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(InsuranceBaseItemEditActivity.this, R.string.save_failure_error, Toast.LENGTH_LONG).show();
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable ex) {
                // The server message is shown only when errorCode is strictly between -10 and 10
                // and the text is non-empty. For example, code 3 with text shows that text, while
                // code 10 or an empty message shows the generic save-failure string.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(InsuranceBaseItemEditActivity.this, msg, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(InsuranceBaseItemEditActivity.this, R.string.save_failure_error, Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceBaseItemEditActivity.class, msg);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    @Override
    protected void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard closes whichever view holds focus.
        InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm1.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                0);
    }

    @Override
    public void onBackPressed() {
        // Back only calls finish and sets no result here, so the caller gets Android's default
        // RESULT_CANCELED.
        finish();
    }

    /**
     * 关闭窗口事件
     */
    @Override
    public void finish() {
        // Every close path, including the action bar back button, the success callback and
        // readIntent's early exit, hides the keyboard first.
        hideKeyboard();
        super.finish();
    }
}
