/*
 * Shows the waiting-queue entries for one selected insured person, across all hospitals or for the
 * single hospital named by the "hosid" extra. onCreate runs initView, initData and initEvent;
 * initEvent ends with personInfoCallback.getData(), whose result either opens the add-person
 * screen (no person), shows an authentication popup (person not authenticated) or loads the list.
 * Results from the add, select and authentication screens come back through onActivityResult, or
 * on API levels below 21 as bus events to onAgentEvent, which handles the same three request codes
 * the same way. personInfo is the shared state that the list reload reads. That reload runs after
 * each of these results, on pull-to-refresh and on a one-minute timer that exists only between
 * onResume and onPause.
 */
package com.neusoft.gopaync.waiting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.neusoft.gopaync.waiting.adapter.SeenNoAdapter;
import com.neusoft.gopaync.waiting.api.WaitListApi;
import com.neusoft.gopaync.waiting.data.SeenNoDto;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;

/**
 * 智能候诊列表界面
 */
public class IntelligentWaitingActivity extends SiActivity {

    // 请求码
    private static final int InsuranceSelectReqCode = 1;
    /**
     * The authentication screen uses the literal request code 333, set in showAuthPopup and
     * matched in both result handlers, so it must stay distinct from these two.
     */
    private static final int InsuranceAddModReqCode = 2;

    // 主体布局
    private RelativeLayout mainLayout;

    // 标题栏控件
    private RelativeLayout titleLayout;
    /**
     * Holds the current person's name (see updateTitle); tapping titleLayout opens person
     * selection.
     */
    private TextView titleView;

    // List控件相关
    private PullToRefreshListView waitListView;
    private ListView listView;
    private RelativeLayout emptyView;
    /**
     * waitingList is the adapter's backing list: showWaitList changes it in place and then
     * notifies, so the field must keep pointing at the same list object.
     */
    private SeenNoAdapter adapter;
    private List<SeenNoDto> waitingList;

    // 个人信息获取
    private InsuranceFetcher personInfoCallback;
    private LoadingDialog2 progressDialog;

    /**
     * Null until a person is loaded or returned from another screen; the timer and pull-to-refresh
     * paths check it before reloading.
     */
    private PersonInfoEntity personInfo;

    // 验证提示气泡
    private PopupWindow authPopup;
    private RelativeLayout authPopupView;
    /**
     * Filled when the popup is shown and reused by the dismiss listener to restore the window's
     * opacity.
     */
    private WindowManager.LayoutParams windowParams;

    // 待诊状态刷新定时器
    private Timer refreshTimer;
    /**
     * Created in onResume and cancelled and cleared in onPause and onDestroy, so at most one
     * refresh timer runs while the screen is in the foreground.
     */
    private TimerTask refreshTask;

    // 消息处理
    private Handler handler;

