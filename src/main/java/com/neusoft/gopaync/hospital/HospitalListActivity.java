/*
 * Shows a paginated, pull-to-refresh list of hospitals for the current city, and lets the user
 * narrow it with three drop-down popups for area, sort order and a type/grade filter. onCreate
 * builds the views, reads the launching intent (which picks the starting sort order and what
 * tapping a row opens), wires the listeners, then fetches page one. The shared state is
 * hospitalQuery and orderType: area taps and filter confirmation change hospitalQuery, sort taps
 * replace orderType, and each change reloads from page one through loadHospitals. The nested
 * HospitalApi interface declares the server calls, whose callbacks refill the shared hospitals and
 * areas lists and notify their adapters.
 */
package com.neusoft.gopaync.hospital;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
 * Popups are built lazily on first toggle and then reused, so their views and listeners are set up
 * once and each later tap only shows or hides them.
 */
public class HospitalListActivity extends SiActivity {
    /**
     * Pull-to-refresh wrapper; listView is the inner ListView it hosts, used for the scroll
     * listener and the empty view.
     */
    private PullToRefreshListView hospitalListView;
    private RelativeLayout emptyView;
    private ListView listView;
    private HospitalListAdapter adapter;
    /**
     * Same list object the HospitalListAdapter renders, so callbacks change it in place and call
     * notifyDataSetChanged instead of swapping it.
     */
    private List<HisHospitalEntity> hospitals;

    /**
     * The currently applied filter (area, category, grade), sent as the request body on every
     * hospital load; the filter popup's radio choices reach it only on confirm.
     */
    private HospitalFilter hospitalQuery;
    private PopupWindow sortPopup;
    private PopupWindow areaPopup;
    private PopupWindow filterPopup;
    private LinearLayout sortView;
    private LinearLayout areaView;
    private LinearLayout filterView;

    private RadioGroup radioGroupList;
    private RadioButton areaRadio;
    private RadioButton sortRadio;
    private RadioButton filterRadio;

    private ListView areaListView;
    private TextView sortDefaultText;
    private TextView sortGradeText;
    private RadioGroup typeRadioGroup;
    private RadioGroup gradeRadioGroup;
    private TextView typeTextView;
    private TextView gradeTextView;
    private RadioButton typeNoneRadio;
    private RadioButton typeGeneralRadio;
    private RadioButton typeSpecialRadio;
    private RadioButton typeOtherRadio;
    private RadioButton gradeNoneRadio;
    private RadioButton grade3aRadio;
    private RadioButton grade3Radio;
    private RadioButton grade2Radio;
    private RadioButton gradeOtherRadio;
    private Button confirmFilterButton;

    /**
     * Shared with the AreaListAdapter created in toggleAreaPopup; index 0 is the prepended entry
     * added by loadAreas, so click positions map straight onto this list.
     */
    private List<AreaEntity> areas;

    /**
     * Current sort order placed in the request path; set from the intent, then replaced by the
     * sort popup.
     */
    private HosOrderType orderType;
    /**
     * Raw "from" extra; "REG", "RPT" and "HOS" (case-insensitive) select order and click
     * behaviour, and any other value keeps the defaults.
     */
    private String from;

    private String title;

    /**
     * How a row tap is handled by the adapter; stays null unless readIntent matches a known "from"
     * value, and initEvent then falls back to Hospital.
     */
    private HospitalListAdapter.ClickType clickType;

