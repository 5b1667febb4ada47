/*
 * Shows the message category list on the home screen's message tab, with a swipe-to-refresh
 * wrapper and an empty view that doubles as a login prompt. The host pushes data in through setMsg
 * and login changes through refreshLoginState and setLogout, and each of these switches the
 * empty-view labels between the "no messages" text and the login button. The list field is shared
 * with the adapter, so it is changed in place and then notifyDataSetChanged is called. A
 * loadRequested flag makes the refresh spinner start only once while waiting for data.
 */
package com.neusoft.gopaync.home.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ToolbarHelper;
import com.neusoft.gopaync.message.MessageReceiveActivity;
import com.neusoft.gopaync.message.adapter.MessageCategoryAdapter;
import com.neusoft.gopaync.message.data.MessageCategoryEntity;

import java.util.ArrayList;
import java.util.List;

public class MsgFragment extends SiHomeFragment {

    private View rootView;
    private MessageCategoryAdapter adapter;
    private SwipeToLoadLayout swipeLayout;
    private ListView listView;
    private RelativeLayout emptyView;
    private Button emptyLoginButton;
    private TextView emptyLoginLabel;
    private TextView emptyNetLabel;
    private TextView emptyLabel;

    /**
     * The same list object is handed to the adapter, so it must be cleared and refilled, never
     * replaced.
     */
    private List<MessageCategoryEntity> messageList;
    /**
     * Set when refreshLoginState starts the spinner for an empty list, and cleared by setMsg when
     * data arrives, so repeated state refreshes do not restart the spinner.
     */
    private boolean loadRequested = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_msg, container, false);
        initViews();
        initData();
        initListeners();
        isViewInitialized = true;
        super.onViewInitialized();
        return rootView;
    }

    @Override
    protected void initViews() {
        swipeLayout = (SwipeToLoadLayout) rootView
                .findViewById(R.id.msgSwipeLoadView);
        listView = (ListView) rootView.findViewById(R.id.swipe_target);
        emptyView = (RelativeLayout) rootView.findViewById(R.id.emptyView);
        emptyLoginLabel = (TextView) rootView.findViewById(R.id.emptyLoginLabel);
        emptyLabel = (TextView) rootView.findViewById(R.id.emptyLabel);
        emptyNetLabel = (TextView) rootView.findViewById(R.id.emptyNetLabel);
        emptyLoginButton = (Button) rootView.findViewById(R.id.emptyLoginButton);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // The toolbar's image button opens MessageReceiveActivity; the title comes from
        // message_title.
        ToolbarHelper.getTitleAndImageButton(toolbar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MessageReceiveActivity.class);
                startActivity(intent);
            }
        }, getResources().getString(R.string.message_title));
    }

    @Override
    protected void initData() {
        // Created here, before the adapter below, which receives this exact list.
        messageList = new ArrayList<>();

        swipeLayout.setRefreshEnabled(true);
        swipeLayout.setLoadMoreEnabled(false);

        adapter = new MessageCategoryAdapter(getActivity(), messageList);
        listView.setAdapter(adapter);
        emptyLoginButton.setVisibility(View.GONE);
        emptyLoginLabel.setVisibility(View.GONE);
        emptyLabel.setVisibility(View.VISIBLE);
        emptyNetLabel.setVisibility(View.GONE);
        // The list shows emptyView by itself whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void initListeners() {
        swipeLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        emptyLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login started from the empty view goes through LoginModel rather than
                // LoginManager.
                LoginModel.Instance(getActivity()).startLoginActivity();
            }
        });
    }

    /**
     * The flag is cleared first, even before the root view guard, so a later refreshLoginState may
     * start the spinner again. A null list leaves the current rows as they are; an empty list
     * clears them and shows the empty view; a non-empty list replaces them. The spinner is stopped
     * at the end in every case once the view exists.
     */
    public void setMsg(List<MessageCategoryEntity> msgList) {
        loadRequested = false;
        if (rootView == null) {
            return;
        }
        if (LoginModel.hasLogin()) {
            emptyLoginButton.setVisibility(View.GONE);
            emptyLoginLabel.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
            emptyNetLabel.setVisibility(View.GONE);
            if (msgList != null) {
                if (!msgList.isEmpty()) {
                    messageList.clear();
                    messageList.addAll(msgList);
                    adapter.notifyDataSetChanged();
                    swipeLayout.setRefreshEnabled(true);
                    swipeLayout.setLoadMoreEnabled(false);
                    emptyView.setVisibility(View.GONE);
                } else {
                    messageList.clear();
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            emptyLoginButton.setVisibility(View.VISIBLE);
            emptyLoginLabel.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
            emptyNetLabel.setVisibility(View.GONE);
            swipeLayout.setRefreshEnabled(false);
            swipeLayout.setLoadMoreEnabled(false);
        }
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Has no root view guard, so it relies on onCreateView having created the views and the list.
     * For example, with an empty list and no pending request, the first call starts the spinner
     * and sets the flag, a second call before setMsg leaves the spinner alone, and setMsg then
     * clears the flag.
     */
    @Override
    protected void refreshLoginState() {
        if (LoginModel.hasLogin()) {
            emptyLoginButton.setVisibility(View.GONE);
            emptyLoginLabel.setVisibility(View.GONE);
            emptyLabel.setVisibility(View.VISIBLE);
            emptyNetLabel.setVisibility(View.GONE);
            if (messageList.isEmpty() && !loadRequested) {
                swipeLayout.setRefreshing(true);
                loadRequested = true;
            }
            swipeLayout.setRefreshEnabled(true);
            swipeLayout.setLoadMoreEnabled(false);
        } else {
            emptyLoginButton.setVisibility(View.VISIBLE);
            emptyLoginLabel.setVisibility(View.VISIBLE);
            emptyLabel.setVisibility(View.GONE);
            emptyNetLabel.setVisibility(View.GONE);
            // When logged out, the rows are dropped so the login prompt in the empty view shows
            // through.
            messageList.clear();
            adapter.notifyDataSetChanged();
            swipeLayout.setRefreshEnabled(false);
            swipeLayout.setLoadMoreEnabled(false);
            listView.setEmptyView(emptyView);
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * Does nothing until both the view and the list exist, since the list is only created in
     * initData. Unlike refreshLoginState, it leaves the spinner and the loadRequested flag
     * untouched.
     */
    public void setLogout() {
        if (rootView == null) {
            return;
        }
        if (messageList == null) {
            return;
        }

        emptyLoginButton.setVisibility(View.VISIBLE);
        emptyLoginLabel.setVisibility(View.VISIBLE);
        emptyLabel.setVisibility(View.GONE);
        emptyNetLabel.setVisibility(View.GONE);
        listView.setEmptyView(emptyView);

        swipeLayout.setRefreshEnabled(false);
        swipeLayout.setLoadMoreEnabled(false);

        messageList.clear();
        adapter.notifyDataSetChanged();
    }

}
