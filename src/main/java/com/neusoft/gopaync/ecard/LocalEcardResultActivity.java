/*
 * Confirms a finished password operation: intent extra "type" 1, the default, shows the
 * change-password title and message, and any other value shows the reset-password ones. Both the
 * title bar back key and the "use now" button go through onBackPressed, so the caller always
 * receives RESULT_OK however the screen is left.
 */
package com.neusoft.gopaync.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

public class LocalEcardResultActivity extends SiActivity{
    private TextView typeText;
    private Button useButton;

    /**
     * Stays 1 when the intent is missing or lacks "type".
     */
    private int resultType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_ecard_result);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        typeText = (TextView) findViewById(R.id.textViewType);
        useButton = (Button) findViewById(R.id.buttonUse);
    }

    @Override
    protected void initData() {
        loadIntentData();//加载intent数据

        //根据intent填充界面
        String titleName = "";
        // Only exactly 1 means change; every other value is treated as reset.
        if(resultType == 1){//修改密码
            titleName = getResources().getString(R.string.ecard_info_menu_1);
            typeText.setText("修改密码成功！");
        }else{
            titleName = getResources().getString(R.string.ecard_info_menu_2);
            typeText.setText("重置密码成功！");
        }
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();//响应标题栏返回键
            }
        };
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), backListener, titleName);//创建带返回键的标题栏
    }

    @Override
    protected void initEvent() {
        useButton.setOnClickListener(new View.OnClickListener() {//即刻使用点击事件
            @Override
            public void onClick(View v) {
                onBackPressed();//点击后返回
            }
        });
    }

    private void loadIntentData(){
        Intent intent = getIntent();
        if(intent == null){
            return;
        }
        resultType = intent.getIntExtra("type", 1);
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity so the result reaches the caller.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
