/*
 * Shows one switch for whether the user receives messages, and keeps it in step with the server.
 * On creation it looks up the switch, asks the server for the stored state, then registers the
 * switch listener. The load reply sets the switch. Each toggle that gets past the listener sends
 * the new state as a 1 or 0 flag. receiveState holds the value last loaded or sent; a save reply
 * either keeps it or flips it back and resets the switch with revertingSwitch set, so the reset
 * sends nothing.
 */
package com.neusoft.gopaync.message;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.message.api.MessageApi;

import java.util.List;

import retrofit.client.Header;

/**
 * message receive setting page
 */
public class MessageReceiveActivity extends SiActivity {
    /**
     * Looked up in initView; the load and save replies set it, and its listener reads it.
     */
    private SwitchCompat receiveSwitch;
    /**
     * 1 means receive and 0 means not; it is the flag passed to saveReceive, and it is flipped
     * back when a save is refused or fails.
     */
    private int receiveState;
    /** True while a save reply sets the switch back, so the listener sends no request. */
    private boolean revertingSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_receive);
        // Runs before initData and initEvent, because the load reply and the listener both use
        // receiveSwitch, which stays null until here.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        receiveSwitch = (SwitchCompat) findViewById(R.id.switchReceive);
    }

    @Override
    protected void initData() {
        // load message receive state
        loadReceiveState();
        // title
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getString(R.string.message_receive_settings));
    }

    @Override
    protected void initEvent() {
        // This listener fires on a user toggle and also on any setChecked call below that changes
        // the value; except while a save reply sets the switch back, each such call sends a save request too.
        receiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the save callbacks set this, and only around their setChecked call;
                // returning here keeps such a reset from sending another save and looping.
                if (revertingSwitch) {
                    return;
                }
                if (isChecked) {
                    receiveState = 1;
                } else {
                    receiveState = 0;
                }
                // save message receive state to server
                saveReceiveState();
            }
        });
    }

    /**
     * load message receive state
     */
    private void loadReceiveState() {
        // Each request builds its own service from the stored base URL with the cookie store
        // attached; if create gives null, the load ends and the switch stays as the layout set it.
        CookieStore cookieStore = new CookieStore(this);
        String baseHttpUrl = HttpUrlStore.loadBaseHttpUrl(this);
        ServiceBuilder<MessageApi> serviceBuilder = new ServiceBuilder<>(this, baseHttpUrl, MessageApi.class);
        serviceBuilder.setCookie(cookieStore);
        MessageApi messageApi = serviceBuilder.create();
        if (messageApi == null) {
            return;
        }

        messageApi.getReceive(new ApiCallback<String>(this, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> header, String responseBody) {
                // Any non-empty body other than "0" counts as receiving: "1" checks the switch,
                // while "0" or an empty body unchecks it.
                if (!StringUtils2.isEmpty(responseBody) && !"0".equals(responseBody)) {
                    receiveSwitch.setChecked(true);
                    receiveState = 1;
                } else {
                    receiveSwitch.setChecked(false);
                    receiveState = 0;
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> header, int errorCode, String responseBody,
                                  Throwable error) {
                // The body is shown to the user only when the error code is from -9 to 9 and the
                // body is non-empty; every failure is logged.
                if (errorCode >-10 && errorCode < 10 && StringUtils2.isNotEmpty(responseBody)) {
                    Toast.makeText(MessageReceiveActivity.this, responseBody, Toast.LENGTH_LONG).show();
                }
                Logger.e(MessageReceiveActivity.class.getSimpleName(), responseBody);
            }
        });
    }

    /**
     * save message receive state
     */
    private void saveReceiveState() {
        CookieStore cookieStore = new CookieStore(this);
        String baseHttpUrl = HttpUrlStore.loadBaseHttpUrl(this);
        ServiceBuilder<MessageApi> serviceBuilder = new ServiceBuilder<>(this, baseHttpUrl, MessageApi.class);
        serviceBuilder.setCookie(cookieStore);
        MessageApi messageApi = serviceBuilder.create();
        if (messageApi == null) {
            return;
        }

        // Sends the value the listener just set; for example, turning the switch on sends flag 1.
        messageApi.saveReceive(receiveState, new ApiCallback<String>(this, new TypeReference<String>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> header, String responseBody) {
                // Only the exact body "OK" keeps the new state; any other reply flips it back, so
                // 1 becomes 0.
                if (!"OK".equals(responseBody)){
                    // change receive state when data invalid
                    receiveState = receiveState == 1 ? 0 : 1;
                }
                // The flag brackets setChecked so the listener ignores this reset; CompoundButton
                // calls its listener inside setChecked, so clearing the flag right after is
                // enough.
                revertingSwitch = true;
                receiveSwitch.setChecked(receiveState == 1);
                revertingSwitch = false;
            }

            @Override
            public void onFailure(int statusCode, List<Header> header, int errorCode, String responseBody,
                                  Throwable error) {
                if (errorCode >-10 && errorCode < 10 && StringUtils2.isNotEmpty(responseBody)) {
                    Toast.makeText(MessageReceiveActivity.this, responseBody, Toast.LENGTH_LONG).show();
                }
                Logger.e(MessageReceiveActivity.class.getSimpleName(), responseBody);
                // change receive state when error occurred
                receiveState = receiveState == 1 ? 0 : 1;
                revertingSwitch = true;
                receiveSwitch.setChecked(receiveState == 1);
                revertingSwitch = false;
            }
        });
    }
}
