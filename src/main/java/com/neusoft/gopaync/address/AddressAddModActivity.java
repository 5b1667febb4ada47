/*
 * Form for adding a new address or editing an existing one, chosen by the OperaterType extra that
 * loadIntentData reads. initData fills the fields from the passed AddressEntity on update, or puts
 * the stored city name into the region on add. The location row opens a search screen whose result
 * (request 100, result 200) fills region, place name and detail. Submitting, from the action-bar
 * button or the keyboard's Done key, validates the fields, copies them into addressEntity and
 * calls addToList or delModList. On success the saved entity goes back to the caller as an extra
 * and the screen finishes.
 */
package com.neusoft.gopaync.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.address.data.Address;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.address.AddressCache;
import com.neusoft.gopaync.function.address.data.AddressEntity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 地址的添加和修改
 */
public class AddressAddModActivity extends SiActivity {

    /**
     * When true, both the submit button and the Done key only clear focus from the region field
     * instead of submitting.
     */
    private boolean regionLocked = false;

    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText regionEdit;
    private TextView lbsAddrView;
    private EditText addressEdit;


    /**
     * The entity that is edited and sent to the server: the caller's copy on update, a new empty
     * one on add.
     */
    private AddressEntity addressEntity;
    private RelativeLayout lbsLayout;
    /**
     * Chooses add or update everywhere in this screen; it is null until loadIntentData runs.
     */
    private AddressManagementActivity.OperaterType operaterType;

    /**
     * Place returned by the location search; null until a search result arrives. Its coordinates
     * are copied into the entity only when non-empty.
     */
    private Address selectedAddress;

