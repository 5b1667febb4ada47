/*
 * Shows hospital search results for a keyword passed in the launching intent, fetched page by page
 * from a search endpoint and narrowed by area, sort order, hospital category and grade. onCreate
 * runs initView, which finds the views and inflates three popup layouts, then initData, which
 * reads the keyword, builds the shared FilterDTO, sets up the action bar and requests the area
 * list. It then runs initEvent, which attaches the list adapter and all listeners, and finally
 * starts the first load. The single FilterDTO is the state every control shares: an area pick, a
 * sort pick or a confirmed filter writes into it and calls loadHospitals, which posts it with a
 * page number and then replaces or extends the list. The three popups are built lazily on their
 * first toggle, and opening one dismisses the other two. HospitalApi declares the Retrofit
 * endpoints, of which this activity calls search and getAreaListByCity.
 */
package com.neusoft.gopaync.hospital;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.hospitallist.AreaListAdapter;
import com.neusoft.gopaync.function.hospitallist.HospitalListAdapter;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.hospitallist.data.HosCategory;
import com.neusoft.gopaync.function.hospitallist.data.HosGradeAppType;
import com.neusoft.gopaync.function.hospitallist.data.HosOrderType;
import com.neusoft.gopaync.function.hospitallist.data.HospitalFilter;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.function.search.data.FilterDTO;
import com.neusoft.gopaync.function.search.data.SResultDTO;
import com.neusoft.gopaync.search.SearchActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 医院搜索列表
 */
public class HospitalSearchListActivity extends SiActivity {

    // 列表内容区
    private RadioGroup listRadioGroup;
    /**
     * Pull-to-refresh wrapper around the list; hospitalList below is the ListView inside it, used
     * for the scroll listener and the empty view.
     */
    private PullToRefreshListView hospitalPullList;
    /**
     * Attached as the list's empty view only after a load leaves hospitals empty; until then
     * initEvent keeps it hidden.
     */
    private RelativeLayout emptyView;
    private ListView hospitalList;
    // 按钮
    private RadioButton areaButton;
    private RadioButton sortButton;
    private RadioButton filterButton;
    // 弹出窗体
    private PopupWindow areaPopup;
    private PopupWindow sortPopup;
    private PopupWindow filterPopup;
    // 弹出窗体视图
    private LinearLayout sortView;
    private LinearLayout areaView;
    private LinearLayout filterView;

    /**
     * Gets its adapter only when the area popup is first built in toggleAreaPopup.
     */
    private ListView areaListView;

    private TextView sortDefaultText;
    private TextView sortGradeText;

    /**
     * Checking a type or grade radio button only stages the choice as a tag on typeLabel or
     * gradeLabel; the filter changes only when the confirm button is pressed.
     */
    private RadioGroup typeGroup;
    private RadioGroup gradeGroup;
    private TextView typeLabel;
    private TextView gradeLabel;

    private RadioButton noneTypeButton;
    private RadioButton generalTypeButton;
    private RadioButton specialTypeButton;
    private RadioButton otherTypeButton;
    private RadioButton noneGradeButton;
    private RadioButton threeAGradeButton;
    private RadioButton threeGradeButton;
    private RadioButton twoGradeButton;
    private RadioButton otherGradeButton;
    private Button confirmFilterButton;

    /**
     * Rows shown by hospitalAdapter; loadHospitals clears it for a fresh load and appends to it
     * for a next-page load, then notifies the adapter.
     */
    private List<HisHospitalEntity> hospitals;
    private HospitalListAdapter hospitalAdapter;
    /**
     * Null until initEvent defaults it to ClickType.Hospital before creating the adapter.
     */
    private HospitalListAdapter.ClickType clickType;

    /**
     * Search text from the intent extra "keywords"; it stays null when the intent or extra is
     * absent and is passed into the filter as is.
     */
    private String keyword;

    /**
     * Request body for every search call, mutated in place by the area, sort and filter controls
     * so each later request carries all current criteria.
     */
    private FilterDTO filter;

    /**
     * Page number last reported by the server; a pull-up asks for pageNo + 1, so after page 3 has
     * loaded the next request is for page 4.
     */
    private int pageNo = 1;

    /**
     * Area choices; loadAreas puts a synthetic all-areas entry first, and the item click handler
     * turns that entry into a cleared area filter.
     */
    private List<AreaEntity> areas;

