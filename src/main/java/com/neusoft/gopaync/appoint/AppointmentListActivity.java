/*
 * Shows a paged list of appointment registrations for one insured person, who is identified by
 * currentAid. On each resume, the list is reloaded if the person is known. Otherwise a loading
 * dialog is shown and the person is fetched through InsuranceFetcher. Depending on that result,
 * the code loads the list, asks for authorisation in a popup, or opens a screen to add a person.
 * Results from child screens arrive through onActivityResult, or before Lollipop through the event
 * bus in onAgentEvent. Both paths switch on request codes 1, 2 and 333 and end by setting
 * currentAid and calling loadList. The list fields, pageNo and currentAid are shared by the loader
 * callbacks, the pull-to-refresh listener and the result handlers.
 */
package com.neusoft.gopaync.appoint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.adapter.AppointListAdapter;
import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
import com.neusoft.gopaync.appoint.api.AppointService;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceManagementActivity;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;

public class AppointmentListActivity extends SiActivity{

    private RelativeLayout mainLayout;
    private RelativeLayout titleLayout;
    private TextView titleView;
    private RelativeLayout treeLayout;
    private PullToRefreshListView listView;
    private ListView contentListView;

    private RelativeLayout emptyLayout;

    private AppointListAdapter adapter;

    /**
     * The same list instance is handed to the adapter in initEvent and then changed in place, so
     * notifyDataSetChanged shows its contents; replacing the reference would detach it from the
     * adapter.
     */
    private List<HisRegisterEntity> registerList;

    private InsuranceFetcher personLoader;

    private LoadingDialog2 loadingDialog;
    private PopupWindow authPopup;
    private RelativeLayout authPopupView;
    /**
     * Window attributes captured when the popup is shown, so the dismiss listener can restore
     * alpha to 1.
     */
    private WindowManager.LayoutParams windowParams;

