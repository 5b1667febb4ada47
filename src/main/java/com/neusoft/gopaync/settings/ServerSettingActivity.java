/*
 * Lets a user view and change the six server addresses kept by HttpUrlStore. Each address has a
 * label showing the stored value, an AutoCompleteTextView offering fixed suggestions, and a save
 * button. Saving one address stores the trimmed input, shows the stored value, and signs the user
 * out if logged in. The reset button writes back the six addresses captured when the screen
 * opened. Two extra buttons open a web page, or open a scanner whose result is then loaded in a
 * web view.
 */
package com.neusoft.gopaync.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaync.orderscan.ScannerActivity;

import java.util.Arrays;

public class ServerSettingActivity extends SiActivity {
    private Button coreButton, drugButton, loginButton, smsButton, imageButton, cmclButton, resetButton, door1Button, door2Button;
    private TextView coreTextView, drugTextView, loginTextView, smsTextView, imageTextView, cmclTextView;
    private AutoCompleteTextView coreInput, drugInput, loginInput, smsInput, imageInput, cmclInput;

    /**
     * Snapshot of the six stored addresses, filled by loadUrls. The single-field save buttons do
     * not update these fields, so saveUrls restores the values as they were when the screen opened
     * or when reset last ran.
     */
    private String baseUrl;
    private String storeUrl;
    private String passportUrl;
    private String smsUrl;
    private String imageUrl;
    private String cmclUrl;

    /**
     * Suggestion lists, one per input. The putSelectedInto methods index these same arrays, so a
     * selected item must come from the array its adapter was built on. imageUrls and cmclUrls hold
     * two entries; the other four hold three.
     */
    private String[] coreUrls = {
            "http://dev.vendor.example/t-core-k1",
            "http://apptest.client.example:9009/t-core",
            "http://app.client.example:8021/t-core"
    };

    private String[] drugUrls = {
            "http://dev.vendor.example/ec-mshop-y",
            "http://apptest.client.example:9009/mshop",
            "http://app.client.example:8021/mshop"
    };

    private String[] loginUrls = {
            "http://203.0.113.10:8086/auth",
            "https://203.0.113.20:8302",
            "https://www.vendor-gateway.example:8091"
    };

    private String[] smsUrls = {
            "http://203.0.113.10:8086/push",
            "https://203.0.113.20:8303",
            "https://www.vendor-gateway.example:8092"
    };

    private String[] imageUrls = {
            "http://apptest.client.example:9009/resource/r/image.action?id=",
            "http://app.client.example:8021/resource/r/image.action?id="
    };

