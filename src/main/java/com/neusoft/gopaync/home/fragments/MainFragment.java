/*
 * Main home tab, made of a banner carousel, a paged grid of the user's chosen menu entries, a
 * fixed grid of multi-column entries, and a toolbar whose opacity follows scrolling. The fragment
 * asks HomeActivity to load home data (a logged-in or anonymous variant) and the custom function
 * list. The public initMain takes the home response to rebuild the carousel and message badge, and
 * the public initMenus reads HomeActivity's entry list to rebuild the menu. Both grids are built
 * by AsyncTasks: doInBackground fills an entry list field, and onPostExecute builds GridView pages
 * from it into a ViewPager using the inflater saved in initView. The carousel cycles only while
 * the tab is visible. Pull-to-refresh reloads both data sets and rebuilds any grid still left
 * empty.
 */
package com.neusoft.gopaync.home.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.david.gradientuilibrary.GradientIconView;
import com.david.gradientuilibrary.GradientTextView;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.ui.ObservableScrollView;
import com.neusoft.gopaync.core.ui.activity.v4.SiHomeFragment;
import com.neusoft.gopaync.core.ui.view.AutoScrollTextView;
import com.neusoft.gopaync.core.ui.view.swipetoload.header.TwitterRefreshHeaderView;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.main.ComBannerEntity;
import com.neusoft.gopaync.home.HomeActivity;
import com.neusoft.gopaync.home.adapter.EntryGridAdapter;
import com.neusoft.gopaync.home.adapter.HomeMenuViewPagerAdapter;
import com.neusoft.gopaync.home.adapter.MenuGridAdapter;
import com.neusoft.gopaync.home.data.HomePageResponseDto;
import com.neusoft.gopaync.home.data.MainEntryModel;
import com.neusoft.gopaync.jtcweb.subs.activity.AppSiWebViewActivity;
import com.neusoft.gopaync.main.AdContentActivity;
import com.neusoft.gopaync.message.MessageCategoryListActivity;
import com.neusoft.gopaync.orderscan.ScannerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class MainFragment extends SiHomeFragment {
    private View rootView;
    /**
     * 首页广告轮播控件
     */
    private SliderLayout slider;
    /**
     * 首页广告轮播指示器
     */
    private PagerIndicator sliderIndicator;
    /**
     * 首页广告轮播数据集
     */
    private List<ComBannerEntity> banners = new ArrayList<>();
    /**
     * 个人中心菜单的各页布局列表
     */
    private List<GridView> diyPages;
    /**
     * Copies of HomeActivity's entries, padded with blank MainEntryModel items by DiyMenuLoadTask.
     * The whole list is passed to every menu page's MenuGridAdapter, together with that page's
     * index and the page size.
     */
    private List<MainEntryModel> diyEntries;
    /**
     * 存放个人中心菜单各页列表项的ViewPager
     */
    private ViewPager menuPager;
    /**
     * 个人中心菜单中的分页指示器父布局
     */
    private LinearLayout menuIndicator;
    /**
     * 每个页面的可容纳的菜单项数量，默认为8
     */
    private final int menuPageSize = 8;
    /**
     * 个人中心菜单控件的页面数量
     */
    private int menuPageCount;
    /**
     * 个人中心菜单控件当前选中页码，默认值为0
     */
    private int currentMenuPage = 0;
    /**
     * 广告栏内自定义布局，用于保存一个资源作为最底的背景
     */
    private RelativeLayout adLayout;
    /**
     * 多项展示标题
     */
    private RelativeLayout multiHeaderLayout;
    /**
     * 多栏目展示项目分页显示控件
     */
    private ViewPager multiPager;
    /**
     * 多栏目展示项目各页集合
     */
    private List<GridView> multiPages;
    /**
     * Fixed entries created inside MultiGridLoadTask and padded with blank entries; they are all
     * shown on one GridView page.
     */
    private List<MainEntryModel> multiEntries;
    private final int multiPageSize = 4;
    /**
     * 首页多栏目展示的查找icon
     */
    private ImageView multiSearchView;
    /**
     * 首页Toolbar控件，用于包含标题、消息和扫一扫图标
     */
    private Toolbar toolbar;
    /**
     * 首页的消息图标
     */
    private GradientIconView homeMsgIcon;
    /**
     * 首页的扫一扫图标
     */
    private GradientIconView homeScanIcon;
    /**
     * 首页的消息中心提示小标
     */
    private ImageView msgBadge;
    /**
     * 首页说明内容布局
     */
    private RelativeLayout readmeLayout;

    private ImageView readmeImage;

    private AutoScrollTextView readmeText;

    private ObservableScrollView scrollView;

    private SwipeToLoadLayout swipeLayout;

    private TwitterRefreshHeaderView refreshHeader;

    /**
     * Scroll distance in pixels over which the toolbar fades from transparent to opaque. It is
     * computed once, after the slider's first layout pass.
     */
    private int toolbarScrollRange;

    /**
     * Inflater taken from the activity in initView; both load tasks use it to build grid pages and
     * menu indicator dots.
     */
    private LayoutInflater inflater;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_main, container, false);
        initView();
        initData();
        initListener();
        // isPrepared and isLoaded are flags inherited from SiHomeFragment; they are set here once
        // the views and listeners exist.
        isPrepared = true;
        // The first load passes true to HomeActivity in both branches. A logged-in user gets the
        // request that needs login, others get the public one.
        if(LoginModel.hasLogin()){
            ((HomeActivity)getActivity()).loadHomeDatas(true);
        }else{
            ((HomeActivity)getActivity()).loadHomeDatasWithoutLogin(true);
        }
        // The custom function list is requested 200 ms later, and the activity check skips the
        // request if the fragment has been detached by then.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if (getActivity() != null) {
                    ((HomeActivity)getActivity()).loadDiyFunc();
                }
            }
        }, 200);
        // isLoaded is set as soon as the requests are sent, not when their results arrive.
        isLoaded = true;
        if (slider != null) {
            // Posting on the slider delays the start by 100 ms; the carousel then waits 8000 ms
            // before the first slide and moves every 8000 ms after that.
            slider.postDelayed(new Runnable() {
                @Override
                public void run() {
                    slider.startAutoCycle(8000, 8000, true);
                }
            }, 100);
        }
        return rootView;
    }

    @Override
    protected void initView() {
        swipeLayout = rootView.findViewById(R.id.swipeLoadView);
        refreshHeader = rootView.findViewById(R.id.swipe_refresh_header);
        scrollView = rootView.findViewById(R.id.swipe_target);
        slider = rootView.findViewById(R.id.slider);
        sliderIndicator = rootView.findViewById(R.id.slider_indicator);
        menuIndicator = rootView.findViewById(R.id.menu_indicator);
        menuPager = rootView.findViewById(R.id.viewPagerMenu);
        adLayout = rootView.findViewById(R.id.frameLayoutAd);
        multiHeaderLayout = rootView.findViewById(R.id.layoutHeaderMulti);
        multiPager = rootView.findViewById(R.id.viewPagerMulti);
        multiSearchView = rootView.findViewById(R.id.imageViewMultiSearch);
        toolbar = rootView.findViewById(R.id.toolbar);
        homeMsgIcon = rootView.findViewById(R.id.toolbarHomeMsg);
        homeScanIcon = rootView.findViewById(R.id.toolbarHomeScan);
        msgBadge = rootView.findViewById(R.id.toolbarMsgBadge);
        readmeLayout = rootView.findViewById(R.id.layoutReadme);
        readmeImage = rootView.findViewById(R.id.imageViewReadme);
        readmeText = rootView.findViewById(R.id.textViewReadme);
        inflater = LayoutInflater.from(getActivity());
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        //设置广告轮播时间
        slider.setDuration(7000);
        //设置自定义指示器
        slider.setCustomIndicator(sliderIndicator);
        swipeLayout.setLoadMoreEnabled(false);
        swipeLayout.setRefreshEnabled(true);
        // Must run after the toolbar, scroll view, slider and refresh header are looked up above,
        // because the scroll binding uses all of them.
        bindToolbarScroll();
    }

    @Override
    protected void initData() {
        //初始化个人中心菜单
       initMenus();
       //初始化多项目显示
       initMultiGrid();
    }

    @Override
    protected void initListener() {
        swipeLayout.setOnRefreshListener(new OnRefreshListener(){
            @Override
            public void onRefresh() {
                //判断是否有登录，如果有登录，那么需要登录的数据才请求，如果没有登录，则直接请求不需要登录的数据
                if(LoginModel.hasLogin()){
                    ((HomeActivity)getActivity()).loadHomeDatas(true);
                }else{
                    ((HomeActivity)getActivity()).loadHomeDatasWithoutLogin(true);
                }
                ((HomeActivity)getActivity()).loadDiyFunc();
                // A grid is rebuilt only when its entry list or its pages are null or empty, so a
                // refresh never redraws a grid that already has content. initMenus reads whatever
                // list HomeActivity holds at this moment, which may be older than the loadDiyFunc
                // request just made.
                if(diyEntries==null||diyEntries.isEmpty()||diyPages==null||diyPages.isEmpty()) {
                    initMenus();
                }
                if(multiEntries==null||multiEntries.isEmpty()||multiPages==null||multiPages.isEmpty()) {
                    initMultiGrid();
                }
            }
        });
        homeMsgIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                LoginManager.run(getActivity(), new LoginCallback(){
                   @Override
                   public void execute(){
                       Intent intent = new Intent();
                       intent.setClass(getActivity(), MessageCategoryListActivity.class);
                       getActivity().startActivity(intent);
                   }
                });
            }
        });
        homeScanIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                LoginManager.run(getActivity(), new LoginCallback(){
                    @Override
                    public void execute(){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ScannerActivity.class);
                        // Started through the activity with request code 11, so the scan result
                        // goes to the host activity's onActivityResult, not to this fragment's.
                        getActivity().startActivityForResult(intent, 11);
                    }
                });
            }
        });
        multiSearchView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String url = HttpUrlStore.loadCmclHttpUrl(getActivity()) + "/hudong/view/zonghelan.html";
                AppSiWebViewActivity.startJ2CActivity(getActivity(), url, "搜索", false);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //当Fragment可见时才启动广告轮播线程
        if (isVisibleToUser) {
            // setUserVisibleHint can arrive before onCreateView, while slider and swipeLayout are
            // still null, which is why each is checked.
            if (slider != null) {
                slider.startAutoCycle(8000, 8000, true);
            }
        } else {
            if (slider != null) {
                slider.stopAutoCycle();
            }

            if (swipeLayout != null) {
                //当Fragment不可见时，如果刷新效果还在继续，则停止刷新
                swipeLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onResume() {
        // On resume, only a logged-in user triggers a reload, passing false. The anonymous data is
        // not reloaded here, and the reload is requested before super.onResume.
        if(LoginModel.hasLogin()){
            ((HomeActivity)getActivity()).loadHomeDatas(false);
        }
        super.onResume();
    }

    @Override
    protected void loadData() {
        // Same logged-in or anonymous choice as in onCreateView but passing false, followed
        // directly by a new request for the function list.
        if(LoginModel.hasLogin()){
            ((HomeActivity)getActivity()).loadHomeDatas(false);
        }else{
            ((HomeActivity)getActivity()).loadHomeDatasWithoutLogin(false);
        }
        ((HomeActivity)getActivity()).loadDiyFunc();
    }

    /**
     * 根据首页数据更新广告轮播和消息提示小标
     */
    public void initMain(HomePageResponseDto result,boolean hasLogined) {
        if (result != null) {
            //如果返回内容中的banner列表有变化，则更新页面上的Banner
            if (hasLogined && !banners.equals(result.getBannerList())) {
                // Banners are rebuilt only for a logged-in call whose list differs from the
                // current one. An anonymous call never changes the slides, and an equal list keeps
                // the current slides and position.
                banners.clear();
                banners.addAll(result.getBannerList());

                //如果后台存在广告数据，则加载广告数据到控件中
                if (banners != null && banners.size() > 0) {
                    //停止广告轮播
                    slider.stopAutoCycle();
                    //删除原有广告轮播图
                    slider.removeAllSliders();
                    //清空广告布局的背景
                    adLayout.setBackgroundResource(0);
                    //开始更新广告轮播图
                    for (final ComBannerEntity banner : banners) {
                        // Each banner becomes a slider view. It shows a loading image when its
                        // image starts to load and falls back to banner_home on an empty or failed
                        // image. A click opens AdContentActivity with the banner's detail URL and
                        // title.
                        DefaultSliderView sliderView = new DefaultSliderView(getActivity());
                        sliderView.setOnImageLoadListener(new BaseSliderView.ImageLoadListener() {
                            @Override
                            public void onStart(BaseSliderView target) {
                                target.image(R.drawable.pic_ad_loading);
                            }

                            @Override
                            public void onEnd(boolean result, BaseSliderView target) {

                            }
                        });
                        sliderView.image(banner.getImageUrl());
                        sliderView.setScaleType(BaseSliderView.ScaleType.Fit);
                        sliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView sliderView) {
                                Intent intent = new Intent();
                                intent.putExtra("AdContentUrl", banner.getDetailUrl());
                                intent.putExtra("title", banner.getTitle());
                                intent.setClass(getActivity(), AdContentActivity.class);
                                startActivity(intent);
                            }
                        });
                        sliderView.empty(R.drawable.banner_home);
                        sliderView.error(R.drawable.banner_home);
                        slider.addSlider(sliderView);
                    }
                    //多于一张广告时延迟启动广告轮播
                    slider.stopAutoCycle();
                    // With a single banner the carousel stays stopped. With two or more, cycling
                    // starts one second later, provided slider is not null at that time.
                    if (banners.size() > 1) {
                        slider.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (slider != null) {
                                    slider.startAutoCycle(8000,8000,true);
                                }
                            }
                        }, 1000);
                    }
                }
            }

            // The badge is shown only for a logged-in user with a positive unread count; every
            // other case hides it.
            if (msgBadge != null) {
                if (LoginModel.hasLogin()) {
                    msgBadge.setVisibility(result.getUnReadMsgCnt() > 0 ? View.VISIBLE : View.GONE);
                } else {
                    msgBadge.setVisibility(View.GONE);
                }
            }
        } else {
            // A null result puts the default banner image behind the slider and hides the badge,
            // but keeps any existing slides.
            if (adLayout != null) {
                adLayout.setBackgroundResource(R.drawable.banner_home);
            }

            if (msgBadge != null) {
                msgBadge.setVisibility(View.GONE);
            }
        }

        // Ends any pull-to-refresh animation, whether or not the result was null.
        if (swipeLayout != null) {
            //停止刷新效果
            swipeLayout.setRefreshing(false);
        }
    }

    /**
     * 加载个人中心菜单
     */
    public void initMenus() {
        // A null or empty list leaves the current menu pages untouched. Otherwise the pager and
        // indicator dots are cleared first, so the task can rebuild them from scratch.
        List<MainEntryModel> entries = ((HomeActivity)getActivity()).getDiyEntryList();
        if(entries!=null&&entries.size()>0) {
            //个人中心菜单项集合不为空，先执行清屏操作
            if (menuPager != null) {
                menuPager.removeAllViews();
            }

            if (menuIndicator != null) {
                menuIndicator.removeAllViews();
            }

            //调用异步任务加载列表项
            new DiyMenuLoadTask().execute(entries);
        }
    }

    /**
     * 初始化多项目展示界面
     * 使用线程加载数据到ViewPager中
     */
    private void initMultiGrid() {
        // Unlike initMenus, this always rebuilds, because MultiGridLoadTask creates its own
        // entries and needs no input.
        if (multiPager != null) {
            //如果多项目展示ViewPager控件不为空，则执行清屏处理
            multiPager.removeAllViews();
        }

        new MultiGridLoadTask().execute();
    }

    /**
     * 绑定滚动条滚动和Toolbar之间的关联效果
     * 当滚动条在未滚动或者滚动到顶部时，Toolbar控件为完全透明
     * 当滚动条开始滚动时，Toolbar控件从透明到不透明逐渐增强
     */
    private void bindToolbarScroll() {
        // Without a toolbar, no scroll effect is bound.
        if (toolbar == null) return;
        refreshHeader.setTitleView(toolbar);
        final RelativeLayout layoutLine = toolbar.findViewById(R.id.layoutLine);
        final GradientTextView titleView = toolbar.findViewById(R.id.textViewTitle);
        final GradientIconView msgIcon = toolbar.findViewById(R.id.toolbarHomeMsg);
        final GradientIconView scanIcon = toolbar.findViewById(R.id.toolbarHomeScan);

        // Heights are read only after a layout pass, when the slider and toolbar sizes are known.
        // The listener removes itself so that the range is computed and the scroll listener is set
        // only once.
        slider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                slider.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Example: a 600 px slider under a 150 px toolbar gives a range of 600 - 150 - 50
                // = 400 px. If the slider is no taller than the toolbar plus 50, the range is zero
                // or negative, and every positive offset takes the fully opaque branch, which also
                // keeps the division below from dividing by zero.
                toolbarScrollRange = slider.getHeight() - toolbar.getHeight() - 50;
                scrollView.setScrollViewListener(new ObservableScrollView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged(ObservableScrollView scrollView, int left, int t, int oldLeft, int oldTop) {
                        // The vertical offset t falls into one of three bands: at or above the top
                        // the toolbar is fully transparent, within the range it fades linearly,
                        // and past the range it is fully opaque white.
                        if (t <= 0) {
                            //此时Toolbar控件为完全透明模式
                            toolbar.setVisibility(View.VISIBLE);
                            toolbar.setBackgroundColor(Color.argb(0, 255, 255, 255));
                            layoutLine.setBackgroundColor(Color.argb(0, 221, 221, 221));
                            titleView.setTextViewAlpha(0);
                            msgIcon.setIconAlpha(0);
                            scanIcon.setIconAlpha(0);
                        } else if (t > 0 && t <= toolbarScrollRange) {
                            //此时Toolbar控件从不可见到可见变化
                            toolbar.setVisibility(View.VISIBLE);
                            // Example with a range of 400: t = 100 gives a scale of 0.25 and a
                            // background alpha of 63, while t = 400 gives a scale of 1 and an
                            // alpha of 255.
                            float scale = (float) t / toolbarScrollRange;
                            int alpha = (int) (255 * scale);
                            toolbar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
                            layoutLine.setBackgroundColor(Color.argb(alpha, 221, 221, 221));
                            titleView.setTextViewAlpha(scale);
                            msgIcon.setIconAlpha(scale);
                            scanIcon.setIconAlpha(scale);
                        } else {
                            //此时Toolbar控件为完全白色模式
                            toolbar.setVisibility(View.VISIBLE);
                            toolbar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                            layoutLine.setBackgroundColor(Color.argb(255, 221, 221, 221));
                            titleView.setTextViewAlpha(1);
                            msgIcon.setIconAlpha(1);
                            scanIcon.setIconAlpha(1);
                        }
                    }
                });
            }
        });
    }

    /**
     * 加载主页展示的多栏目内容项目
     */
    @SuppressLint("StaticFieldLeak")
    class MultiGridLoadTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            publishProgress(0);
            // Runs on a worker thread and writes multiEntries directly; showMultiPages then reads
            // the list in onPostExecute on the UI thread.
            multiEntries = new ArrayList<>();
            MainEntryModel entry1 = new MainEntryModel(getActivity(), "互动交流", "互动交流", "1007", getString(R.string.main_title_multi), "http://hrss.nc.gov.cn/ncsrsj/wszxly/nav_wztt.shtml", "3y", 1);
            multiEntries.add(entry1);
            MainEntryModel entry2 = new MainEntryModel(getActivity(), "通知公告", "通知公告", "1005", getString(R.string.main_title_multi), "http://portal.example:8020/wechat/html/public/PoliciesAndRegulations/view/PoliciesAndRegulations.html", "3y", 2);
            multiEntries.add(entry2);

            // With the two entries here, 2 % 4 = 2 blank entries are added, for four in total.
            int count = multiEntries.size() % 4;
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    MainEntryModel track = new MainEntryModel();
                    multiEntries.add(track);
                }
            }
            publishProgress(100);
            return null;
        }

        @Override
        protected void onPostExecute(Void x) {
            showMultiPages();
        }

        /**
         * Every multi entry goes into a single GridView page, whatever the count.
         */
        protected void showMultiPages() {
            multiPages = new ArrayList<>();
            //此处根据多项目内容列表加载ViewPager中的分页
            GridView gridView = (GridView) inflater.inflate(R.layout.view_home_entry_gridview, multiPager, false);
            gridView.setAdapter(new EntryGridAdapter(getActivity(), multiEntries));
            multiPages.add(gridView);
            multiPager.setAdapter(new HomeMenuViewPagerAdapter(multiPages));
        }
    }

    /**
     * 加载主要的自定义菜单内容到ViewPager控件中
     * 此线程的数据源为外部传入
     */
    @SuppressLint("StaticFieldLeak")
    class DiyMenuLoadTask extends AsyncTask<List<MainEntryModel>, Integer, Void> {
        @Override
        protected Void doInBackground(List<MainEntryModel>... lists) {
            publishProgress(0);
            //清空旧的用户自定义界面列表
            diyEntries = new ArrayList<>();
            diyEntries.clear();
            //将用户选择的自定义菜单项复制到新的列表中
            int count = lists[0].size();
            for (int i = 0; i < count; i++) {
                diyEntries.add((MainEntryModel) lists[0].get(i).clone());
            }
            //默认每个页面最多显示8个菜单项
            double pageSum = diyEntries.size() * 1.0 / menuPageSize;
            // The page count rounds up: 10 entries give 10 / 8 = 1.25, so 2 pages, while an empty
            // list gives 0 pages.
            menuPageCount = (int) Math.ceil(pageSum);
            int rest;
            // A list of four or fewer entries is padded up to exactly four; for example, three
            // entries give rest 1.
            if (diyEntries.size() <= 4) {
                rest = 4 - diyEntries.size();
            } else {
                rest = diyEntries.size() % (menuPageCount * menuPageSize);
            }

            if (rest > 0) {
                for (int i = 0; i < rest; i++) {
                    MainEntryModel track = new MainEntryModel();
                    diyEntries.add(track);
                }
            }

            //发布进度
            publishProgress(100);
            return null;
        }

        @Override
        protected void onPostExecute(Void x) {
            showDiyPages();
        }

        protected void showDiyPages() {
            //存放布局到集合中
            diyPages = new ArrayList<>();
            // Builds one GridView per page, each given the whole diyEntries list plus its page
            // index and page size. Indicator dots are inflated only when there is more than one
            // page, one per page.
            for (int i = 0; i < menuPageCount; i++) {
                GridView gridView = (GridView) inflater.inflate(R.layout.view_home_menu_gridview, menuPager, false);
                gridView.setAdapter(new MenuGridAdapter(getActivity(), diyEntries, i, menuPageSize));
                diyPages.add(gridView);
                if (menuPageCount > 1) {
                    View indicator = inflater.inflate(R.layout.view_home_menu_indicator, null);
                    menuIndicator.addView(indicator);
                }
            }
            //根据菜单项数量调整ViewPager控件的高度
            ViewGroup.LayoutParams params = menuPager.getLayoutParams();
            // The height uses the padded size: one configured item height for four or fewer
            // entries, two item heights otherwise.
            if (diyEntries.size() <= 4) {
                //如果用户自定义菜单项小于等于4，那么高度为一个配置值
                params.height = (int) getResources().getDimension(R.dimen.main_menu_item_height);
            } else {
                //如果用户自定义菜单项大于4，那么高度为两个配置值
                params.height = (int) (getResources().getDimension(R.dimen.main_menu_item_height) * 2);
            }
            menuPager.setLayoutParams(params);
            menuPager.setAdapter(new HomeMenuViewPagerAdapter(diyPages));
            //指示器的处理
            if (menuIndicator.getChildCount() > 1) {
                //如果存在分页，个人中心菜单下方指示器显示
                menuIndicator.setVisibility(View.VISIBLE);
                View indicator = menuIndicator.getChildAt(0);
                ImageView imageView = indicator.findViewById(R.id.imageView);
                imageView.setBackgroundResource(R.drawable.ico_circle_blue);
                menuPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        //上一个页码的指示器更改为灰色
                        View prevView = menuIndicator.getChildAt(currentMenuPage);
                        if (prevView != null) {
                            ImageView previndicator = prevView.findViewById(R.id.imageView);
                            previndicator.setBackgroundResource(R.drawable.ico_circle_gray);
                        }
                        //当前页码的指示器更改为蓝色
                        View currentView = menuIndicator.getChildAt(i);
                        if (currentView != null) {
                            ImageView currentIndicator = currentView.findViewById(R.id.imageView);
                            currentIndicator.setBackgroundResource(R.drawable.ico_circle_blue);
                        }
                        currentMenuPage = i;
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
            } else {
                //如果不存在分页，则隐藏指示器
                menuIndicator.setVisibility(View.GONE);
            }
        }
    }
}
