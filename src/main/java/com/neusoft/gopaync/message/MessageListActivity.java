/*
 * Shows the user's messages in two tabs. Pull-down reloads the first page and pull-up appends the
 * next one. The starting tab comes from the "tabPage" intent extra, and switching radio buttons
 * changes tabType and reloads. Every load goes through loadMessages, which requests the current
 * tab and page, replaces or extends the shared messages list, and updates pageNo from the
 * response. In either callback it ends both the pull indicator and the loading dialog. The first
 * load runs at the end of initEvent, once per creation.
 */
package com.neusoft.gopaync.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.message.adapter.MessageListAdapter;
import com.neusoft.gopaync.message.api.MessageApi;
import com.neusoft.gopaync.message.data.MessageDto;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class MessageListActivity extends SiActivity {

    private RadioGroup tabGroup;

    /**
     * Built in initData and attached in initEvent, so initData must run first.
     */
    private RadioGroup.OnCheckedChangeListener checkedListener;

    /**
     * Shared with the adapter and changed only in place, followed by notifyDataSetChanged.
     */
    private List<MessageDto> messages;

    private PullToRefreshListView refreshList;

    private ListView listView;

    private MessageListAdapter adapter;

    private RelativeLayout emptyView;

    private LoadingDialog2 progressDialog;

    // 0 = system messages, 1 = personal messages
    private int tabType = 0;

    /**
     * Last page number the server returned; a pull-up requests the page after it.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        tabGroup = (RadioGroup) findViewById(R.id.radioGroupMsg);
        refreshList = (PullToRefreshListView) findViewById(R.id.msgListView);
        listView = refreshList.getRefreshableView();
        // BOTH enables the pull-down and pull-up gestures, which OnRefreshListener2 maps to its
        // two callbacks.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        refreshList.setScrollingWhileRefreshingEnabled(true);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        readTabIntent();

        ActionBarHelper.getTitleAndBackActionBar(
                getSupportActionBar(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, getResources().getString(R.string.message_title));

        messages = new ArrayList<>();

        checkedListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id leaves tabType as it was but still triggers a reload.
                switch (checkedId) {
                    case R.id.radioButtonSys:
                        tabType = 0;
                        break;
                    case R.id.radioButtonPsn:
                        tabType = 1;
                        break;
                }

                // A tab change always restarts at page 1 and replaces the list, so rows from the
                // previous tab are dropped.
                loadMessages(false);
            }
        };
    }

    @Override
    protected void initEvent() {
        tabGroup.setOnCheckedChangeListener(checkedListener);

        // Hidden at start; it is attached through setEmptyView only after a load returns nothing.
        emptyView.setVisibility(View.GONE);
        adapter = new MessageListAdapter(this, messages);
        refreshList.setAdapter(adapter);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMessages(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMessages(true);
            }
        });

        // Runs after the adapter and the listeners are set, so the first response has a list and
        // an adapter to fill.
        loadMessages(false);
    }

    private void readTabIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // Defaults to 0 when the extra is absent; the value is sent as the list type in every
        // request.
        tabType = intent.getIntExtra("tabPage", 0);
    }

    /**
     * When refresh is true, the next page is requested and appended; when false, page 1 is
     * requested and replaces the list.
     */
    private void loadMessages(final boolean refresh) {
        int pageNumber = 1;
        // Example: pageNo is 2 after a load, so a pull-up requests page 3, while a pull-down
        // always requests page 1.
        if (refresh) {
            pageNumber = pageNumber + pageNo;
        }

        final CookieStore cookieStore = new CookieStore(this);
        MessageApi messageApi = new ServiceBuilder<>(this
                , HttpUrlStore.loadBaseHttpUrl(this), MessageApi.class).setCookie(cookieStore).create();
        // No callback will arrive, so the pull indicator is released here, before any dialog is
        // shown.
        if (messageApi == null) {
            refreshList.onRefreshComplete();
            return;
        }

        // The isShow check keeps overlapping loads, such as a tab switch during a pull, from
        // showing the dialog twice.
        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        messageApi.getList(String.valueOf(tabType), String.valueOf(pageNumber), new ApiCallback<PaginationEntity<MessageDto>>(this
                , new TypeReference<PaginationEntity<MessageDto>>() {
        }) {

            @Override public void onSuccess(int statusCode, List<Header> headers
                    , PaginationEntity<MessageDto> data) {
                // A page-1 load drops the old rows; a pull-up keeps them and appends.
                if (!refresh) {
                    messages.clear();
                }

                // A null body leaves pageNo unchanged, so the next pull-up requests the same page
                // again.
                if (data != null) {
                    pageNo = data.getPageNo();
                    messages.addAll(data.getList());
                }

                adapter.notifyDataSetChanged();

                // The empty view is attached only once a load leaves the list empty; after that
                // the ListView toggles it by the adapter's count.
                if (messages.isEmpty()) {
                    listView.setEmptyView(emptyView);
                }
                refreshList.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override public void onFailure(int statusCode, List<Header> headers, int serviceErrCode
                    , String errMsg, Throwable errThrowable) {
                // Service codes -9 to 9 with non-empty text get a toast; every failure is logged,
                // and both indicators are released below.
                if (serviceErrCode > -10 && serviceErrCode < 10) {
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(MessageListActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(MessageListActivity.class.getSimpleName(), errMsg);

                refreshList.onRefreshComplete();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

}
