/*
 * Shows a person's insurance authentication screen and sends face-based authentication requests
 * for that person. onCreate runs initView, initToolbar and initListeners in that order, and
 * initToolbar reads the intent extras (readOnly, directSelect, personInfo) that later steps depend
 * on. showSiType fills the name and masked ID, shows the insurance type, and loads the
 * authentication fragment by class name under the "AUTH_FRAGMENT" tag. The Save button and
 * validateAuthInput use that fragment. The three auth methods share the same loading dialog. On an
 * "OK" reply they update the shared stores, then either launch the insurance action or return the
 * result to the caller.
 */
package com.neusoft.gopaync.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.IdCardUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopaync.function.actionbar.ToolbarHelper;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.account.data.AuthExtra;
import com.neusoft.gopaync.function.account.data.SITypeEntity;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.PersonRelation;
import com.neusoft.gopaync.insurance.data.SiCardInfo;
import com.neusoft.gopaync.insurance.fragment.InsuranceAuth320400001Fragment;
import com.neusoft.gopaync.insurance.fragment.InsuranceAuth320400001FragmentBank;
import com.neusoft.gopaync.insurance.fragment.InsuranceAuth320400001FragmentFace;
import com.neusoft.gopaync.insurance.fragment.InsuranceAuthFragment;
import com.neusoft.gopaync.insurance.store.InsuranceStore;

import java.util.List;

import retrofit.client.Header;

/**
 * 功能：认证信息
 */
public class InsuranceAuthInfoActivity extends SiFragmentActivity {

    /**
     * Kept so hideSaveButton can later find the text action button that only the editable toolbar
     * has.
     */
    private Toolbar toolbar;
    /**
     * orgEditText is the clickable type picker shown in edit mode; orgText is the plain label
     * shown instead in read-only mode.
     */
    private TextView orgEditText, nameText, idText, orgText;
    private FrameLayout fragmentLayout;
    /**
     * Used by showSiType to add or replace the fragment and by validateAuthInput to find it again
     * by tag.
     */
    private FragmentManager fragmentManager;
    // 是否只读模式
    private boolean readOnly;
    /**
     * When true, a successful authentication starts the insurance action with the person attached,
     * instead of returning RESULT_OK to the caller.
     */
    private boolean directSelect;

    /**
     * The type currently shown in edit mode. It starts as the self-pay pair from useSelfPay and is
     * replaced by picks from the list screen.
     */
    private SITypeEntity siType;
    /**
     * Person being authenticated, read from the "personInfoEntity" extra. The type code and name
     * are written back into it and the whole object is passed to the fragment.
     */
    private PersonInfoEntity personInfo;

    /**
     * Shared by all three auth methods. Each one checks isShow before showing or hiding it, so a
     * dialog that is already open is not shown twice.
     */
    private LoadingDialog2 progressDialog;

