/*
 * Shows the page reached after a person's insurance record is added, and leads on into
 * authentication. readIntent takes personInfo from the "PersonInfoEntity" extra and the
 * directSelect flag. The auth button runs EcardCheckTask, and once the check passes it opens
 * InsuranceAuthInfoActivity for result with request code 333. The result of that request is passed
 * on to this page's caller before the page closes. Backing out returns personInfo with RESULT_OK.
 */
package com.neusoft.gopaync.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.actionbar.ToolbarHelper;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;

/**
 * 描述： 成功添加社保信息页
 */
public class InsuranceBaseSuccessActivity extends SiActivity {

    private Button authButton;
    private PersonInfoEntity personInfo;
    /**
     * Passed unchanged to the auth page under "directSelect"; false when the extra is absent.
     */
    private boolean directSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_base_success);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        authButton = (Button) findViewById(R.id.buttonAuth);
    }

    @Override
    protected void initData() {
        readIntent();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarHelper.getTitleAndBackToolBar(toolbar,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, getResources().getString(R.string.insurance_addmod_auth));
    }

    @Override
    protected void initEvent() {
        authButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The auth page opens only from onCheckPassed, so nothing starts unless the check
                // passes.
                new EcardCheckTask(InsuranceBaseSuccessActivity.this, personInfo) {
                    @Override
                    protected void onCheckPassed() {
                        Intent intent = new Intent();
                        intent.setClass(InsuranceBaseSuccessActivity.this,
                                InsuranceAuthInfoActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", personInfo);
                        bundle.putBoolean("directSelect", directSelect);
                        intent.putExtras(bundle);

                        // Request code 333 is the one onActivityResult looks for to forward the
                        // auth page's result.
                        startActivityForResult(intent, 333);
                    }
                }.startCheck();
            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        directSelect = intent.getBooleanExtra("directSelect", false);

        personInfo = (PersonInfoEntity) intent.getSerializableExtra("PersonInfoEntity");
        if (personInfo == null) {
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 333 the auth page's data is forwarded as RESULT_OK whatever its own
        // resultCode was; any other code reports RESULT_CANCELED. Both cases close this page.
        if (requestCode != 333) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with personInfo under "personInfoEntity", so the caller receives
        // the added person even when authentication is skipped.
        Intent intent = new Intent();
        intent.putExtra("personInfoEntity", personInfo);
        setResult(RESULT_OK, intent);
        finish();
    }
}