    /**
     * Id of the person whose appointments are listed; while null or empty, onResume fetches the
     * person instead of loading the list.
     */
    private String currentAid=null;
    /**
     * Page number last reported by the server; a pull-up requests this value plus one.
     */
    private int pageNo=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_list);
        // Before Lollipop, activity results are delivered through the event bus
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            BusHolder.getInstance().register(this);
        }
        // initView must run first because initData and initEvent use its views, and initData must
        // precede initEvent because the adapter is built over registerList.
        initView();

        initData();

        initEvent();
    }

    @Override
    protected void initView() {

        mainLayout = (RelativeLayout) findViewById(R.id.layoutMain);
        titleLayout = (RelativeLayout) findViewById(R.id.layoutTitle);
        titleView = (TextView) findViewById(R.id.textViewTitle);
        treeLayout = (RelativeLayout) findViewById(R.id.layoutTree);
        listView = (PullToRefreshListView) findViewById(R.id.appointListView);
        contentListView = listView.getRefreshableView();
        // BOTH enables pull-down, which reloads page 1, and pull-up, which appends the next page;
        // both are wired in initEvent.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setScrollingWhileRefreshingEnabled(true);
        emptyLayout = (RelativeLayout) findViewById(R.id.emptyView);

        loadingDialog = LoadingDialog2.createProgrssDialog(this);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once without a parent and reused as the content of the single popup built in
        // showAuthPopup.
        authPopupView = (RelativeLayout) mInflater.inflate(R.layout.view_insurance_auth_need_popup, null);


    }

    @Override
    protected void initData() {
        // A preset person id from the intent lets onResume go straight to loadList and skip the
        // person fetch.
        loadAidFromIntent();

        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.accinfo_family_appoint));

        personLoader = new InsuranceFetcher(this) {
            @Override
            protected void onInsuranceLoaded(final PersonInfoEntity personInfoEntity) {
                // The dialog shown in onResume before getData is hidden here whether or not a
                // person came back.
                if (loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
                if (personInfoEntity != null){
                    if (titleView != null){
                        titleView.setText(personInfoEntity.getName());
                    }
                    if (!personInfoEntity.isAuth()){
                        // Returns without setting currentAid, so no list is loaded until the
                        // authorisation screen reports back under request code 333; the popup
                        // appears 200 ms later.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                String msg =  MessageFormat.format(AppointmentListActivity.this.getString(R.string.insurance_addmod_auth_req),personInfoEntity.getName());
                                showAuthPopup(msg,personInfoEntity);
                            }
                        },200);
                        return;
                    }
                    currentAid = personInfoEntity.getId();
                    loadList(false);
                }else{
                    if (titleView != null){
                        titleView.setText("");
                    }
                    currentAid = null;
                    // With no person on file, the add-person screen is opened under request code
                    // 2, and its result is handled in the case 2 branch.
                    Intent intent = new Intent();
                    intent.putExtra("OperaterType", InsuranceManagementActivity.OperaterType.add);
                    intent.setClass(AppointmentListActivity.this, InsuranceBaseInfoActivity.class);
                    AppointmentListActivity.this.startActivityForResult(intent, 2);
                }
            }

            @Override
            protected void onLoadFailed(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }
        };

        registerList = new ArrayList<>();
    }

    @Override
    protected void initEvent() {

        // Tapping the title opens the person picker. Before Lollipop it is started without a
        // result, and the request code travels as an extra so the reply can reach onAgentEvent as
        // request code 1.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AppointmentListActivity.this,InsuranceManagementActivity.class);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ){
                    intent.putExtra("REQUEST_CODE",1);
                    startActivity(intent);
                }else{
                    startActivityForResult(intent, 1);
                }
            }
        });

        // Stays hidden until a load returns an empty list, at which point it is attached as the
        // list's empty view.
        emptyLayout.setVisibility(View.GONE);
        adapter = new AppointListAdapter(this,registerList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadList(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (StringUtils2.isNotEmpty(currentAid)){
            loadList(false);
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                personLoader.getData();
            }
        }, 500);

    }

    /**
     * Leaves currentAid null when the intent has no "CurrentAid" extra, which makes onResume fetch
     * the person.
     */
    private void loadAidFromIntent(){
        Intent intent = getIntent();
        if (intent == null){
            finish();
        }
        currentAid = intent.getStringExtra("CurrentAid");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from the person picker and reads the extra "PersonInfoEntity".
        // Codes 2 and 333, from the add-person and authorisation screens, read "personInfoEntity"
        // with a lower-case p.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK){
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity)data.getSerializableExtra("PersonInfoEntity");
                    if (titleView != null){
                        titleView.setText(personInfoEntity.getName());
                    }
                    currentAid = personInfoEntity.getId();
                    loadList(false);
                }
                break;
            case 2:
            case 333:
                if (resultCode == RESULT_OK){
                    final PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    // An unauthorised person gets the popup again instead of a list, so currentAid
                    // keeps its previous value.
                    if (!personInfoEntity.isAuth()){
                        String msg =  MessageFormat.format(getString(R.string.insurance_addmod_auth_req),personInfoEntity.getName());
                        showAuthPopup(msg,personInfoEntity);
                        return;
                    }else {
                        currentAid = personInfoEntity.getId();
                        loadList(false);
                    }
                }else if (resultCode == RESULT_CANCELED){
                    Toast.makeText(this,getResources().getString(R.string.activity_si_query_info_no_card), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When add is false, page 1 is requested and the list is replaced. When add is true, page
     * pageNo+1 is requested and appended; for example, with pageNo 3 a pull-up asks for "4". The
     * service is rebuilt with the cookie store on every call, and if building fails the refresh
     * indicator is stopped and nothing is requested.
     */
    private void loadList(final boolean add){
        final int pageNum = add ? pageNo + 1 : 1;
        CookieStore cookieStore = new CookieStore(this);
        AppointService appointService = new ServiceBuilder<AppointService>(this, HttpUrlStore.loadBaseHttpUrl(this),AppointService.class)
                .setCookie(cookieStore)
                .create();
        if (appointService == null) {
            listView.onRefreshComplete();
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }
        appointService.getList(currentAid,String.valueOf(pageNum), new ApiCallback<PaginationEntity<HisRegisterEntity>>(this,new TypeReference<PaginationEntity<HisRegisterEntity>>(){}) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<HisRegisterEntity> entity) {
                // Clearing happens only on success, so a failed refresh leaves the old rows in
                // place.
                if (!add){
                    registerList.clear();
                }
                if (entity != null){
                    // pageNo is taken from the response rather than from pageNum, so the next
                    // pull-up follows the page the server actually returned.
                    pageNo = entity.getPageNo();
                    registerList.addAll(entity.getList());
                }
                adapter.notifyDataSetChanged();
                // The empty view is attached only once a load comes back empty, and the tree
                // layout is hidden in that case and shown again once rows exist.
                if (registerList.isEmpty()){
                    contentListView.setEmptyView(emptyLayout);
                    treeLayout.setVisibility(View.GONE);
                }else {
                    treeLayout.setVisibility(View.VISIBLE);
                }
                // The refresh indicator must be stopped on both success and failure, or the pull
                // header stays spinning.
                listView.onRefreshComplete();
                if (loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String message, Throwable throwable) {
                // A toast appears only for error codes from -9 to 9 with a non-empty message; for
                // example, code 5 with a message is shown, while code 10 is only logged.
                if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)){
                    Toast.makeText(AppointmentListActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(AppointmentListActivity.class.getSimpleName(), message);
                listView.onRefreshComplete();
                if (loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * The popup is built on the first call only; its text and listener are set on every call.
     */
    private void showAuthPopup(String msg,final PersonInfoEntity personInfoEntity){
        if (authPopup == null){
            authPopup = new PopupWindow(authPopupView);
            // For example, a visible frame whose right edge is 1080 px gives a popup 864 px wide.
            authPopup.setWidth(getScreenWidth() * 4 / 5);
            authPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            authPopup.update();
            // A transparent background, no outside touch, and an interceptor that consumes
            // ACTION_OUTSIDE together keep taps outside the popup from dismissing it.
            authPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            authPopup.setOutsideTouchable(false);
            authPopup.setAnimationStyle(R.style.PopupAnimation);
            authPopup.setFocusable(true);
            authPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    return false;
                }
            });
            authPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.3 dimming applied when the popup was shown.
                    windowParams.alpha = 1f;
                    getWindow().setAttributes(windowParams);
                }
            });

        }
        if (authPopup != null) {
            TextView textViewNote = (TextView) authPopupView.findViewById(R.id.textViewNote);
            textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());
            textViewNote.setText(msg);

            // The listener is replaced on every call so it captures the current personInfoEntity.
            // OK dismisses the popup and runs the e-card check; if the check passes, the
            // authorisation screen opens under request code 333.
            authPopupView.findViewById(R.id.buttonOkay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authPopup.dismiss();
                    new EcardCheckTask(AppointmentListActivity.this,personInfoEntity) {
                        @Override
                        protected void onCheckPassed() {
                            Intent intent = new Intent();
                            intent.setClass(AppointmentListActivity.this, InsuranceAuthInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("personInfoEntity", personInfoEntity);
                            bundle.putBoolean("directSelect", false);
                            intent.putExtras(bundle);
                            AppointmentListActivity.this.startActivityForResult(intent, 333);
                        }
                    }.startCheck();
                }
            });

        }
        // Dimming and showing happen only when the popup is not already visible, and windowParams
        // is stored here for the dismiss listener.
        if (authPopup != null && !authPopup.isShowing()){
            windowParams = getWindow().getAttributes();
            windowParams.alpha = 0.3f;
            getWindow().setAttributes(windowParams);
            authPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        }

    }

    /**
     * Uses the right edge of the window's visible display frame, in pixels, as the screen width.
     */
    private int getScreenWidth(){
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.right;
    }

    /**
     * Receives, through the event bus, the results that onActivityResult handles after Lollipop,
     * and applies the same rules for codes 1, 2 and 333; it is subscribed only while registered
     * before Lollipop.
     */
    @Subscribe
    public void onAgentEvent(RequestResult event){
        int requestCode = event.getRequestCode();
        int resultCode = event.getResultCode();
        Intent data = event.getData();
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK){
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity)data.getSerializableExtra("PersonInfoEntity");
                    if (titleView != null){
                        titleView.setText(personInfoEntity.getName());
                    }
                    currentAid = personInfoEntity.getId();
                    loadList(false);
                }
                break;
            case 2:
            case 333:
                if (resultCode == RESULT_OK){
                    final PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (!personInfoEntity.isAuth()){
                        String msg =  MessageFormat.format(getString(R.string.insurance_addmod_auth_req),personInfoEntity.getName());
                        showAuthPopup(msg,personInfoEntity);
                    }else {
                        currentAid = personInfoEntity.getId();
                        loadList(false);
                    }
                }else if (resultCode == RESULT_CANCELED){
                    Toast.makeText(this,getResources().getString(R.string.activity_si_query_info_no_card), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters under the same version check used for registration in onCreate, so the bus
        // never holds a destroyed activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            BusHolder.getInstance().unregister(this);
        }
        super.onDestroy();
    }
}