    /**
     * readOnly is only known after initToolbar has read the intent extras, so the branch below
     * must run after the init calls. Read-only mode passes null because that path of showSiType
     * takes the type name from personInfo.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_auth_info);
        initView();
        initToolbar();
        initListeners();

        /**
         * 默认进来后即设置为自费
         */
        if (this.readOnly) {
            showSiType(null);
        } else {
            useSelfPay();
        }
    }

    @Override
    protected void initView() {
        orgEditText = (TextView) findViewById(R.id.editTextOrg);
        nameText = (TextView) findViewById(R.id.textViewName);
        idText = (TextView) findViewById(R.id.textViewID);
        orgText = (TextView) findViewById(R.id.textViewOrg);
        fragmentLayout = (FrameLayout) findViewById(R.id.layoutFrame);
        fragmentManager = getSupportFragmentManager();
        // Created once here and reused by every request started from this screen.
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initToolbar() {
        // Reads the extras first, because the choice of toolbar below depends on readOnly.
        readIntentExtras();
        if (readOnly == true) {
            toolbar = ToolbarHelper.getTitleAndBackToolBar((Toolbar) findViewById(R.id.toolbar), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, getString(R.string.insurance_auth_info_title));
        } else {

            // Edit mode gets a back button plus a Save text button. Save hides the keyboard, stops
            // if validateAuthInput fails, then runs validateSiType.
            toolbar = ToolbarHelper.getTitleAndTextButton((Toolbar) findViewById(R.id.toolbar), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();

                    if (validateAuthInput() == false) {
                        return;
                    }

                    // Only warns when personInfo has no type code; nothing is sent to the server
                    // from this click.
                    validateSiType();
                }
            }, getString(R.string.insurance_auth_title), getResources().getString(R.string.accinfo_accinfo_save));
        }
    }

    @Override
    protected void initListeners() {
        // Opens the type list with request code 2; the picked type comes back through
        // onActivityResult.
        orgEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(InsuranceAuthInfoActivity.this, InsuranceSiTypeListActivity.class);
                InsuranceAuthInfoActivity.this.startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Fills readOnly, directSelect and personInfo from the launching intent. Both flags default to
     * false when missing, and a missing personInfo sets RESULT_CANCELED and calls finish.
     */
    private void readIntentExtras() {

        Intent intent = this.getIntent();

        if (intent == null) {

            this.setResult(RESULT_CANCELED);
            this.finish();
        }

        this.readOnly = intent.getBooleanExtra("ReadOnly", false);
        this.directSelect = intent.getBooleanExtra("directSelect", false);

        this.personInfo = (PersonInfoEntity) intent.getSerializableExtra("personInfoEntity");

        if (this.personInfo == null) {
            this.setResult(RESULT_CANCELED);
            this.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 matches the type picker started in initListeners; cancelled picks are
        // ignored.
        if ((requestCode == 2) && (resultCode == RESULT_OK)) {

            SITypeEntity type = (SITypeEntity) data.getSerializableExtra("SITypeEntity");

            if (type != null) {

                // Rebuilds the screen only when the pick differs from the current code. For
                // example, picking the type already shown leaves the fragment in place, while a
                // new code updates personInfo and reloads the fragment.
                if ((this.siType == null) || (!type.getCode().equals(this.siType.getCode()))) {
                    this.siType = type;
                    this.personInfo.setSiTypeCode(siType.getCode());
                    this.personInfo.setSiTypeName(siType.getName());
                    this.showSiType(siType);
                }
            }
        }
    }

    /**
     * In read-only mode the siType argument is not read and the label shows personInfo's stored
     * type name. In edit mode the argument's name fills the picker, so a non-null type is needed
     * there.
     */
    private void showSiType(SITypeEntity siType) {

        this.nameText.setText(personInfo.getName());
        this.idText.setText(IdCardUtils.getMaskedIdNo(personInfo.getIdCardNo()));

        if (readOnly == true) {
            this.orgEditText.setVisibility(View.GONE);
            this.orgText.setVisibility(View.VISIBLE);
            this.orgText.setText(personInfo.getSiTypeName());
            personInfo.getSiTypeCode();
        } else {
            this.orgEditText.setVisibility(View.VISIBLE);
            this.orgText.setVisibility(View.GONE);
            siType.getCode();
            this.orgEditText.setText(siType.getName());
        }

        try {
            // 按类名反射加载认证Fragment
            Class<?> clazz = Class.forName(this.getPackageName() + "." + "insurance.fragment." + "InsuranceAuth320400001Fragment" + "Face");

            FragmentTransaction transation = fragmentManager.beginTransaction();

            // The fragment gets the person and the read-only flag as arguments, under the keys
            // "personInfoEntity" and "isReadOnly".
            InsuranceAuthFragment fragment = (InsuranceAuthFragment) clazz.newInstance();
            Bundle bundle = new Bundle();
            bundle.putSerializable("personInfoEntity", personInfo);
            bundle.putBoolean("isReadOnly", readOnly);
            fragment.setArguments(bundle);

            // The first load adds the fragment without a back-stack entry. Later loads, after a
            // new type is picked, replace it and add a back-stack entry.
            if (fragmentManager.findFragmentByTag("AUTH_FRAGMENT") == null) {
                transation.add(R.id.layoutFrame, fragment, "AUTH_FRAGMENT");
            } else {
                transation.replace(R.id.layoutFrame, fragment, "AUTH_FRAGMENT");
                transation.addToBackStack(null);
            }

            transation.commit();

            // Passes this activity to the fragment so it can call back into the public methods
            // below, such as hideSaveButton and the auth methods.
            fragment.setFocus(this);

        } catch (Exception e) {
            // Any failure in loading, casting or committing lands here and is only logged, leaving
            // the frame without an authentication fragment.
            Logger.e("InsuranceAuthInfoActivity", "Fragment not found.");
        }
    }

    /**
     * Default for edit mode: a fixed self-pay code and name pair. It is stored both in siType and
     * in personInfo before the screen is drawn.
     */
    private void useSelfPay() {

        SITypeEntity type = new SITypeEntity();
        type.setCode("999999999");
        type.setName("自费");

        this.siType = type;

        this.personInfo.setSiTypeCode(siType.getCode());
        this.personInfo.setSiTypeName(siType.getName());

        showSiType(siType);
    }

    /**
     * Checks the type code stored on personInfo, not the text in the picker.
     */
    private void validateSiType() {

        if (this.personInfo != null) {

            if (StringUtils2.isEmpty(this.personInfo.getSiTypeCode())) {
                Toast.makeText(this, getString(R.string.activity_register_org_hint), Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * Returns false with a hint when the picker text is blank, and false when no fragment carries
     * the "AUTH_FRAGMENT" tag. Otherwise the fragment's type decides the result.
     */
    private boolean validateAuthInput() {

        if (this.orgEditText != null) {

            String orgName = this.orgEditText.getText().toString().trim();
            if (orgName.isEmpty() == true) {
                Toast.makeText(this, this.getResources().getString(R.string.insurance_addmod_org_hint), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        InsuranceAuthFragment frg = (InsuranceAuthFragment) fragmentManager.findFragmentByTag("AUTH_FRAGMENT");

        if (frg == null) {
            return false;
        }

        // The card and bank fragments report their own field checks through assertNull. The face
        // fragment is accepted without checks, and any other fragment type fails.
        if (frg instanceof InsuranceAuth320400001Fragment) {

            return frg.assertNull();

        } else if (frg instanceof InsuranceAuth320400001FragmentFace) {

            return true;
        } else if (frg instanceof InsuranceAuth320400001FragmentBank) {

            return frg.assertNull();

        } else {
            return false;
        }
    }

    /**
     * Finishes with RESULT_CANCELED instead of calling super. Because of this, the back key closes
     * the screen rather than popping fragment back-stack entries added by showSiType.
     */
    @Override
    public void onBackPressed() {

        hideKeyboard();

        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Every exit path, including the auth success paths, goes through here, so the keyboard is
     * hidden before the screen closes.
     */
    @Override
    public void finish() {

        hideKeyboard();

        super.finish();
    }

    /**
     * Only edit mode has the text action button, so read-only mode is skipped to avoid looking up
     * a view that is not there.
     */
    public void hideSaveButton() {

        if (this.readOnly == false) {

            TextView actionButton = (TextView) toolbar.findViewById(R.id.textButtonAction);
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the person's id, the plain name and the RSA-encrypted ID number for face
     * authentication. If the service cannot be built, it returns before any dialog is shown.
     */
    public void authByFace(PersonInfoEntity personInfo, String name, String idNo) {
        CookieStore cookieStore = new CookieStore(this);

        InsuranceApi insuranceService = (InsuranceApi) new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).setCookie(cookieStore).create();
        if (insuranceService == null) {
            return;
        }
        if (progressDialog != null && !progressDialog.isShow()) { // 窗口可能已经弹出
            progressDialog.showLoading(null);
        }
        // A final copy so the anonymous callback can use the person after this method returns.
        final PersonInfoEntity perinfo = personInfo;
        insuranceService.authByFace(personInfo.getId(), name, RsaUtils.encryptByRSA(idNo), new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // Only the exact reply "OK" counts as success; any other body shows a retry
                // message and keeps the screen open.
                if ("OK".equals(result)) {
                    Toast.makeText(InsuranceAuthInfoActivity.this, "认证成功！", Toast.LENGTH_LONG).show();
                    // In this method a success marks the person as both authenticated and tied to
                    // an insurance type.
                    perinfo.setAuth(true);
                    perinfo.setSitype(true);
                    // The stored selected insurance is overwritten only when it is the same person
                    // by id, so another person's selection is left alone.
                    if (InsuranceStore.hasSelectedInsurance(InsuranceAuthInfoActivity.this)) {
                        PersonInfoEntity ins_p = InsuranceStore.getInsurance(InsuranceAuthInfoActivity.this);
                        if (perinfo.getId().equals(ins_p.getId())) {
                            InsuranceStore.saveInsurance(InsuranceAuthInfoActivity.this, perinfo);
                        }
                    }
                    // The relation is compared with the decimal string of the self ordinal; for an
                    // ordinal of 0, only a relation of "0" matches. Only a self authentication
                    // raises the user level and updates the stored self record.
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(perinfo.getRelation())) {
                        // 本人认证成功，更新用户等级及认证信息
                        LoginModel.Instance(InsuranceAuthInfoActivity.this).saveUserLevel("l2");
                        LoginModel.Instance(InsuranceAuthInfoActivity.this).saveAuthExtra(new AuthExtra("360100001", "南昌市本级医保"));
                        PersonInfoEntity self_p = InsuranceStore.getSelf(InsuranceAuthInfoActivity.this);
                        if (self_p != null) {
                            self_p.setAuth(true);
                            self_p.setSitype(true);
                        }
                        InsuranceStore.saveSelf(InsuranceAuthInfoActivity.this, self_p);
                    }
                    // With directSelect the result goes to a new activity by action, otherwise
                    // RESULT_OK plus the person goes back to the caller. Either way the screen
                    // then finishes.
                    if (directSelect) {
                        Intent intent = new Intent();
                        intent.setAction("com.neusoft.gopaync.insurance");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", perinfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", perinfo);
                        intent.putExtras(bundle);
                        InsuranceAuthInfoActivity.this.setResult(RESULT_OK, intent);
                    }
                    InsuranceAuthInfoActivity.this.finish();
                } else {
                    // 认证失败
                    Toast.makeText(InsuranceAuthInfoActivity.this, "认证失败，请重试", Toast.LENGTH_LONG).show();
                }
                return;
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                // The server message is shown only for error codes from -9 to 9 with a non-empty
                // message. Every failure is logged and closes the loading dialog.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(InsuranceAuthInfoActivity.this, msg.trim(), Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceAuthInfoActivity.class, msg);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                return;
            }
        });
    }

    public void authByOffCode(PersonInfoEntity perinfo) {
    }

    /**
     * Same flow as authByFace, but the social-security card number from info is also sent. On a
     * self success it also stores the chosen person, so info must not be null.
     */
    public void authByFace2(PersonInfoEntity personInfo, String name, String idNo, SiCardInfo info) {
        CookieStore cookieStore = new CookieStore(this);

        InsuranceApi insuranceService = (InsuranceApi) new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).setCookie(cookieStore).create();
        if (insuranceService == null) {
            return;
        }
        if (progressDialog != null && !progressDialog.isShow()) { // 窗口可能已经弹出
            progressDialog.showLoading(null);
        }
        final PersonInfoEntity perinfo = personInfo;
        final SiCardInfo newinfo = info;
        // The card number comes from the SiCardInfo the fragment passes in, while the ID number is
        // RSA-encrypted as in authByFace.
        insuranceService.authByFace2(personInfo.getId(), name, RsaUtils.encryptByRSA(idNo), info.getSicardNo(), new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                if ("OK".equals(result)) {
                    Toast.makeText(InsuranceAuthInfoActivity.this, "认证成功！", Toast.LENGTH_LONG).show();
                    perinfo.setAuth(true);
                    perinfo.setSitype(true);
                    if (InsuranceStore.hasSelectedInsurance(InsuranceAuthInfoActivity.this)) {
                        PersonInfoEntity ins_p = InsuranceStore.getInsurance(InsuranceAuthInfoActivity.this);
                        if (perinfo.getId().equals(ins_p.getId())) {
                            InsuranceStore.saveInsurance(InsuranceAuthInfoActivity.this, perinfo);
                        }
                    }
                    // Self check as in authByFace. Here a self success also saves the selected
                    // person number and type joined by "|", so person "A1" with type "2" is stored
                    // as "A1|2".
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(perinfo.getRelation())) {
                        // 本人认证成功，更新用户等级及认证信息
                        LoginModel.Instance(InsuranceAuthInfoActivity.this).saveUserLevel("l2");
                        LoginModel.Instance(InsuranceAuthInfoActivity.this).saveAuthExtra(new AuthExtra("360100001", "南昌市本级医保"));
                        PersonInfoEntity self_p = InsuranceStore.getSelf(InsuranceAuthInfoActivity.this);
                        if (self_p != null) {
                            self_p.setAuth(true);
                            self_p.setSitype(true);
                        }
                        InsuranceStore.saveSelf(InsuranceAuthInfoActivity.this, self_p);
                        // 保存所选人员：人员编号|人员类型
                        LoginModel.Instance(InsuranceAuthInfoActivity.this).saveSelectPnum(newinfo.getPersonNo() + "|" +
                                newinfo.getPerson_type());
                    }
                    // Same routing as authByFace: launch the insurance action when directSelect is
                    // set, otherwise return RESULT_OK with the updated person.
                    if (directSelect) {
                        Intent intent = new Intent();
                        intent.setAction("com.neusoft.gopaync.insurance");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", perinfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", perinfo);
                        intent.putExtras(bundle);
                        InsuranceAuthInfoActivity.this.setResult(RESULT_OK, intent);
                    }
                    InsuranceAuthInfoActivity.this.finish();
                } else {
                    // 认证失败
                    Toast.makeText(InsuranceAuthInfoActivity.this, "认证失败，请重试", Toast.LENGTH_LONG).show();
                }
                return;
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {
                // Same error handling as authByFace: the message is shown only for codes from -9
                // to 9, and every failure is logged and closes the dialog.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(InsuranceAuthInfoActivity.this, msg.trim(), Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceAuthInfoActivity.class, msg);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                return;
            }
        });
    }

    /**
     * Variant that sends only the person's id and the given relation, with no name or ID number. A
     * success marks the person authenticated but without an insurance type.
     */
    public void authByFaceOwn(PersonInfoEntity personInfo, String relation) {
        CookieStore cookieStore = new CookieStore(this);

        InsuranceApi insuranceService = (InsuranceApi) new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).setCookie(cookieStore).create();
        if (insuranceService == null) {
            return;
        }

        if (progressDialog != null && !progressDialog.isShow()) { // 窗口可能已经弹出
            progressDialog.showLoading(null);
        }

        final PersonInfoEntity perinfo = personInfo;
        insuranceService.authByFaceOwn(personInfo.getId(), relation, new ApiCallback<String>(this, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                if ("OK".equals(result)) {
                    Toast.makeText(InsuranceAuthInfoActivity.this, "认证成功！", Toast.LENGTH_LONG).show();

                    perinfo.setAuth(true);
                    // Unlike the other two methods, sitype is set to false here, matching the
                    // self-pay authentication extra saved below.
                    perinfo.setSitype(false);

                    if (InsuranceStore.hasSelectedInsurance(InsuranceAuthInfoActivity.this)) {

                        PersonInfoEntity ins_p = InsuranceStore.getInsurance(InsuranceAuthInfoActivity.this);
                        if (perinfo.getId().equals(ins_p.getId())) {
                            InsuranceStore.saveInsurance(InsuranceAuthInfoActivity.this, perinfo);
                        }
                    }

                    // For a self success the stored authentication extra becomes the self-pay code
                    // and name pair, and the self record is updated with sitype false.
                    if (String.valueOf(PersonRelation.self.ordinal()).equals(perinfo.getRelation())) {
                        // 本人认证成功，更新用户等级及认证信息
                        LoginModel.Instance(InsuranceAuthInfoActivity.this).saveUserLevel("l2");
                        LoginModel.Instance(InsuranceAuthInfoActivity.this).saveAuthExtra(new AuthExtra("999999999", "自费"));

                        PersonInfoEntity self_p = InsuranceStore.getSelf(InsuranceAuthInfoActivity.this);

                        if (self_p != null) {
                            self_p.setAuth(true);
                            self_p.setSitype(false);
                        }

                        InsuranceStore.saveSelf(InsuranceAuthInfoActivity.this, self_p);
                    }

                    // Same routing as the other auth methods: launch the action with the person
                    // when directSelect is set, otherwise return RESULT_OK, then finish.
                    if (directSelect) {
                        Intent intent = new Intent();
                        intent.setAction("com.neusoft.gopaync.insurance");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", perinfo);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", perinfo);
                        intent.putExtras(bundle);
                        InsuranceAuthInfoActivity.this.setResult(RESULT_OK, intent);
                    }
                    InsuranceAuthInfoActivity.this.finish();
                } else {
                    // 认证失败
                    Toast.makeText(InsuranceAuthInfoActivity.this, "认证失败，请重试", Toast.LENGTH_LONG).show();
                }
                return;
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable throwable) {

                // Same error handling: the message is shown only for codes from -9 to 9, and every
                // failure is logged and closes the dialog.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(InsuranceAuthInfoActivity.this, msg.trim(), Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceAuthInfoActivity.class, msg);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                return;
            }
        });
    }
}
