/*
 * Social security card password step of an insurance authorization screen. onCreateView inflates
 * the layout once, caches it and runs findViews, initData and initListeners; initData reads the
 * person entity and a read-only flag from the arguments and hides the tip and password rows in
 * read-only mode. The host calls assertNull to check that a password was typed, and setPersonInfo
 * to write the social security number and the RSA-encrypted password into the entity taken from
 * the arguments. setFocus focuses the password box and opens the keyboard after a 300 ms delay.
 */
package com.neusoft.gopaync.insurance.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.text.MessageFormat;

public class InsuranceAuth320400001Fragment extends InsuranceAuthFragment {

    /**
     * Kept across onCreateView calls, so the same view tree, including any typed password, is
     * reused when the fragment's view is recreated.
     */
    private View rootView;

    private LinearLayout tipLayout;
    private RelativeLayout passwordLayout;
    private EditText passwordEdit;

    private boolean readOnly;
    private PersonInfoEntity personInfo;

    @Override
    protected void findViews() {
        passwordEdit = (EditText) rootView.findViewById(R.id.editTextPassword);

        tipLayout = (LinearLayout)rootView.findViewById(R.id.layoutTip);
        passwordLayout = (RelativeLayout) rootView.findViewById(R.id.layoutPassword);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and wiring happen only on the first call; the order matters because initData
        // hides views that findViews must already have looked up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_insurance_auth_si, container, false);

            findViews();
            initData();
            initListeners();
        }

        // A cached view can still be attached to its previous container, and adding a view that
        // already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        // Requires arguments holding this key; getArguments returns null when none were set, and
        // the call then throws NullPointerException.
        personInfo = (PersonInfoEntity) args.getSerializable("personInfoEntity");
        // A missing flag defaults to false, which shows the tip and the password row.
        readOnly = args.getBoolean("isReadOnly", false);
        if(readOnly){
            tipLayout.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
        }else{
            tipLayout.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean assertNull() {
        // Returns false before the view exists; otherwise a password that trims to empty, such as
        // "  ", shows a toast with the field name placed into the message template and returns
        // false.
        if(rootView != null){
            if(passwordEdit != null && passwordEdit.getText().toString().trim().isEmpty()){
                Toast.makeText(getActivity(), MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "社保卡密码"), Toast.LENGTH_LONG).show();
                return false;
            }
        }else{
            return false;
        }
        return true;
    }

    @Override
    public <T> void setData(T t) {

    }

    @Override
    public void setPersonInfo(PersonInfoEntity person) {
        // Writes only after the view exists, because it reads passwordEdit; the password is
        // trimmed before encryption.
        if(rootView != null){
            //身份证号始终作为医保电脑号传递
            personInfo.setSiNo(personInfo.getIdCardNo());
            //密码经RSA加密后传递
            personInfo.setPassword(RsaUtils.encryptByRSA(passwordEdit.getText().toString().trim()));
        }
    }

    @Override
    public void setFocus(final Context context) {
        // The Handler binds to the calling thread's Looper, which the main thread has, and runs
        // the focus request 300 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusInput(context);
            }
        }, 300);
    }

    private void focusInput(Context context){
        // Focuses only while the password row is visible, so read-only mode never opens the
        // keyboard.
        if (passwordEdit != null && passwordLayout.getVisibility() == View.VISIBLE) {
            //获取焦点
            passwordEdit.setFocusable(true);
            passwordEdit.setFocusableInTouchMode(true);
            passwordEdit.requestFocus();
            passwordEdit.requestFocusFromTouch();
            //弹出软键盘
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(passwordEdit, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
