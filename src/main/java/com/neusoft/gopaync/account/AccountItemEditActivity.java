/*
 * Lets the user edit one account field, the nickname when the intent's "type" extra is 0 or the
 * email when it is 1, starting from the "value" extra. onCreate runs initView, setupViews and
 * bindListeners in that order, and setupViews reads the extras before it sets hints, length limits
 * and the action bar's confirm handler. Confirm checks the text, and then saveUserField sends it
 * through updateUserInfo on the member service. On success the returned ComMemberInfo is stored
 * through LoginModel, a MAINACTIVITY_MODIFY_PERSONINFO broadcast goes out, and the screen closes.
 */
package com.neusoft.gopaync.account;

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
import com.neusoft.gopaync.account.data.ComMemberInfo;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.client.Header;

public class AccountItemEditActivity extends SiFragmentActivity {

    private ImageView clearImageView;
    private EditText inputEditText;
    private TextView hintTextView;

    /**
     * Picks the field being edited: 0 is the nickname and 1 is the email. Any other value sets no
     * hint or filter, and confirm then saves nothing.
     */
    private int editType;
    /**
     * Text the field starts with. It is null when the "value" extra is absent, and confirm
     * compares the input with it to detect an unchanged value.
     */
    private String initialValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_acc_management_text_edit);
        // initView must run first because setupViews uses the views. bindListeners runs after
        // setupViews has already set the initial text, so the text watcher does not see that first
        // setText.
        this.initView();
        this.setupViews();
        this.bindListeners();
    }

    @Override
    protected void initView() {
        this.inputEditText = (EditText)this.findViewById(R.id.editText);
        this.clearImageView = (ImageView)this.findViewById(R.id.imageViewClear);
        this.hintTextView = (TextView)this.findViewById(R.id.textViewHint);
    }

    @Override
    protected void setupViews() {
        // Extras must be loaded before the switch, since editType chooses the configuration.
        this.loadIntentExtras();
        // Stays empty for an unknown editType, so the action bar then shows no title text.
        String title = new String();
        switch (this.editType) {
            case 0:
                title = "修改昵称";
                this.inputEditText.setHint(R.string.accinfo_accinfo_edit_nickname);
                this.hintTextView.setHint(R.string.accinfo_accinfo_edit_nickname_hint);
                this.inputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
                // Caps the nickname at 8 characters as it is typed; the email branch allows 100.
                this.inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                break;
            case 1:
                title = "修改电子邮件";
                this.inputEditText.setHint(R.string.accinfo_accinfo_edit_email);
                this.hintTextView.setHint(R.string.accinfo_accinfo_edit_email_hint);
                this.inputEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                this.inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
                break;
            default:
                break;
        }
        ActionBarHelper.getTitleBackButtonActionBar(this.getSupportActionBar(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back button toggles the keyboard away before closing the screen.
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        AccountItemEditActivity.this.finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input shows the field's hint string as a toast and stops, so no
                        // request is sent.
                        if (AccountItemEditActivity.this.inputEditText.getText().length() == 0) {
                            if (AccountItemEditActivity.this.editType == 0) {
                                Toast.makeText(AccountItemEditActivity.this,
                                        R.string.accinfo_accinfo_edit_nickname,
                                        Toast.LENGTH_LONG).show();
                            }
                            if (AccountItemEditActivity.this.editType == 1) {
                                Toast.makeText(AccountItemEditActivity.this,
                                        R.string.accinfo_accinfo_edit_email,
                                        Toast.LENGTH_LONG).show();
                            }
                            return;
                        }
                        String nInput = AccountItemEditActivity.this.inputEditText.getText().toString();
                        // The unchanged check uses the raw input, before any nickname characters
                        // are stripped or the email is trimmed.
                        if (nInput.equals(AccountItemEditActivity.this.initialValue)) {
                            Toast.makeText(AccountItemEditActivity.this,
                                    R.string.nochange_error,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // For a nickname, each character listed in the class is removed and the
                        // result is trimmed. For example, "a!b c " becomes "ab c", so the saved
                        // value can differ from what was typed.
                        if (AccountItemEditActivity.this.editType == 0) {
                            String regEx="[_`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？《》]"; //特殊字符
                            Pattern p = Pattern.compile(regEx);
                            Matcher m = p.matcher(nInput);
                            nInput = m.replaceAll("").trim();
                            AccountItemEditActivity.this.saveUserField("userName", nInput);
                        }
                        if (AccountItemEditActivity.this.editType == 1) {
                            // StringUtils2.isEmail checks the untrimmed input, and the value is
                            // trimmed only when it is passed to saveUserField.
                            if(StringUtils2.isEmail(nInput)){
                                AccountItemEditActivity.this.saveUserField("email", nInput.trim());
                            }else{
                                Toast.makeText(AccountItemEditActivity.this,
                                        R.string.accinfo_accinfo_edit_email_hint,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                this.getResources().getString(R.string.action_confirm),
                title);

        // Setting the text here happens before the watcher is added, so the clear icon's
        // visibility for the starting value is set by the check below.
        this.inputEditText.setText(this.initialValue);

        this.inputEditText.setFocusable(true);
        this.inputEditText.setFocusableInTouchMode(true);
        this.inputEditText.requestFocus();

        if (StringUtils2.isNotEmpty(this.initialValue)) {
            this.clearImageView.setVisibility(View.VISIBLE);
        }

        // Toggle the soft keyboard after a short delay
        Timer timer = new Timer();
        // Runs after 300 ms on the Timer's background thread. toggleSoftInput flips the keyboard's
        // state, so it opens the keyboard when it is hidden, once the field has focus.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 300);
    }

    @Override
    protected void bindListeners() {
        this.inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear icon in step with the content: it shows for any text and is
                // hidden, while still taking space, when the field is empty.
                if (s.length() > 0) {
                    AccountItemEditActivity.this.clearImageView.setVisibility(View.VISIBLE);
                } else {
                    AccountItemEditActivity.this.clearImageView.setVisibility(View.INVISIBLE);
                }
            }
        });
        this.clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the field, which also fires afterTextChanged with length 0.
                AccountItemEditActivity.this.inputEditText.setText(null);
                AccountItemEditActivity.this.clearImageView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void loadIntentExtras() {
        Intent intent = this.getIntent();
        // With no intent, editType stays 0 and initialValue stays null, so the screen acts as an
        // empty nickname editor.
        if (intent == null) {
            return;
        }

        // A missing "type" extra defaults to 0, the nickname.
        this.editType = intent.getIntExtra("type", 0);
        this.initialValue = intent.getStringExtra("value");
    }

    private void saveUserField(String field, String value) {
        // Toggles the keyboard closed before the network request starts.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // The service is built against the stored base URL and given a CookieStore for this
        // context.
        CookieStore cookieStore = new CookieStore(this);
        AccountManagementActivity.MemberService service = new ServiceBuilder<>(this,
                HttpUrlStore.loadBaseHttpUrl(this), AccountManagementActivity.MemberService.class)
                .setCookie(cookieStore)
                .create();
        // If the builder returns null, nothing is sent and the screen stays open with no message.
        if (service == null) {
            return;
        }
        service.updateUserInfo(field, value, new ApiCallback<ComMemberInfo>(this, ComMemberInfo.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, ComMemberInfo response) {
                // Saves the updated member info locally first, then broadcasts so listeners can
                // refresh, then closes this screen.
                LoginModel.Instance(AccountItemEditActivity.this).saveExtInfo(response);
                Intent toMainActivity = new Intent();
                toMainActivity.setAction("MAINACTIVITY_MODIFY_PERSONINFO");
                toMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AccountItemEditActivity.this.sendBroadcast(toMainActivity);
                AccountItemEditActivity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable error) {
                // Shows the server message only for error codes from -9 to 9 that come with a
                // message. For example, code 3 with "x" shows "x", while code 500 shows the
                // generic save failure text.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(AccountItemEditActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(AccountItemEditActivity.this, R.string.save_failure_error, Toast.LENGTH_LONG).show();
                }
                // The message is logged whether or not it was shown to the user.
                Logger.e(AccountItemEditActivity.class, message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then the keyboard is toggled.
        super.onBackPressed();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
