/*
 * Shows one hospital department's doctors in two tabs, one listing by expert and one by date, with
 * no filter controls. onCreate runs view setup, then data setup, then listener setup, and this
 * order matters. The tab host must be set up before tabs are added, and the department must be
 * read from the launching Intent before the action bar title uses its name. getDept and getHos
 * return the department and hospital read from that Intent. The tab text and divider colors are
 * recomputed on start and whenever the selected tab changes.
 */
package com.neusoft.gopaync.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.core.ui.activity.v4.SiFragmentActivity;
import com.neusoft.gopaync.doctor.fragment.DoctorTimeListFragment;
import com.neusoft.gopaync.doctor.fragment.DoctorTitleListFragment;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.department.data.HisDepartmentEntity;
import com.neusoft.gopaync.function.doctor.data.DoctorFilterData;
import com.neusoft.gopaync.function.doctor.data.DoctorOrderType;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.search.SearchActivity;

import java.util.Date;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class DoctorListNoFilterActivity extends SiFragmentActivity {

    private LayoutInflater inflater;
    private FragmentTabHost tabHost;

    private HisDepartmentEntity department;
    private HisHospitalEntity hospital;

    public interface DoctorScheduleService {

        /**
         * Fetches one page of a department's doctors in the given order. The filter is sent as the
         * POST body.
         */
        @POST("/doctor/v1.0/list/{type}/{deptid}/{order}/{pageno}.action")
        void getDoctorList(@Path("type")int departmentType, @Path("deptid")Long departmentId,
                           @Path("order")DoctorOrderType order, @Path("pageno")int page, @Body DoctorFilterData filter, ApiCallback<PaginationEntity<HisDoctorEntity>> result);

        @POST("/schedule/v1.0/list/day/{type}/{deptid}/{days}.action")
        void getDaysPre(@Path("type")int departmentType, @Path("deptid")Long departmentId,
                        @Path("days")int days, ApiCallback<List<Date>> result);

        @POST("/schedule/v1.0/list/month/{deptid}/{year}/{month}.action")
        void getDays(@Path("deptid")Long departmentId,
                        @Path("year")int year, @Path("month")int month, ApiCallback<List<Date>> result);
    }
    public HisDepartmentEntity getDept(){
        return department;
    }
    public HisHospitalEntity getHos(){
        return hospital;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_list_tab);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        inflater = LayoutInflater.from(this);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Tab fragments are placed into R.id.contentLayout using the support fragment manager.
        // This setup call must run before any addTab call.
        tabHost.setup(this, super.getSupportFragmentManager(), R.id.contentLayout);

    }

    @Override
    protected void initData() {

        // Precondition: the launching Intent carries a HisDepartmentEntity under "hisDept".
        // Without it, department stays null and the department.getName() call below throws a
        // NullPointerException.
        readIntentExtras();

        ActionBarHelper.getTitleBackImgbtnActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(DoctorListNoFilterActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        }, department.getName(), R.drawable.ico_search_blue);

        // 专家Tab
        TabHost.TabSpec specTitle = tabHost.newTabSpec("title").setIndicator(
                createTabIndicator("按专家预约"));
        // The null bundle means the fragment is created with no arguments.
        tabHost.addTab(specTitle, DoctorTitleListFragment.class, null);

        // 日期Tab
        TabHost.TabSpec specTime = tabHost.newTabSpec("time").setIndicator(
                createTabIndicator("按日期预约"));
        tabHost.addTab(specTime, DoctorTimeListFragment.class, null);

        // 默认切换到title
        tabHost.setCurrentTabByTag("title");
        // This call is needed because initListener has not yet registered the change listener, so
        // selecting "title" above does not trigger the coloring.
        refreshTabColors();

    }

    @Override
    protected void initListener() {
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                tabHost.setCurrentTabByTag(tabId);
                refreshTabColors();
            }
        });
    }

    private View createTabIndicator(String tabName) {
        // Inflating with a null parent means the layout_ attributes on the XML root are ignored.
        View tabIndicatorView = inflater.inflate(R.layout.view_doctor_list_tab_item, null);
        ((TextView) tabIndicatorView.findViewById(R.id.textview)).setText(tabName);

        return tabIndicatorView;
    }

    private void refreshTabColors() {
        // Every indicator view must contain R.id.textview and R.id.tab_divider, as
        // createTabIndicator builds them. Otherwise tv or divider would be null. For example, with
        // tab 1 current, tab 1 gets main-colored text and a blue divider, while tab 0 gets gray
        // text and a transparent divider.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {

            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(R.id.textview);

            View divider = tabHost.getTabWidget().getChildAt(i)
                    .findViewById(R.id.tab_divider);

            if (tabHost.getCurrentTab() == i) {

                tv.setTextColor(this.getResources().getColor(R.color.color_main));
                divider.setBackgroundColor(this.getResources()
                        .getColor(R.color.blue_button));

            } else {

                tv.setTextColor(this.getResources().getColor(R.color.gray));
                divider.setBackgroundColor(this.getResources().getColor(R.color.transparent));

            }

        }
    }
    /**
     * If there is no Intent, both fields stay null. A missing extra also leaves its field null. An
     * extra of another type makes the cast throw ClassCastException.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        // The keys "hisDept" and "hisHospital" must match the names the caller used when putting
        // the extras.
        department = (HisDepartmentEntity) intent.getSerializableExtra("hisDept");
        hospital = (HisHospitalEntity) intent.getSerializableExtra("hisHospital");

    }
}
