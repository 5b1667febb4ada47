/*
 * Payment result screen that reads the order number, order name and preformatted amount from the
 * starting intent and shows them. Whichever way the user leaves, it starts the follow-up screen
 * before closing itself. onCreate calls initView, initData and initEvent in that order, because
 * initData writes into the views that initView looks up and initEvent uses the button found there.
 * Both action bar listeners and the complete button call onBackPressed, so returnToNext is the
 * single exit path.
 */
package com.neusoft.gopaync.payment.medicare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.home.HomeActivity;

/**
 * 支付完成页：显示订单号（"tn"）、订单名称（"orderName"）和支付金额（"orderAmt"，已格式化的金额）。
 * 返回、完成按钮都回到 "activity" 指定的页面（没有时为首页）并清除其上的页面。
 */
public class PayResultActivity extends SiActivity {

    private TextView tnText;
    private TextView nameText;
    private TextView amtText;
    private Button completeButton;

    private String tn;
    private String orderName;
    private String orderAmt;
    /**
     * Raw Class taken from the "activity" extra. It is null until readIntent finds one, and
     * returnToNext replaces null with HomeActivity.
     */
    private Class nextActivity = null; // 后续跳转的页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // Back and "complete" both route through onBackPressed, and the back arrow is hidden, so
        // leaving always goes through returnToNext.
        ActionBar actionBar = ActionBarHelper.getTitleBackButtonActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.action_complete), getResources().getString(R.string.activity_pay_result_title));
        // The action bar or its custom view may be null, so each is checked before the back arrow
        // is hidden.
        if (actionBar != null && actionBar.getCustomView() != null) {
            ImageView backView = (ImageView) actionBar.getCustomView().findViewById(R.id.imageViewBack);
            if (backView != null) {
                backView.setVisibility(View.GONE);
            }
        }

        tnText = (TextView) findViewById(R.id.textViewTn);
        nameText = (TextView) findViewById(R.id.textViewName);
        amtText = (TextView) findViewById(R.id.textViewAmt);
        completeButton = (Button) findViewById(R.id.buttonComplete);
    }

    @Override
    protected void initData() {
        readIntent();
        // Each value falls back to empty text when it is absent or empty. The amount goes into the
        // activity_pay_result_amt format string only when present, so no label appears around a
        // blank amount.
        tnText.setText(StringUtils2.isNotEmpty(tn) ? tn : "");
        nameText.setText(StringUtils2.isNotEmpty(orderName) ? orderName : "");
        amtText.setText(StringUtils2.isNotEmpty(orderAmt)
                ? getString(R.string.activity_pay_result_amt, orderAmt) : "");
    }

    @Override
    protected void initEvent() {
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        // Without an intent every field stays null, so the screen shows blanks and leaving goes to
        // HomeActivity.
        if (intent == null) {
            return;
        }
        tn = intent.getStringExtra("tn");
        orderName = intent.getStringExtra("orderName");
        orderAmt = intent.getStringExtra("orderAmt");
        // A Class object can be passed here because Class is Serializable.
        nextActivity = (Class) intent.getSerializableExtra("activity");
    }

    @Override
    public void onBackPressed() {
        // 返回后续页面（默认首页），并清除其上的Activity
        returnToNext();
        // super.onBackPressed finishes this screen too, so it is closed even when the target was
        // not already below it in the stack.
        super.onBackPressed();
    }

    private void returnToNext() {
        if (nextActivity == null) {
            nextActivity = HomeActivity.class;
        }
        Intent intent = new Intent();
        intent.setClass(this, nextActivity);
        // With CLEAR_TOP, if the target already sits in the task, the activities above it are
        // finished. For example, with Home, Order, Pay and this screen stacked, going back leaves
        // only Home. If the target is not in the task, a new instance starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