    // 医院ID
    private String hosId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intel_waiting);

        // Registers for bus events only below API 21, matching the unregister in onDestroy; on
        // those versions person selection is started without a result and its outcome arrives as a
        // RequestResult event.
        if(Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().register(this);
        }

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        // 主体布局
        mainLayout = (RelativeLayout)findViewById(R.id.layoutMain);

        // 标题栏控件
        titleLayout = (RelativeLayout)findViewById(R.id.layoutTitle);
        titleView = (TextView)findViewById(R.id.textViewTitle);

        // List控件相关
        waitListView = (PullToRefreshListView)findViewById(R.id.waitListView);
        // The inner ListView is kept so that showWaitList can attach the empty view to it.
        listView = waitListView.getRefreshableView();
        waitListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        waitListView.setScrollingWhileRefreshingEnabled(true);

        emptyView = (RelativeLayout)findViewById(R.id.emptyView);

        progressDialog = LoadingDialog2.createProgrssDialog(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup content is inflated once here and reused by every showAuthPopup call.
        authPopupView = (RelativeLayout)inflater.inflate(R.layout.view_insurance_auth_need_popup, null);
    }

    @Override
    protected void initData() {
        // 从Intent中获取医院ID
        readHosId();

        // ActionBar using
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_waiting_title));

        // callback instance init
        personInfoCallback = new InsuranceFetcher(IntelligentWaitingActivity.this) {
            @Override
            protected void onInsuranceLoaded(final PersonInfoEntity person) {
                // With no person on record, the add-person screen opens in add mode; its result
                // returns under InsuranceAddModReqCode, where a cancel closes this screen.
                if (person == null) {
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(IntelligentWaitingActivity.this, InsuranceBaseInfoActivity.class);
                    startActivityForResult(intent, InsuranceAddModReqCode);
                }
                else {
                    personInfo = person;
                    updateTitle();

                    if (!personInfo.isAuth()) {
                        // The popup is posted to run 200 ms later instead of being shown inside
                        // this callback; the list is not loaded until authentication succeeds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), person.getName()), person);
                            }
                        }, 200);
                    }
                    else
                        loadWaitList();
                }
            }

            // On failure personInfo stays null, so the timer does nothing and pull-to-refresh only
            // stops its indicator.
            @Override
            protected void onLoadFailed(int statusCode, List<Header> headers, int errorResponse, String errorMsg, Throwable error) {
            }
        };

        // 创建空列表对象
        waitingList = new ArrayList<>();
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void initEvent() {
        // 消息处理
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 comes from the timer task; this Handler is created during onCreate on
                // the main thread, so loadWaitList runs there even though the timer fires on its
                // own thread.
                if(msg.what == 1) {
                    // 定时刷新待诊状态
                    if (personInfo != null)
                        loadWaitList();
                }
            };
        };

        // 标题栏点击事件：变更查询的就诊人信息
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (personInfo != null) {
                    // 转入医保信息选择界面
                    Intent intent = new Intent();
                    intent.putExtra("isSelectMode", true);
                    intent.setClass(IntelligentWaitingActivity.this, InsuranceManagementActivity.class);
                    if(Build.VERSION.SDK_INT < 21) {
                        intent.putExtra("REQUEST_CODE", InsuranceSelectReqCode);
                        startActivity(intent);
                    } else
                        startActivityForResult(intent, InsuranceSelectReqCode);
                }
            }
        });

        // list view init
        adapter = new SeenNoAdapter(this, waitingList);
        waitListView.setAdapter(adapter);

        // 下拉刷新
        waitListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no person yet there is nothing to query, so only the refresh indicator is
                // stopped.
                if (personInfo != null)
                    loadWaitList();
                else
                    waitListView.onRefreshComplete();
            }
        });

        // start loading...
        personInfoCallback.getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // A newly added person is checked for authentication before the list loads; cancelling
            // leaves no person to query, so the screen closes.
            case InsuranceAddModReqCode:
                if(resultCode == RESULT_OK)
                {
                    PersonInfoEntity entity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    personInfo = entity;
                    updateTitle();

                    if (!entity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
                    }
                    else
                        loadWaitList();
                }
                else if(resultCode == RESULT_CANCELED)
                {
                    // 未选择就诊人，关闭当前界面
                    finish();
                }
                break;
            // A chosen person is loaded straight away with no authentication check; the entity is
            // read under the key "PersonInfoEntity" with a capital P, unlike the other two cases.
            case InsuranceSelectReqCode:
                // 从医保信息请求转入
                if(resultCode == RESULT_OK) {
                    PersonInfoEntity entity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    personInfo = entity;
                    updateTitle();

                    loadWaitList();
                }
                break;
            // Result of the authentication screen opened from the popup; a person who is still not
            // authenticated gets the popup again.
            case 333:
                // 从验证界面转入
                if(resultCode == RESULT_OK)
                {
                    PersonInfoEntity entity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    personInfo = entity;
                    updateTitle();

                    if (!entity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
                    }
                    else
                        loadWaitList();
                }
                else if(resultCode == RESULT_CANCELED)
                {
                    // 未选择就诊人，关闭当前界面
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void readHosId()
    {
        Intent intent = getIntent();
        if(intent == null)
            return;

        // hosId stays null when the extra is absent; loadWaitList treats null or empty as a query
        // across all hospitals.
        hosId = intent.getStringExtra("hosid");
    }

    private void loadWaitList()
    {
        // A new API client with the stored cookies is built on every load; if creation returns
        // null, only the refresh indicator is stopped.
        CookieStore cookieStore = new CookieStore(this);
        WaitListApi api = new ServiceBuilder<WaitListApi>(this, HttpUrlStore.loadBaseHttpUrl(this), WaitListApi.class).setCookie(cookieStore).create();
        if(api == null)
        {
            waitListView.onRefreshComplete();
            return;
        }

        // The dialog is shown only when not already visible, so a timer reload during a
        // pull-to-refresh does not open a second one.
        if (progressDialog != null && !progressDialog.isShow())
            progressDialog.showLoading(null);

        if (StringUtils2.isEmpty(hosId)) {
            // 查询当前选中人员的待诊信息列表（跨医院）
            api.getWaitList(personInfo.getId(), new ApiCallback<List<SeenNoDto>>(IntelligentWaitingActivity.this, new TypeReference<List<SeenNoDto>>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, List<SeenNoDto> objTo) {
                    if (progressDialog != null && progressDialog.isShow())
                        progressDialog.hideLoading();

                    // Only entries with a non-empty yourSeenNo are kept: for example, three
                    // entries where one has an empty number show two rows. A null body leaves the
                    // list unchanged.
                    if (objTo != null) {
                        List<SeenNoDto> des = new ArrayList<>();
                        for (SeenNoDto dto : objTo) {
                            if (StringUtils2.isNotEmpty(dto.getYourSeenNo()))
                                des.add(dto);
                        }

                        // 刷新容器
                        showWaitList(des);
                    }
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorResponse, String errorMsg, Throwable error) {
                    // Toast信息提示
                    if (errorResponse > -10 && errorResponse < 10) {
                        if (StringUtils2.isNotEmpty(errorMsg))
                            Toast.makeText(IntelligentWaitingActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                    Logger.e(IntelligentWaitingActivity.class.getSimpleName(), errorMsg);
                    waitListView.onRefreshComplete();
                    if (progressDialog != null && progressDialog.isShow())
                        progressDialog.hideLoading();
                }
            });
        } else {
            // 查询当前选中人员在指定医院的待诊信息列表
            api.getWaitListByHos(hosId, personInfo.getId(), new ApiCallback<List<SeenNoDto>>(IntelligentWaitingActivity.this, new TypeReference<List<SeenNoDto>>() {
            }) {
                // The per-hospital result is shown as returned, without the empty-number filter
                // used above.
                @Override
                public void onSuccess(int statusCode, List<Header> headers, List<SeenNoDto> objTo) {
                    if (progressDialog != null && progressDialog.isShow())
                        progressDialog.hideLoading();

                    // 刷新容器
                    if (objTo != null)
                        showWaitList(objTo);
                    else
                        waitListView.onRefreshComplete();
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int errorResponse, String errorMsg, Throwable error) {
                    // Toast信息提示
                    if (errorResponse > -10 && errorResponse < 10) {
                        if (StringUtils2.isNotEmpty(errorMsg))
                            Toast.makeText(IntelligentWaitingActivity.this, errorMsg, Toast.LENGTH_LONG).show();
                    }
                    Logger.e(IntelligentWaitingActivity.class.getSimpleName(), errorMsg);
                    waitListView.onRefreshComplete();
                    if (progressDialog != null && progressDialog.isShow())
                        progressDialog.hideLoading();
                }
            });
        }
    }

    private void showWaitList(List<SeenNoDto> list)
    {
        // Replaces the contents in place so the adapter, which holds this same list, sees the new
        // rows after notifyDataSetChanged.
        waitingList.clear();
        waitingList.addAll(list);
        adapter.notifyDataSetChanged();
        waitListView.onRefreshComplete();

        // The empty view is attached only once a load comes back empty; after that the ListView
        // itself shows or hides it based on the adapter's count.
        if(waitingList.isEmpty())
            listView.setEmptyView(emptyView);
    }

    private void updateTitle()
    {
        if(personInfo != null)
            titleView.setText(personInfo.getName());
    }

    /**
     * Shows a centered popup over a window dimmed to 0.3 alpha. Its OK button closes the popup and
     * runs an EcardCheckTask for the given person. When the check passes, the authentication
     * screen opens under request code 333. If the popup is already showing, only its text and
     * button listener are updated.
     */
    private void showAuthPopup(String message, final PersonInfoEntity personInfoEntity)
    {
        // The popup is built only on the first call; the message text and the entity used by the
        // OK button are set on every call.
        if (authPopup == null) {
            authPopup = new PopupWindow(authPopupView);
            // Four fifths of the visible width, for example 1080 px gives 864 px.
            authPopup.setWidth(getScreenWidth() * 4 / 5);
            authPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            authPopup.update();
            // A transparent background drawable is set along with focusable, so the popup takes
            // touch and key input.
            authPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            // true表示点外部，窗口消失；false表示点外部，窗口不会消失
            authPopup.setOutsideTouchable(false);
            authPopup.setAnimationStyle(R.style.PopupAnimation);
            authPopup.setFocusable(true);
            // Consumes ACTION_OUTSIDE touches, so tapping outside the popup does not close it.
            authPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            authPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // Undoes the 0.3 dimming applied when the popup was shown.
                    windowParams.alpha = 1.0f;
                    getWindow().setAttributes(windowParams);
                }
            });

        }
        if (authPopup != null) {
            TextView mTextViewNote = (TextView) authPopupView.findViewById(R.id.textViewNote);
            mTextViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());
            mTextViewNote.setText(message);
            // The listener is replaced on every call so it uses the person passed this time, not
            // the one from the first call.
            authPopupView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authPopup.dismiss();
                    new EcardCheckTask(IntelligentWaitingActivity.this, personInfoEntity) {
                        @Override
                        protected void onCheckPassed() {
                            // 转入就诊人的个人信息补充和认证界面
                            Intent i = new Intent();
                            i.setClass(IntelligentWaitingActivity.this, InsuranceAuthInfoActivity.class);
                            Bundle bundle = new Bundle();
                            // Sends the person under "personInfoEntity" with directSelect false;
                            // the 333 result handler reads the returned person under the same key.
                            bundle.putSerializable("personInfoEntity", personInfoEntity);
                            bundle.putBoolean("directSelect", false);
                            i.putExtras(bundle);
                            startActivityForResult(i, 333);
                        }
                    }.startCheck();
                }
            });
        }

        if (authPopup != null && !authPopup.isShowing()) {
            // Keeps the window attributes in windowParams so the dismiss listener can restore full
            // opacity later.
            windowParams = IntelligentWaitingActivity.this.getWindow().getAttributes();
            windowParams.alpha = 0.3f;
            IntelligentWaitingActivity.this.getWindow().setAttributes(windowParams);
            authPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Returns the right edge of the visible display frame in pixels, which equals its width when
     * the frame starts at x = 0.
     */
    private int getScreenWidth() {
        Rect frame = new Rect();
        this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.right;
    }

    private void startRefreshTimer()
    {
        // A Timer cannot be reused after cancel, so each resume builds a new one. The task posts
        // message 1 to the handler instead of touching views from the timer thread, first after 60
        // 000 ms and then every 60 000 ms.
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // 每个一定时间，刷新一次待诊信息
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };

        refreshTimer.schedule(refreshTask, 60000, 60000);
    }

    /**
     * Bus counterpart of onActivityResult, used below API 21; it handles the same request codes
     * with the same branches and the same extra keys.
     */
    @Subscribe
    public void onAgentEvent(RequestResult event){
        int requestCode = event.getRequestCode();
        int resultCode = event.getResultCode();
        Intent data = event.getData();

        switch (requestCode)
        {
            case InsuranceAddModReqCode:
                if(resultCode == RESULT_OK)
                {
                    PersonInfoEntity entity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    personInfo = entity;
                    updateTitle();

                    if (!entity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
                    }
                    else
                        loadWaitList();
                }
                else if(resultCode == RESULT_CANCELED)
                {
                    // 未选择就诊人，关闭当前界面
                    finish();
                }
                break;
            case InsuranceSelectReqCode:
                // 从医保信息请求转入
                if(resultCode == RESULT_OK) {
                    PersonInfoEntity entity = (PersonInfoEntity) data.getSerializableExtra("PersonInfoEntity");
                    personInfo = entity;
                    updateTitle();

                    loadWaitList();
                }
                break;
            case 333:
                // 从验证界面转入
                if(resultCode == RESULT_OK)
                {
                    PersonInfoEntity entity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    personInfo = entity;
                    updateTitle();

                    if (!entity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), entity.getName()), entity);
                    }
                    else
                        loadWaitList();
                }
                else if(resultCode == RESULT_CANCELED)
                {
                    // 未选择就诊人，关闭当前界面
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the periodic reload while the screen is not in the foreground; onResume starts a
        // fresh timer.
        if(refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if(refreshTask != null)
        {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startRefreshTimer();
    }

    @Override
    protected void onDestroy() {
        // Matches the version-conditional register in onCreate; the timer is also stopped here in
        // case onPause left it running.
        if(Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().unregister(this);
        }

        if(refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if(refreshTask != null)
        {
            refreshTask.cancel();
            refreshTask = null;
        }

        super.onDestroy();
    }
}
