/*
 * Shows a list of orders passed in the intent, with optional title and footer text. Every way out
 * goes through onBackPressed: the back key, both action bar buttons and a tap on the title. It
 * opens a follow-up screen with FLAG_ACTIVITY_CLEAR_TOP before closing this one, using
 * HomeActivity unless the caller named another. initData must follow initView because it fills the
 * views that initView found.
 */
package com.neusoft.gopaync.store.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.order.OrderResultAdapter;
import com.neusoft.gopaync.function.order.data.OrderResponseData;
import com.neusoft.gopaync.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderResultActivity extends SiActivity {

    private LinearLayout titleLayout;
    private ListView listView;
    private TextView titleView;
    private View footerView;
    private TextView footView;

    private OrderResultAdapter adapter;
    private List<OrderResponseData> resultList;
    private Class nextActivity = null;// 后续跳转的页面
    private String title = null;
    private String foot = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_result);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // Both the back and the complete button lead to onBackPressed; the back arrow is then
        // hidden, so only the complete button shows.
        ActionBar actionBar = ActionBarHelper.getTitleBackButtonActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        }, getResources().getString(R.string.action_complete), getResources().getString(R.string.activity_order_result_title));
        if (actionBar != null) {
            View actionBarView = actionBar.getCustomView();
            ImageView backView = (ImageView) actionBarView.findViewById(R.id.imageViewBack);
            backView.setVisibility(View.GONE);
        }
        titleLayout = (LinearLayout) findViewById(R.id.layoutTitle);
        listView = (ListView) findViewById(R.id.orderlistListView);
        titleView = (TextView) findViewById(R.id.textViewTitle);

        // 底部布局
        footerView = getLayoutInflater().inflate(R.layout.view_order_result_footer, listView, false);
        footView = (TextView) footerView.findViewById(R.id.textViewFoot);
        listView.addFooterView(footerView);
    }

    @Override
    protected void initData() {
        // Empty default that readIntent replaces with the intent's list; it stays empty only when
        // there is no intent.
        resultList = new ArrayList<OrderResponseData>();
        readIntent();
        adapter = new OrderResultAdapter(OrderResultActivity.this, resultList, true);
        listView.setAdapter(adapter);
        // 设置顶部状态显示
        if (StringUtils2.isNotEmpty(title)) {
            titleView.setText(title);
        }
        if (StringUtils2.isNotEmpty(foot)) {
            footView.setText(foot);
        }
    }

    @Override
    protected void initEvent() {
        // 单击事件
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderResultActivity.this.onBackPressed();
            }
        });

        if (adapter != null) {
            // 刷新数据
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // 返回后续页面（默认首页），并清除其上的Activity
        returnToHome();
        // Finishes this screen after returnToHome has started the follow-up screen.
        super.onBackPressed();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }
        // Expects a serializable list under "OrderResponseDataList"; if it is null, only a toast
        // is shown.
        resultList = (List<OrderResponseData>) intent.getSerializableExtra("OrderResponseDataList");
        if (resultList == null) {
            showError();
        }
        // A Class is serializable, so the caller can pass the follow-up screen's class directly;
        // without it, returnToHome uses HomeActivity.
        nextActivity = (Class) intent.getSerializableExtra("activity");// 后续跳转的页面
        title = intent.getStringExtra("Title");
        foot = intent.getStringExtra("Foot");
    }

    private void showError() {
        Toast.makeText(this, getResources().getString(R.string.activity_order_result_error), Toast.LENGTH_LONG).show();
    }

    private void returnToHome() {
        if (nextActivity == null) {
            nextActivity = HomeActivity.class;
        }
        Intent intent = new Intent();
        intent.setClass(this, nextActivity);
        // If the target screen is already in the task, the screens above it, including this one,
        // are removed and it comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