    private String[] cmclUrls = {
            "http://203.0.113.30:9007/wechat/html",
            "http://203.0.113.40:8006/wechat/html"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_setting);
        // initView must run first, because loadUrls and initDropDowns in initData, and the
        // listeners set in initEvent, all dereference the views it looks up.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        coreButton = (Button)findViewById(R.id.buttonServerCore);
        coreTextView = (TextView)findViewById(R.id.textViewServerCore);
        coreInput = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextViewCore);

        drugButton = (Button)findViewById(R.id.buttonServerDrug);
        drugTextView = (TextView)findViewById(R.id.textViewServerDrug);
        drugInput = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextViewDrug);

        loginButton = (Button)findViewById(R.id.buttonServerLogin);
        loginTextView = (TextView)findViewById(R.id.textViewServerLogin);
        loginInput = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextViewLogin);

        smsButton = (Button)findViewById(R.id.buttonServerSms);
        smsTextView = (TextView)findViewById(R.id.textViewServerSms);
        smsInput = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextViewSms);

        imageButton = (Button)findViewById(R.id.buttonServerImage);
        imageTextView = (TextView)findViewById(R.id.textViewServerImage);
        imageInput = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextViewImage);

        cmclButton = (Button)findViewById(R.id.buttonServerCmcl);
        cmclTextView = (TextView)findViewById(R.id.textViewServerCmcl);
        cmclInput = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextViewCmcl);

        resetButton = (Button)findViewById(R.id.buttonReset);

        door1Button = (Button)findViewById(R.id.buttonDoor1);

        door2Button = (Button)findViewById(R.id.buttonDoor2);
    }

    @Override
    protected void initData() {
        // Fills the snapshot fields and the six labels before the title and drop-downs are set up.
        loadUrls();

        // 取出显示App版本号
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = getPackageManager();
            // Flags 0 asks only for the basic package data, which is enough to read versionCode
            // for the title.
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        }catch (PackageManager.NameNotFoundException e) {

        }

        // The back arrow goes through onBackPressed so the keyboard is hidden first. The title is
        // the settings string followed by " b" and the version code, so a versionCode of 42
        // appends " b42".
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        },  getResources().getString(R.string.activity_server_settings_title) + " b" + packageInfo.versionCode);

        // Attaches the suggestion adapters and focus behaviour to all six inputs; this must run
        // after initView has found them.
        initDropDowns();
    }

    @Override
    protected void initEvent() {
        coreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, and an empty or blank entry returns before anything is saved,
                // leaving both the stored address and the login untouched.
                String input = coreInput.getText().toString().trim();
                if (input.isEmpty()) {
                    return;
                }

                // The label is refreshed by reading back from HttpUrlStore rather than from the
                // input, so it shows what the store actually kept. The input is cleared afterwards
                // so the field is ready for the next entry.
                HttpUrlStore.saveBaseHttpUrl(ServerSettingActivity.this, input);
                coreTextView.setText(HttpUrlStore.loadBaseHttpUrl(ServerSettingActivity.this));
                coreInput.setText("");

                // Every successful single save ends here: the confirmation toast appears and any
                // current login is cleared.
                showSavedAndLogout();
            }});

        drugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the core button, but the value goes to the store slot that
                // loadStoreHttpUrl reads.
                String input = drugInput.getText().toString().trim();
                if (input.isEmpty()) {
                    return;
                }

                HttpUrlStore.saveStoreHttpUrl(ServerSettingActivity.this, input);
                drugTextView.setText(HttpUrlStore.loadStoreHttpUrl(ServerSettingActivity.this));
                drugInput.setText("");

                showSavedAndLogout();
            }});

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = loginInput.getText().toString().trim();
                if (input.isEmpty()) {
                    return;
                }

                // Writes the passport slot; the label reads it back through loadPassportHttpUrl.
                HttpUrlStore.savePassportHttpUrl(ServerSettingActivity.this, input);
                loginTextView.setText(HttpUrlStore.loadPassportHttpUrl(ServerSettingActivity.this));
                loginInput.setText("");

                showSavedAndLogout();
            }});

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = smsInput.getText().toString().trim();
                if (input.isEmpty()) {
                    return;
                }

                // Writes the sms slot; the label reads it back through loadSmsHttpUrl.
                HttpUrlStore.saveSmsHttpUrl(ServerSettingActivity.this, input);
                smsTextView.setText(HttpUrlStore.loadSmsHttpUrl(ServerSettingActivity.this));
                smsInput.setText("");

                showSavedAndLogout();
            }});

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = imageInput.getText().toString().trim();
                if (input.isEmpty()) {
                    return;
                }

                // Writes the image slot; the label reads it back through loadImageHttpUrl.
                HttpUrlStore.saveImageHttpUrl(ServerSettingActivity.this, input);
                imageTextView.setText(HttpUrlStore.loadImageHttpUrl(ServerSettingActivity.this));
                imageInput.setText("");

                showSavedAndLogout();
            }});

        cmclButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = cmclInput.getText().toString().trim();
                if (input.isEmpty()) {
                    return;
                }

                // Writes the cmcl slot; the label reads it back through loadCmclHttpUrl.
                HttpUrlStore.saveCmclHttpUrl(ServerSettingActivity.this, input);
                cmclTextView.setText(HttpUrlStore.loadCmclHttpUrl(ServerSettingActivity.this));
                cmclInput.setText("");

                showSavedAndLogout();
            }});

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the snapshot fields rather than any built-in list entry. This path
                // shows only the toast and skips showSavedAndLogout, so the login is kept.
                saveUrls();
                Toast.makeText(ServerSettingActivity.this,
                        getResources().getString(R.string.activity_server_settings_set_ok),
                        Toast.LENGTH_LONG).show();
            }});

        door1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins a fixed host prefix and a relative page path, then shows the page in
                // AppSiWebViewActivity under a fixed title.
                String sdcardPath = "android/demo-wechat/html/indexlistViewDemo2/indexlist2.html";
                String testFile = "http://192.168.141.184:8483/" + sdcardPath;
                AppSiWebViewActivity.startJ2CActivity(ServerSettingActivity.this, testFile, "人社测试1", false);
            }});

        door2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ServerSettingActivity.this, ScannerActivity.class);
                // Request code 22 is the value onActivityResult checks to pick up the scanned
                // text.
                startActivityForResult(intent, 22);
            }});

        // Focus goes to the reset button so that no input holds focus at start; an input with
        // focus would open its list through its focus listener.
        resetButton.requestFocus();
    }

    @Override
    public void onBackPressed() {
        // 隐藏键盘
        hideKeyboard();
        // Both the system back key and the action-bar arrow reach this method, so the keyboard is
        // hidden on either way out.
        super.onBackPressed();
    }

    /**
     * Shows the saved confirmation. Only when LoginModel reports a login does it also clear the
     * stored login info and the "pref_jpush_id" preference, then broadcast
     * MAINACTIVITY_LOGOUT_ACTION so receivers can react. With no login, only the toast appears.
     */
    private void showSavedAndLogout() {
        Toast.makeText(this,
                getResources().getString(R.string.activity_server_settings_set_ok),
                Toast.LENGTH_LONG).show();

        // 清除用户登录信息
        if (LoginModel.hasLogin()) {
            LoginModel.Instance(this).clearLoginInfo();
            PrefUtils.clearSharePref(this, "pref_jpush_id");
            // 提示App登录已失效
            Intent intent = new Intent();
            intent.setAction("MAINACTIVITY_LOGOUT_ACTION");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendBroadcast(intent);
        }
    }

    /**
     * Reads all six addresses into the snapshot fields and mirrors them into the labels. It is
     * called from initData and again at the end of saveUrls, so the labels always match the store
     * after either path.
     */
    private void loadUrls() {
        baseUrl = HttpUrlStore.loadBaseHttpUrl(this);
        storeUrl = HttpUrlStore.loadStoreHttpUrl(this);
        passportUrl = HttpUrlStore.loadPassportHttpUrl(this);
        smsUrl = HttpUrlStore.loadSmsHttpUrl(this);
        imageUrl = HttpUrlStore.loadImageHttpUrl(this);
        cmclUrl = HttpUrlStore.loadCmclHttpUrl(this);

        coreTextView.setText(baseUrl);
        drugTextView.setText(storeUrl);
        loginTextView.setText(passportUrl);
        smsTextView.setText(smsUrl);
        imageTextView.setText(imageUrl);
        cmclTextView.setText(cmclUrl);
    }

    private void saveUrls() {
        // Writes the snapshot back to every slot, undoing any single-field saves made since the
        // snapshot was taken.
        HttpUrlStore.saveBaseHttpUrl(this, baseUrl);
        HttpUrlStore.saveStoreHttpUrl(this, storeUrl);
        HttpUrlStore.savePassportHttpUrl(this, passportUrl);
        HttpUrlStore.saveSmsHttpUrl(this, smsUrl);
        HttpUrlStore.saveImageHttpUrl(this, imageUrl);
        HttpUrlStore.saveCmclHttpUrl(this, cmclUrl);

        // All inputs are emptied so no half-typed address remains after a reset.
        coreInput.setText("");
        drugInput.setText("");
        loginInput.setText("");
        smsInput.setText("");
        imageInput.setText("");
        cmclInput.setText("");

        // Reloads so the labels show the restored values; this rewrites the snapshot fields with
        // those same values.
        loadUrls();
    }

    private void initDropDowns() {
        // Each call binds one input to its own suggestion array; the order does not matter, since
        // the six setups share no state.
        initCoreDropDown();
        initDrugDropDown();
        initLoginDropDown();
        initSmsDropDown();
        initImageDropDown();
        initCmclDropDown();
    }

    /**
     * Binds coreUrls to coreInput. A threshold of 1 starts filtering after one typed character.
     * The other five init methods repeat this setup for their own input and array.
     */
    private void initCoreDropDown() {
        // 初始化适配器并指定适配器
        ArrayAdapter<String> coreAdapter = new ArrayAdapter<String>(this, R.layout.view_server_setting_item, coreUrls);
        coreInput.setAdapter(coreAdapter);

        // 设置下拉列表启动阈值
        coreInput.setThreshold(1);

        // 设置下拉列表的宽度和高度
        coreInput.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.settings_dropdown_width));
        // WRAP_CONTENT lets the list height follow the number of matching entries instead of a
        // fixed size.
        coreInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 添加选择的监听器
        coreInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts within the filtered list, so the clicked item is looked up in
                // the full array to get its real index. For example, if filtering leaves only the
                // second and third entries, position 0 maps to index 1.
                putSelectedIntoCore(Arrays.asList(coreUrls).indexOf(parent.getItemAtPosition(position)));
            }
        });

        // 为autoCompleteTextView添加获得焦点时的监听
        coreInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // Opening on focus shows the suggestions at once, before the one-character
                // threshold is reached; losing focus closes the list.
                if (hasFocus) {
                    coreInput.showDropDown();
                } else {
                    coreInput.dismissDropDown();
                }
            }
        });
    }

    /**
     * Same setup as initCoreDropDown, bound to drugInput and drugUrls.
     */
    private void initDrugDropDown() {
        // 初始化适配器并指定适配器
        ArrayAdapter<String> drugAdapter = new ArrayAdapter<String>(this, R.layout.view_server_setting_item, drugUrls);
        drugInput.setAdapter(drugAdapter);

        // 设置下拉列表启动阈值
        drugInput.setThreshold(1);

        // 设置下拉列表的宽度和高度
        drugInput.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.settings_dropdown_width));
        drugInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 添加选择的监听器
        drugInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the filtered position back to the drugUrls index, as in the core drop-down.
                putSelectedIntoDrug(Arrays.asList(drugUrls).indexOf(parent.getItemAtPosition(position)));
            }
        });

        // 为autoCompleteTextView添加获得焦点时的监听
        drugInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    drugInput.showDropDown();
                } else {
                    drugInput.dismissDropDown();
                }
            }
        });
    }

    /**
     * Same setup as initCoreDropDown, bound to loginInput and loginUrls.
     */
    private void initLoginDropDown() {
        // 初始化适配器并指定适配器
        ArrayAdapter<String> loginAdapter = new ArrayAdapter<String>(this, R.layout.view_server_setting_item, loginUrls);
        loginInput.setAdapter(loginAdapter);

        // 设置下拉列表启动阈值
        loginInput.setThreshold(1);

        // 设置下拉列表的宽度和高度
        loginInput.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.settings_dropdown_width));
        loginInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 添加选择的监听器
        loginInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                putSelectedIntoLogin(Arrays.asList(loginUrls).indexOf(parent.getItemAtPosition(position)));
            }
        });

        // 为autoCompleteTextView添加获得焦点时的监听
        loginInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    loginInput.showDropDown();
                } else {
                    loginInput.dismissDropDown();
                }
            }
        });
    }

    /**
     * Same setup as initCoreDropDown, bound to smsInput and smsUrls.
     */
    private void initSmsDropDown() {
        // 初始化适配器并指定适配器
        ArrayAdapter<String> smsAdapter = new ArrayAdapter<String>(this, R.layout.view_server_setting_item, smsUrls);
        smsInput.setAdapter(smsAdapter);

        // 设置下拉列表启动阈值
        smsInput.setThreshold(1);

        // 设置下拉列表的宽度和高度
        smsInput.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.settings_dropdown_width));
        smsInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 添加选择的监听器
        smsInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                putSelectedIntoSms(Arrays.asList(smsUrls).indexOf(parent.getItemAtPosition(position)));
            }
        });

        // 为autoCompleteTextView添加获得焦点时的监听
        smsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    smsInput.showDropDown();
                } else {
                    smsInput.dismissDropDown();
                }
            }
        });
    }

    /**
     * Same setup as initCoreDropDown, bound to imageInput and imageUrls, which has two entries.
     */
    private void initImageDropDown() {
        // 初始化适配器并指定适配器
        ArrayAdapter<String> imageAdapter = new ArrayAdapter<String>(this, R.layout.view_server_setting_item, imageUrls);
        imageInput.setAdapter(imageAdapter);

        // 设置下拉列表启动阈值
        imageInput.setThreshold(1);

        // 设置下拉列表的宽度和高度
        imageInput.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.settings_dropdown_width));
        imageInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 添加选择的监听器
        imageInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                putSelectedIntoImage(Arrays.asList(imageUrls).indexOf(parent.getItemAtPosition(position)));
            }
        });

        // 为autoCompleteTextView添加获得焦点时的监听
        imageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    imageInput.showDropDown();
                } else {
                    imageInput.dismissDropDown();
                }
            }
        });
    }

    /**
     * Same setup as initCoreDropDown, bound to cmclInput and cmclUrls, which has two entries.
     */
    private void initCmclDropDown() {
        // 初始化适配器并指定适配器
        ArrayAdapter<String> cmclAdapter = new ArrayAdapter<String>(this, R.layout.view_server_setting_item, cmclUrls);
        cmclInput.setAdapter(cmclAdapter);

        // 设置下拉列表启动阈值
        cmclInput.setThreshold(1);

        // 设置下拉列表的宽度和高度
        cmclInput.setDropDownWidth(getResources().getDimensionPixelSize(R.dimen.settings_dropdown_width));
        cmclInput.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 添加选择的监听器
        cmclInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                putSelectedIntoCmcl(Arrays.asList(cmclUrls).indexOf(parent.getItemAtPosition(position)));
            }
        });

        // 为autoCompleteTextView添加获得焦点时的监听
        cmclInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    cmclInput.showDropDown();
                } else {
                    cmclInput.dismissDropDown();
                }
            }
        });
    }

    // 当选中某一项时，将内容填充到autoCompleteTextView上
    public void putSelectedIntoCore(int position) {
        // position must be a valid index into coreUrls; the mapping in onItemClick supplies it.
        coreInput.setText(coreUrls[position]);
        // Puts the cursor after the last character of the inserted address, so further typing
        // appends to it.
        coreInput.setSelection(coreUrls[position].length());
        // The list is closed after the text is filled in, so it does not stay over the field.
        coreInput.dismissDropDown();

        // 隐藏键盘
        hideKeyboard();
    }

    /**
     * Same as putSelectedIntoCore, for drugInput and drugUrls.
     */
    public void putSelectedIntoDrug(int position) {
        drugInput.setText(drugUrls[position]);
        drugInput.setSelection(drugUrls[position].length());
        drugInput.dismissDropDown();

        // 隐藏键盘
        hideKeyboard();

    }

    /**
     * Same as putSelectedIntoCore, for loginInput and loginUrls.
     */
    public void putSelectedIntoLogin(int position) {
        loginInput.setText(loginUrls[position]);
        loginInput.setSelection(loginUrls[position].length());
        loginInput.dismissDropDown();

        // 隐藏键盘
        hideKeyboard();

    }

    /**
     * Same as putSelectedIntoCore, for smsInput and smsUrls.
     */
    public void putSelectedIntoSms(int position) {
        smsInput.setText(smsUrls[position]);
        smsInput.setSelection(smsUrls[position].length());
        smsInput.dismissDropDown();

        // 隐藏键盘
        hideKeyboard();

    }

    /**
     * Same as putSelectedIntoCore, for imageInput; position must be 0 or 1.
     */
    public void putSelectedIntoImage(int position) {
        imageInput.setText(imageUrls[position]);
        imageInput.setSelection(imageUrls[position].length());
        imageInput.dismissDropDown();

        // 隐藏键盘
        hideKeyboard();
    }

    /**
     * Same as putSelectedIntoCore, for cmclInput; position must be 0 or 1.
     */
    public void putSelectedIntoCmcl(int position) {
        cmclInput.setText(cmclUrls[position]);
        cmclInput.setSelection(cmclUrls[position].length());
        cmclInput.dismissDropDown();

        // 隐藏键盘
        hideKeyboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 22, the scanner started by door2Button, is
        // handled here. Any other code is left to the superclass call above.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            String value = data.getStringExtra("value");

            // A missing "value" extra opens nothing.
            if (value != null) {
                AppSiWebViewActivity.startJ2CActivity(ServerSettingActivity.this, value, "人社测试scan", false);
            }
        }
    }


}
