package com.neusoft.gopaync.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.NetworkUtils;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

/**
 * Offline page that ServiceBuilder opens when a request is made without a network. Retry closes
 * it once the network is back; back closes it at any time.
 */
public class NetworkErrActivity extends SiActivity {

    private Button retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_network_err);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        retryButton = (Button) findViewById(R.id.buttonRetry);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.network_err_title));
    }

    @Override
    protected void initEvent() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page the user came from is still below, so closing returns to it.
                if (NetworkUtils.isOpenNetwork(NetworkErrActivity.this)) {
                    finish();
                } else {
                    Toast.makeText(NetworkErrActivity.this, R.string.network_err_still,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
