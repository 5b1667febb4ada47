/*
 * Shows two tappable rows that each start a phone dial to a fixed number, first asking for the
 * CALL_PHONE permission when it is not yet granted. The second argument to dial doubles as the
 * permission request code, and onRequestPermissionsResult maps codes 0 and 1 back to the same
 * number, so the tap is repeated once the user grants permission. onCreate runs initView, initData
 * and initEvent in that order, so the layouts are found before their click listeners are attached.
 */
package com.neusoft.gopaync.tel;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

public class TelServiceActivity extends SiActivity {
    private RelativeLayout voiceLayout, manualLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel_service);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        voiceLayout = (RelativeLayout) findViewById(R.id.layoutVoice);
        manualLayout = (RelativeLayout) findViewById(R.id.layoutManual);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, getResources().getString(R.string.activity_tel_service_title));
    }

    @Override
    protected void initEvent() {
        voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial("02400000001", 0);
            }
        });
        manualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial("02400000002", 1);
            }
        });
    }
    /**
     * The id is passed on as the permission request code and must match the case in
     * onRequestPermissionsResult that repeats the same number. When permission is missing nothing
     * is dialed now; the dial happens only from that callback after a grant.
     */
    private void dial(String number, int id) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, id);
        } else {
            // Builds a tel: URI from the number and hands it to the system to open.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));//action是动作，比如打电话，uri是操作的参数。
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case calls dial again with the number tied to its request code; permission is then
        // granted, so dial takes its else branch. An empty grantResults array, as when the request
        // is interrupted, or a denial does nothing.
        switch (requestCode) {
            case 0:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dial("02400000001", 0);
                }
                break;
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dial("02400000002", 1);
                }
                break;
        }
    }
}
