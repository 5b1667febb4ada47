/*
 * Lets the user choose one company from a list and hands the choice back to the caller as an
 * activity result. The list of CompanyAuthInfoEntity items and the current company arrive as
 * intent extras, and initEvent passes both the list and the current company's code to
 * CompanySelectAdapter. A chosen company is returned by CompleteSelect with RESULT_OK. The back
 * button, the action bar back arrow and a missing list all end through onBackPressed with
 * RESULT_CANCELED.
 */
package com.neusoft.gopaync.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.enterprise.adapter.CompanySelectAdapter;
import com.neusoft.gopaync.enterprise.data.CompanyAuthInfoEntity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.util.List;

/**
 *  选择企业 Activity
 */
public class EntSelectActivity extends SiActivity {
    private PullToRefreshListView pullRefreshView;
    private ListView listView;
    private CompanySelectAdapter adapter;
    private CompanyAuthInfoEntity authInfo;
    /**
     * Holds the list from the EntList extra, which is passed to the adapter. initData must fill it
     * before initEvent runs.
     */
    private List<CompanyAuthInfoEntity> entList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_list);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        pullRefreshView = (PullToRefreshListView)findViewById(R.id.entListView);
        listView = pullRefreshView.getRefreshableView();
        pullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshView.setScrollingWhileRefreshingEnabled(true);
    }

    @Override
    protected void initData() {
        loadIntentData();
        ActionBarHelper
                .getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, getResources().getString(R.string.activity_ent_select_title));
    }

    @Override
    protected void initEvent() {
        adapter = new CompanySelectAdapter(this, entList, authInfo.getCompanyCode());
        pullRefreshView.setAdapter(adapter);
        // Pulling down reloads nothing. The listener only ends the refresh animation 300 ms later
        // through a Handler created inside the listener.
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshView.onRefreshComplete();
                    }
                }, 300);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Setting RESULT_CANCELED before calling super means the caller sees a cancel for every
        // back exit.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * 获得启动剩余参数
     */
    private void loadIntentData(){
        Intent intent = getIntent();
        if (intent == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        authInfo = (CompanyAuthInfoEntity)intent.getSerializableExtra("CompanyAuthInfoEntity");
        // The cast is unchecked: the extra is only assumed to hold CompanyAuthInfoEntity items.
        entList = (List<CompanyAuthInfoEntity>)intent.getSerializableExtra("EntList");
        if (entList == null){
            Toast.makeText(this, getResources().getString(R.string.activity_ent_entry_listerr), Toast.LENGTH_LONG).show();
            onBackPressed();
        }
    }

    /**
     * 完成该页面操作
     * @param info 需返回值
     */
    public void CompleteSelect(CompanyAuthInfoEntity info){
        // Puts the chosen company under the same key this screen reads on launch, then finishes so
        // the caller receives it with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("CompanyAuthInfoEntity", info);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