    /**
     * Page number of the last page received, used to compute the next page for pull-up loading;
     * for example after pages 1 and 2 have loaded it is 2, so the next pull-up asks for 3.
     */
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView creates the lists and popup views that the callbacks touch,
        // initData must run readIntent before initEvent reads clickType, and the adapter exists
        // before the first load's callback notifies it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_list);
        this.initView();
        this.initData();
        this.initEvent();
        this.loadHospitals(false, orderType, hospitalQuery);
    }

    @Override
    protected void initView() {
        // Only finds and inflates views and creates the empty lists; no listeners or data are
        // attached here.
        this.radioGroupList = findViewById(R.id.radioGrouplist);
        this.hospitalListView = this.findViewById(R.id.hospitalListView);
        this.emptyView = this.findViewById(R.id.emptyView);
        this.areaRadio = findViewById(R.id.radioButtonListArea);
        this.sortRadio = findViewById(R.id.radioButtonListSort);
        this.filterRadio = findViewById(R.id.radioButtonListFilter);

        // BOTH enables pull-down (reload page one) and pull-up (load next page) on the same list,
        // matching the two callbacks in initEvent.
        this.hospitalListView.setMode(PullToRefreshBase.Mode.BOTH);
        this.hospitalListView.setScrollingWhileRefreshingEnabled(true);
        this.listView = this.hospitalListView.getRefreshableView();

        // The three popup layouts are inflated with no parent, so they are detached until a
        // PopupWindow hosts them; their children are looked up here once so listeners can be wired
        // before any popup exists.
        LayoutInflater inflater = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.sortView = (LinearLayout) inflater.inflate(R.layout.view_hospital_list_popup_sort,
                null);
        this.areaView = (LinearLayout) inflater.inflate(R.layout.view_hospital_list_popup_area,
                null);
        this.filterView = (LinearLayout) inflater.inflate(R.layout.view_hospital_list_popup_filter,
                null);

        this.areaListView = this.areaView.findViewById(R.id.listViewArea);
        this.sortDefaultText = this.sortView.findViewById(R.id.textViewSortDefault);
        this.sortGradeText = this.sortView.findViewById(R.id.textViewSortGrade);
        this.typeRadioGroup = this.filterView.findViewById(R.id.radioGroupType);
        this.gradeRadioGroup = this.filterView.findViewById(R.id.radioGroupGrade);
        this.typeTextView = this.filterView.findViewById(R.id.textViewType);
        this.gradeTextView = this.filterView.findViewById(R.id.textViewGrade);

        this.typeNoneRadio = this.filterView.findViewById(R.id.radioButtonTypeNone);
        this.typeGeneralRadio = this.filterView.findViewById(R.id.radioButtonTypeGeneral);
        this.typeSpecialRadio = this.filterView.findViewById(R.id.radioButtonTypeSpecial);
        this.typeOtherRadio = this.filterView.findViewById(R.id.radioButtonTypeOther);
        this.gradeNoneRadio = this.filterView.findViewById(R.id.radioButtonGradeNone);
        this.grade3aRadio = this.filterView.findViewById(R.id.radioButtonGrade3a);
        this.grade3Radio = this.filterView.findViewById(R.id.radioButtonGrade3);
        this.grade2Radio = this.filterView.findViewById(R.id.radioButtonGrade2);
        this.gradeOtherRadio = this.filterView.findViewById(R.id.radioButtonGradeOther);

        this.confirmFilterButton = this.filterView.findViewById(R.id.buttonConfirmFilter);

        this.hospitals = new ArrayList<>();

        this.areas = new ArrayList<>();
    }

    @Override
    protected void initData() {
        // Defaults are set before readIntent so an intent without a known "from" value still
        // leaves a non-null order and an empty filter.
        this.hospitalQuery = new HospitalFilter();
        this.orderType = HosOrderType.hosdefault;

        this.readIntent();

        // A missing or empty "title" extra falls back to the default string resource.
        if(StringUtils2.isEmpty(this.title)) {
            this.title = this.getResources().getString(R.string.activity_hospital_list_title_default);
        }

        // The first listener behaves like the back key; the second opens search, shown as the
        // search icon next to the title.
        ActionBarHelper.getTitleBackImgbtnActionBar(this.getSupportActionBar(), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                HospitalListActivity.this.onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(HospitalListActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        }, title, R.drawable.ico_search_blue);

        // Areas are requested here, before the area popup exists; the callback fills the shared
        // areas list, which the popup's adapter later shows.
        this.loadAreas();
    }

    @Override
    protected void initEvent() {
        // Hidden at start and attached to the list only after a load comes back empty, so no empty
        // message shows while the first page is loading.
        this.emptyView.setVisibility(View.GONE);

        if(this.clickType == null) {
            this.clickType = HospitalListAdapter.ClickType.Hospital;
        }

        // The final false is passed straight to the adapter; its meaning lies in
        // HospitalListAdapter.
        this.adapter = new HospitalListAdapter(this, this.hospitals, this.clickType, false);
        this.hospitalListView.setAdapter(this.adapter);
        this.hospitalListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull directions stamp the loading header with the current date and time
                // before loading; down reloads page one with the current order and filter, up
                // appends the next page.
                String label = DateUtils.formatDateTime(getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils
                        .FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                hospitalListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R
                        .string.pulltorefresh_last_refresh) + label);
                loadHospitals(false, orderType, hospitalQuery);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System
                        .currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils
                        .FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                hospitalListView.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R
                        .string.pulltorefresh_last_refresh) + label);
                loadHospitals(true, orderType, hospitalQuery);
            }
        });

        this.areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into areas because the adapter is built on that same
                // list.
                AreaEntity area = areas.get(position);

                // The leading "all areas" entry clears the area filter
                if(area.getId() == 0 && area.getName().equals("全部区域")) {
                    // The prepended entry is recognised by id 0 together with the exact name
                    // string that loadAreas gives it, so the two strings must stay the same; any
                    // other entry sets its id as the area filter.
                    hospitalQuery.setAreaId(null);
                } else {
                    hospitalQuery.setAreaId(((long) area.getId()));
                }

                // The tapped area name replaces the tab label so the tab shows the active area,
                // then the list reloads from page one.
                areaRadio.setText(area.getName());
                areaPopup.dismiss();
                loadHospitals(false, orderType, hospitalQuery);
            }
        });

        this.areaRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab closes the other two popups before toggling its own, so at most one
                // popup is open at a time.
                if(filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                if(sortPopup != null && sortPopup.isShowing()) {
                    sortPopup.dismiss();
                }
                toggleAreaPopup();
            }
        });

        this.sortRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                }
                if(areaPopup != null && areaPopup.isShowing()) {
                    areaPopup.dismiss();
                }
                toggleSortPopup();
            }
        });

        this.filterRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortPopup != null && sortPopup.isShowing()) {
                    sortPopup.dismiss();
                }
                if(areaPopup != null && areaPopup.isShowing()) {
                    areaPopup.dismiss();
                }
                toggleFilterPopup();
            }
        });

        this.sortDefaultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to the order the screen was opened with: register for REG, report for
                // RPT, otherwise the general default, mirroring readIntent's choice.
                sortPopup.dismiss();
                if(StringUtils2.isNotEmpty(from) && "REG"
                        .equalsIgnoreCase(from)) {
                    orderType = HosOrderType.register;
                } else if(StringUtils2.isNotEmpty(from) && "RPT"
                        .equalsIgnoreCase(from)) {
                    orderType = HosOrderType.report;
                } else {
                    orderType = HosOrderType.hosdefault;
                }

                sortRadio.setText(sortDefaultText.getText());
                loadHospitals(false, orderType, hospitalQuery);
            }
        });

        // Grade sorting ignores the "from" value and always uses the grade order.
        this.sortGradeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
                orderType = HosOrderType.grade;
                sortRadio.setText(sortGradeText.getText());
                loadHospitals(false, orderType, hospitalQuery);
            }
        });

        this.typeRadioGroup.setOnCheckedChangeListener(new RadioGroup
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only records the pending choice in the label's text and tag; hospitalQuery is
                // unchanged until the confirm button is pressed, and the None button stores a null
                // tag meaning no category filter.
                switch (checkedId) {
                    case R.id.radioButtonTypeGeneral:
                        typeTextView.setText(typeGeneralRadio.getText());
                        typeTextView.setTag(HosCategory.general);

                        break;
                    case R.id.radioButtonTypeNone:
                        typeTextView.setText(typeNoneRadio.getText());
                        typeTextView.setTag(null);

                        break;
                    case R.id.radioButtonTypeOther:
                        typeTextView.setText(typeOtherRadio.getText());
                        typeTextView.setTag(HosCategory.other);

                        break;
                    case R.id.radioButtonTypeSpecial:
                        typeTextView.setText(typeSpecialRadio.getText());
                        typeTextView.setTag(HosCategory.special);

                        break;
                }
            }
        });

        this.gradeRadioGroup.setOnCheckedChangeListener(new RadioGroup
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Same pending-choice pattern as the type group: the tag holds the grade enum, or
                // null for no grade filter, until confirm copies it.
                switch (checkedId) {
                    case R.id.radioButtonGrade3a:
                        gradeTextView.setText(grade3aRadio.getText());
                        gradeTextView.setTag(HosGradeAppType.threeAGrade);

                        break;
                    case R.id.radioButtonGrade3:
                        gradeTextView.setText(grade3Radio.getText());
                        gradeTextView.setTag(HosGradeAppType.threeGrade);

                        break;
                    case R.id.radioButtonGrade2:
                        gradeTextView.setText(grade2Radio.getText());
                        gradeTextView.setTag(HosGradeAppType.twoGrade);

                        break;
                    case R.id.radioButtonGradeNone:
                        gradeTextView.setText(gradeNoneRadio.getText());
                        gradeTextView.setTag(null);

                        break;
                    case R.id.radioButtonGradeOther:
                        gradeTextView.setText(gradeOtherRadio.getText());
                        gradeTextView.setTag(HosGradeAppType.othersGrade);

                        break;
                }
            }
        });

        this.confirmFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is updated before dismiss on purpose: the dismiss listener resets the
                // radios from hospitalQuery, so updating it first keeps the confirmed choice
                // checked instead of reverting it.
                if(typeTextView.getTag() != null) {
                    hospitalQuery.setHosCategory(((HosCategory) typeTextView.getTag()));
                } else {
                    hospitalQuery.setHosCategory(null);
                }

                if(gradeTextView.getTag() != null) {
                    hospitalQuery.setHosGrade(((HosGradeAppType) gradeTextView.getTag()));
                } else {
                    hospitalQuery.setHosGrade(null);
                }

                filterPopup.dismiss();
                loadHospitals(false, orderType, hospitalQuery);
            }
        });

        // Pauses image loading while the list scrolls and flings, resuming when it settles.
        this.listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));
    }

    /**
     * A null intent leaves the defaults from initData in place, including a null title and null
     * clickType.
     */
    private void readIntent(){
        Intent intent = this.getIntent();

        if(intent == null){
            return;
        }

        // Each known code sets both the sort order and the row click type; an unknown or missing
        // code leaves the order at hosdefault and clickType null.
        this.from = intent.getStringExtra("from");

        if(StringUtils2.isNotEmpty(this.from) && "REG"
                .equalsIgnoreCase(this.from)){
            this.orderType = HosOrderType.register;
            this.clickType = HospitalListAdapter.ClickType.Department;
        }

        if(StringUtils2.isNotEmpty(this.from) && "RPT"
                .equalsIgnoreCase(this.from)){
            this.orderType = HosOrderType.report;
            this.clickType = HospitalListAdapter.ClickType.Report;
        }

        if(StringUtils2.isNotEmpty(this.from) && "HOS"
                .equalsIgnoreCase(this.from)){
            this.orderType = HosOrderType.hosdefault;
            this.clickType = HospitalListAdapter.ClickType.Hospital;
        }

        this.title = intent.getStringExtra("title");
    }

    /**
     * First call builds the popup; every call then flips it between shown and dismissed, anchored
     * 2 pixels below the sort tab.
     */
    private void toggleSortPopup() {
        if(this.sortPopup == null) {
            this.sortPopup = new PopupWindow(this.sortView, ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.sortPopup.setOutsideTouchable(true);
            this.sortPopup.setTouchable(true);
            this.sortPopup.setAnimationStyle(R.style.AnimationDropDownPop);
            this.sortPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch outside the popup is consumed and the dismiss is posted 100 ms later
                    // on a Handler bound to this thread's looper; the isShowing check covers the
                    // popup having already been closed during that delay.
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(sortPopup != null && sortPopup.isShowing()) {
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

        if(this.sortPopup != null) {
            if(this.sortPopup.isShowing()) {
                this.sortPopup.dismiss();
            } else {
                this.sortPopup.showAsDropDown(this.sortRadio, 0, 2);
            }
        }
    }

    private void toggleAreaPopup() {
        if(this.areaPopup == null) {
            // Height is half the display height, e.g. a display 1920 pixels tall gives a 960 pixel
            // area list, so long area lists scroll inside the popup.
            WindowManager manager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

            Point outSize = new Point();
            manager.getDefaultDisplay().getSize(outSize);

            // Area list takes half of the screen height
            this.areaPopup = new PopupWindow(this.areaView, ViewGroup.LayoutParams.MATCH_PARENT, outSize.y / 2);
            this.areaPopup.setOutsideTouchable(true);
            this.areaPopup.setTouchable(true);
            // Unlike the sort popup, this one is focusable and has a background drawable, so it
            // takes focus while open.
            this.areaPopup.setFocusable(true);
            this.areaPopup.setBackgroundDrawable(new ColorDrawable());
            this.areaPopup.setAnimationStyle(R.style.AnimationDropDownPop);
            this.areaPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(areaPopup != null && areaPopup.isShowing()) {
                                    areaPopup.dismiss();
                                }
                            }
                        }, 100);

                        return true;
                    }

                    return false;
                }
            });

            // The adapter is attached only when the popup is first built; it wraps the shared
            // areas list, so areas loaded earlier or later both appear.
            AreaListAdapter areaAdapter = new AreaListAdapter(this, this.areas);
            this.areaListView.setAdapter(areaAdapter);
        }

        if(this.areaPopup != null) {
            if(this.areaPopup.isShowing()) {
                this.areaPopup.dismiss();
            } else {
                this.areaPopup.showAsDropDown(this.areaRadio, 0, 2);
            }
        }
    }

    private void toggleFilterPopup() {
        if(this.filterPopup == null) {
            this.filterPopup = new PopupWindow(this.filterView, ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent background lets the filter popup take outside-touch events without
            // drawing a backdrop of its own.
            this.filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.filterPopup.setOutsideTouchable(true);
            this.filterPopup.setTouchable(true);
            this.filterPopup.setAnimationStyle(R.style.AnimationDropDownPop);
            this.filterPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(filterPopup != null && filterPopup.isShowing()) {
                                    filterPopup.dismiss();
                                }
                            }
                        }, 100);

                        return true;
                    }

                    return false;
                }
            });
            // Restore the selection to the filter that is actually applied
            this.filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Runs on every dismiss, whether from confirm, an outside touch or a tab tap,
                    // and puts the radios back to the filter actually applied so unconfirmed
                    // choices are discarded.
                    HosCategory oldHosCategory = hospitalQuery.getHosCategory();
                    HosGradeAppType oldHosGrade = hospitalQuery.getHosGrade();

                    if(oldHosCategory == null) {
                        // Checking a radio fires its group's change listener above, which also
                        // resets the label's tag to match, so text and tag stay consistent with
                        // hospitalQuery.
                        typeNoneRadio.setChecked(true);
                        typeTextView.setText(typeNoneRadio.getText());
                    } else {
                        switch (oldHosCategory){
                            case general:
                                typeGeneralRadio.setChecked(true);
                                typeTextView.setText(typeGeneralRadio.getText());
                                break;
                            case special:
                                typeSpecialRadio.setChecked(true);
                                typeTextView.setText(typeSpecialRadio.getText());
                                break;
                            // The default branch sends any category other than general or special
                            // to the Other radio.
                            case other:
                            default:
                                typeOtherRadio.setChecked(true);
                                typeTextView.setText(typeOtherRadio.getText());
                                break;
                        }
                    }

                    if(oldHosGrade == null) {
                        gradeNoneRadio.setChecked(true);
                        gradeTextView.setText(gradeNoneRadio.getText());
                    } else {
                        switch (oldHosGrade){
                            case threeAGrade:
                                grade3aRadio.setChecked(true);
                                gradeTextView.setText(grade3aRadio.getText());
                                break;
                            case threeGrade:
                                grade3Radio.setChecked(true);
                                gradeTextView.setText(grade3Radio.getText());
                                break;
                            case twoGrade:
                                grade2Radio.setChecked(true);
                                gradeTextView.setText(grade2Radio.getText());
                                break;
                            // Likewise any grade not matched above is shown as the Other grade
                            // radio.
                            case othersGrade:
                            default:
                                gradeOtherRadio.setChecked(true);
                                gradeTextView.setText(gradeOtherRadio.getText());
                                break;
                        }
                    }
                }
            });
        }

        if(this.filterPopup != null) {
            if(this.filterPopup.isShowing()) {
                this.filterPopup.dismiss();
            } else {
                this.filterPopup.showAsDropDown(this.filterRadio, 0, 2);
            }
        }
    }

    private void loadHospitals(final boolean loadMore, HosOrderType orderType,
                               HospitalFilter query) {
        // A refresh always asks for page 1; a pull-up asks for pageNo + 1.
        int loadPageNo = 1;

        if(loadMore) {
            loadPageNo = pageNo + 1;
        }

        // A fresh API proxy is built per call from the stored base URL; if none is produced the
        // refresh spinner is stopped and nothing is requested.
        HospitalListActivity.HospitalApi api = (HospitalListActivity.HospitalApi) new ServiceBuilder<>(this, HttpUrlStore
                .loadBaseHttpUrl(this), HospitalListActivity.HospitalApi.class).create();

        if(api == null) {
            this.hospitalListView.onRefreshComplete();

            return;
        }

        // The city id from CityPrefs must be numeric text, since Long.parseLong throws on null or
        // non-numeric input.
        api.getHospitalList(Long.parseLong(CityPrefs.getCityId(this)), orderType, query,
                loadPageNo, new ApiCallback<PaginationEntity<HisHospitalEntity>>(this, new TypeReference<PaginationEntity<HisHospitalEntity>>
                () {}) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers,
                                          PaginationEntity<HisHospitalEntity> response) {
                        // A refresh clears the list before adding, so pulling down on 40 shown
                        // items leaves only the new first page; loading more appends after the
                        // existing items.
                        if(!loadMore) {
                            hospitals.clear();
                        }

                        if(response != null) {
                            // pageNo follows the server's reported page number, not the requested
                            // one; with a null response the list is left as is (cleared, if this
                            // was a refresh) and only the UI is updated.
                            pageNo = response.getPageNo();
                            hospitals.addAll(response.getList());
                        }

                        adapter.notifyDataSetChanged();

                        // The empty view is attached only when nothing was loaded; once attached,
                        // the ListView itself shows or hides it as the adapter's count changes.
                        if(hospitals.isEmpty()) {
                            listView.setEmptyView(emptyView);
                        }

                        hospitalListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int
                            errCode, String errMsg, Throwable error) {
                        // Only error codes from -9 to 9 with a non-empty message are shown to the
                        // user, e.g. code 5 shows a toast while 401 is only logged; the spinner is
                        // stopped in every failure case.
                        if(errCode > -10 && errCode < 10) {
                            if(StringUtils2.isNotEmpty(errMsg)) {
                                Toast.makeText(HospitalListActivity.this, errMsg, Toast
                                        .LENGTH_LONG).show();
                            }
                        }

                        Logger.e(HospitalListActivity.class, errMsg);
                        hospitalListView.onRefreshComplete();
                    }
                }
        );
    }

    /**
     * Uses the same city id as the hospital load, so areas and hospitals always come from the same
     * city.
     */
    private void loadAreas(){
        HospitalListActivity.HospitalApi api = (HospitalListActivity.HospitalApi) new ServiceBuilder<>(this, HttpUrlStore
                .loadBaseHttpUrl(this), HospitalListActivity.HospitalApi.class).create();

        if(api == null) {
            this.hospitalListView.onRefreshComplete();

            return;
        }

        api.getAreaListByCity(Long.parseLong(CityPrefs.getCityId(this)), new
                ApiCallback<List<AreaEntity>>(this, new TypeReference<List<AreaEntity>>
                () {}) {
                    @Override
                    public void onSuccess(int statusCode, List<Header> headers, List<AreaEntity> areaList) {
                        // Rebuilds the list in place: a synthetic first entry carrying only the
                        // "all areas" name, then the server's areas, so position 0 always means no
                        // area filter.
                        areas.clear();

                        AreaEntity area = new AreaEntity();
                        area.setName("全部区域");
                        areas.add(area);
                        areas.addAll(areaList);

                        // Before the area popup is first opened the list view has no adapter and
                        // this notification is skipped; the adapter later created over the same
                        // list shows the data anyway.
                        if(areaListView.getAdapter() instanceof BaseAdapter) {
                            ((BaseAdapter) areaListView.getAdapter()).notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, List<Header> headers, int
                            errCode, String errMsg, Throwable error) {
                        // Same error-code rule as loadHospitals; a failed area load leaves the
                        // areas list as it was.
                        if(errCode > -10 && errCode < 10) {
                            if(StringUtils2.isNotEmpty(errMsg)) {
                                Toast.makeText(HospitalListActivity.this, errMsg, Toast
                                        .LENGTH_LONG).show();
                            }
                        }

                        Logger.e(HospitalListActivity.class, errMsg);
                    }
                }
        );
    }

    public interface HospitalApi {
        /**
         * The order enum is converted to text for its URL segment, so renaming an enum constant
         * changes the URL the server receives.
         */
        @POST("/hospital/v1.0/list/{cityid}/{order}/{pageno}.action")
        void getHospitalList(@Path("cityid") Long cityId,
                             @Path("order") HosOrderType orderType,
                             @Body HospitalFilter query,
                             @Path("pageno") int pageNo,
                             ApiCallback<PaginationEntity<HisHospitalEntity>> cb);

        @POST("/city/v1.0/list/{cityid}.ch")
        void getAreaListByCity(@Path("cityid") Long cityId, ApiCallback<List<AreaEntity>> cb);

        @POST("/favorhos/v1.0/add/{hosid}.do")
        void addFavor(@Path("hosid") String hosId, ApiCallback<String> cb);

        @POST("/favorhos/v1.0/delete/{hosid}.do")
        void delFavor(@Path("hosid") String hosId, ApiCallback<String> cb);

        @POST("/favorhos/v1.0/isfavor/{hosid}.do")
        void isFavor(@Path("hosid") String hosId, ApiCallback<Boolean> cb);

        @POST("/hospital/v1.1/getRegedListByOpenType/{openType}/{patientid}.do")
        void getRecentHospitalList(@Path("openType") String openType, @Path("patientid") String patientId, ApiCallback<List<HisHospitalEntity>> cb);
    }
}
