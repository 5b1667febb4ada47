/*
 * Bank card step of an insurance authorization screen: it collects a bank card number, the phone
 * number the card is registered with and an SMS verification code. onCreateView builds and caches
 * the view once; initData applies the read-only flag and highlights part of a tip text, and
 * initListeners sets up the card number formatter, the send-code button and a main-thread handler
 * for the countdown. sendSms requests a code through AccountService, and an "OK" answer starts a
 * Timer that posts one tick per second to the handler, which relabels the button and re-enables it
 * at zero. assertNull checks the three inputs in order, setPersonInfo copies them into the entity
 * taken from the arguments, and onDestroy stops any running countdown.
 */
package com.neusoft.gopaync.insurance.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.AddSpaceTextWatcher;
import com.neusoft.gopaync.function.account.AccountService;
import com.neusoft.gopaync.function.account.data.SMSPushData;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

public class InsuranceAuth320400001FragmentBank extends InsuranceAuthFragment {

    /**
     * Kept across onCreateView calls, so typed values and listeners survive the view being
     * recreated.
     */
    private View rootView;

    private LinearLayout tipLayout;
    private TextView contentText;
    private RelativeLayout hintLayout;
    private RelativeLayout bankLayout;
    private EditText bankEdit;
    private RelativeLayout phoneLayout;
    private EditText phoneEdit;
    private RelativeLayout smsLayout;
    private EditText smsEdit;
    private Button smsButton;

    private boolean readOnly;
    private PersonInfoEntity personInfo;

    /**
     * Created in initListeners, so it exists only after the first onCreateView; assertNull and
     * setPersonInfo read the card number through it instead of bankEdit's raw text.
     */
    private AddSpaceTextWatcher bankNoWatcher;

    /**
     * Receives countdown ticks from the Timer thread and applies them to the button on the thread
     * that created it.
     */
    private Handler handler;
    /**
     * A new Timer and TimerTask are made for each successful send; onDestroy cancels whichever are
     * current.
     */
    private Timer timer;
    private TimerTask timerTask;
    //等待时间
    private int countdown = 60;

    @Override
    protected void findViews() {
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.layoutHint);
        bankLayout = (RelativeLayout) rootView.findViewById(R.id.layoutBank);
        bankEdit = (EditText) rootView.findViewById(R.id.editTextBank);
        phoneLayout = (RelativeLayout) rootView.findViewById(R.id.layoutPhone);
        phoneEdit = (EditText) rootView.findViewById(R.id.editTextPhone);
        smsLayout = (RelativeLayout) rootView.findViewById(R.id.layoutSMS);
        smsEdit = (EditText) rootView.findViewById(R.id.editTextSMS);
        smsButton = (Button) rootView.findViewById(R.id.buttonSMS);

        tipLayout = (LinearLayout)rootView.findViewById(R.id.layoutTip);
        contentText = (TextView)rootView.findViewById(R.id.textViewContent2);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // findViews must run before initData, which toggles those views, and initListeners must
        // run before assertNull or setPersonInfo use bankNoWatcher.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_insurance_auth_bank, container, false);

