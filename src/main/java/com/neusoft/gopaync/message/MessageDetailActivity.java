/*
 * Shows one message in full. The summary passed in the intent supplies only the id; the title,
 * content and date come from a detail request. The intent is read in initData and the fetch starts
 * in initEvent, so their order in onCreate matters. The message is fetched once per creation and
 * is not reloaded on resume. Failures are logged, and some are shown as a toast, with no retry.
 */
package com.neusoft.gopaync.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.DateUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.message.api.MessageApi;
import com.neusoft.gopaync.message.data.ComMessageEntity;
import com.neusoft.gopaync.message.data.MessageDto;

import java.util.List;

import retrofit.client.Header;

public class MessageDetailActivity extends SiActivity {

    private TextView titleView;

    private TextView contentView;

    private TextView dateView;

    /**
     * Summary object from the launching screen; only its id is used here.
     */
    private MessageDto message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.textViewTitle);
        contentView = (TextView) findViewById(R.id.textViewContent);
        dateView = (TextView) findViewById(R.id.textViewDate);
    }

    @Override
    protected void initData() {
        readMessageIntent();

        ActionBarHelper.getTitleAndBackActionBar(
                getSupportActionBar(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, getResources().getString(R.string.message_detail_title));
    }

    @Override
    protected void initEvent() {
        // finish() in readMessageIntent does not stop onCreate, so this guard keeps a missing
        // extra from reaching getId.
        if (message == null) {
            return;
        }
        loadDetail(message.getId());
    }

    private void readMessageIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The key "MessageDto" must match the caller; without the extra the screen closes.
        message = (MessageDto)intent.getSerializableExtra("MessageDto");
        if (message == null) {
            finish();
        }
    }

    /**
     * The id is sent in string form; a null Long would be sent as "null" by String.valueOf.
     */
    private void loadDetail(final Long messageId) {

        final CookieStore cookieStore = new CookieStore(this);
        MessageApi messageApi = new ServiceBuilder<>(this
                , HttpUrlStore.loadBaseHttpUrl(this), MessageApi.class).setCookie(cookieStore).create();
        // When no API instance can be built, the screen stays open with its text views unfilled.
        if (messageApi == null) {
            return;
        }

        messageApi.getDetail(String.valueOf(messageId), new ApiCallback<ComMessageEntity>(this
                , ComMessageEntity.class) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers
                    , ComMessageEntity data) {
                // A null body leaves the views unchanged.
                if (data != null) {
                    showMessage(data);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int serviceErrCode
                    , String errMsg, Throwable errThrowable) {
                // Only service codes -9 to 9 with a non-empty message are toasted; every failure
                // is logged.
                if (serviceErrCode > -10 && serviceErrCode < 10) {
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(MessageDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(MessageDetailActivity.class.getSimpleName(), errMsg);
            }
        });
    }

    private void showMessage(ComMessageEntity message) {
        titleView.setText(message.getTitle());
        contentView.setText(message.getContent());
        // The creation date is formatted with DateUtils2.DATE_FORMAT before display.
        dateView.setText(DateUtils2.getStringByFormat(message.getCreateDate()
                , DateUtils2.DATE_FORMAT));
    }
}