    /**
     * Shown while a request runs; each callback hides it, and back hides it instead of leaving.
     */
    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_addmod);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        nameEdit = (EditText) findViewById(R.id.editTextName);
        phoneEdit = (EditText) findViewById(R.id.editTextPhone);
        regionEdit = (EditText) findViewById(R.id.editTextRegion);
        lbsAddrView = (TextView) findViewById(R.id.textViewLbsAddr);
        addressEdit = (EditText) findViewById(R.id.editTextAddress);
        lbsLayout = (RelativeLayout) findViewById(R.id.layoutLbs);
        loadingDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // Must run first: the title choice below and every later branch dereference operaterType,
        // which this call sets.
        loadIntentData();
        String title;
        if (operaterType.equals(AddressManagementActivity.OperaterType.update)) {
            title = getResources().getString(R.string.address_addmod_title_mod);
        } else {
            title = getResources().getString(R.string.address_addmod_title_add);
        }
        ActionBarHelper.getTitleBackButtonActionBar(getSupportActionBar(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (regionLocked) {
                            if (regionEdit != null) {
                                regionEdit.clearFocus();
                            }
                        } else {
                            submitAddress();
                        }

                    }
                }
                , getResources().getString(R.string.address_addmod_submit), title);
        if (operaterType.equals(AddressManagementActivity.OperaterType.update)) {  //更新时，加载数据
            if (nameEdit != null) {
                nameEdit.setText(addressEntity.getName());
            }
            if (phoneEdit != null) {
                phoneEdit.setText(addressEntity.getPhone());
            }
            if (regionEdit != null) {
                regionEdit.setText(addressEntity.getRegionid());
            }
            if (lbsAddrView != null) {
                lbsAddrView.setText(addressEntity.getLbsAddr());
            }
            if (addressEdit != null) {
                addressEdit.setText(addressEntity.getAddress());
            }
        } else {  //添加新地址时，默认加载城市名
            // For a new address the region starts as the stored city name, if there is one.
            if (regionEdit != null && CityPrefs.getCityName(this) != null) {
                regionEdit.setText(CityPrefs.getCityName(this));
            }
            // Focuses the name field, then toggles the soft keyboard on a timer thread 300 ms
            // later rather than at once during onCreate.
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.requestFocus();
            new Timer().schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 300);
        }
    }

    @Override
    protected void initEvent() {
        lbsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到百度区域搜索界面
                Intent lbsSearchIntent = new Intent();
                // Passes the current entity to the search screen; request code 100 is what
                // onActivityResult matches.
                lbsSearchIntent.putExtra("AddressEntity", addressEntity);
                lbsSearchIntent.setClass(AddressAddModActivity.this, AddressSearchByBaiduActivity.class);
                startActivityForResult(lbsSearchIntent, 100);
            }
        });
        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the detail field submits like the bar button. It returns true to consume
                // the action, and false when it only clears the region focus so default handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                    if (regionLocked) {
                        if (regionEdit != null) {
                            regionEdit.clearFocus();
                        }
                        return false;
                    }
                    submitAddress();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void finish() {
        // Hides the keyboard before every finish, including after a successful save.
        super.hideSoftKeyboard();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back while a request is running only dismisses the loading dialog. The request is not
        // cancelled here, so its callback can still finish the screen.
        if (loadingDialog != null && loadingDialog.isShow()) {
            loadingDialog.hideLoading();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 获取上级页面传递的数据
     */
    private void loadIntentData() {
        Intent dataIntent = getIntent();
        if (dataIntent == null) {
            setResult(RESULT_CANCELED);
            finish();
        }
        // operaterType is dereferenced at once, so callers must always send the OperaterType
        // extra, and update also needs an AddressEntity extra.
        operaterType = (AddressManagementActivity.OperaterType) dataIntent.getSerializableExtra("OperaterType");
        if (operaterType.equals(AddressManagementActivity.OperaterType.update)) {
            addressEntity = (AddressEntity) dataIntent.getSerializableExtra("AddressEntity");
        } else {
            addressEntity = new AddressEntity();
        }
    }

    /**
     * 输入校验
     */
    private boolean validateInputs() {
        // An empty field after trimming among name, phone, region and detail shows one generic
        // message. Example: name "A" with phone "  " fails here. The place name is checked after
        // this, so it gets its own message.
        if ((nameEdit != null && nameEdit.getText().toString().trim().isEmpty()) ||
                (phoneEdit != null && phoneEdit.getText().toString().trim().isEmpty()) ||
                (regionEdit != null && regionEdit.getText().toString().trim().isEmpty()) ||
                (addressEdit != null && addressEdit.getText().toString().trim().isEmpty())) {
            Toast.makeText(this, getResources().getString(R.string.address_data_empty), Toast.LENGTH_LONG).show();
            return false;
        }
        if (lbsAddrView != null && lbsAddrView.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.address_data_lbs_empty), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * 提交地址
     */
    private void submitAddress() {
        // 空输入校验
        if (!validateInputs()) {
            return;
        }

        // Trimmed field values overwrite whatever onActivityResult put into the entity, so edits
        // the user makes after a search win.
        if (nameEdit != null) {
            addressEntity.setName(nameEdit.getText().toString().trim());
        }
        if (phoneEdit != null) {
            addressEntity.setPhone(phoneEdit.getText().toString().trim());
        }
        if (regionEdit != null) {
            addressEntity.setRegionid(regionEdit.getText().toString().trim());
        }
        if (lbsAddrView != null) {
            addressEntity.setLbsAddr(lbsAddrView.getText().toString().trim());
        }
        if (addressEdit != null) {
            addressEntity.setAddress(addressEdit.getText().toString().trim());
        }

        // Coordinates come only from a search result. An empty lat or lng leaves the entity's
        // current value, such as the one from the edited address, untouched.
        if (selectedAddress != null) {
            if (StringUtils2.isNotEmpty(selectedAddress.getLat())) {
                addressEntity.setLat(selectedAddress.getLat());
            }
            if (StringUtils2.isNotEmpty(selectedAddress.getLng())) {
                addressEntity.setLng(selectedAddress.getLng());
            }
        }

        if (operaterType.equals(AddressManagementActivity.OperaterType.update)) {
            updateAddress();
        } else {
            addAddress();
        }
    }

    /**
     * 添加地址的异步调用
     */
    private void addAddress() {
        final Context context = this;
        // 调用保存
        CookieStore cookieStore = new CookieStore(context);
        // A new client with the cookie store is built for each call, against the store base URL.
        // If create returns null, submitting stops quietly before the dialog is shown.
        AddressManagementActivity.AddressApi api = (AddressManagementActivity.AddressApi) new ServiceBuilder<>(context,
                HttpUrlStore.loadStoreHttpUrl(context),
                AddressManagementActivity.AddressApi.class)
                .setCookie(cookieStore)
                .create();
        if (api == null) {
            return;
        }
        // [异步回调]
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Sent with OperaterType.add. The entity the server returns, not the local one, goes back
        // to the caller under AddEntity.
        api.addToList(AddressManagementActivity.OperaterType.add, addressEntity, new ApiCallback<AddressEntity>(context, AddressEntity.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, AddressEntity result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("AddEntity", result);
                intent.putExtras(bundle);
                AddressAddModActivity.this.setResult(RESULT_OK, intent);
                AddressAddModActivity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorDescriptionRes, String responseContent, Throwable throwable) {
                // The server text reaches the user only when errorDescriptionRes is strictly
                // between -10 and 10 and the body is non-empty; otherwise it is only logged.
                // Example: 0 with a body shows a toast, 10 does not.
                if (errorDescriptionRes > -10 && errorDescriptionRes < 10
                        && StringUtils2.isNotEmpty(responseContent)) {
                    Toast.makeText(context, responseContent, Toast.LENGTH_LONG).show();
                }
                Logger.e(AddressAddModActivity.class, responseContent);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 更新地址的异步调用
     */
    private void updateAddress() {
        final Context context = this;
        // 调用保存
        CookieStore cookieStore = new CookieStore(context);
        // Built the same way as in addAddress, with a new cookie store for this call.
        AddressManagementActivity.AddressApi api = (AddressManagementActivity.AddressApi) new ServiceBuilder<>(context,
                HttpUrlStore.loadStoreHttpUrl(context),
                AddressManagementActivity.AddressApi.class)
                .setCookie(cookieStore)
                .create();
        if (api == null) {
            return;
        }
        // [异步回调]
        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }
        // Updates go through delModList with OperaterType.update and expect a plain string reply.
        api.delModList(AddressManagementActivity.OperaterType.update, addressEntity, new ApiCallback<String>(context, String.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, String result) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Only an exact "OK" reply closes the screen. Any other string leaves the form
                // open with the dialog already hidden and no message shown.
                if (result.equals("OK")) {
                    // 如果是当前被选中地址，更新缓存
                    if (AddressCache.hasSelectedAddress(AddressAddModActivity.this)) {
                        AddressEntity selectedAddressEntity = AddressCache.getAddress(AddressAddModActivity.this);
                        if (selectedAddressEntity != null && selectedAddressEntity.getAid().equals(addressEntity.getAid())) {
                            AddressCache.saveAddress(AddressAddModActivity.this, addressEntity);
                        }
                    }
                    // The local entity is returned under UpdateEntity because the reply carries
                    // only a status string.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("UpdateEntity", addressEntity);
                    intent.putExtras(bundle);
                    AddressAddModActivity.this.setResult(RESULT_OK, intent);
                    AddressAddModActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorDescriptionRes, String responseContent, Throwable throwable) {
                // Same rule as in addAddress: the server text is shown only for codes strictly
                // between -10 and 10 and a non-empty body.
                if (errorDescriptionRes > -10 && errorDescriptionRes < 10
                        && StringUtils2.isNotEmpty(responseContent)) {
                    Toast.makeText(context, responseContent, Toast.LENGTH_LONG).show();
                }
                Logger.e(AddressAddModActivity.class, responseContent);
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the search screen's result is handled, matched by request 100 and result 200, and
        // data must then carry an address extra. The chosen place fills both the entity and the
        // visible fields, and is kept in selectedAddress so submitAddress can reuse its
        // coordinates.
        if (requestCode == 100 && resultCode == 200) {
            selectedAddress = (Address) data.getSerializableExtra("address");
            addressEntity.setRegionid(selectedAddress.getCity());
            addressEntity.setLbsAddr(selectedAddress.getName());
            addressEntity.setAddress(selectedAddress.getDetail());
            if (StringUtils2.isNotEmpty(selectedAddress.getLat())) {
                addressEntity.setLat(selectedAddress.getLat());
            }
            if (StringUtils2.isNotEmpty(selectedAddress.getLng())) {
                addressEntity.setLng(selectedAddress.getLng());
            }
            regionEdit.setText(selectedAddress.getCity());
            lbsAddrView.setText(selectedAddress.getName());
            addressEdit.setText(selectedAddress.getDetail());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
