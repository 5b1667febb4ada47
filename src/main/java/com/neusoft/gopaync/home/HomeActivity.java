/*
 * Hosts the app's home screen: a ViewPager with swiping turned off, tied to a TabLayout, whose
 * pages are fetched through the adapter at indices 0, 1 and 2 and cast to MainFragment,
 * ServiceFragment and MineFragment. It loads home data and the personalised entry list from the
 * server and pushes the results into those fragments. It refreshes them when login, logout and
 * profile broadcasts arrive. executeFunc turns an entry's event type and value into a screen or
 * web page, gated by login, identity authentication, insured status or a six-digit password.
 * Results for request codes 11 (scanner), 12 (entry editing) and 333 (authentication) come back
 * through onActivityResult, and on API levels below 21 also through the onAgentEvent bus
 * subscriber.
 */
package com.neusoft.gopaync.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.appoint.data.HisRegisterEntity;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.ui.gridpwdview.GridPasswordView;
import com.neusoft.gopaync.base.ui.gridpwdview.PasswordType;
import com.neusoft.gopaync.base.update.manager.UpdateManager;
import com.neusoft.gopaync.base.util.BadgeUtils;
import com.neusoft.gopaync.base.util.BusHolder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.RsaUtils;
import com.neusoft.gopaync.base.util.StatusBarUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopaync.core.ui.view.NonSwipeableViewPager;
import com.neusoft.gopaync.ecard.flow.EcardCheckTask;
import com.neusoft.gopaync.ecard.flow.EcardRouterTask;
import com.neusoft.gopaync.favorite.FavoriteActivity;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.getoffer.GetOfferListActivity;
import com.neusoft.gopaync.home.adapter.HomeFragmentPagerAdapter;
import com.neusoft.gopaync.home.data.ButtonRequest;
import com.neusoft.gopaync.home.data.HomePageResponseDto;
import com.neusoft.gopaync.home.data.MainEntryModel;
import com.neusoft.gopaync.home.fragments.MainFragment;
import com.neusoft.gopaync.home.fragments.MineFragment;
import com.neusoft.gopaync.home.fragments.ServiceFragment;
import com.neusoft.gopaync.hospital.HospitalListActivity;
import com.neusoft.gopaync.inhospital.InHosMainActivity;
import com.neusoft.gopaync.insurance.InsuranceAuthInfoActivity;
import com.neusoft.gopaync.insurance.InsuranceQrListActivity;
import com.neusoft.gopaync.insurance.api.InsuranceApi;
import com.neusoft.gopaync.insurance.data.PersonInfoEntity;
import com.neusoft.gopaync.insurance.data.RequestResult;
import com.neusoft.gopaync.insurance.store.InsuranceFetcher;
import com.neusoft.gopaync.insurance.store.InsuranceStore;
import com.neusoft.gopaync.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaync.message.MessageCategoryListActivity;
import com.neusoft.gopaync.orderscan.OrderScanActivity;
import com.neusoft.gopaync.orderscan.ScannerActivity;
import com.neusoft.gopaync.orderscan.api.OrderApi;
import com.neusoft.gopaync.orderscan.data.MedStoreOrderEntity;
import com.neusoft.gopaync.orderscan.data.QrCodeDto;
import com.neusoft.gopaync.orderscan.data.QrResult;
import com.neusoft.gopaync.paycost.clinic.ClinicPaymentListActivity;
import com.neusoft.gopaync.paycost.clinic.data.HisBalanceInfoEntity;
import com.neusoft.gopaync.report.ReportListActivity;
import com.neusoft.gopaync.siquery.SiQueryActivity;
import com.neusoft.gopaync.waiting.IntelligentWaitingActivity;
import com.neusoft.gopaync.ytj.YtjLoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class HomeActivity extends SiFragmentActivity {

    private RelativeLayout mainLayout;
    private NonSwipeableViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Index of the last tab picked in onTabSelected; it is set there and not read elsewhere in
     * this class.
     */
    private int selectedTab = 0;
    /**
     * True for 2000 ms after a back press. A second back press inside that window exits the app;
     * see onBackPressed.
     */
    private boolean exitPending = false;
    /**
     * Shared personalised entry list that the fragments read through getDiyEntryList. An empty
     * list means "not loaded yet": loadDiyFunc returns early only when the list is non-empty, and
     * login and logout clear it so the next call fetches it again.
     */
    private List<MainEntryModel> diyEntries = new ArrayList<>();
    private Toast toast;
    /**
     * Built on the first call to showPasswordDialog and reused after that.
     */
    private Dialog passwordDialog = null;
    /**
     * Value returned by statusBarLightMode; it is handed back to statusBarDarkMode when tab 2 is
     * selected.
     */
    private int statusBarStyle;
    /**
     * Window brightness read once in initData, scaled to 0-255. Every tab selection writes it
     * back, so a change made by any page is undone on switching tabs.
     */
    private int savedBrightness;
    /**
     * Window attributes captured when the auth popup is shown. Alpha is set to 0.3 then, and back
     * to 1.0 by the popup's dismiss listener.
     */
    private WindowManager.LayoutParams windowLayoutParams;
    private LoadingDialog2 loadingDialog;
    /**
     * Created together with popupView on the first showAuthPopup call and reused on later calls.
     */
    private PopupWindow popupWindow;
    private RelativeLayout popupView;

    private HomeFragmentPagerAdapter pagerAdapter;

    /**
     * Set to the newest HomeActivity in onCreate and handed out by instance().
     */
    private static HomeActivity sInstance;

    // 登录、登出及个人信息修改的广播
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("MAINACTIVITY_LOGIN_ACTION".equals(intent.getAction())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing, not nulling, makes the next loadDiyFunc call fetch again for
                        // the new login state.
                        if (diyEntries != null) {
                            diyEntries.clear();
                        }
                        // Loads the default insured person for the account that just logged in.
                        getDefaultMember();
                        ((MineFragment) (viewPager.getAdapter().instantiateItem(viewPager, 2))).setData();//我的
                    }
                }, 10);
            }

            if ("MAINACTIVITY_LOGOUT_ACTION".equals(intent.getAction())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (diyEntries != null) {
                            diyEntries.clear();
                        }
                        // Logout also drops the stored insurance data, so the InsuranceStore
                        // lookups in executeFunc have nothing left from the previous account.
                        InsuranceStore.clearInsuranceCache(HomeActivity.this);
                        ((MineFragment) (viewPager.getAdapter().instantiateItem(viewPager, 2))).setData();//我的
                    }
                }, 10);
            }

            if ("MAINACTIVITY_MODIFY_PERSONINFO".equals(intent.getAction())) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MineFragment) (viewPager.getAdapter().instantiateItem(viewPager, 2))).setData();//我的
                    }
                }, 50);
            }
        }
    };

    /**
     * Returns null until the first onCreate has run.
     */
    public static HomeActivity instance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initView must build the pager and tabs before initListeners attaches
        // to them and calls getDefaultMember, and the update check runs last.
        super.onCreate(savedInstanceState);
        sInstance = this;

        setContentView(R.layout.activity_home);

        statusBarStyle = StatusBarUtils.statusBarLightMode(HomeActivity.this);
        StatusBarUtils.setStatusBarColor(this, R.color.black);

        // Bus registration happens only below API 21, so onAgentEvent is live only there.
        // onDestroy unregisters under the same condition, keeping the two calls paired.
        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().register(this);
        }

        initView();

        initData();

        initListeners();

        checkUpdate();
    }

    @Override
    protected void initView() {
        mainLayout = (RelativeLayout) findViewById(R.id.layoutMain);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // With swiping off, the page changes only through tab taps or switchPage.
        viewPager.setPagingEnabled(false);

        pagerAdapter = new HomeFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);

        // 将TabLayout与ViewPager联动起来。
        tabLayout.setupWithViewPager(viewPager);

        //设置缓存界面数量
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // 设置Tab定制的View
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.getTabView(i));
            }
        }

        // Created once here and reused by verifyPasswordAndOpen to show and hide progress.
        loadingDialog = LoadingDialog2.createProgrssDialog(HomeActivity.this);
    }

    @Override
    protected void initData() {
        //默认区域为南昌市
        AreaEntity areaEntity = new AreaEntity();
        // This fixed area is written to CityPrefs on every create, replacing any stored city
        // before the CityPrefs.getCityId reads below.
        areaEntity.setCode("360100");
        areaEntity.setName("南昌市");
        CityPrefs.saveCity(HomeActivity.this, areaEntity);

        BadgeUtils.resetBadgeCount(HomeActivity.this, R.drawable.ico_red_circle);

        // screenBrightness is a 0.0-1.0 window override, or -1.0 when there is no override. -1.0
        // is stored as -255, and setScreenBrightness turns -255 back into -1.0, which returns to
        // the system brightness.
        savedBrightness = getScreenBrightness(this);
    }

    @Override
    protected void initListeners() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs 0 and 1 use a light status bar on black. Tab 2 switches to dark mode on
                // blue, using the style saved from statusBarLightMode, and asks the adapter to
                // update page 2. Every case restores the saved brightness. Other positions do
                // nothing.
                switch (tab.getPosition()) {
                    case 0:
                        selectedTab = 0;
                        viewPager.setCurrentItem(tab.getPosition());
                        statusBarStyle = StatusBarUtils.statusBarLightMode(HomeActivity.this);
                        StatusBarUtils.setStatusBarColor(HomeActivity.this, R.color.black);
                        setScreenBrightness(HomeActivity.this, savedBrightness);
                        break;
                    case 1:
                        selectedTab = 1;
                        viewPager.setCurrentItem(tab.getPosition());
                        statusBarStyle = StatusBarUtils.statusBarLightMode(HomeActivity.this);
                        StatusBarUtils.setStatusBarColor(HomeActivity.this, R.color.black);
                        setScreenBrightness(HomeActivity.this, savedBrightness);
                        break;
                    case 2:
                        selectedTab = 2;
                        viewPager.setCurrentItem(tab.getPosition());
                        StatusBarUtils.statusBarDarkMode(HomeActivity.this, statusBarStyle);
                        StatusBarUtils.setStatusBarColor(HomeActivity.this, R.color.blue_button);
                        setScreenBrightness(HomeActivity.this, savedBrightness);
                        pagerAdapter.update(2);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //注册登录广播监听
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("MAINACTIVITY_LOGIN_ACTION");
        loginFilter.addAction("MAINACTIVITY_LOGOUT_ACTION");
        loginFilter.addAction("MAINACTIVITY_MODIFY_PERSONINFO");
        loginFilter.addAction("MAINACTIVITY_NEW_ORDER");
        registerReceiver(loginReceiver, loginFilter);

        ///初始化
        getDefaultMember();
    }

    /**
     * The page-change listener selects the matching tab, which runs onTabSelected and sets the
     * status bar and brightness for that page.
     */
    public void switchPage(int index) {
        viewPager.setCurrentItem(index);
    }

    ////获取首页数据-未登录
    public void loadHomeDatasWithoutLogin(final boolean isPull) {
        final HomeApi api = new ServiceBuilder<>(HomeActivity.this, HttpUrlStore.loadBaseHttpUrl(HomeActivity.this), HomeApi.class).create();
        if (api == null) {
            return;
        }

        // Long.parseLong throws NumberFormatException if the stored city id is not a decimal
        // number.
        api.loadDataWithoutLogin(Long.parseLong(CityPrefs.getCityId(this)), new ApiCallback<HomePageResponseDto>(this, new TypeReference<HomePageResponseDto>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, HomePageResponseDto responseDto) {
                ((MainFragment) (viewPager.getAdapter().instantiateItem(viewPager, 0))).initMain(responseDto, isPull);//首页
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int code, String responseString, Throwable error) {
                // Only codes -9 to 9 with a non-empty message show a toast. For example, code 5
                // with text shows it, while code 10 is only logged.
                if (code > -10 && code < 10) {
                    if (StringUtils2.isNotEmpty(responseString)) {
                        Toast.makeText(HomeActivity.this, responseString, Toast.LENGTH_LONG).show();
                    }
                }

                Logger.e(HomeActivity.class.getSimpleName(), responseString);

               ((MainFragment) (viewPager.getAdapter().instantiateItem(viewPager, 0))).initMain(null, isPull);//首页
            }
        });
    }

    ////获取首页数据-已登录
    public void loadHomeDatas(final boolean isPull) {
        CookieStore cookieStore = new CookieStore(HomeActivity.this);
        final HomeApi api = new ServiceBuilder<>(HomeActivity.this, HttpUrlStore.loadBaseHttpUrl(HomeActivity.this), HomeApi.class).setCookie(cookieStore).create();
        if (api == null) {
            ((MainFragment) (viewPager.getAdapter().instantiateItem(viewPager, 0))).initMain(null, isPull);//首页
            return;
        }

        api.loadData(Long.parseLong(CityPrefs.getCityId(this)), new ApiCallback<HomePageResponseDto>(this, new TypeReference<HomePageResponseDto>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, HomePageResponseDto responseDto) {
                ((MainFragment) (viewPager.getAdapter().instantiateItem(viewPager, 0))).initMain(responseDto, isPull);//首页
                ((MineFragment) (viewPager.getAdapter().instantiateItem(viewPager, 2))).setMsgBadge(responseDto.getUnReadMsgCnt());//我的
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int code, String responseString, Throwable error) {
                if (code > -10 && code < 10) {
                    if (StringUtils2.isNotEmpty(responseString)) {
                        Toast.makeText(HomeActivity.this, responseString, Toast.LENGTH_LONG).show();
                    }
                }

                Logger.e(HomeActivity.class.getSimpleName(), responseString);

                ((MainFragment) (viewPager.getAdapter().instantiateItem(viewPager, 0))).initMain(null, isPull);//首页
            }
        });
    }

    /**
     * 获取用户默认人员信息
     */
    public void getDefaultMember() {
        if (LoginModel.hasLogin()) {
            //获取默认就诊人
            new InsuranceFetcher(this) {
                @Override
                protected void onLoadFailed(int statusCode, List<Header> headers, int errorCode, String responseString, Throwable error) {
                }

                @Override
                protected void onInsuranceLoaded(PersonInfoEntity personInfoEntity) {
                }
            }.getData();
        }
    }

    ////个性化功能列表
    public void loadDiyFunc() {
        // The null check matters because the result handlers for code 12 assign the list from an
        // intent extra. If that extra was null, this method does nothing.
        if (diyEntries != null) {
            if (diyEntries.size() > 0) {
                return;
            }

            if (!LoginModel.hasLogin()) {
                diyEntries.clear();
                diyEntries.addAll(buildDefaultEntries());
                ((MainFragment) (viewPager.getAdapter().instantiateItem(viewPager, 0))).initMenus();
                ((ServiceFragment) (viewPager.getAdapter().instantiateItem(viewPager, 1))).diyListNotifyDataSetChanged();
                return;
            }

            CookieStore cookieStore = new CookieStore(HomeActivity.this);
            final HomeApi api = new ServiceBuilder<>(HomeActivity.this, HttpUrlStore.loadBaseHttpUrl(HomeActivity.this), HomeApi.class).setCookie(cookieStore).create();
            // Returning here leaves the list empty, so a later call tries the fetch again.
            if (api == null) {
                return;
            }

            api.getDiyEntryList(CityPrefs.getCityId(this), new ApiCallback<List<MainEntryModel>>(this, new TypeReference<List<MainEntryModel>>() {
            }) {
                @Override
                public void onSuccess(int statusCode, List<Header> headers, List<MainEntryModel> mainEntryModels) {
                    diyEntries.clear();
                    // A null or empty server list counts as "no custom entries" and falls back to
                    // the defaults.
                    if (mainEntryModels != null && mainEntryModels.size() > 0) {
                        diyEntries.addAll(mainEntryModels);
                    } else {
                        diyEntries.addAll(buildDefaultEntries());
                    }

                    ((MainFragment) (viewPager.getAdapter().instantiateItem(viewPager, 0))).initMenus();
                    ((ServiceFragment) (viewPager.getAdapter().instantiateItem(viewPager, 1))).diyListNotifyDataSetChanged();
                }

                @Override
                public void onFailure(int statusCode, List<Header> headers, int code, String responseString, Throwable error) {
                    if (code > -10 && code < 10) {
                        if (StringUtils2.isNotEmpty(responseString)) {
                            Toast.makeText(HomeActivity.this, responseString, Toast.LENGTH_LONG).show();
                        }
                    }

                    Logger.e(HomeActivity.class.getSimpleName(), responseString);

                    // Clear first so the defaults replace, rather than append to, any earlier
                    // entries.
                    diyEntries.clear();
                    diyEntries.addAll(buildDefaultEntries());

                    ((MainFragment) (viewPager.getAdapter().instantiateItem(viewPager, 0))).initMenus();
                    ((ServiceFragment) (viewPager.getAdapter().instantiateItem(viewPager, 1))).diyListNotifyDataSetChanged();
                }
            });
        }
    }

    ////默认功能列表
    private List<MainEntryModel> buildDefaultEntries() {
        String[] titles = {"办事进度查询", "参保信息查询", "个人缴费查询", "养老待遇查询", "养老账户查询", "缴费信息查询", "个人信息查询", "更多"};
        String[] subtitles = {"办事进度查询", "参保详细信息查询", "个人缴费信息查询", "养老待遇信息查询", "养老账户信息查询", "参保人员缴费证明", "个人基本信息查询", "更多"};
        String[] ids = {"20", "21", "22", "23", "24", "25", "26", "999"};
        String[] icons = {"20", "21", "22", "23", "24", "25", "26", "0"};
        String[] domains = {"查询服务", "查询服务", "查询服务", "查询服务", "查询服务", "查询服务", "查询服务", "更多"};
        String[] eventTypes = {"3", "3", "3", "3", "3", "3", "3", "1"};
        String[] eventContents = {HttpUrlStore.loadCmclHttpUrl(this) + "/queryView/businessProgress.html",
                HttpUrlStore.loadCmclHttpUrl(this) + "/queryView/personalInsured.html",
                HttpUrlStore.loadCmclHttpUrl(this) + "/queryView/paymentQuery.html",
                HttpUrlStore.loadCmclHttpUrl(this) + "/queryView/yanglaoTreatment.html",
                HttpUrlStore.loadCmclHttpUrl(this) + "/queryView/yanglaoAccount.html",
                HttpUrlStore.loadCmclHttpUrl(this) + "/queryView/insuredPdf.html",
                HttpUrlStore.loadCmclHttpUrl(this) + "/queryView/personbasicInfo.html",
                "0"};

        List<MainEntryModel> entryList = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            MainEntryModel entryModel = new MainEntryModel();
            entryModel.setId(ids[i]);
            entryModel.setTitle(titles[i]);
            entryModel.setSubtitle(subtitles[i]);
            entryModel.setIcon(icons[i]);
            entryModel.setDomains(domains[i]);
            entryModel.setEventContent(eventContents[i]);
            entryModel.setEventType(eventTypes[i]);
            // orders follows array position, 0 through 7.
            entryModel.setOrders(i);
            entryModel.setCityId(Long.valueOf(CityPrefs.getCityId(this)));
            entryList.add(entryModel);
        }

        return entryList;
    }

    /**
     * 显示或隐藏 tab 的小红点
     *
     * @param index   需要设置的索引
     * @param visiable true 显示， false 隐藏
     */
    public void toggleTabBadge(int index, boolean visiable) {
        TabLayout.Tab tab = tabLayout.getTabAt(index);

        if (tab != null) {
            // getCustomView is set for every tab in initView, so it is not null for an existing
            // tab.
            View badgeView = tab.getCustomView().findViewById(R.id.tab_badge);

            if (badgeView != null) {
                badgeView.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * The full scanned string, including its "YTJ$$" prefix, is passed on after the login gate.
     */
    private void startYtjLogin(final String code) {
        LoginManager.run(this, new LoginCallback() {
            @Override
            public void execute() {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, YtjLoginActivity.class);
                intent.putExtra("ytjCode", code);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the raw scanned string to the server. A non-null result opens OrderScanActivity with
     * the store order under the key "MedStoreOrderEntity". A null result does nothing.
     */
    private void handleQrCode(final String codeStr) {
        CookieStore cookieStore = new CookieStore(HomeActivity.this);
        OrderApi api = new ServiceBuilder<>(HomeActivity.this, HttpUrlStore.loadBaseHttpUrl(HomeActivity.this), OrderApi.class).setCookie(cookieStore).
                        create();
        if (api == null) {
            return;
        }

        QrCodeDto codeDto = new QrCodeDto();
        codeDto.setQrCodeStr(codeStr);

        api.queryCode(codeDto, new ApiCallback<QrResult>(this, QrResult.class) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, QrResult qrResult) {
                if (qrResult != null) {
                    Intent intent = new Intent();
                    intent.setClass(HomeActivity.this, OrderScanActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MedStoreOrderEntity", qrResult.getMedStoreOrderEntity());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int code, String responseString, Throwable error) {
                // Same error rule as the other calls: a toast only for codes -9 to 9 with a
                // message, and a log line either way.
                if (code > -10 && code < 10) {
                    if (StringUtils2.isNotEmpty(responseString)) {
                        Toast.makeText(HomeActivity.this, responseString, Toast.LENGTH_LONG).show();
                    }
                }

                Logger.e(MineFragment.class.getSimpleName(), responseString);
            }
        });
    }

    private void showAuthPopup(String note, final PersonInfoEntity personInfoEntity) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The window is built only on the first call, while popupWindow is null, and reused on
        // later calls. The note and the OK button are set on every call.
        if (null == popupWindow) {
            popupView = (RelativeLayout) layoutInflater.inflate(R.layout.view_insurance_auth_need_popup, null);
            popupWindow = new PopupWindow(popupView);
            // Popup width is four fifths of the visible frame's right edge. For example, 1080
            // gives 864.
            popupWindow.setWidth(getScreenWidth() * 4 / 5);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.update();
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));

            popupWindow.setOutsideTouchable(false);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            popupWindow.setFocusable(true);
            // The interceptor consumes ACTION_OUTSIDE events, so taps outside the popup do not
            // close it.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }

                    return false;
                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // windowLayoutParams is always set before the popup is shown, so it is not
                    // null when the popup is dismissed.
                    windowLayoutParams.alpha = 1.0f;//0.0-1.0
                    getWindow().setAttributes(windowLayoutParams);
                }
            });
        }

        TextView textViewNote = (TextView) popupView.findViewById(R.id.textViewNote);
        textViewNote.setMovementMethod(ScrollingMovementMethod.getInstance());
        textViewNote.setText(note);

        View buttonOkay = popupView.findViewById(R.id.buttonOkay);
        // The listener is set again on each call so it uses the current personInfoEntity, not the
        // one from the first call.
        buttonOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // On a passed check it opens the auth screen for result 333. If the person comes
                // back still unauthenticated, onActivityResult or onAgentEvent shows this popup
                // again.
                new EcardCheckTask(HomeActivity.this, personInfoEntity) {
                    @Override
                    protected void onCheckPassed() {
                        Intent intent = new Intent();
                        intent.setClass(HomeActivity.this, InsuranceAuthInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("personInfoEntity", personInfoEntity);
                        bundle.putBoolean("directSelect", false);//有跳转回页面
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 333);
                    }
                }.startCheck();
            }
        });

        if (null != popupWindow) {
            // A popup that is already showing is left as is, with its note and listener updated.
            // Otherwise the window is dimmed to 0.3 before it is shown.
            if (!popupWindow.isShowing()) {
                windowLayoutParams = getWindow().getAttributes();
                windowLayoutParams.alpha = 0.3f;//0.0-1.0
                getWindow().setAttributes(windowLayoutParams);

                popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Both update callbacks are empty, so nothing here depends on the outcome of the check.
     */
    private void checkUpdate() {
        UpdateManager update = new UpdateManager(this);
        update.setCallback(new UpdateManager.UpdateCallback() {
            @Override
            public void onUptoLatest() {
            }

            @Override
            public void onDismissUpdate() {
            }
        });
        update.checkUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initListeners.
        unregisterReceiver(loginReceiver);


        if (Build.VERSION.SDK_INT < 21) {
            BusHolder.getInstance().unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Exit path. It broadcasts SIMOBILE_EXIT_ACTION, clears the in-memory image cache, then
        // lets the base class finish. Execution then carries on through the lines below.
        if (exitPending) {
            Intent intent = new Intent();
            intent.setAction("SIMOBILE_EXIT_ACTION");

            //全局退出之前清除内存里的图片缓存
            ImageLoader.getInstance().clearMemoryCache();

            sendBroadcast(intent);

            super.onBackPressed();
        }

        // A toast is built on every press but shown only when no exit is pending.
        toast = Toast.makeText(HomeActivity.this, getResources().getString(R.string.action_exit), Toast.LENGTH_LONG);

        if (!exitPending) {
            toast.show();
        }

        // Timeline: a press at 0 ms shows the toast and sets the flag. A second press at 1500 ms
        // exits. A second press at 2500 ms finds the flag reset at 2000 ms and shows the toast
        // again. Each press posts its own reset.
        exitPending = true;

        Runnable runable = new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        };

        new Handler().postDelayed(runable, 2000);
    }

    // 获取屏幕宽度
    private int getScreenWidth() {
        // Uses the right edge of the window's visible display frame as its width.
        Rect bounds = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(bounds);
        return bounds.right;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 11 is the scanner, 12 is entry editing and 333 is authentication. Each acts only on
        // RESULT_OK.
        switch (requestCode) {
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    String code = data.getStringExtra("value");
                    if (code == null) {
                        //没有获取到有效的二维码信息
                    } else {
                        // A "YTJ$$" prefix goes to the login flow. Any other string is looked up
                        // as an order QR code on the server.
                        if (code.startsWith("YTJ$$")) {
                            startYtjLogin(code);
                        } else {
                            // direct to order scanned activity
                            handleQrCode(code);
                        }
                    }
                }

                break;
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    // This replaces the list reference instead of copying into it. Callers that
                    // keep an older list from getDiyEntryList will not see the change, and a null
                    // extra makes diyEntries null.
                    diyEntries = (List<MainEntryModel>) data.getSerializableExtra("diyEntryList");
                    ((MainFragment) (viewPager.getAdapter().instantiateItem(viewPager, 0))).initMenus();
                    ((ServiceFragment) (viewPager.getAdapter().instantiateItem(viewPager, 1))).diyListNotifyDataSetChanged();
                }

                break;
            case 333:
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    // If the person is still unauthenticated, the auth popup is shown again with a
                    // message built from their name.
                    if (!personInfoEntity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName()), personInfoEntity);
                    }
                }

                break;
        }
    }

    /**
     * Bus subscriber, registered only below API 21. It handles RequestResult objects for codes 12
     * and 333 the same way onActivityResult does. The scanner code 11 is not handled here.
     */
    @Subscribe
    public void onAgentEvent(RequestResult requestResult) {
        int requestCode = requestResult.getRequestCode();
        int resultCode = requestResult.getResultCode();
        Intent data = requestResult.getData();

        switch (requestCode) {
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    diyEntries = (List<MainEntryModel>) data.getSerializableExtra("diyEntryList");
                    ((MainFragment) (viewPager.getAdapter().instantiateItem(viewPager, 0))).initMenus();
                    ((ServiceFragment) (viewPager.getAdapter().instantiateItem(viewPager, 1))).diyListNotifyDataSetChanged();
                }

                break;
            case 333:
                if (resultCode == Activity.RESULT_OK) {
                    PersonInfoEntity personInfoEntity = (PersonInfoEntity) data.getSerializableExtra("personInfoEntity");
                    if (!personInfoEntity.isAuth()) {
                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req), personInfoEntity.getName()), personInfoEntity);
                    }
                }

                break;
        }
    }

    /**
     * Checks run in this order: unauthenticated opens the auth popup, uninsured shows a toast, and
     * otherwise EcardRouterTask runs and, once routed, asks for the password.
     */
    private void routeToService(final String url, final String title, final PersonInfoEntity personInfoEntity) {
        if (!personInfoEntity.isAuth()) {
            showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req2), personInfoEntity.getName()), personInfoEntity);
            return;
        }

        if (!personInfoEntity.isSitype()) {
            Toast.makeText(HomeActivity.this, "暂不支持未参保用户！", Toast.LENGTH_LONG).show();
            return;
        }

        new EcardRouterTask(HomeActivity.this, personInfoEntity) {
            @Override
            protected void onRouted() {
                showPasswordDialog(url, title, personInfoEntity);
            }
        }.startRouter();
    }

    /**
     * Width is 80% of the display width. For example, 1080 gives 864.
     */
    private void showPasswordDialog(final String url, final String title, final PersonInfoEntity personInfoEntity) {
        // The dialog is built once and reused. The password listener is set on each show with the
        // current entry, and each show sets the soft input to visible again.
        if (passwordDialog == null) {
            passwordDialog = new Dialog(this, R.style.no_title_dialog_bg);
            passwordDialog.setCanceledOnTouchOutside(false);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            Window dialogWindow = passwordDialog.getWindow();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.width = (int) (displayMetrics.widthPixels * 0.80);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.alpha = 1.0f;
            params.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(params);

            passwordDialog.setContentView(R.layout.view_dialog_verify_gridpwd);

            // This view is captured by the dismiss listener when the dialog is first built. Later
            // calls find the same view again by id.
            final GridPasswordView gridPasswordView = (GridPasswordView) passwordDialog.findViewById(R.id.gridPwdView);
            gridPasswordView.setPasswordType(PasswordType.NUMBER);

            ImageView imageViewClose = (ImageView) passwordDialog.findViewById(R.id.imageViewClose);
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordDialog.dismiss();
                }
            });

            // 防止Dialog Dismiss后键盘残留
            passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Hides the soft input at once and again 200 ms later, and clears the typed
                    // digits so each showing starts empty.
                    hideSoftInput();

                    gridPasswordView.clearPassword();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideSoftInput();
                        }
                    }, 200);
                }
            });
        }

        ((GridPasswordView) passwordDialog.findViewById(R.id.gridPwdView)).setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Fires once the sixth digit is typed. The dialog is dismissed, which clears the
                // field, before the check starts.
                if (psw.length() == 6) {
                    passwordDialog.dismiss();
                    verifyPasswordAndOpen(url, title, personInfoEntity, psw);
                }
            }

            @Override
            public void onInputFinish(String psw) {
            }
        });

        // Set before every show so the keyboard opens with the dialog.
        passwordDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        passwordDialog.show();
    }

    /**
     * RSA-encrypts the password with RsaUtils and sends it for checking. A true reply opens the
     * target in the web view. A false or null reply shows a wrong-password toast. Failure shows
     * the usual error toast rule. The loading dialog is hidden on every callback path, and if the
     * API object cannot be built it is never shown.
     */
    private void verifyPasswordAndOpen(final String url, final String title, final PersonInfoEntity personInfoEntity, String password) {
        CookieStore cookieStore = new CookieStore(HomeActivity.this);
        InsuranceApi api = new ServiceBuilder<>(HomeActivity.this, HttpUrlStore.loadBaseHttpUrl(HomeActivity.this), InsuranceApi.class).
                setCookie(cookieStore).
                create();
        if (api == null) {
            return;
        }

        if (loadingDialog != null && !loadingDialog.isShow()) {
            loadingDialog.showLoading(null);
        }

        api.verifyPwd(RsaUtils.encryptByRSA(password), new ApiCallback<Boolean>(this, new TypeReference<Boolean>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean result) {
                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }

                if (result == null || !result) {
                    Toast.makeText(HomeActivity.this, "电子社保卡密码错误，请重试", Toast.LENGTH_LONG).show();
                } else {
                    AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, url, title, false);
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int code, String responseString, Throwable error) {
                if (code > -10 && code < 10) {
                    if (StringUtils2.isNotEmpty(responseString)) {
                        Toast.makeText(HomeActivity.this, responseString, Toast.LENGTH_LONG).show();
                    }
                }

                Logger.e(HomeActivity.class.getSimpleName(), responseString);

                if (null != loadingDialog && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Starts the launcher activity of the package that isWechatInstalled looks for, in a new task.
     * If that package is not found, only a toast is shown.
     */
    public void openWechat() {
        if (isWechatInstalled(this)) {
            Intent intent = new Intent();
            ComponentName cn = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.settings_wechat_not_install, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * 判断Wechat是否存在
     */
    private boolean isWechatInstalled(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads the window's brightness override, not the system setting, and truncates it to 0-255.
     * For example, 0.5 gives 127 and -1.0 gives -255.
     */
    private int getScreenBrightness(Activity activity) {
        int value = 0;

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        value = (int) (lp.screenBrightness * 255.0f);

        return value;
    }

    /**
     * Inverse of getScreenBrightness. 127 gives about 0.498, so a round trip can lose a little,
     * and -255 gives -1.0, which removes the override.
     */
    private void setScreenBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
        activity.getWindow().setAttributes(lp);
    }

    public interface HomeApi {
        //首页数据
        @POST("/page/v1.0/home/{cityid}.action")
        void loadDataWithoutLogin(@Path("cityid") Long cityId, ApiCallback<HomePageResponseDto> callback);

        //首页数据
        @POST("/page/v1.0/home/{cityid}.do")
        void loadData(@Path("cityid") Long cityId, ApiCallback<HomePageResponseDto> callback);

        //个性化功能列表
        @POST("/homebutton/v1.0/custom/{cityId}.do")
        void getDiyEntryList(@Path("cityId") String cityId, ApiCallback<List<MainEntryModel>> callback);


        //设置个性化入口
        @POST("/homebutton/v1.0/put/{cityId}.do")
        void setDiyEntryList(@Path("cityId") String cityId, @Body ButtonRequest buttonRequest, ApiCallback<String> callback);

        //获取所有功能入口
        @POST("/homebutton/v1.0/list/{cityId}.action")
        void getAllEntryList(@Path("cityId") String cityId, ApiCallback<List<MainEntryModel>> callback);

        //获取预订挂号列表
        @POST("/register/v1.0/getPageList/{pageno}.do")
        void loadDataOrderReg(@Path("pageno") String pageNo, ApiCallback<PaginationEntity<HisRegisterEntity>> callback);

        //获取门诊缴费列表
        @POST("/balanceinfo/v1.0/getPageList/{pageno}.do")
        void loadDataOrderClinic(@Path("pageno") String pageNo, ApiCallback<PaginationEntity<HisBalanceInfoEntity>> callback);

        //获取扫码购药列表
        @POST("/scan/medicine/v1.0/getPageList/{pageno}.do")
        void loadDataOrderScan(@Path("pageno") String pageNo, ApiCallback<PaginationEntity<MedStoreOrderEntity>> callback);

    }

    /**
     * Returns the field itself, not a copy. Later clear and addAll calls in loadDiyFunc show
     * through it, but the reassignments in the result handlers replace it.
     */
    public List<MainEntryModel> getDiyEntryList() {
        return diyEntries;
    }

    /**
     * Delegates to the service fragment at page 1.
     */
    public List<MainEntryModel> getTotalEntryList() {
        return ((ServiceFragment) (viewPager.getAdapter().instantiateItem(viewPager, 1))).getTotalEntryList();
    }

    //首页功能入口
    public void executeFunc(String eventType, final String value, final String title) {
        if (StringUtils2.isEmpty(eventType) || StringUtils2.isEmpty(value)) {
            Toast.makeText(this, R.string.main_title_not_open, Toast.LENGTH_SHORT).show();
            return;
        }

        if ("1".equals(eventType)) {//内部服务
            final Intent intent = new Intent();
            switch (value) {
                case "0"://查询服务
                    // Value "0" is the "more" entry. It switches to the service page.
                    switchPage(1);
                    break;
                // The hospital list is the only built-in screen here opened without the login
                // gate.
                case "1"://预约挂号
                    intent.setClass(this, HospitalListActivity.class);
                    intent.putExtra("from", "REG");
                    intent.putExtra("title", getString(R.string.register_hospital_title));
                    startActivity(intent);
                    break;
                case "2"://智能候诊
                    LoginManager.run(this, new LoginCallback() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, IntelligentWaitingActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case "3"://诊间支付
                    LoginManager.run(this, new LoginCallback() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, ClinicPaymentListActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case "4"://报告查询
                    LoginManager.run(this, new LoginCallback() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, ReportListActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case "5"://住院缴费
                    LoginManager.run(this, new LoginCallback() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, InHosMainActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case "6"://订单管理
                    LoginManager.run(this, new LoginCallback() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, OrderManagementActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case "7"://扫一扫
                    LoginManager.run(this, new LoginCallback() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            // Started for result 11, so the scanned string returns to
                            // onActivityResult.
                            intent.setClass(HomeActivity.this, ScannerActivity.class);
                            startActivityForResult(intent, 11);
                        }
                    });
                    break;
                case "8"://优惠
                    LoginManager.run(this, new LoginCallback() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, GetOfferListActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case "9"://参保二维码
                    LoginManager.run(this, new LoginCallback() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, InsuranceQrListActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case "40"://参保信息查询
                    LoginManager.run(this, new LoginCallback() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, SiQueryActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case "71"://消息
                    LoginManager.run(this, new LoginCallback() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, MessageCategoryListActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                case "72"://收藏夹
                    LoginManager.run(this, new LoginCallback() {
                        @Override
                        public void execute() {
                            Intent intent = new Intent();
                            intent.setClass(HomeActivity.this, FavoriteActivity.class);
                            startActivity(intent);
                        }
                    });
                    break;
                ///公众号功能
                case "106":
                    // The positive button copies the app name to the clipboard as plain text, then
                    // calls openWechat. The dialog cannot be cancelled by back or outside taps.
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                            .title(R.string.settings_wechat_title)
                            .content(R.string.settings_wechat_hint)
                            .positiveText(R.string.settings_wechat_goto)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.app_name)));

                                    openWechat();
                                }
                            })
                            .negativeText(R.string.action_cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .cancelable(false);
                    builder.show();

                    break;
                case "107":
                    Toast.makeText(this, getString(R.string.main_menu_wechat2), Toast.LENGTH_LONG).show();
                    break;
                case "108":
                    Toast.makeText(this, getString(R.string.main_menu_wechat3), Toast.LENGTH_LONG).show();
                    break;
                case "109":
                    Toast.makeText(this, getString(R.string.main_menu_wechat4), Toast.LENGTH_LONG).show();
                    break;
                // Unknown built-in values are ignored.
                default:
                    break;
            }
        } else if ("2".equals(eventType)) {//外部链接，不需要登录
            AppSiWebViewActivity.startActivityWithParams(HomeActivity.this, value, title, false);
        } else if ("2d".equals(eventType)) {//外部链接，需要登录及默认人员
            LoginManager.run(this, new LoginCallback() {
                @Override
                public void execute() {
                    // With a stored default person the page opens at once. Otherwise the person is
                    // fetched first, and a failed fetch does nothing.
                    if (InsuranceStore.getInsurance(HomeActivity.this) != null) {
                        AppSiWebViewActivity.startActivityWithParams(HomeActivity.this, value, title, true);
                    } else {
                        // 在没有默认人员的情况下，先查询默认就诊人
                        new InsuranceFetcher(HomeActivity.this) {
                            @Override
                            protected void onInsuranceLoaded(PersonInfoEntity personInfoEntity) {
                                AppSiWebViewActivity.startActivityWithParams(HomeActivity.this, value, title, true);
                            }

                            @Override
                            protected void onLoadFailed(int statusCode, List<Header> headers, int code, String responseString, Throwable error) {
                            }
                        }.getData();
                    }
                }
            });
        } else if ("3y".equals(eventType)) {//不需要登录
            AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, value, title, false);
        } else if ("3".equals(eventType)) {//需要登录
            LoginManager.run(this, new LoginCallback() {
                @Override
                public void execute() {
                    AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, value, title, false);
                }
            });
        } else if ("3c".equals(eventType)) {//需要本人已认证
            LoginManager.run(this, new LoginCallback() {
                @Override
                public void execute() {
                    // Authenticated users go to the page. Unauthenticated users see the auth popup
                    // with the req3 message. Without a stored person the fetch runs first.
                    if (InsuranceStore.getSelf(HomeActivity.this) != null) {
                        PersonInfoEntity self = InsuranceStore.getSelf(HomeActivity.this);
                        if (self != null) {
                            if (!self.isAuth()) {
                                showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req3), self.getName()), self);
                            } else {
                                AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, value, title, false);
                            }
                        }
                    } else {
                        // 在没有默认人员的情况下，先查询默认就诊人
                        new InsuranceFetcher(HomeActivity.this) {
                            @Override
                            protected void onInsuranceLoaded(PersonInfoEntity personInfoEntity) {
                                // This reads the person back from InsuranceStore instead of using
                                // the callback argument. If the store still has none, nothing
                                // happens.
                                PersonInfoEntity self = InsuranceStore.getSelf(HomeActivity.this);
                                if (self != null) {
                                    if (!self.isAuth()) {
                                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req3), self.getName()), self);
                                    } else {
                                        AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, value, title, false);
                                    }
                                }
                            }

                            @Override
                            protected void onLoadFailed(int statusCode, List<Header> headers, int code, String responseString, Throwable error) {
                            }
                        }.getData();
                    }
                }
            });
        } else if ("3a".equals(eventType) || "3n".equals(eventType)) {//需要本人已认证且已参保
            LoginManager.run(this, new LoginCallback() {
                @Override
                public void execute() {
                    if (InsuranceStore.getSelf(HomeActivity.this) != null) {
                        PersonInfoEntity self = InsuranceStore.getSelf(HomeActivity.this);
                        if (self != null) {
                            // Failing either check shows the same req2 popup, unlike
                            // routeToService, which reports an uninsured user with a toast.
                            if (!self.isAuth() || !self.isSitype()) {
                                showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req2), self.getName()), self);
                            } else {
                                AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, value, title, false);
                            }
                        }
                    } else {
                        // 在没有默认人员的情况下，先查询默认就诊人
                        new InsuranceFetcher(HomeActivity.this) {
                            @Override
                            protected void onInsuranceLoaded(PersonInfoEntity personInfoEntity) {
                                PersonInfoEntity self = InsuranceStore.getSelf(HomeActivity.this);
                                if (self != null) {
                                    if (!self.isAuth() || !self.isSitype()) {
                                        showAuthPopup(MessageFormat.format(getString(R.string.insurance_addmod_auth_req2), self.getName()), self);
                                    } else {
                                        AppSiWebViewActivity.startJ2CActivity(HomeActivity.this, value, title, false);
                                    }
                                }
                            }

                            @Override
                            protected void onLoadFailed(int statusCode, List<Header> headers, int code, String responseString, Throwable error) {
                            }
                        }.getData();
                    }
                }
            });
        } else if ("3p".equals(eventType)) {//需要验证电子社保卡密码
            LoginManager.run(this, new LoginCallback() {
                @Override
                public void execute() {
                    if (InsuranceStore.getSelf(HomeActivity.this) != null) {
                        PersonInfoEntity personInfoEntity = InsuranceStore.getSelf(HomeActivity.this);
                        if (personInfoEntity != null) {
                            // routeToService repeats the authentication and insured checks before
                            // asking for the password.
                            routeToService(value, title, personInfoEntity);
                        }
                    } else {
                        // 在没有默认人员的情况下，先查询默认就诊人
                        new InsuranceFetcher(HomeActivity.this) {
                            @Override
                            protected void onInsuranceLoaded(PersonInfoEntity personInfoEntity) {
                                PersonInfoEntity self = InsuranceStore.getSelf(HomeActivity.this);
                                if (self != null) {
                                    routeToService(value, title, self);
                                }
                            }

                            @Override
                            protected void onLoadFailed(int statusCode, List<Header> headers, int code, String responseString, Throwable error) {
                            }
                        }.getData();
                    }
                }
            });
        }
    }
}
