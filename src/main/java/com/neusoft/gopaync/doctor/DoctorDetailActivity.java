/*
 * Shows one doctor's profile, the departments the doctor has schedules in, and a paged list of
 * schedules, and hands a chosen time slot to the registration confirm screen. Data arrives in a
 * chain of callbacks: loadDoctorDetail binds the profile and then calls loadDepartments, which
 * picks a department and calls loadSchedules; hospital info is fetched beside this only when no
 * hospital was passed in. Tapping a schedule calls getTimeList, which either starts registration
 * directly or opens a slot picker popup whose OK button does so. A separate favorite checkbox
 * keeps the starred field in step with the server on each resume and each toggle, reverting the
 * box when a call fails. The shared loading dialog is shown once in onCreate and hidden by
 * whichever step of the chain ends it.
 */
package com.neusoft.gopaync.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.BitmapUtils;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.ui.CircleImageView;
import com.neusoft.gopaync.base.ui.ExpandableTextView;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.account.LoginCallback;
import com.neusoft.gopaync.function.account.LoginManager;
import com.neusoft.gopaync.function.account.LoginModel;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.department.data.HisDepartmentEntity;
import com.neusoft.gopaync.function.doctor.ScheduleAdapter;
import com.neusoft.gopaync.function.doctor.TimeAdapter;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.doctor.data.HisScheduleEntity;
import com.neusoft.gopaync.function.doctor.data.HisTimeIntervalEntity;
import com.neusoft.gopaync.function.doctor.data.ImageCache;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.reg.RegConfirmActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Activity that owns every view, list and popup of the doctor detail page; the lists departments,
 * schedules and timeIntervals are created once and refilled in place so the adapters bound to them
 * keep seeing the same objects.
 */
public class DoctorDetailActivity extends SiActivity {

    /**
     * The order matters: initView creates the views and the lists, initData reads the intent
     * extras that set doctor, and initEvent binds adapters and listeners to those lists, all
     * before loadDoctorDetail uses doctor.getId().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Set layout
        setContentView(R.layout.activity_doctor_detail);

        // Initialize all views
        initView();
        // Must run after initView and before loadDoctorDetail, since it fills the doctor field the
        // first request reads.
        initData();
        initEvent();

        // Show loading progress
        if(loadingDialog != null && !loadingDialog.isShow()){
            // The dialog stays up across the whole callback chain and is hidden by a failure at
            // any step, by an empty department list, or by the end of the first schedule load.
            loadingDialog.showLoading(null);
        }

        // Load data
        loadDoctorDetail();
    }

    /**
     * Looks up the page views and inflates both popup bodies, which are held detached until their
     * PopupWindow is built lazily on first use.
     */
    @Override
    protected void initView(){
        baseInfoLayout = (RelativeLayout)findViewById(R.id.layoutBaseInfo);
        infoLayout = (RelativeLayout)findViewById(R.id.layoutInfo);
        avatarImage = (CircleImageView)findViewById(R.id.imageViewFace);
        nameText = (TextView)findViewById(R.id.textViewName);
        titleText = (TextView)findViewById(R.id.textViewTitle);
        hospitalText = (TextView)findViewById(R.id.textViewHos);
        deptText = (TextView)findViewById(R.id.textViewDept);
        starCheck = (CheckBox)findViewById(R.id.textViewStar);
        introText = (ExpandableTextView)findViewById(R.id.textViewInfo);
        deptSelectText = (TextView)findViewById(R.id.spinnerScheduleDept);
        scheduleList = (PullToRefreshListView)findViewById(R.id.scheduleListView);

        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The slot picker body, with its list and OK/Cancel buttons, is wrapped in a PopupWindow
        // only when showTimePopup first runs.
        timePopupView = (LinearLayout)inflater.inflate(R.layout.view_doctor_schedule_time_list_popup, null);
        timeListView = (ListView)timePopupView.findViewById(R.id.listViewScheduleTime);
        okButton = (Button)timePopupView.findViewById(R.id.buttonOkay);
        cancelButton = (Button)timePopupView.findViewById(R.id.buttonCancel);

        // The department dropdown body; showDeptPopup wraps it on first use.
        deptPopupView = (LinearLayout)inflater.inflate(R.layout.view_doctor_popup_dept_dropdown, null);
        deptListView = (ListView)deptPopupView.findViewById(R.id.listViewDept);

        emptyView = (RelativeLayout)findViewById(R.id.emptyView);

        // BOTH lets a pull down reload page one and a pull up fetch the next page; see the refresh
        // listener in initEvent.
        scheduleList.setMode(PullToRefreshBase.Mode.BOTH);
        scheduleList.setScrollingWhileRefreshingEnabled(true);
        // The inner ListView is kept apart from the pull-to-refresh wrapper because setEmptyView
        // is called on it.
        scheduleListView = scheduleList.getRefreshableView();

        // Created here, before initEvent hands the same list object to ScheduleAdapter, so later
        // clear and addAll calls show up after notifyDataSetChanged.
        schedules = new ArrayList<HisScheduleEntity>();
        // This queue backs the ImageLoader used for the doctor's avatar.
        requestQueue = Volley.newRequestQueue(this);

        // Image cache to keep image
        imageLoader = new ImageLoader(requestQueue, new ImageCache());

        departments = new ArrayList<HisDepartmentEntity>();

        // Initialize time intervals list
        timeIntervals = new ArrayList<HisTimeIntervalEntity>();

        // Created last; onCreate checks it for null before showing it.
        loadingDialog = LoadingDialog2.createProgrssDialog(this);
    }