    /**
     * The order matters: initView assigns the views and lists the later steps use, initData
     * creates the filter that initEvent's listeners write into, and the first load needs both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_search_list);

        initView();
        initData();
        initEvent();

        loadHospitals(false);
    }

    @Override
    protected void initView() {
        listRadioGroup = (RadioGroup) findViewById(R.id.radioGrouplist);
        hospitalPullList = (PullToRefreshListView) findViewById(R.id.hospitalListView);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        areaButton = (RadioButton) findViewById(R.id.radioButtonListArea);
        sortButton = (RadioButton) findViewById(R.id.radioButtonListSort);
        filterButton = (RadioButton) findViewById(R.id.radioButtonListFilter);

        // BOTH enables pull-down, which reloads page 1, and pull-up, which appends the next page.
        hospitalPullList.setMode(PullToRefreshBase.Mode.BOTH);
        hospitalPullList.setScrollingWhileRefreshingEnabled(true);
        hospitalList = hospitalPullList.getRefreshableView();

        // Layouts are inflated with no parent so they can become the content of free-standing
        // PopupWindows.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sortView = (LinearLayout) inflater.inflate(R.layout.view_hospital_list_popup_sort, null);
        areaView = (LinearLayout) inflater.inflate(R.layout.view_hospital_list_popup_area, null);
        filterView = (LinearLayout) inflater.inflate(R.layout.view_hospital_list_popup_filter, null);

        areaListView = (ListView) areaView.findViewById(R.id.listViewArea);
        sortDefaultText = (TextView) sortView.findViewById(R.id.textViewSortDefault);
        sortGradeText = (TextView) sortView.findViewById(R.id.textViewSortGrade);
        typeGroup = (RadioGroup) filterView.findViewById(R.id.radioGroupType);
        gradeGroup = (RadioGroup) filterView.findViewById(R.id.radioGroupGrade);
        typeLabel = (TextView) filterView.findViewById(R.id.textViewType);
        gradeLabel = (TextView) filterView.findViewById(R.id.textViewGrade);

        noneTypeButton = (RadioButton) filterView.findViewById(R.id.radioButtonTypeNone);
        generalTypeButton = (RadioButton) filterView.findViewById(R.id.radioButtonTypeGeneral);
        specialTypeButton = (RadioButton) filterView.findViewById(R.id.radioButtonTypeSpecial);
        otherTypeButton = (RadioButton) filterView.findViewById(R.id.radioButtonTypeOther);
        noneGradeButton = (RadioButton) filterView.findViewById(R.id.radioButtonGradeNone);
        threeAGradeButton = (RadioButton) filterView.findViewById(R.id.radioButtonGrade3a);
        threeGradeButton = (RadioButton) filterView.findViewById(R.id.radioButtonGrade3);
        twoGradeButton = (RadioButton) filterView.findViewById(R.id.radioButtonGrade2);
        otherGradeButton = (RadioButton) filterView.findViewById(R.id.radioButtonGradeOther);
        confirmFilterButton = (Button) filterView.findViewById(R.id.buttonConfirmFilter);

        // Created here, before initEvent hands hospitals to the adapter and before loadAreas fills
        // areas.
        hospitals = new ArrayList<>();
        areas = new ArrayList<>();
    }

    @Override
    protected void initData() {
        // 加载keywords
        loadKeywords();

        // Built once per activity; the search type is fixed to HOS and the keyword is set here and
        // never changed.
        filter = new FilterDTO();
        filter.setSearchType(FilterDTO.SearchType.HOS);
        filter.setKeyword(keyword);

        // The first listener handles the back button and the second handles the search icon,
        // opening SearchActivity without passing any extras.
        ActionBarHelper.getTitleBackImgbtnActionBar(getSupportActionBar(),
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(HospitalSearchListActivity.this, SearchActivity.class);
                        startActivity(intent);
                    }
                }, getResources().getString(R.string.activity_hospital_list_title_default),
                R.drawable.ico_search_blue);

        // The request is asynchronous, so areas may still be empty when the user first opens the
        // area popup; the success callback refreshes the adapter if one is attached.
        loadAreas();
    }

    @Override
    protected void initEvent() {
        // Starts hidden so nothing shows as empty before the first response arrives.
        emptyView.setVisibility(View.GONE);
        if (null == clickType) {
            clickType = HospitalListAdapter.ClickType.Hospital;
        }
        // loadHospitals changes hospitals and then calls notifyDataSetChanged on this adapter; the
        // final argument is passed as FALSE.
        hospitalAdapter = new HospitalListAdapter(this, hospitals, clickType, Boolean.FALSE);
        hospitalPullList.setAdapter(hospitalAdapter);

        // Set a listener to be invoked when the list should be refreshed.
        hospitalPullList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Builds a short date and time label so the pull header can show when the
                        // list was last refreshed.
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        hospitalPullList.getLoadingLayoutProxy().setLastUpdatedLabel(
                                getString(R.string.pulltorefresh_last_refresh)
                                        + label);
                        // Do work to refresh the list here.
                        loadHospitals(false);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        hospitalPullList.getLoadingLayoutProxy().setLastUpdatedLabel(
                                getString(R.string.pulltorefresh_last_refresh)
                                        + label);
                        // Do work to refresh the list here.
                        loadHospitals(true);
                    }
                });

        areaListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the areas list directly, so index 0 is always the synthetic
                // all-areas entry when areas are loaded.
                AreaEntity area = areas.get(position);
                // The all-areas entry is recognised by id 0 together with its label, and clears
                // the area criterion instead of sending an id.
                if (0 == area.getId() && area.getName().equals("全部区域")) {
                    filter.setAreaId(null);
                } else {
                    // The filter carries the area id as a decimal string, so id 12 is sent as
                    // "12".
                    filter.setAreaId(Integer.toString(area.getId()));
                }
                areaButton.setText(area.getName());
                // areaPopup is not null here, because the area list can only be tapped inside the
                // popup once it has been built.
                areaPopup.dismiss();
                loadHospitals(false);
            }
        });
        areaButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toolbar button first closes the other two popups, so at most one popup is
                // open at a time.
                if (null != filterPopup && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                if (null != sortPopup && sortPopup.isShowing()) {
                    sortPopup.dismiss();
                }
                toggleAreaPopup();
            }
        });
        sortButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != filterPopup && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                if (null != areaPopup && areaPopup.isShowing()) {
                    areaPopup.dismiss();
                }
                toggleSortPopup();
            }
        });
        filterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != sortPopup && sortPopup.isShowing()) {
                    sortPopup.dismiss();
                }
                if (null != areaPopup && areaPopup.isShowing()) {
                    areaPopup.dismiss();
                }
                toggleFilterPopup();
            }
        });

        // Picking a sort option sets the order type, shows the chosen text on the sort button and
        // reloads from page 1.
        sortDefaultText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
                filter.setOrderType(FilterDTO.OrderType.Default);
                sortButton.setText(sortDefaultText.getText());
                loadHospitals(false);
            }
        });
        sortGradeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
                filter.setOrderType(FilterDTO.OrderType.grade);
                sortButton.setText(sortGradeText.getText());
                loadHospitals(false);
            }
        });

        // 筛选
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonTypeNone: {
                        typeLabel.setText(noneTypeButton.getText());
                        typeLabel.setTag(null);
                        break;
                    }
                    case R.id.radioButtonTypeGeneral: {
                        typeLabel.setText(generalTypeButton.getText());
                        typeLabel.setTag(HosCategory.general);
                        break;
                    }
                    case R.id.radioButtonTypeSpecial: {
                        typeLabel.setText(specialTypeButton.getText());
                        typeLabel.setTag(HosCategory.special);
                        break;
                    }
                    case R.id.radioButtonTypeOther: {
                        typeLabel.setText(otherTypeButton.getText());
                        typeLabel.setTag(HosCategory.other);
                        break;
                    }
                }
            }
        });
        // Same staging for grade, with None storing null and the others storing the matching
        // HosGradeAppType.
        gradeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonGradeNone: {
                        gradeLabel.setText(noneGradeButton.getText());
                        gradeLabel.setTag(null);
                        break;
                    }
                    case R.id.radioButtonGrade3a: {
                        gradeLabel.setText(threeAGradeButton.getText());
                        gradeLabel.setTag(HosGradeAppType.threeAGrade);
                        break;
                    }
                    case R.id.radioButtonGrade3: {
                        gradeLabel.setText(threeGradeButton.getText());
                        gradeLabel.setTag(HosGradeAppType.threeGrade);
                        break;
                    }
                    case R.id.radioButtonGrade2: {
                        gradeLabel.setText(twoGradeButton.getText());
                        gradeLabel.setTag(HosGradeAppType.twoGrade);
                        break;
                    }
                    case R.id.radioButtonGradeOther: {
                        gradeLabel.setText(otherGradeButton.getText());
                        gradeLabel.setTag(HosGradeAppType.othersGrade);
                        break;
                    }
                }
            }
        });

        // Copies the staged tags into the filter; a null tag clears that criterion instead of
        // leaving the old value.
        confirmFilterButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != typeLabel.getTag()) {
                    filter.setHosCategory((HosCategory) typeLabel.getTag());
                } else {
                    filter.setHosCategory(null);
                }
                if (null != gradeLabel.getTag()) {
                    filter.setHosGrade((HosGradeAppType) gradeLabel.getTag());
                } else {
                    filter.setHosGrade(null);
                }

                // Dismissing fires the filter popup's OnDismissListener, which re-syncs the radio
                // buttons from the filter values set just above.
                PopupWindow pop = filterPopup;

                pop.dismiss();

                loadHospitals(false);
            }
        });

        // set list on scroll listener
        hospitalList.setOnScrollListener(
                new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * 加载keywords
     */
    private void loadKeywords() {
        // With no intent the method returns early and keyword stays null.
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        keyword = intent.getStringExtra("keywords");
    }

