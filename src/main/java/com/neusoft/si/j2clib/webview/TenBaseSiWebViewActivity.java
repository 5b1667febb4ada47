/*
 * Hosts a stack of TenView pages in one FrameLayout and handles page signals that open pages, send
 * them data, broadcast to them and go back through them. onCreate reads url and title from the
 * intent, then creates and shows the root page; receivedOpenSignal pushes and shows further pages.
 * The tenView field holds the page last passed to disPlayTenView, and lifecycle callbacks, back
 * handling and activity results go to that page. Each push or pop that changes the top is followed
 * by displaying the new top, or by leaving the screen when the stack runs empty.
 */
package com.neusoft.si.j2clib.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.neusoft.si.j2clib.AppResources;
import com.neusoft.si.j2clib.base.speech.UrlUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.si.j2clib.base.storage.AppStorage;
import com.neusoft.si.j2clib.webview.views.TenView;

import java.util.Stack;

/**
 * 用页面栈切换TenView
 */
public class TenBaseSiWebViewActivity extends Activity {

    private final String tag = "TenBaseSiWebViewActivity";
    /**
     * The page currently shown. It stays null until the first page is displayed, which is why the
     * lifecycle callbacks check it.
     */
    public TenView tenView;
    FrameLayout container; // 显示当前TenView 容器
    protected String url;
    protected String title;
    protected boolean hiddenTitle = false;
    Stack<TenView> viewStack; //页面栈， 每个ten对应一个页面
    public boolean pendingFlag;

    private int statusBarColor = 0; // 状态栏颜色

