/*
 * Looks up social security card details for an ID number the user types, and shows the first
 * record returned. A search starts from the button click or from the keyboard's Done action. Both
 * paths reject empty input, trim the text, and call queryCardInfo, which posts to the cardinfo
 * endpoint through the nested SiInfoService interface. The callback hides the loading dialog and
 * then either fills six text views or clears them when nothing comes back. onCreate must run
 * initData before initEvent, because initEvent attaches the click listener that initData creates.
 */
package com.neusoft.gopaync.siquery;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.siquery.data.SiCardBasicInfo;

import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 通过身份证号查询社保卡基本信息
 */
public class SiBaseQueryActivity extends SiActivity {
    private ActionBar actionBar;

    private LoadingDialog2 progressDialog;

    private EditText searchInput;
    private FrameLayout searchButton;
    private TextView nameView;
    private TextView personNoView;
    private TextView bankTypeView;
    private TextView bankNoView;
    private TextView statusView;
    private TextView isDefaultView;

    /**
     * Created in initData and attached to the search button in initEvent; it is null until
     * initData runs.
     */
    private View.OnClickListener searchClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_base_query);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        progressDialog = LoadingDialog2.createProgrssDialog(this);
        searchInput = (EditText) findViewById(R.id.textViewSearch);
        searchButton = (FrameLayout) findViewById(R.id.frameLayout);
        nameView = (TextView) findViewById(R.id.textViewName);
        personNoView = (TextView) findViewById(R.id.textViewPersonNo);
        bankTypeView = (TextView) findViewById(R.id.textViewBankType);
        bankNoView = (TextView) findViewById(R.id.textViewBankNo);
        statusView = (TextView) findViewById(R.id.textViewStatus);
        isDefaultView = (TextView) findViewById(R.id.textViewIsDefault);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        actionBar = ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow delegates to onBackPressed, so it behaves like the system back
                // key.
                SiBaseQueryActivity.this.onBackPressed();
            }
        }, "查询社保卡基本信息");

        searchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable sino = searchInput.getText();
                // The check uses the raw, untrimmed length, and trimming applies only to the value
                // passed on. For example, "  " passes this check and is queried as "".
                if (sino.length() == 0) {
                    Toast.makeText(SiBaseQueryActivity.this, "请输入身份证号", Toast.LENGTH_LONG).show();
                    return;
                }
                queryCardInfo(sino.toString().trim());
            }
        };
    }

    @Override
    protected void initEvent() {
        searchButton.setOnClickListener(searchClickListener);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled. Returning true consumes it; returning false,
                // for other actions or empty input, leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable sino = searchInput.getText();
                    if (sino.length() == 0) {
                        Toast.makeText(SiBaseQueryActivity.this, "请输入身份证号", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // The keyboard is hidden only on this Done path, not when the button is
                    // clicked.
                    hideSoftKeyboard();
                    queryCardInfo(sino.toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 查询卡信息
     */
    private void queryCardInfo(String sino) {
        // The dialog is shown before the service is built, so the null-service branch below must
        // hide it again.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        CookieStore cookieStore = new CookieStore(this);
        SiInfoService siInfoService = (SiInfoService) new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), SiInfoService.class).setCookie(cookieStore).create();
        if (siInfoService == null) {
            if (progressDialog != null && progressDialog.isShow()) {
                progressDialog.hideLoading();
            }
            return;
        }
        // The response is read as a list of SiCardBasicInfo, and only its first element is
        // displayed.
        siInfoService.getSiInfo(sino, new ApiCallback<List<SiCardBasicInfo>>(this, new TypeReference<List<SiCardBasicInfo>>() {}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<SiCardBasicInfo> response) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                // A null or empty list clears the views through showCardInfo(null), so the
                // previous result does not linger, and a no-records toast is shown.
                if (response != null && response.size() > 0) {
                    showCardInfo(response.get(0));
                } else {
                    showCardInfo(null);
                    Toast.makeText(SiBaseQueryActivity.this, "查无记录", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMsg, Throwable t) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                Logger.e(SiBaseQueryActivity.class, errorMsg);
                Toast.makeText(SiBaseQueryActivity.this, "查询失败，请稍候再试", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 显示卡信息
     */
    private void showCardInfo(SiCardBasicInfo siCardBasicInfo) {
        // Every field falls back to an empty string when empty, so no value from an earlier search
        // stays visible.
        if (siCardBasicInfo != null) {
            nameView.setText(StringUtils2.isEmpty(siCardBasicInfo.getName()) ? "" : siCardBasicInfo.getName());
            personNoView.setText(StringUtils2.isEmpty(siCardBasicInfo.getPersonNo()) ? "" : siCardBasicInfo.getPersonNo());
            bankTypeView.setText(StringUtils2.isEmpty(siCardBasicInfo.getBankType()) ? "" : siCardBasicInfo.getBankType());
            bankNoView.setText(StringUtils2.isEmpty(siCardBasicInfo.getBankNo()) ? "" : siCardBasicInfo.getBankNo());
            statusView.setText(StringUtils2.isEmpty(siCardBasicInfo.getStatus()) ? "" : siCardBasicInfo.getStatus());
            isDefaultView.setText(StringUtils2.isEmpty(siCardBasicInfo.getIsDefaultPwd()) ? "" : siCardBasicInfo.getIsDefaultPwd());
        } else {
            nameView.setText("");
            personNoView.setText("");
            bankTypeView.setText("");
            bankNoView.setText("");
            statusView.setText("");
            isDefaultView.setText("");
        }
    }

    /**
     * Retrofit fills the {sino} placeholder in the POST path with the ID number. Because the
     * method returns void and takes a callback, the call runs asynchronously and the result
     * arrives in ApiCallback.
     */
    public interface SiInfoService {
        @POST("/person/v1.1/query/cardinfo/{sino}.do")
        void getSiInfo(@Path("sino") String sino, ApiCallback<List<SiCardBasicInfo>> callback);
    }
}