    /**
     * 显示或隐藏排序浮层
     */
    private void toggleSortPopup() {
        // Built on the first call only; later calls reuse the same window.
        if (null == sortPopup) {
            sortPopup = new PopupWindow(sortView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside-touchable means touches outside the popup arrive at the interceptor as
            // ACTION_OUTSIDE.
            sortPopup.setOutsideTouchable(true);
            sortPopup.setTouchable(true);
            sortPopup.setAnimationStyle(R.style.AnimationDropDownPop);
            sortPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        // Consumes the outside touch and dismisses the popup 100 ms later,
                        // checking again that it is still showing before calling dismiss.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != sortPopup && sortPopup.isShowing()) {
                                    sortPopup.dismiss();
                                }
                            }
                        }, 100);
                        return true;
                    }
                    return false;
                }
            });
        }
        // The toggle logic: a showing popup is closed, and a hidden one drops down under its
        // button, offset 2 pixels down.
        if (null != sortPopup) {
            if (sortPopup.isShowing()) {
                sortPopup.dismiss();
            } else {
                sortPopup.showAsDropDown(sortButton, 0, 2);
            }
        }
    }

    /**
     * 显示或隐藏区域选择浮层
     */
    private void toggleAreaPopup() {
        if (null == areaPopup) {
            // 取得屏幕高度
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);

            // The area list is capped at half the display height; on a 1920 px tall display the
            // popup is 960 px tall.
            areaPopup = new PopupWindow(areaView, ViewGroup.LayoutParams.MATCH_PARENT, size.y / 2);
            areaPopup.setOutsideTouchable(true);
            areaPopup.setTouchable(true);
            // Unlike the other two popups, the area popup is focusable, so it takes key input such
            // as the back key while open; it is also given a background drawable.
            areaPopup.setFocusable(true);
            areaPopup.setBackgroundDrawable(new ColorDrawable());
            areaPopup.setAnimationStyle(R.style.AnimationDropDownPop);
            areaPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != areaPopup && areaPopup.isShowing()) {
                                    areaPopup.dismiss();
                                }
                            }
                        }, 100);
                        return true;
                    }
                    return false;
                }
            });

            // The area adapter is attached only here, so results from loadAreas that arrive before
            // the first opening skip the notify step and are shown when the adapter is created.
            AreaListAdapter areaListAdapter = new AreaListAdapter(this, areas);
            areaListView.setAdapter(areaListAdapter);
        }
        if (null != areaPopup) {
            if (areaPopup.isShowing()) {
                areaPopup.dismiss();
            } else {
                areaPopup.showAsDropDown(areaButton, 0, 2);
            }
        }
    }

    /**
     * 显示或隐藏筛选浮层
     */
    private void toggleFilterPopup() {
        if (null == filterPopup) {
            filterPopup = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // ColorDrawable(0) gives the filter popup a fully transparent background.
            filterPopup.setBackgroundDrawable(new ColorDrawable(0));
            filterPopup.setOutsideTouchable(true);
            filterPopup.setTouchable(true);
            filterPopup.setAnimationStyle(R.style.AnimationDropDownPop);
            filterPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (null != filterPopup && filterPopup.isShowing()) {
                                    filterPopup.dismiss();
                                }
                            }
                        }, 100);
                        return true;
                    }
                    return false;
                }
            });
            // On every dismissal the radio buttons and labels are reset from the filter, so
            // choices that were not confirmed are discarded. For example, picking "special" and
            // then tapping outside leaves the category null, so the None button is checked again;
            // its change listener then sets the tag back to null.
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    HosCategory hosCategory = filter.getHosCategory();
                    HosGradeAppType hosGrade = filter.getHosGrade();
                    if (null == hosCategory) {
                        noneTypeButton.setChecked(true);
                        typeLabel.setText(noneTypeButton.getText());
                    } else {
                        switch (hosCategory) {
                            case general: {
                                generalTypeButton.setChecked(true);
                                typeLabel.setText(generalTypeButton.getText());
                                break;
                            }
                            case special: {
                                specialTypeButton.setChecked(true);
                                typeLabel.setText(specialTypeButton.getText());
                                break;
                            }
                            // Covers other and any further HosCategory value.
                            default: {
                                otherTypeButton.setChecked(true);
                                typeLabel.setText(otherTypeButton.getText());
                                break;
                            }
                        }
                    }
                    if (null == hosGrade) {
                        noneGradeButton.setChecked(true);
                        gradeLabel.setText(noneGradeButton.getText());
                    } else {
                        switch (hosGrade) {
                            case threeAGrade: {
                                threeAGradeButton.setChecked(true);
                                gradeLabel.setText(threeAGradeButton.getText());
                                break;
                            }
                            case threeGrade: {
                                threeGradeButton.setChecked(true);
                                gradeLabel.setText(threeGradeButton.getText());
                                break;
                            }
                            case twoGrade: {
                                twoGradeButton.setChecked(true);
                                gradeLabel.setText(twoGradeButton.getText());
                                break;
                            }
                            // Covers othersGrade and any further HosGradeAppType value.
                            default: {
                                otherGradeButton.setChecked(true);
                                gradeLabel.setText(otherGradeButton.getText());
                                break;
                            }

                        }
                    }
                }
            });
        }
        if (null != filterPopup) {
            if (filterPopup.isShowing()) {
                filterPopup.dismiss();
            } else {
                filterPopup.showAsDropDown(filterButton, 0, 2);
            }
        }
    }

    /**
     * 加载列表内容
     */
    private void loadHospitals(final boolean refresh) {
        // refresh false means a fresh load of page 1; refresh true means the page after pageNo. If
        // pageNo is 2, a pull-up requests page 3.
        int newPageIndex = 1;
        if (refresh) {
            newPageIndex = 1 + pageNo;
        }

        // A new Retrofit service is built on every call from the currently stored base URL.
        String hospitalUrl = HttpUrlStore.loadBaseHttpUrl(this);
        ServiceBuilder<HospitalApi> hospitalServiceBuilder = new ServiceBuilder<>(this, hospitalUrl, HospitalApi.class);
        HospitalApi hospitalApi = hospitalServiceBuilder.create();
        // If no service could be built, the refresh spinner is stopped and nothing is loaded.
        if (null == hospitalApi) {
            hospitalPullList.onRefreshComplete();
            return;
        }
        // The city is read from preferences on every request, so a city change is picked up on the
        // next load.
        filter.setCity(CityPrefs.getCityId(this));
        hospitalApi.search(newPageIndex, filter,
                new ApiCallback<SResultDTO>(this, new TypeReference<SResultDTO>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, SResultDTO result) {
                        // Old rows are cleared only when the response arrives, so they stay
                        // visible while a fresh load is in flight.
                        if (!refresh) {
                            hospitals.clear();
                        }
                        if (result != null) {
                            PaginationEntity<HisHospitalEntity> ps = result.getHoss();
                            if (ps != null) {
                                // pageNo comes from the response rather than from the requested
                                // index, so the next pull-up continues from what the server
                                // actually returned.
                                pageNo = ps.getPageNo();
                                hospitals.addAll(ps.getList());
                            }
                        }

                        // 刷新列表
                        hospitalAdapter.notifyDataSetChanged();
                        // Once the list has been empty, the empty view is registered, and the
                        // ListView then shows it whenever the adapter has no rows.
                        if (hospitals.isEmpty()) {
                            hospitalList.setEmptyView(emptyView);
                        }

                        // 关闭刷新控件
                        hospitalPullList.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int resultCode, String errorMessage, Throwable error) {
                        // A toast appears only when resultCode is between -9 and 9 and a message
                        // is present; every failure is logged and the spinner is stopped.
                        if (resultCode > -10 && resultCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                            Toast.makeText(HospitalSearchListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(HospitalSearchListActivity.class, errorMessage);
                        hospitalPullList.onRefreshComplete();
                    }
                });
    }

    /**
     * 加载区域列表
     */
    private void loadAreas() {
        // Builds the service the same way as loadHospitals; when it is null the method stops the
        // pull-list spinner and returns.
        String hospitalUrl = HttpUrlStore.loadBaseHttpUrl(this);
        ServiceBuilder<HospitalApi> hospitalServiceBuilder = new ServiceBuilder<>(this, hospitalUrl, HospitalApi.class);
        HospitalApi hospitalApi = hospitalServiceBuilder.create();
        if (null == hospitalApi) {
            hospitalPullList.onRefreshComplete();
            return;
        }
        // The stored city id must parse as a long, since Long.parseLong throws
        // NumberFormatException on any other text.
        hospitalApi.getAreaListByCity(Long.parseLong(CityPrefs.getCityId(this)),
                new ApiCallback<List<AreaEntity>>(this, new TypeReference<List<AreaEntity>>() {
                }) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, List<AreaEntity> result) {
                        // The list is rebuilt on each success: first the all-areas entry with only
                        // its name set, then the server's areas in the order received.
                        areas.clear();
                        AreaEntity someArea = new AreaEntity();
                        someArea.setName("全部区域");
                        areas.add(someArea);
                        areas.addAll(result);
                        // The adapter is null until the area popup has been opened once; after
                        // that it is told the list changed.
                        if (null != areaListView.getAdapter()) {
                            ((AreaListAdapter) areaListView.getAdapter()).notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int resultCode, String errorMessage, Throwable error) {
                        // Same toast rule as loadHospitals; there is no spinner to stop here.
                        if (resultCode > -10 && resultCode < 10 && StringUtils2.isNotEmpty(errorMessage)) {
                            Toast.makeText(HospitalSearchListActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        Logger.e(HospitalSearchListActivity.class, errorMessage);
                    }
                });
    }

    public interface HospitalApi {

        /**
         *
         * 加入收藏
         *
         * @param hosId 医院Id
         * @param callback 完成回调
         */
        @POST("/favorhos/v1.0/add/{hosid}.do")
        public void addFavor(@Path("hosid") String hosId,
                ApiCallback<String> callback);

        /**
         *
         * 删除收藏
         *
         * @param hosId 医院Id
         * @param callback 完成回调
         */
        @POST("/favorhos/v1.0/delete/{hosid}.do")
        public void delFavor(@Path("hosid") String hosId,
                ApiCallback<String> callback);

        /**
         *
         * 判断医院是否已经收藏
         *
         * @param hosId 医院Id
         * @param callback 完成回调
         */
        @POST("/favorhos/v1.0/isfavor/{hosid}.do")
        public void isFavor(@Path("hosid") String hosId,
                ApiCallback<Boolean> callback);

        /**
         *
         * 搜索医院
         *
         * @param pageNo 页码
         * @param filter 搜索条件
         * @param callback 完成回调
         */
        @POST("/search/v1.0/search/{pageno}.action")
        public void search(@Path("pageno") int pageNo,
                @Body FilterDTO filter,
                ApiCallback<SResultDTO> callback);

        /**
         *
         * 获取医院列表
         *
         * @param cityId 城市地区Id
         * @param orderType 排序方式
         * @param filter 过滤
         * @param pageNo 页码
         * @param callback 完成回调
         */
        @POST("/hospital/v1.0/list/{cityid}/{order}/{pageno}.action")
        public void getHospitalList(@Path("cityid") Long cityId,
                @Path("order") HosOrderType orderType,
                @Body HospitalFilter filter,
                @Path("pageno") int pageNo,
                ApiCallback<PaginationEntity<HisHospitalEntity>> callback);

        /**
         *
         * 获取城市下的行政区列表
         * 
         * @param cityId 城市地区Id
         * @param callback 完成回调
         */
        @POST("/city/v1.0/list/{cityid}.ch")
        public void getAreaListByCity(@Path("cityid") Long cityId,
                ApiCallback<List<AreaEntity>> callback);

    }

}
