/*
 * Shows a fixed example-picture layout under a titled action bar whose back button closes the
 * screen. There are no views to bind and no events beyond that button, so initView and initEvent
 * do nothing.
 */
package com.neusoft.gopaync.insurance;

import android.os.Bundle;
import android.view.View;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

public class InsurancePictureExampleActivity extends SiActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance_picture_example);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen directly with finish; no result is set.
                finish();
                return;
            }
        }, getResources().getString(R.string.insurance_pic_eg_title));

    }

    @Override
    protected void initEvent() {

    }
}