    /**
     * Reads the extras before the action bar is set up; the back arrow goes through onBackPressed
     * so it also closes an open slot picker first.
     */
    @Override
    protected void initData(){
        loadIntentExtras();
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, "医生详情");
    }

    /**
     * Binds adapters and wires every listener; needs initView to have created the lists and views
     * it touches.
     */
    @Override
    protected void initEvent(){
        // Hide the empty view until a load finishes empty
        emptyView.setVisibility(View.GONE);

        // Set schedule list's adapter
        scheduleAdapter = new ScheduleAdapter(this, schedules);
        // The adapter reads the shared schedules list, which loadSchedules refills.
        scheduleList.setAdapter(scheduleAdapter);

        // Set popup's dept list adapter
        deptAdapter = new DoctorDeptListAdapter(this, departments);
        // The dropdown adapter reads departments, which loadDepartments appends to.
        deptListView.setAdapter(deptAdapter);

        // Two directional refresh listener
        scheduleList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // Pull down stamps the last-updated label with the current date and time, then reloads
            // from page one.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                scheduleList.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);

                // Before loadDepartments has picked a department there is nothing to query, so the
                // pull only updates the label.
                if(selectedDept != null){
                    loadSchedules(false);
                }
            }

            // Pull up does the same as pull down but asks loadSchedules for the page after pageNo.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                scheduleList.getLoadingLayoutProxy().setLastUpdatedLabel(getString(R.string.pulltorefresh_last_refresh) + label);

                if(selectedDept != null){
                    loadSchedules(true);
                }
            }
        });

        // A CheckBox flips its own checked state on click before this listener runs, so the box
        // already shows the hoped-for state; the star and unstar callbacks set it back if the
        // server call fails.
        starCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle goes through LoginManager.run with the request inside the callback;
                // starred, not the box, decides which call is made.
                LoginManager.run(DoctorDetailActivity.this, new LoginCallback() {
                    @Override
                    public void execute() {
                        if(starred){
                            unstarDoctor();
                        }else {
                            starDoctor();
                        }
                    }
                });
            }
        });

        // Choosing a department closes the dropdown, shows the department's name and reloads its
        // schedules from page one.
        deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(deptPopup != null && deptPopup.isShowing()){
                    deptPopup.dismiss();
                }

                // Select this item
                selectedDept = departments.get(position);
                // This text is also what startRegistration passes on as the department name.
                deptSelectText.setText(selectedDept.getName());
                loadSchedules(false);
            }
        });

        deptSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeptPopup();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is -1 when nothing is picked, since getTimeList resets it that way
                // after each load; a slot must be picked before registration starts, otherwise a
                // toast asks for one and the popup stays open.
                int selectedIndex = timeAdapter.getSelectedIndex();
                if(selectedIndex >= 0){
                    HisTimeIntervalEntity interval = timeIntervals.get(selectedIndex);
                    startRegistration(interval);
                    timePopup.dismiss();
                }else{
                    Toast.makeText(DoctorDetailActivity.this,"请选择预约时段",Toast.LENGTH_LONG).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePopup.dismiss();
            }
        });

        // Tapping a row only marks it as picked and redraws the list; the OK button reads that
        // mark.
        timeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                timeAdapter.setSelectedIndex(position);
                timeAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Call super function at first line
     */
    @Override
    protected void onResume(){
        // Runs on every return to the page, so the favorite box reflects the server after a login
        // or a change made elsewhere.
        super.onResume();

        // With no login the box is cleared locally without asking the server.
        if(LoginModel.hasLogin()){
            checkStarred();
        }else{
            starred = false;
            starCheck.setChecked(false);
        }
    }

    /**
     * Load intent extra parameters
     */
    private void loadIntentExtras(){
        // With no intent all three fields stay null; doctor is then dereferenced by
        // loadDoctorDetail, so the "doctor" extra is a precondition for this screen.
        Intent intent = getIntent();
        if(intent == null){
            ;
        }else{
            // hospital and curDept may be absent: a null hospital triggers loadHospitalInfo, and a
            // null curDept makes loadDepartments choose the first department.
            doctor = (HisDoctorEntity)intent.getSerializableExtra("doctor");
            hospital = (HisHospitalEntity)intent.getSerializableExtra("hospital");
            curDept = (HisDepartmentEntity)intent.getSerializableExtra("curDept");
        }
    }

    /**
     * Bind doctor baseInfo at top of the page
     */
    private void bindDoctorInfo(){
        // Draws a placeholder avatar from one character of the name before the network image
        // arrives, then replaces it if Volley returns a bitmap.
        String doctName = doctor.getName();
        // Names with Chinese characters use the last character, e.g. "张三" gives "三"; other names
        // use the first, e.g. "Smith" gives "S". Either substring needs a name of at least one
        // character.
        if(StringUtils2.isContainChinese(doctName)){
            String nameChar = doctName.substring(doctName.length()-1);
            Bitmap bitmap = BitmapUtils.generateImgFromChar(this, nameChar);
            avatarImage.setImageBitmap(bitmap);
        }else{
            String nameChar = doctName.substring(0, 1);
            Bitmap bitmap = BitmapUtils.generateImgFromChar(this, nameChar);
            avatarImage.setImageBitmap(bitmap);
        }
        // Use volley to get doctor's avatar
        if(doctor.getImgUrl() != null) {
            // The listener may be called at once with a cached or empty container and again when
            // the download ends, so a null bitmap is skipped and the placeholder stays; errors
            // also leave the placeholder.
            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    Bitmap bitmap = response.getBitmap();
                    if(bitmap != null){
                        avatarImage.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ;
                }
            };
            // The image path from the doctor entity is turned into a full URL by HttpUrlStore
            // before being fetched.
            String requestUrl = HttpUrlStore.loadImageHttpUrlString(DoctorDetailActivity.this, doctor.getImgUrl());
            imageLoader.get(requestUrl, listener);
        }
        String doctTitle = doctor.getTitle();
        String hosName = doctor.getHosName();
        String deptName = doctor.getDeptName();
        // Missing introduction or skills show as "暂无", so the two-line text always has both
        // labels.
        String introLong = "经历："+(doctor.getIntroduction() == null ? "暂无":doctor.getIntroduction())+
                "\n擅长："+(doctor.getSkills() == null ? "暂无":doctor.getSkills());
        nameText.setText(doctName);
        titleText.setText(doctTitle);
        hospitalText.setText(hosName);
        deptText.setText(deptName);
        introText.setText(introLong);
    }

    /**
     * Load doctor's brief information
     */
    private void loadDoctorDetail(){
        // First link of the load chain; a fresh service is built for each request in this class.
        ServiceBuilder<DoctorApi> builder = new ServiceBuilder<DoctorApi>(this, HttpUrlStore.loadBaseHttpUrl(this), DoctorApi.class);
        DoctorApi api = builder.create();
        if(api == null){
            return;
        }
        // The entity passed in by the caller only needs a valid id here; its other fields are
        // replaced by the server's copy on success.
        api.getDoctorInfo(doctor.getId(), new ApiCallback<HisDoctorEntity>(this, new TypeReference<HisDoctorEntity>() {}) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable throwable) {
                // Only error codes from -9 to 9 with a non-empty message are shown as a toast,
                // e.g. errCode 3 shows its message while 404 is only logged; every failure is
                // logged and hides the loading dialog.
                if(errCode > -10 && errCode < 10){
                    if(StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(DoctorDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DoctorDetailActivity.class, errMsg);
                if(loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }
            @Override
            public void onSuccess(int statusCode, List<Header> headers, HisDoctorEntity doctorEntity) {
                // Bind doctor's detailed information in root layout
                doctor = doctorEntity;
                // The profile is bound before departments load, so it shows even if the schedule
                // requests fail.
                bindDoctorInfo();

                // Load department information for schedules pull back
                loadDepartments();

                // Load hospital information if no data passed to
                if(hospital == null){
                    // Runs alongside the department chain; its result is only needed later, when
                    // startRegistration puts hospital into the intent.
                    loadHospitalInfo();
                }
            }
        });
    }

    /**
     * Load department's information of the doctor
     */
    private void loadDepartments(){
        // Fetches the departments in which this doctor has schedules, then selects one and loads
        // its first schedule page.
        ServiceBuilder<DoctorApi> builder = new ServiceBuilder<DoctorApi>(this, HttpUrlStore.loadBaseHttpUrl(this), DoctorApi.class);
        DoctorApi api = builder.create();
        if(api == null){
            return;
        }
        // Failures are reported as in loadDoctorDetail and end the loading dialog, since no
        // schedule load will follow to hide it.
        api.getDoctorScDept(doctor.getId(), new ApiCallback<List<HisDepartmentEntity>>(this, new TypeReference<List<HisDepartmentEntity>>() {}) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable throwable) {
                if (errCode > -10 && errCode < 10) {
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(DoctorDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DoctorDetailActivity.class, errMsg);
                if(loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<HisDepartmentEntity> hisDepartmentEntities) {
                // With no departments the list shows the empty view, the dialog is hidden, and
                // selectedDept stays null, which keeps the pull listeners from loading anything.
                if(hisDepartmentEntities.isEmpty()){
                    departments.clear();
                    Toast.makeText(DoctorDetailActivity.this, "医生当前无排班科室", Toast.LENGTH_LONG).show();
                    scheduleListView.setEmptyView(emptyView);
                    if(loadingDialog != null && loadingDialog.isShow()){
                        loadingDialog.hideLoading();
                    }
                }else{
                    // Entries are appended to the list the dropdown adapter already holds, then
                    // the adapter is told to redraw.
                    departments.addAll(hisDepartmentEntities);
                    deptAdapter.notifyDataSetChanged();

                    // Preset the schedule list at first
                    if(curDept != null){
                        // Selects the department whose id equals the one passed in; e.g. with
                        // departments of ids 5 and 7 and curDept id 7, the second becomes
                        // selected. Ids are compared with equals, not ==, because they are boxed.
                        for(HisDepartmentEntity de : departments){
                            if(de.getId().equals(curDept.getId())){
                                selectedDept = de;
                                break;
                            }
                        }
                    }
                    // No curDept, or no match for it, falls back to the first department; the list
                    // is non-empty in this branch.
                    if(selectedDept == null){
                        selectedDept = departments.get(0);
                    }
                    deptSelectText.setText(selectedDept.getName());
                    loadSchedules(false);
                }
            }
        });
    }

    /**
     * Attend the doctor
     */
    private void starDoctor(){
        // The three favorite calls are the only ones whose builder is given a CookieStore; the
        // other requests are built without one.
        CookieStore cookieStore = new CookieStore(this);
        ServiceBuilder<DoctorApi> builder = new ServiceBuilder<DoctorApi>(this, HttpUrlStore.loadBaseHttpUrl(this), DoctorApi.class)
                .setCookie(cookieStore);
        DoctorApi api = builder.create();
        if(api == null){
            return;
        }
        // Only the exact reply "OK" counts as success; any other reply or a failure sets starred
        // false and unchecks the box the click had checked.
        api.setDoctorStar(doctor.getId(), new ApiCallback<String>(this, String.class) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable throwable) {
                if (errCode > -10 && errCode < 10) {
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(DoctorDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DoctorDetailActivity.class, errMsg);
                // Reverting both the flag and the box keeps them equal, since the next click reads
                // starred to choose star or unstar.
                starred = false;
                starCheck.setChecked(false);
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String s) {
                if(s != null && "OK".equals(s)){
                    starred = true;
                }else{
                    Toast.makeText(DoctorDetailActivity.this, "关注失败，请稍候再试", Toast.LENGTH_LONG).show();
                    starred = false;
                    starCheck.setChecked(false);
                }
            }
        });
    }

    /**
     * Un-attend to the doctor
     */
    private void unstarDoctor(){
        // Mirror of starDoctor: success clears starred, anything else restores it and re-checks
        // the box.
        CookieStore cookieStore = new CookieStore(this);
        ServiceBuilder<DoctorApi> builder = new ServiceBuilder<DoctorApi>(this, HttpUrlStore.loadBaseHttpUrl(this), DoctorApi.class)
                .setCookie(cookieStore);
        DoctorApi api = builder.create();
        if(api == null){
            return;
        }
        // Sends the id returned by doctor.getId() as the path value of the delete call.
        api.setDoctorUnstar(doctor.getId(), new ApiCallback<String>(this, String.class) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable throwable) {
                if (errCode > -10 && errCode < 10) {
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(DoctorDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DoctorDetailActivity.class, errMsg);
                // A failed removal leaves the doctor starred, so the box is set back to checked.
                starred = true;
                starCheck.setChecked(true);
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, String s) {
                // Same "OK" test as starDoctor; any other reply keeps the doctor starred.
                if (s != null && "OK".equals(s)) {
                    starred = false;
                }else {
                    Toast.makeText(DoctorDetailActivity.this, "取消关注失败，请稍候再试", Toast.LENGTH_LONG).show();
                    starred = true;
                    starCheck.setChecked(true);
                }
            }
        });
    }

    /**
     * Check whether the doctor starred
     */
    private void checkStarred(){
        // Asks the server whether the doctor is a favorite; called from onResume only when logged
        // in.
        CookieStore cookieStore = new CookieStore(this);
        ServiceBuilder<DoctorApi> builder = new ServiceBuilder<DoctorApi>(this, HttpUrlStore.loadBaseHttpUrl(this), DoctorApi.class)
                .setCookie(cookieStore);
        DoctorApi api = builder.create();
        if(api == null){
            return;
        }
        // A failure changes nothing and only reports; a null answer also leaves starred and the
        // box as they were.
        api.isDoctorStar(doctor.getId(), new ApiCallback<Boolean>(this, new TypeReference<Boolean>(){}) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable throwable) {
                if (errCode > -10 && errCode < 10) {
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(DoctorDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DoctorDetailActivity.class, errMsg);
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, Boolean aBoolean) {
                if(aBoolean != null){
                    starred = aBoolean;
                    starCheck.setChecked(aBoolean);
                }
            }
        });
    }

    /**
     * Load schedules
     */
    private void loadSchedules(final boolean more){
        // A refresh asks for page one; a load-more asks for the page after the last one loaded,
        // e.g. with pageNo at 2 a pull up requests page 3. Needs selectedDept to be non-null.
        int pageno = 1;
        if(more){
            pageno = pageNo+1;
        }

        // The hospital and department ids come from selectedDept, so changing the department
        // changes every page request.
        ServiceBuilder<DoctorApi> builder = new ServiceBuilder<DoctorApi>(DoctorDetailActivity.this, HttpUrlStore.loadBaseHttpUrl(this), DoctorApi.class);
        DoctorApi api = builder.create();
        if(api == null){
            return;
        }
        // Page numbers fill the {pageno} placeholder; the reply's own page number is what gets
        // stored in pageNo.
        api.getScheduleList(selectedDept.getHosId(), selectedDept.getId(), doctor.getId(), pageno, new ApiCallback<PaginationEntity<HisScheduleEntity>>
                            (DoctorDetailActivity.this, new TypeReference<PaginationEntity<HisScheduleEntity>>(){}) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable throwable) {
                if (errCode > -10 && errCode < 10) {
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(DoctorDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DoctorDetailActivity.class, errMsg);
                scheduleList.onRefreshComplete();
                if(loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, PaginationEntity<HisScheduleEntity> hisScheduleEntityPaginationEntity) {
                // The old rows are cleared only once the refresh succeeds, so a failed refresh
                // keeps the previous list on screen.
                if(!more){
                    // Refresh action, so clear before
                    schedules.clear();
                }
                // A null page object leaves pageNo unchanged and adds nothing, but the list still
                // redraws and the refresh indicator still stops.
                if(hisScheduleEntityPaginationEntity != null) {
                    PaginationEntity<HisScheduleEntity> entityPagination = hisScheduleEntityPaginationEntity;
                    // Stores the page the server says it returned, e.g. 3 after a load-more from
                    // 2, which the next pull up adds one to.
                    pageNo = entityPagination.getPageNo();
                    schedules.addAll(entityPagination.getList());
                }
                scheduleAdapter.notifyDataSetChanged();
                // The empty view is attached only when the list ends up with no rows.
                if(schedules.isEmpty()){
                    // The list empty
                    scheduleListView.setEmptyView(emptyView);
                }
                // Stops the pull-to-refresh spinner in both outcomes; the loading dialog from
                // onCreate is also closed here after the first load.
                scheduleList.onRefreshComplete();
                if(loadingDialog != null && loadingDialog.isShow()){
                    loadingDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Get the time intervals of the schedule
     * @param schedule
     */
    public void getTimeList(HisScheduleEntity schedule){
        // Public entry used when a schedule is chosen; it shows the loading dialog and fetches
        // that schedule's time slots.
        if(loadingDialog != null && !loadingDialog.isShow()){
            loadingDialog.showLoading(null);
        }
        // Stored before the request so that startRegistration, reached from this callback or from
        // the popup's OK button, sends this schedule with the slot.
        selectedSchedule = schedule;
        ServiceBuilder<DoctorApi> builder = new ServiceBuilder<DoctorApi>(DoctorDetailActivity.this, HttpUrlStore.loadBaseHttpUrl(this), DoctorApi.class);
        DoctorApi api = builder.create();
        if(api == null){
            return;
        }
        // Both outcomes hide the loading dialog first, before any toast or popup.
        api.getTimeList(schedule.getId(), new ApiCallback<List<HisTimeIntervalEntity>>(DoctorDetailActivity.this, new TypeReference<List<HisTimeIntervalEntity>>(){}) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                if (errCode > -10 && errCode < 10) {
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(DoctorDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DoctorDetailActivity.class, errMsg);
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<HisTimeIntervalEntity> hisTimeIntervalEntities) {
                if (loadingDialog != null && loadingDialog.isShow()) {
                    loadingDialog.hideLoading();
                }
                // Refilled in place because TimeAdapter, once created, holds this same list.
                timeIntervals.clear();
                timeIntervals.addAll(hisTimeIntervalEntities);
                // The picker shown before lists this schedule's slots now, none of them picked yet.
                if(timeAdapter != null){
                    // Before the first popup is built there is no adapter; showTimePopup creates
                    // it over the list just filled.
                    timeAdapter.setSelectedIndex(-1);
                    timeAdapter.notifyDataSetChanged();
                }

                // Directly to register especially when there is only one time interval
                if(timeIntervals.isEmpty()){
                    Toast.makeText(DoctorDetailActivity.this, "排班时间有误，请稍后再试", Toast.LENGTH_LONG).show();
                }else {
                    // Two or more slots open the picker; exactly one goes straight to registration
                    // with no picker; zero only shows a toast.
                    if(timeIntervals.size() > 1){
                        showTimePopup();
                    }else {
                        startRegistration(timeIntervals.get(0));
                    }
                }
            }
        });
    }

    /**
     * Interface definition
     */
    public interface DoctorApi {
        @POST("/doctor/v1.0/get/{doctorid}.action")
        void getDoctorInfo(@Path("doctorid") Long doctorid, ApiCallback<HisDoctorEntity> callback);
        @POST("/hisdept/v1.0/list/{doctid}.action")
        void getDoctorScDept(@Path("doctid") Long doctid, ApiCallback<List<HisDepartmentEntity>> callback);
        @POST("/schedule/v1.1/list/{hosid}/{deptid}/{doctid}/{pageno}.action")
        void getScheduleList(@Path("hosid") Long hosid, @Path("deptid") Long deptid, @Path("doctid") Long doctid, @Path("pageno") int pageno, ApiCallback<PaginationEntity<HisScheduleEntity>> callback);
        @POST("/hospital/v1.0/get/{hosid}.action")
        void getHospitalInfo(@Path("hosid") Long hosid, ApiCallback<HisHospitalEntity> callback);
        @POST("/timeinterval/v1.0/list/{scheduleid}.action")
        void getTimeList(@Path("scheduleid") Long scheduleid, ApiCallback<List<HisTimeIntervalEntity>> callback);
        /**
         * The three favorite endpoints end in .do rather than .action and are the calls built with
         * a CookieStore.
         */
        @POST("/favordoctor/v1.0/add/{doctid}.do")
        void setDoctorStar(@Path("doctid") Long doctid, ApiCallback<String> callback);
        @POST("/favordoctor/v1.0/delete/{favorid}.do")
        void setDoctorUnstar(@Path("favorid") Long favorid, ApiCallback<String> callback);
        @POST("/favordoctor/v1.0/isfavor/{doctid}.do")
        void isDoctorStar(@Path("doctid") Long doctid, ApiCallback<Boolean> callback);
    }

    /**
     * Data and view definition in the class
     */
    private RelativeLayout baseInfoLayout;
    private RelativeLayout infoLayout;
    private CircleImageView avatarImage;
    private TextView nameText;
    private TextView titleText;
    private TextView hospitalText;
    private TextView deptText;
    private CheckBox starCheck;
    private ExpandableTextView introText;
    private TextView deptSelectText;
    private PullToRefreshListView scheduleList;
    private LinearLayout deptPopupView;
    private ListView deptListView;
    private DoctorDeptListAdapter deptAdapter;
    private LinearLayout timePopupView;
    private Button okButton;
    private Button cancelButton;
    private ListView timeListView;
    /**
     * Both popups are built on first show and then reused for the life of the activity.
     */
    private PopupWindow deptPopup;
    private PopupWindow timePopup;
    /**
     * Window attributes saved when the slot picker opens; the dismiss listener writes them back
     * with full alpha.
     */
    private WindowManager.LayoutParams windowParams;
    private RelativeLayout emptyView;
    /**
     * Page number of the last schedule page the server returned; starts at 1 and is reset through
     * a refresh's reply.
     */
    private int pageNo = 1;
    private ListView scheduleListView;

    /**
     * Starts as the entity from the intent and is replaced by the server's copy once
     * loadDoctorDetail succeeds.
     */
    private HisDoctorEntity doctor;
    /**
     * Null unless passed in or fetched by loadHospitalInfo; startRegistration passes whatever it
     * holds at that moment.
     */
    private HisHospitalEntity hospital;
    /**
     * Department wanted by the caller; used once to preselect a matching department.
     */
    private HisDepartmentEntity curDept;
    /**
     * Department whose schedules are shown; null until loadDepartments succeeds with at least one
     * entry.
     */
    private HisDepartmentEntity selectedDept;
    /**
     * Schedule whose slots were last requested by getTimeList.
     */
    private HisScheduleEntity selectedSchedule;
    private List<HisDepartmentEntity> departments;
    private List<HisScheduleEntity> schedules;
    private List<HisTimeIntervalEntity> timeIntervals;
    private ScheduleAdapter scheduleAdapter;
    private TimeAdapter timeAdapter;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private LoadingDialog2 loadingDialog;
    /**
     * Server-side favorite state as last confirmed or assumed; decides whether a click stars or
     * unstars.
     */
    private boolean starred = false;

    /**
     * Add doctor's time list information
     */
    private void showTimePopup(){
        // Built once: full width and 70% of the display height, e.g. a 1920-pixel-tall display
        // gives a 1344-pixel popup.
        if(timePopup == null) {
            WindowManager popupWM = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            popupWM.getDefaultDisplay().getSize(point);
            timePopup = new PopupWindow(timePopupView,
                    ViewGroup.LayoutParams.MATCH_PARENT, (int)(point.y*0.7));
            timePopup.setOutsideTouchable(true);
            timePopup.setTouchable(true);
            timePopup.setFocusable(true);
            // A background drawable is set because PopupWindow relies on one for outside touches
            // and back key handling to dismiss it.
            timePopup.setBackgroundDrawable(new ColorDrawable(0));
            timePopup.setAnimationStyle(R.style.PopupAnimation);
            // A touch outside the popup is consumed and the popup closes 100 ms later, checking
            // again that it is still showing.
            timePopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (timePopup != null && timePopup.isShowing()) {
                                    timePopup.dismiss();
                                }
                            }
                        }, 100);
                        return true;
                    }
                    return false;
                }
            });
            // Restore the window's alpha when the popup closes
            timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Undoes the 0.3 dimming applied when the popup opened.
                    windowParams.alpha = 1f;
                    getWindow().setAttributes(windowParams);
                }
            });

            // Popup content list adapter
            timeAdapter = new TimeAdapter(DoctorDetailActivity.this, timeIntervals);
            // The adapter wraps the shared timeIntervals list, which getTimeList already filled
            // before this first show.
            timeListView.setAdapter(timeAdapter);
        }
        // Dims the activity window to 0.3 alpha while the picker is open, then anchors the popup
        // to the bottom center of the main layout.
        if(timePopup != null && !timePopup.isShowing()){
            windowParams = getWindow().getAttributes();
            windowParams.alpha = 0.3f;
            getWindow().setAttributes(windowParams);
            timePopup.showAtLocation((View) findViewById(R.id.layoutMain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Show department's popup
     */
    private void showDeptPopup(){
        // Built once with half the display width, e.g. 540 pixels on a 1080-pixel-wide display,
        // and content height.
        if(deptPopup == null){
            WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            deptPopup = new PopupWindow(deptPopupView, point.x/2,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            deptPopup.setOutsideTouchable(true);
            deptPopup.setTouchable(true);
            deptPopup.setFocusable(true);
            deptPopup.setBackgroundDrawable(new ColorDrawable(0));
            deptPopup.setAnimationStyle(R.style.AnimationDropDownPop);
            // Same outside-touch handling as the slot picker: the touch is consumed and the
            // dropdown closes after 100 ms.
            deptPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (deptPopup != null && deptPopup.isShowing()) {
                                    deptPopup.dismiss();
                                }
                            }
                        }, 100);
                        return true;
                    }
                    return false;
                }
            });
        }
        if(deptPopup != null && !deptPopup.isShowing()){
            // Drops below the department label, shifted 10 pixels left and 2 pixels down.
            deptPopup.showAsDropDown(deptSelectText, -10, 2);
        }
    }

    /**
     * Load hospital detail information
     */
    private void loadHospitalInfo(){
        // Fetches the hospital by the doctor's hosId; a failure only reports, leaving hospital
        // null for the registration intent.
        ServiceBuilder<DoctorApi> builder = new ServiceBuilder<DoctorApi>(DoctorDetailActivity.this, HttpUrlStore.loadBaseHttpUrl(this), DoctorApi.class);
        DoctorApi api = builder.create();
        if(api == null){
            return;
        }
        api.getHospitalInfo(doctor.getHosId(), new ApiCallback<HisHospitalEntity>(DoctorDetailActivity.this, new TypeReference<HisHospitalEntity>(){}) {
            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errMsg, Throwable throwable) {
                if (errCode > -10 && errCode < 10) {
                    if (StringUtils2.isNotEmpty(errMsg)) {
                        Toast.makeText(DoctorDetailActivity.this, errMsg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DoctorDetailActivity.class, errMsg);
            }

            @Override
            public void onSuccess(int statusCode, List<Header> headers, HisHospitalEntity hisHospitalEntity) {
                // Only the field is set; nothing on screen shows hospital data.
                hospital = hisHospitalEntity;
            }
        });
    }

    /**
     * Start confirm register
     * @param interval
     */
    private void startRegistration(final HisTimeIntervalEntity interval){
        // Registration is wrapped in LoginManager.run, and the confirm screen receives the slot,
        // the selected schedule, the hospital, the doctor and the department name.
        LoginManager.run(this, new LoginCallback() {
            @Override
            public void execute() {
                Intent intent = new Intent(DoctorDetailActivity.this, RegConfirmActivity.class);
                intent.putExtra("timeInfo", interval);
                intent.putExtra("scheduleInfo", selectedSchedule);
                intent.putExtra("hospitalInfo", hospital);
                intent.putExtra("doctorInfo", doctor);
                // The department goes as its displayed name text, not as an entity.
                intent.putExtra("deptInfo", deptSelectText.getText().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed(){
        // Back first closes an open slot picker; only a second back leaves the page.
        if(timePopup != null && timePopup.isShowing()){
            timePopup.dismiss();
        }else {
            super.onBackPressed();
        }
    }
}
