/*
 * Lets the user choose online or offline payment and returns the choice to the calling screen. The
 * caller's paymentType extra decides which options are shown, and currentPaymentType preselects
 * one. initData reads both before initEvent uses them. The two radio buttons keep each other in
 * opposite states through their listeners, and the confirm button finishes with RESULT_OK and the
 * chosen code.
 */
package com.neusoft.gopaync.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

public class OrderPayMethodActivity extends SiActivity {

    private View splitView;
    private RelativeLayout onlineLayout;
    private RelativeLayout offlineLayout;
    private RadioButton onlineRadio;
    private RadioButton offlineRadio;
    private Button okayButton;

    /**
     * Kept as a string, so an extra of 1 becomes "1", to match the string cases in the switch at
     * the end of initEvent.
     */
    private String paymentType; // 0仅线下支付，1仅线上支付，2都可以
    private int currentPaymentType; // 1线下支付，2线上支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_paymethod);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        onlineRadio = (RadioButton) findViewById(R.id.radioButtonOnline);
        offlineRadio = (RadioButton) findViewById(R.id.radioButtonOffline);
        onlineLayout = (RelativeLayout) findViewById(R.id.layoutOnline);
        offlineLayout = (RelativeLayout) findViewById(R.id.layoutOffline);
        splitView = findViewById(R.id.viewSplit);
        okayButton = (Button) findViewById(R.id.buttonOkay);

    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_order_paymethod_title));
        // Must run before initEvent, whose switch reads paymentType.
        readExtras();
    }

    @Override
    protected void initEvent() {
        // Each listener sets the other button to the opposite state, so whenever either one
        // changes, exactly one of the two is left checked.
        onlineRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                offlineRadio.setChecked(!isChecked);
            }
        });

        offlineRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onlineRadio.setChecked(!isChecked);
            }
        });

        // 布局单击事件
        onlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row acts like tapping its radio button.
                onlineRadio.performClick();
            }
        });

        offlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineRadio.performClick();
            }
        });

        // 确认按钮
        okayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result codes follow the currentPaymentType scheme: online returns 2 and offline
                // returns 1.
                if (onlineRadio.isChecked()) {
                    finishWithPayType(2);
                } else if (offlineRadio.isChecked()) {
                    finishWithPayType(1);
                } else {
                    // Reached only when neither button is checked, for example when paymentType is
                    // outside 0 to 2 and no option was preselected.
                    Toast.makeText(OrderPayMethodActivity.this, R.string.activity_order_paymethod_title_hint, Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });

        // 支付方式展示
        switch (paymentType) {
            // With a single option, its row, button and divider are hidden and the remaining
            // button is checked, so confirming returns that option directly.
            case "0": // 仅线下支付
                onlineLayout.setVisibility(View.GONE);
                onlineRadio.setVisibility(View.GONE);
                offlineRadio.setChecked(true);
                splitView.setVisibility(View.GONE);
                break;
            case "1": // 仅线上支付
                offlineLayout.setVisibility(View.GONE);
                offlineRadio.setVisibility(View.GONE);
                onlineRadio.setChecked(true);
                splitView.setVisibility(View.GONE);
                break;
            case "2": // 都可以
                // Both options are shown and the caller's current choice is preselected; a missing
                // value (-1 by default) or an unknown one falls back to online.
                switch (currentPaymentType) {
                    case 1:
                        offlineRadio.setChecked(true);
                        break;
                    case 2:
                        onlineRadio.setChecked(true);
                        break;
                    default:
                        onlineRadio.setChecked(true);
                        break;
                }
                break;
        }
    }

    private void readExtras() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        // A missing extra reads as 0, which means offline only.
        paymentType = Integer.toString(intent.getIntExtra("paymentType", 0));// 支付方式
        currentPaymentType = intent.getIntExtra("currentPaymentType", -1);// 当前支付方式
    }

    private void finishWithPayType(int type) {
        Intent intent = new Intent();
        // Reuses the incoming key but with the 1 offline / 2 online coding, not the 0/1/2 scheme
        // of the incoming extra.
        intent.putExtra("paymentType", type);
        this.setResult(RESULT_OK, intent);
        finish();
    }
}
