/*
 * Shows the outcome of a search as three stacked sections (doctors, departments and hospitals),
 * built from a serialized result object and a keyword string taken from the launching intent.
 * onCreate runs initView, initData and initEvent in that order. initView finds the views and
 * creates three empty lists, initData reads the intent, copies each section's entries into those
 * lists and binds them to adapters, and initEvent wires the clicks that open other screens. A
 * section with no entries is hidden, and its "more" link shows only when it has at least three
 * entries.
 */
package com.neusoft.gopaync.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.ui.ListViewForScrollView;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.department.BaseDepartmentActivity;
import com.neusoft.gopaync.doctor.DoctorListFilterActivity;
import com.neusoft.gopaync.doctor.DoctorSearchListActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.department.BaseDeptAdapter;
import com.neusoft.gopaync.function.department.data.BaseDeptEntity;
import com.neusoft.gopaync.function.doctor.FavoriteDoctorAdapter;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.hospitallist.HospitalListAdapter;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.search.data.SResultDTO;
import com.neusoft.gopaync.hospital.HospitalSearchListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果主页面
 */
public class SearchResultActivity extends SiActivity {
    private LinearLayout doctorLayout;          //医生大布局
    private LinearLayout deptLayout;            //科室大布局
    private LinearLayout hospitalLayout;        //医院大布局
    private ListViewForScrollView doctorListView;   //医生的结果列表
    private ListViewForScrollView deptListView;     //科室的结果列表
    private ListViewForScrollView hospitalListView; //医院的结果列表
    private ImageView divider1;          //医生结果和科室结果中间的分割线
    private ImageView divider2;          //科室结果和医院结果中间的分割线
    private TextView doctorMoreText;    //查看更多医生的链接
    private TextView deptMoreText;      //查看更多科室的链接
    private TextView hospitalMoreText;  //查看更多医院的链接
    /**
     * Stays null when there is no intent or no "data" extra; initData checks this before touching
     * any section.
     */
    private SResultDTO searchResult;        //搜索结果对象
    /**
     * The three lists are created once in initView and passed to the adapters as these same
     * instances, so a clicked row's position indexes the list that the adapter displays.
     */
    private List<HisDoctorEntity> doctors;
    private List<HisHospitalEntity> hospitals;
    private List<BaseDeptEntity> depts;
    private FavoriteDoctorAdapter doctorAdapter;
    private HospitalListAdapter hospitalAdapter;
    private BaseDeptAdapter deptAdapter;
    private ScrollView scrollView;
    /**
     * Search text read from the "keywords" extra and forwarded unchanged by each "more" link; null
     * if the extra is absent.
     */
    private String keywords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // The order is required: initData fills the lists and list views that initView creates,
        // and initEvent reads depts and the "more" link views set up earlier.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {                                                 //初始化控件和结果列表
        doctorLayout = (LinearLayout) findViewById(R.id.layoutDoctor);
        deptLayout = (LinearLayout) findViewById(R.id.layoutDept);
        hospitalLayout = (LinearLayout) findViewById(R.id.layoutHospital);
        doctorListView = (ListViewForScrollView) findViewById(R.id.listViewDoctor);
        deptListView = (ListViewForScrollView) findViewById(R.id.listViewDept);
        hospitalListView = (ListViewForScrollView) findViewById(R.id.listViewHospital);
        divider1 = (ImageView) findViewById(R.id.divider1);
        divider2 = (ImageView) findViewById(R.id.divider2);
        doctorMoreText = (TextView) findViewById(R.id.textViewDocMore);
        deptMoreText = (TextView) findViewById(R.id.textViewDeptMore);
        hospitalMoreText = (TextView) findViewById(R.id.textViewHosMore);
        scrollView = (ScrollView) findViewById(R.id.svMain);
        doctors = new ArrayList<HisDoctorEntity>();
        hospitals = new ArrayList<HisHospitalEntity>();
        depts = new ArrayList<BaseDeptEntity>();

    }

    @Override
    protected void initData() {
        readResultFromIntent();
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_search_result_title));
        // If the object exists but every section is empty, readResultFromIntent has already called
        // finish, yet this method keeps going: it builds adapters over empty lists and hides all
        // three sections.
        if (searchResult == null) {                                                                         //没有结果对象时页面已关闭，不再填充数据
            return;
        }
        if (searchResult.getDocts()!=null) {                                                               //分三个数组，取出搜索结果
            doctors.addAll(searchResult.getDocts().getList());
        }
        if (searchResult.getDepts()!=null) {
            depts.addAll(searchResult.getDepts().getList());
        }
        if (searchResult.getHoss()!=null) {
            hospitals.addAll(searchResult.getHoss().getList());
        }
        // Adapters are built after the lists are filled, so each list view shows the copied
        // entries as soon as it is bound.
        doctorAdapter = new FavoriteDoctorAdapter(this, doctors, null);
        deptAdapter = new BaseDeptAdapter(this, depts);
        hospitalAdapter = new HospitalListAdapter(this, hospitals, HospitalListAdapter.ClickType.Hospital,false);
        doctorListView.setAdapter(doctorAdapter);
        deptListView.setAdapter(deptAdapter);
        hospitalListView.setAdapter(hospitalAdapter);
        // For example, 0 doctors hides the section and divider1, 2 doctors keeps the section but
        // hides its link, and 5 doctors shows both.
        if (doctors.isEmpty()) {                                                                            //医生结果为空的时候，隐藏布局和分割线
            doctorLayout.setVisibility(View.GONE);
            divider1.setVisibility(View.GONE);
        } else if (doctors.size() < 3) {                                                                    //结果条数小于3条的时候，不显示“查看更多”链接
            doctorMoreText.setVisibility(View.GONE);
        }
        if (depts.isEmpty()) {
            deptLayout.setVisibility(View.GONE);
            divider2.setVisibility(View.GONE);
        } else if (depts.size() < 3) {
            deptMoreText.setVisibility(View.GONE);
        }
        // The hospital section comes last, so there is no divider after it to hide.
        if (hospitals.isEmpty()) {
            hospitalLayout.setVisibility(View.GONE);
        } else if (hospitals.size() < 3) {
            hospitalMoreText.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initEvent() {
        deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener()               //点击科室结果，直接跳转到对应科室的结果列表
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                intent.setClass(SearchResultActivity.this, DoctorListFilterActivity.class);
                // The position indexes depts, the same list the department adapter shows, and the
                // entry's id is sent under the "deptid" key.
                intent.putExtra("deptid", depts.get(position).getId());
                startActivity(intent);
            }
        });

        // The three "more" handlers differ only in the target activity; each passes the original
        // keywords under "keywords".
        doctorMoreText.setOnClickListener(new View.OnClickListener() {                          //查看更多
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SearchResultActivity.this, DoctorSearchListActivity.class);
                intent.putExtra("keywords", keywords);
                startActivity(intent);
            }
        });
        deptMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SearchResultActivity.this, BaseDepartmentActivity.class);
                intent.putExtra("keywords", keywords);
                startActivity(intent);
            }
        });
        hospitalMoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SearchResultActivity.this, HospitalSearchListActivity.class);
                intent.putExtra("keywords", keywords);
                startActivity(intent);
            }
        });
        // Runs after the sections are filled and hidden, returning the outer ScrollView to its
        // top.
        scrollView.smoothScrollTo(0, 0);
    }

    //设置数据
    private void readResultFromIntent() {                                                  //读取intent中的结果对象
        Intent intent = getIntent();
        // Without an intent, searchResult and keywords both stay null, so initData stops right
        // after the action bar is set up.
        if (intent == null) return;
        searchResult = (SResultDTO) intent.getSerializableExtra("data");
        // A section counts as empty when its container is null or its list has size zero. The
        // toast and close happen only when the object is missing or all three sections are empty.
        if (searchResult == null
                || ((searchResult.getDepts()==null || searchResult.getDepts().getList().size()==0)&&
                (searchResult.getDocts()==null || searchResult.getDocts().getList().size()==0)&&
                (searchResult.getHoss()==null || searchResult.getHoss().getList().size()==0))) {
            Toast.makeText(this, "未查到任何记录", Toast.LENGTH_LONG).show();
            // finish only asks for the activity to close, and this method goes on, so keywords is
            // still read and onCreate still runs initData and initEvent.
            finish();
        }
        keywords = intent.getStringExtra("keywords");
    }
}
