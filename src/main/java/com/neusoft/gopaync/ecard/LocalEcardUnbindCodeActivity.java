/*
 * Removes the link between an insured person and the account using an unbind code the user types.
 * The person and a codeType are read from the intent; codeType only changes the input hint and the
 * empty-input error text. On submit, a non-empty trimmed code is sent to the server with a loading
 * dialog. A reply of exactly "OK" marks the person as unbound in memory and in the stored
 * selection, downgrades the user level when the person is the user themself, and returns the
 * updated person with RESULT_OK. Leaving by back returns RESULT_CANCELED.
 */
package com.neusoft.gopaync.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.api.EcardApi;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.PersonRelation;
import com.neusoft.gopaync.insurance.store.InsuranceStore;

import java.util.List;

import retrofit.client.Header;

public class LocalEcardUnbindCodeActivity extends SiActivity {
    /**
     * 1 selects the first hint and error strings and any other value the second ones; the title is
     * the same in both cases.
     */
    private int codeType = 1;//解绑码类型，决定提示文字
    private PersonInfoEntity personInfo;
    private EditText codeInput;
    private Button submitButton;
    private LoadingDialog2 loadingDialog;
    private LinearLayout tipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ecard_offline_own);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        codeInput = (EditText) findViewById(R.id.editTextCode);
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        tipLayout = (LinearLayout) findViewById(R.id.layoutTip);
        // The tip area is never shown on this screen.
        tipLayout.setVisibility(View.GONE);
        loadingDialog = LoadingDialog2.createProgrssDialog(LocalEcardUnbindCodeActivity.this);
    }

    @Override
    protected void initData() {
        loadIntentData();//加载intent数据

        //根据intent内容填充界面
        String titleName = "";
        if(codeType == 1){
            titleName = getResources().getString(R.string.ecard_info_menu_3);
            codeInput.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint));
        }else{
            titleName = getResources().getString(R.string.ecard_info_menu_3);
            codeInput.setHint(getResources().getString(R.string.insurance_pwd_off_code_hint2));
        }
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();//响应标题栏返回键
            }
        };
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), backListener, titleName);//创建带返回键的标题栏
    }

    @Override
    protected void initEvent() {
        submitButton.setOnClickListener(new View.OnClickListener() {//提交解除关联
            @Override
            public void onClick(View v) {
                hideInputMethod();//隐藏输入法
                if (validateCodeInput()) {
                    String code = codeInput.getText().toString().trim();//输入的解绑码
                    hideInputMethod();
                    unbindByCode(code);
                }
            }
        });

        // Focus is requested so the user can type the code straight away.
        codeInput.setFocusable(true);
        codeInput.setFocusableInTouchMode(true);
        codeInput.requestFocus();//editText默认获得焦点
    }

    /**
     * Reads the extras "codeType" (default 1) and "personInfo"; a missing person leaves the screen
     * through onBackPressed with RESULT_CANCELED.
     */
    private void loadIntentData() {
        //获取intent内容
        Intent intent = getIntent();
        if (intent == null) {
            onBackPressed();
        }
        //解绑类型
        codeType = intent.getIntExtra("codeType", 1);
        //获取卡片对象
        personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfo");
        if (personInfo == null) {
            onBackPressed();
        }
    }

    /**
     * Checks the trimmed text, so input made only of spaces counts as empty and shows the
     * codeType-specific error toast.
     */
    protected boolean validateCodeInput() {//输入为空判断
        String codeName = codeInput.getText().toString().trim();
        if (StringUtils2.isEmpty(codeName)) {
            Toast.makeText(LocalEcardUnbindCodeActivity.this, getString(codeType == 1 ? R.string.insurance_pwd_off_err : R.string.insurance_pwd_off_err2), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        hideInputMethod();//隐藏输入法
        // Cancel result for any exit that is not a successful unbind.
        setResult(RESULT_CANCELED);//设置返回的resultCode
        super.onBackPressed();
    }

    public void unbindByCode(String code) {
        CookieStore cookie = new CookieStore(this);
        EcardApi service = new ServiceBuilder<EcardApi>(this, HttpUrlStore.loadBaseHttpUrl(this), EcardApi.class).setCookie(cookie).create();

        if (service == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        // Sends the person's id and the trimmed code; the dialog is hidden in both callbacks.
        service.unbindByCode(personInfo.getId(), code, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String data) {

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                // Only the exact string "OK" counts as success; any other payload, including null,
                // shows the failure toast and keeps the screen open for another try.
                if ("OK".equals(data)) {
                    Toast.makeText(LocalEcardUnbindCodeActivity.this, "解除关联成功！", Toast.LENGTH_LONG).show();

                    // Clears the binding fields on the same object that is returned to the caller.
                    personInfo.setAuth(false);//把该卡片置为未绑定状态
                    personInfo.setMgwId(null);//清空mgwId
                    personInfo.setAuthChannel(null);//清空渠道id

                    // The stored selected person is replaced only when it has the same id, so a
                    // different selection is left untouched.
                    if(InsuranceStore.hasSelectedInsurance(LocalEcardUnbindCodeActivity.this)){
                        PersonInfoEntity personInfoTmp = InsuranceStore.getInsurance(LocalEcardUnbindCodeActivity.this);
                        if(personInfo.getId().equals(personInfoTmp.getId())){
                            //更新当前选中的参保人信息
                            InsuranceStore.saveInsurance(LocalEcardUnbindCodeActivity.this, personInfo);
                        }
                    }
                    // The relation is stored as the text of an enum ordinal, so it is compared
                    // with PersonRelation.self's ordinal turned into a string.
                    if(String.valueOf(PersonRelation.self.ordinal()).equals(personInfo.getRelation())){//如果是本人，更新用户级别和本人信息
                        // The user level is lowered to "l1" once the user's own card is unbound.
                        LoginModel.Instance(LocalEcardUnbindCodeActivity.this).saveUserLevel("l1");//更新用户级别为l1
                        PersonInfoEntity personInfoTmp = InsuranceStore.getSelf(LocalEcardUnbindCodeActivity.this);//获取本人信息
                        if(personInfoTmp != null){
                            personInfoTmp.setAuth(false);//把该卡片置为未绑定状态
                            personInfoTmp.setMgwId(null);//清空mgwId
                            personInfoTmp.setAuthChannel(null);//清空渠道id
                        }
                        InsuranceStore.saveSelf(LocalEcardUnbindCodeActivity.this, personInfoTmp);//保存更新后的本人信息
                    }

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Returned under the key "PersonInfoEntity", which differs in case from the
                    // "personInfo" key this screen reads.
                    bundle.putSerializable("PersonInfoEntity", personInfo);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);//设置返回的resultCode
                    finish();
                } else {
                    Toast.makeText(LocalEcardUnbindCodeActivity.this, "解除关联失败，请重试", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable t) {
                // Same filter as elsewhere: only error codes from -9 to 9 with a message show a
                // toast, trimmed; all failures are logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(LocalEcardUnbindCodeActivity.this, message.trim(), Toast.LENGTH_LONG).show();
                }
                Logger.e(LocalEcardUnbindCodeActivity.class, message);

                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }
}
