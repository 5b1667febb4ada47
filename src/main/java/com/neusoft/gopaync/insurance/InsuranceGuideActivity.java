/*
 * Guide page for the social security and medical insurance module. When tapped, it fetches the
 * user's list of insured persons and opens the record of the first one whose relation is 0.
 * initView creates the loading dialog that loadPersonInfo shows while InsuranceApi.getList runs.
 * The background image, the note text and the go button all start that lookup, while the root
 * layout and the close button just go back. The guide closes after every reply, success or
 * failure.
 */
package com.neusoft.gopaync.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

import java.util.List;

import retrofit.client.Header;

/**
 * 描述：社保医保模块导航页面
 */
public class InsuranceGuideActivity extends SiActivity {

    private RelativeLayout rootLayout;

    private ImageView bgImage;
    private TextView noteView;
    private Button goButton;
    private Button closeButton;

    /**
     * Created in initView and shown only while the person list request is running.
     */
    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_guide);

        initView();
        initData();
        initEvent();
    }

    /**
     * 加载页面控件
     */
    @Override
    protected void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.layoutBg);
        bgImage = (ImageView) findViewById(R.id.imageBg);
        noteView = (TextView) findViewById(R.id.textViewNote);
        goButton = (Button) findViewById(R.id.buttonGo);
        closeButton = (Button) findViewById(R.id.buttonClose);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    /**
     * 初始化控件数据
     */
    @Override
    protected void initData() {

    }

    /**
     * 控件绑定监听事件
     */
    @Override
    protected void initEvent() {
        // A tap on the surrounding layout acts like back, closing the guide without any request.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPersonInfo();
            }
        });
        noteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPersonInfo();
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPersonInfo();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadPersonInfo() {
        CookieStore cookieStore = new CookieStore(this);
        // Each call builds a new service with this activity's CookieStore; a null service means no
        // request is sent and no dialog is shown.
        InsuranceApi service = new ServiceBuilder<InsuranceApi>(this, HttpUrlStore.loadBaseHttpUrl(this), InsuranceApi.class).setCookie(cookieStore).create();
        if (service == null) {
            return;
        }
        // Shown only if it is not already showing; a repeated tap still sends another request.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }

        service.getList(new ApiCallback<List<PersonInfoEntity>>(this, new TypeReference<List<PersonInfoEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<PersonInfoEntity> data) {
                // Hidden first, before any navigation, so the dialog does not stay over the page
                // being opened.
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                if (data != null) {
                    for (PersonInfoEntity info : data) {
                        // The relation value is converted with Integer.valueOf and compared to 0,
                        // and the loop breaks at the first match. For example, relations 1, 0, 0
                        // open only the second entry.
                        if (Integer.valueOf(info.getRelation()) == 0) {
                            Intent intent = new Intent();
                            intent.setClass(InsuranceGuideActivity.this,
                                    InsuranceAuthInfoActivity.class);
                            // The "ReadOnly" extra carries the person's isAuth value alongside the
                            // entity itself.
                            intent.putExtra("ReadOnly", info.isAuth());
                            intent.putExtra("personInfoEntity", info);
                            startActivity(intent);
                            break;
                        }
                    }
                }
                // Runs whether or not a match was found, so a null or empty list, or one with no
                // relation 0, closes the guide without opening anything.
                finish();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String msg, Throwable ex) {
                // Shows the server text only for codes strictly between -10 and 10 with a
                // non-empty message. Unlike the edit page, there is no generic fallback toast, so
                // other failures close the page silently.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(msg)) {
                    Toast.makeText(InsuranceGuideActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                Logger.e(InsuranceGuideActivity.class.getSimpleName(), msg);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                finish();
            }
        });

    }

}