    /**
     * The stack is created here so that it exists before onCreate pushes the root page.
     */
    public TenBaseSiWebViewActivity() {
        viewStack = new Stack<>();
        pendingFlag = false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor treats a non-zero INTENT_PARAM_COLOR as a color resource id. A value
        // of 0 leaves the status bar as the theme sets it.
        statusBarColor = getIntent().getIntExtra("INTENT_PARAM_COLOR", 0);
        if(statusBarColor != 0){
            setStatusBarColor(this,statusBarColor);
        }
        setContentView(AppResources.layout.j2clib_activity_base_si_web_view);

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        container = (FrameLayout) findViewById(AppResources.id.flayout_wvs);
        url = getIntent().getStringExtra("INTENT_PARAM_URL");
        title = getIntent().getStringExtra("INTENT_PARAM_TITLE");
        hiddenTitle = getIntent().getBooleanExtra("INTENT_PARAM_HIDDEN_TITLE", false);
        // Without a url or a title no page is created, so tenView stays null while the activity
        // finishes.
        if (StringUtils2.isEmpty(url) || StringUtils2.isEmpty(title)) {
            Toast.makeText(this, "param missing", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            handleTenview();
        }

    }

    /**
     * 初始化
     */
    public void handleTenview() {
        // The first page gets pageId "root", an empty param and status 0, and is pushed before it
        // is displayed.
        TenView tenView = createTenView(this, this.url, "root", "", 0, this.title, this.hiddenTitle);
        addTenToStack(tenView);
        disPlayTenView(peekTenFromStack());
    }

    /**
     * 页面返回
     */
    public void handleBackProcess() {
        // Back is resolved in this order: a page-defined JavaScript handler, then the WebView's
        // own history, then the page below on the stack, and only then the activity's default
        // back.
        hideKeyboard();
        if (tenView.customBackAction) { //自定义返回事件，交给页面程序去处理
            // The page's pageParams are placed unquoted as the argument of J2C.onCustomBackAction.
            this.tenView.webView.loadUrl("javascript:J2C.onCustomBackAction(" + this.tenView.pageParams + ")" );
        } else {
            if (tenView.tenCanGoBack()) { //页面webview可以回退
                tenView.tenGoBack();
            } else {
                if (viewStack.size() > 1) { // 界面栈大于1个
                    popAndDisplayPrevious();
                } else {
                    onBackPressed();
                }
            }
        }

    }

    /**
     * 页面直接返回
     */
    public void handleDirectPageBackProcess() {
        // Unlike handleBackProcess, this skips the custom handler and the WebView history and
        // leaves the current page directly.
        if (viewStack.size() > 1) { // 界面栈大于1个
            popAndDisplayPrevious();
        } else {
            onBackPressed();
        }
    }

    /**
     * 重新加载
     */
    public void handleReload() {
        tenView.tenReload();
    }

    public void addTenToStack(TenView tv) {
        viewStack.push(tv);
    }

    private TenView popTenFromStack() {
        return viewStack.pop();
    }

    /**
     * Throws EmptyStackException when the stack is empty, as java.util.Stack does.
     */
    public TenView peekTenFromStack() {
        return viewStack.peek();
    }

    /**
     * 显示tenView UI
     */
    public void disPlayTenView(TenView tv) {
        // Existing children of the container are not removed. Callers that replace a page clear it
        // first, while receivedOpenSignal adds the new page over the old one in the FrameLayout.
        this.tenView = tv;
        container.addView(tv);
    }

    private void popAndDisplayPrevious() {
        // Expects at least two pages: the top is dropped and the one below is shown. For example,
        // [root, A] becomes [root] with root displayed.
        clearContainer();
        popTenFromStack(); //这次pop目的是为了只保留下面的内容
        disPlayTenView(peekTenFromStack());
    }

    private void clearContainer() {
        container.removeAllViews();
    }


    /**
     * 拦截系统回退键，交给当前TenView处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and handed to the current page. Returning true stops the
        // default back from finishing the activity, and the key is consumed even when no page is
        // shown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(this.tenView != null) {
                this.tenView.tellBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.tenView != null){
            this.tenView.tenOnResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(this.tenView != null){
            this.tenView.tenOnPause();
        }

    }

    @Override
    protected void onDestroy() {

        // The page is released before super.onDestroy(). Only the shown page gets tenDestroy, not
        // the others on the stack.
        if(this.tenView != null){
            this.tenView.tenDestroy();
        }
        super.onDestroy();
    }

    /**
     * 收到应该跳转到新的TEN的信号
     */
    public void receivedOpenSignal(JSONObject data) {
        // UrlUtils.refactorUrl rewrites the signal's url against the stored init path before the
        // new page is built.
        String url = UrlUtils.refactorUrl(data.getString("url"),
                AppStorage.getInstance(TenBaseSiWebViewActivity.this).getStorageInitPath());
        String pageId = data.getString("pageId");
        String param = data.getString("param");
        String titleName = data.getString("titleName");
        // fastjson's getBoolean returns a Boolean, so a missing hiddenTitle is mapped to false
        // before unboxing.
        boolean hiddenTitle = data.getBoolean("hiddenTitle") == null ? false : data.getBoolean("hiddenTitle");
        TenView nextOne = createTenView(this, url, pageId, param, 0, titleName, hiddenTitle);
        addTenToStack(nextOne);
        disPlayTenView(peekTenFromStack());
    }

    /**
     * 通过toPage 判断向哪个页面传输，不填就是直接是前一页
     */
    public void receivedSendSignal(JSONObject data) {
        TenView theOne = null;
        // With toPageId, the stack is searched from bottom to top (Stack iteration order), and the
        // first page whose pageTitle matches gets the data. If nothing matches, nothing is sent.
        if (data.containsKey("toPageId") && StringUtils2.isNotEmpty(data.getString("toPageId"))) {
            for (TenView tenView : viewStack) {
                if (tenView.pageTitle.equals(data.getString("toPageId"))) {
                    theOne = tenView;
                    break;
                }
            }
        } else if (viewStack.size() > 1) {
            // The target is the page under the top one; pushing tv back leaves the stack
            // unchanged.
            TenView tv = viewStack.pop();
            theOne = viewStack.peek();
            viewStack.push(tv);
        }
        // With a single page and no toPageId, theOne stays null and the data is dropped.
        if (theOne != null) {
            theOne.callJsReceiverResult(data);
        }
    }

    /**
     * 后退
     */
    public void receivedBackSignal(JSONObject data) {
        boolean findOut = false;
        if (data.containsKey("toPageId") && StringUtils2.isNotEmpty(data.getString("toPageId"))) {
            // Pages are popped from the top until the top's pageTitle equals toPageId. For [root,
            // A, B] with toPageId "A", B is popped and A is shown. An unknown id empties the
            // stack.
            while (!findOut) {
                if (viewStack.peek().pageTitle.equals(data.getString("toPageId"))) {
                    findOut = true;
                } else {
                    viewStack.pop();
                    if (viewStack.empty()) {
                        // 往后没有了
                        break;
                    }
                }
            }
        } else {
            // Without toPageId the page under the top one is shown, or the screen is left when
            // there is none.
            viewStack.pop();
            findOut = true;
        }
        // finish() runs when no page matched toPageId. The display update below still runs after
        // it.
        if (!findOut) {
            this.finish();
        }

        // If the stack is empty here, after a miss or after popping the last page, control goes to
        // onBackPressed instead of displaying a page.
        if (viewStack.size() > 0) {
            clearContainer();
            disPlayTenView(peekTenFromStack());
        } else {
            onBackPressed();
        }
    }

    private void hideKeyboard() {
        View v = this.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from.
        if (v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 收到发送了广播的信号
     */
    public void receivedBroadcastSignal(JSONObject data) {
        String operateFeature = data.getString("feature");
        JSONObject obj = data.getJSONObject("obj");
        //从底部开始检索
        for (TenView tenView : viewStack) {
            if(tenView.registeredBroadcasts.containsKey(operateFeature)){
                tenView.onSendBroadcastInovked(tenView.registeredBroadcasts.get(operateFeature).getString("serialNum"), obj);
            }
        }
    }

    /**
     * Protected so that subclasses can build pages differently. The match-parent params make the
     * page fill the FrameLayout container.
     */
    protected TenView createTenView(Context context, String uri, String pageId, String param, int status, String titleName, boolean hiddenTitle) {
        TenView tenView = new TenView(TenBaseSiWebViewActivity.this, uri, pageId, param, status, titleName, hiddenTitle);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        tenView.setLayoutParams(params);
        return tenView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results of activities started by a page are forwarded to the page currently shown.
        tenView.tenOnActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Set the activity status bar color.
     *
     * @param activity
     * @param color    color id(eg. R.color.blue).
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // On LOLLIPOP and later, the window colors the bar itself once the translucent flag is
        // cleared. The color argument is resolved as a resource.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Clear translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Set the status bar color
            window.setStatusBarColor(activity.getResources().getColor(color));

        } else if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // This branch runs only for levels above KITKAT and below LOLLIPOP: the bar is made
            // translucent and a SystemBarTintManager draws the color behind it. Lower levels keep
            // their status bar unchanged.
            transparencyBar(activity);
            com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(color);
        }
    }

    /**
     * 使状态栏透明
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void transparencyBar(Activity activity) {
        // The LOLLIPOP branch also lets content be laid out under the status bar. When
        // transparencyBar is called from setStatusBarColor, only the second branch can run.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
    }

}