            findViews();
            initData();
            initListeners();
        }

        // Detaches a cached view from its old parent, because adding a view that already has a
        // parent throws IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        // Requires arguments holding this key; with no arguments set, args is null and this throws
        // NullPointerException.
        personInfo = (PersonInfoEntity) args.getSerializable("personInfoEntity");
        readOnly = args.getBoolean("isReadOnly", false);
        if(readOnly){
            tipLayout.setVisibility(View.GONE);
            hintLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            smsLayout.setVisibility(View.GONE);
        }else{
            tipLayout.setVisibility(View.VISIBLE);
            hintLayout.setVisibility(View.VISIBLE);
            bankLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.VISIBLE);
            smsLayout.setVisibility(View.VISIBLE);
        }
        // Colours the characters from index 7 up to, but not including, 16 of the tip text; a text
        // shorter than 16 characters makes setSpan throw IndexOutOfBoundsException.
        SpannableStringBuilder builder = buildHighlightedText(getString(R.string.insurance_tip_content4), 7, 16, getResources().getColor(R.color.blue_orginal));
        contentText.setText(builder);
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void initListeners() {
        bankNoWatcher = new AddSpaceTextWatcher(bankEdit,24);
        bankNoWatcher.setSpaceType(AddSpaceTextWatcher.SpaceType.bankCardNumberType);

        //发送验证码
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms();
            }
        });

        // Created while onCreateView runs on the main thread, so handleMessage can change the
        // button even though ticks come from the Timer's background thread.
        handler = new Handler() {
            String pattern = "重新发送({0})";
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.what is the number of seconds left; a tick of 60 shows 重新发送(60), and the
                // label counts down once per tick.
                smsButton.setText(MessageFormat.format(pattern, msg.what));
                // At zero the Timer thread is stopped and the button gets its original label,
                // colour and clickability back.
                if (0 == msg.what) {
                    timer.cancel();
                    smsButton.setText("获取验证码");
                    smsButton.setClickable(true);
                    smsButton.setTextColor(getResources().getColor(R.color.gray_orginal));
                }
            }
        };
    }

    @Override
    public boolean assertNull() {
        // Checks run in order card number, phone, code, and the first empty one shows its toast
        // and returns false; with no view yet the answer is false.
        if(rootView != null){
            if(bankEdit != null){
                String bankNo = bankNoWatcher.getTextNotSpace();
                if(bankNo.isEmpty()){
                    Toast.makeText(getActivity(), MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "银行卡号"), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            if(phoneEdit != null){
                if(phoneEdit.getText().toString().trim().isEmpty()){
                    Toast.makeText(getActivity(), MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "银行卡签约手机号"), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            if(smsEdit != null){
                if(smsEdit.getText().toString().trim().isEmpty()){
                    Toast.makeText(getActivity(), MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "验证码"), Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }else{
            return false;
        }
        return true;
    }

    @Override
    public void setPersonInfo(PersonInfoEntity person) {
        if(rootView != null){
            //身份证号始终作为医保电脑号传递
            personInfo.setSiNo(personInfo.getIdCardNo());
            // Stores the card number as read through the watcher rather than the raw field text.
            personInfo.setBankNo(bankNoWatcher.getTextNotSpace());
            personInfo.setBankPhone(phoneEdit.getText().toString().trim());
            personInfo.setSmsVeriCode(smsEdit.getText().toString().trim());
        }
    }

    @Override
    public void setFocus(final Context context) {
        // This local Handler is separate from the countdown handler field and only delays the
        // focus request by 300 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                focusInput(context);
            }
        }, 300);
    }

    private void focusInput(Context context){
        // Focuses only while the bank row is visible, so read-only mode never opens the keyboard.
        if (bankEdit != null && bankLayout.getVisibility() == View.VISIBLE) {
            //获取焦点
            bankEdit.setFocusable(true);
            bankEdit.setFocusableInTouchMode(true);
            bankEdit.requestFocus();
            bankEdit.requestFocusFromTouch();
            //弹出软键盘
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(bankEdit, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void sendSms(){
        // The code is sent to this number, so an empty value stops before the button is disabled.
        if(phoneEdit != null){
            if(phoneEdit.getText().toString().trim().isEmpty()){
                Toast.makeText(getActivity(), MessageFormat.format(getResources().getString(R.string.insurance_data_empty), "银行卡签约手机号"), Toast.LENGTH_LONG).show();
                return;
            }
        }
        //设置60秒不可点击
        smsButton.setClickable(false);
        smsButton.setTextColor(getResources().getColor(R.color.gray_light));

        ServiceBuilder<AccountService> builder = new ServiceBuilder(getActivity(), HttpUrlStore.loadBaseHttpUrl(getActivity()), AccountService.class);
        AccountService accountService = builder.create();
        if(accountService == null){
            return;
        }

        SMSPushData smsPushData = new SMSPushData();
        smsPushData.setMobile(phoneEdit.getText().toString().trim());
        smsPushData.setTemplateId(6);
        // The request carries a single parameter: key "company" with the app name as its value.
        List<Map<String, String>> smsParams = new ArrayList<>();
        HashMap<String, String> smsParam = new HashMap<>();
        smsParam.put("key", "company");
        smsParam.put("value", getString(com.neusoft.gopaync.R.string.app_name));
        smsParams.add(smsParam);
        smsPushData.setParams(smsParams);
        accountService.sendSMS(smsPushData, new ApiCallback<String>(getActivity(), String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String responseBody) {
                // An answer that arrives after the fragment has left its screen starts nothing.
                if (!isAdded()) {
                    return;
                }
                // The body is compared to "OK" ignoring case; any other answer re-enables the
                // button and shows a toast instead of starting the countdown.
                if (!"OK".equalsIgnoreCase(responseBody)) {
                    smsButton.setClickable(true);
                    smsButton.setTextColor(getResources().getColor(R.color.gray_orginal));
                    Toast.makeText(getActivity(), R.string.activity_login_push_not_available, Toast.LENGTH_LONG).show();
                } else {
                    // schedule with delay 0 and period 1000 makes the first tick, 60, arrive at
                    // once and the rest one second apart.
                    timer = new Timer();
                    timerTask = new TimerTask() {
                        int i = countdown;
                        @Override
                        public void run() {
                            Message message = new Message();
                            // Sends i and then decrements it, so the ticks are 60, 59 down to 0,
                            // sixty-one messages in all.
                            message.what = i--;
                            handler.sendMessage(message);
                            // After the 0 tick i is -1, so the task cancels itself; the handler
                            // cancels the Timer when it receives that same 0.
                            if (i < 0) {
                                cancel();
                            }
                        }
                    };
                    timer.schedule(timerTask, 0, 1000);
                }
            }
            @Override
            public void onFailure(int statusCode, List<Header> headers, int msgCode, String msg, Throwable error) {
                // A failure that arrives after the fragment has left its screen changes nothing.
                if (!isAdded()) {
                    return;
                }
                smsButton.setClickable(true);
                smsButton.setTextColor(getResources().getColor(R.color.gray_orginal));
                // Only codes from -9 to 9 show the server message to the user, and only when it is
                // not empty; a code of 5 with text shows a toast, while 500 is only logged.
                if ((msgCode > -10) && (msgCode < 10)) {
                    if (StringUtils2.isNotEmpty(msg)) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(InsuranceAuth320400001FragmentBank.class, msg);
            }
        });
    }

    private SpannableStringBuilder buildHighlightedText(String allText, int start, int end, int color){
        SpannableStringBuilder spb = new SpannableStringBuilder(allText);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at either edge of the range does not
        // take the colour.
        spb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spb;
    }

    @Override
    public void onDestroy() {
        // Stops pending ticks so the handler no longer changes the button of a destroyed fragment;
        // fields are nulled so a second call skips them.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        super.onDestroy();
    }

    @Override
    public <T> void setData(T data) {

    }
}
