/*
 * Keeps a stack of TenView pages inside one FrameLayout and shows the top one. The back key,
 * lifecycle callbacks and activity results are routed to that page. onCreate reads the url, title
 * and id extras and pushes the first page. receivedOpenSignal pushes further pages, and the back
 * handlers pop them until one page is left. Pages can also pass JSON to another page on the stack
 * through receivedSendSignal.
 */
package com.neusoft.gopaync.jtjWeb.jtcWeb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.jtjWeb.jtcWeb.views.TenView;
import com.neusoft.si.base.core.util.TextUtils2;
import com.neusoft.si.base.ui.activity.SiActivity;

import java.util.Iterator;
import java.util.Stack;

/**
 * @description :客户端H5统一框架
 */
public class TenBaseSiWebViewActivity extends SiActivity {

    private final String logTag = "TenBaseSiWebViewActivity";

    /**
     * Holds the view last passed to showView, which is normally the stack top. The lifecycle
     * callbacks below use it directly, and only onDestroy checks it for null.
     */
    public TenView currentView;
    /**
     * The first page sits at the bottom. goBack runs only while more than one page remains, so it
     * never empties the stack.
     */
    Stack<TenView> viewStack = new Stack<TenView>();
    FrameLayout container;

    protected String url;
    protected String title;
    protected String pageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base_si_web_view_jtc);
        container = (FrameLayout) findViewById(R.id.flayout_wvs);
        url = getIntent().getStringExtra("INTENT_PARAM_URL");
        title = getIntent().getStringExtra("INTENT_PARAM_TITLE");
        pageId = getIntent().getStringExtra("INTENT_PARAM_ID");
        // Finishing here returns before any page is created or pushed.
        if (TextUtils2.isEmpty(url) || TextUtils2.isEmpty(title)) {
            Toast.makeText(this, "param missing", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        //首次加载
        pushView(createTenView(this, url, pageId, "", 0, title));
        showView(peekView());
    }


    private void pushView(TenView tenView) {
        this.viewStack.push(tenView);
    }

    private TenView popView() {
        return this.viewStack.pop();
    }

    private TenView peekView() {
        return this.viewStack.peek();
    }

    /**
     * Adds the view without removing any other. A page opened by receivedOpenSignal therefore sits
     * above the earlier ones still attached to the container.
     */
    private void showView(TenView tenView) {
        this.currentView = tenView;
        this.container.addView(tenView);
    }

    /**
     * The order matters: clearing first, then popping and showing the new top, leaves only that
     * one page attached after going back.
     */
    private void goBack() {
        clearContainer();
        popView();
        showView(peekView());
    }

    private void clearContainer() {
        this.container.removeAllViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, and the current page is told through tellBackPressed
        // instead of the activity closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            currentView.tellBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Back is tried in three steps: first the page's own history, then the previous page on the
     * stack, and last the activity's default back when only one page remains.
     */
    public void handleBackProcess() {
        if (this.currentView.tenCanGoBack()) {
            this.currentView.tenGoBack();
        } else {
            if (this.viewStack.size() > 1) {
                goBack();
            } else {
                this.onBackPressed();
            }
        }
    }

    /**
     * 标题栏功能执行前的准备：收起标题栏输入（如搜索框）弹出的软键盘
     */
    protected void prepareTitleBarAction() {
        View v = this.getCurrentFocus();
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void handleReload() {
        this.currentView.tenReload();
    }

    public void handleDirectBackPressedProcess() {
        this.onBackPressed();
    }

    /**
     * Like handleBackProcess, but it skips the page's own history.
     */
    public void handleDirectPageBackProcess() {
        if (this.viewStack.size() > 1) {
            goBack();
        } else {
            this.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Timers resume before the page resumes, and onPause undoes these two steps in reverse
        // order.
        currentView.tenResumeTimers();
        currentView.tenOnResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        currentView.tenOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        currentView.tenOnPause();
        currentView.tenPauseTimers();
    }

    @Override
    protected void onDestroy() {
        if (currentView != null) {
            currentView.tenDestroy();
        }
        super.onDestroy();
    }

    /**
     * Builds the new page from the "url", "pageId", "param" and "titleName" fields and shows it on
     * top. Every page opened this way gets level 0.
     */
    public void receivedOpenSignal(JSONObject jsonObject) {
        pushView(createTenView(this, jsonObject.getString("url"), jsonObject.getString("pageId"),
                jsonObject.getString("param"), 0, jsonObject.getString("titleName")));
        showView(peekView());
    }

    /**
     * With a non-empty "toPageId", the first page whose extraData equals it receives the JSON.
     * Stack iteration starts from the bottom. With no id, the page just below the top receives it,
     * and with a single page nothing is sent.
     */
    public void receivedSendSignal(JSONObject jsonObject) {
        TenView tenView = null;
        if (jsonObject.containsKey("toPageId") && TextUtils2.isNotEmpty(jsonObject.getString("toPageId"))) {
            Iterator<TenView> it = this.viewStack.iterator();
            while (it.hasNext()) {
                TenView tView = it.next();
                if (tView.extraData.equals(jsonObject.getString("toPageId"))) {
                    tenView = tView;
                    break;
                }
            }
        } else if (this.viewStack.size() > 1) {
            // the target is the view just below the current top
            TenView topView = this.viewStack.pop();
            tenView = this.viewStack.peek();
            this.viewStack.push(topView);
        }
        if (tenView != null) {
            tenView.callJsReceiverResult(jsonObject);
        }
    }

    /**
     * Builds a plain TenView that fills the container. JTJAppSiWebViewActivity overrides this to
     * pick a subclass by page id.
     */
    protected TenView createTenView(Context context, String url, String pageId, String param, int pageLevel, String pageTitle) {
        TenView tenView = new TenView(this, url, pageId, param, pageLevel, pageTitle);
        tenView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return tenView;
    }

    public void initEvent() {

    }

    public void initData() {

    }

    public void initView() {
    }
}
