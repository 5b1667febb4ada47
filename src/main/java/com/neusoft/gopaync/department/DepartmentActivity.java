/*
 * Shows the departments of one hospital, passed in by the intent, as two linked lists: first-level
 * divisions and the sub-departments of the selected division. initData reads the hospital, sets
 * the title and the detail link, and starts loadDivisions. When the division list arrives, the
 * first row is selected and loadDepartments fetches its sub-departments. Tapping a division clears
 * the sub-department list and reloads it, and tapping a sub-department opens its doctor list. The
 * divisions and departments lists are shared with their adapters and changed in place, each change
 * followed by notifyDataSetChanged, and one progress dialog covers both requests.
 */
package com.neusoft.gopaync.department;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.doctor.DoctorListNoFilterActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.department.DivisionAdapter;
import com.neusoft.gopaync.function.department.SubDeptAdapter;
import com.neusoft.gopaync.function.department.data.DivisionEntity;
import com.neusoft.gopaync.function.department.data.HisDepartmentEntity;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.hospital.HospitalDetailActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.POST;
import retrofit.http.Path;

// 科室

/**
 * 有医院信息 科室列表查询
 */
public class DepartmentActivity extends SiActivity {

    /**
     * 加载医院辖内 一级科室及二级科室API
     */
    public interface DepartmentApi {
        @POST("/division/v1.0/list/{hosid}.action")
        void getDivisionList(@Path("hosid") Long id,
                             ApiCallback<List<DivisionEntity>> callback);

        @POST("/hisdept/v1.0/list/{hosid}/{divisionid}.action")
        void getDepartmentList(@Path("hosid") Long id,
                               @Path("divisionid") Long did,
                               ApiCallback<List<HisDepartmentEntity>> callback);
    }

    private TextView detailText;// 医院详情
    private ListView divisionListView;// 医院科室大类列表
    private ListView departmentListView;// 二级科室列表
    /**
     * Backing list of divisionAdapter; the instance is created once in initData and never
     * replaced.
     */
    private List<DivisionEntity> divisions;
    private DivisionAdapter divisionAdapter;
    /**
     * Backing list of departmentAdapter; loadDepartments only appends, so whoever starts a load
     * clears it first.
     */
    private List<HisDepartmentEntity> departments;
    private SubDeptAdapter departmentAdapter;

    /**
     * Shared by both loads and shown only if not already showing, so a division load followed by
     * its first sub-department load keeps one dialog open until the second one finishes.
     */
    private LoadingDialog2 progressDialog;

    /**
     * Read from the hospitalGo extra; false hides the detail link and its divider.
     */
    private boolean showDetail = true; // 是否展示医院详情

    private HisHospitalEntity hospital;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 插入布局
        setContentView(R.layout.activity_department_list);

        // initView must come before initData, because initData toggles detailText and its loads
        // use the dialog created here.
        initView();
        // 初始化数据
        initData();
        // 添加控件事件
        initEvent();
    }

    @Override
    protected void initView() {

        detailText = (TextView) findViewById(R.id.textViewDetail);
        divisionListView = (ListView) findViewById(R.id.listView);
        departmentListView = (ListView) findViewById(R.id.subListView);

        progressDialog = LoadingDialog2.createProgrssDialog(this);
    }

    @Override
    protected void initData() {
        // 读取上个页面传值
        readIntent();
        // 标题
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出页面
                onBackPressed();
            }
        }, hospital.getName());
        divisions = new ArrayList<>();
        departments = new ArrayList<>();
        if (!showDetail) {
            detailText.setVisibility(View.GONE);
            findViewById(R.id.detailDivider).setVisibility(View.GONE);
        } else {
            detailText.setVisibility(View.VISIBLE);
            findViewById(R.id.detailDivider).setVisibility(View.VISIBLE);
        }
        // 科室列表
        loadDivisions();
    }

    /**
     * The request started in initData answers through its callback, which uses the two adapters
     * created here; the lists they wrap already exist from initData.
     */
    @Override
    protected void initEvent() {
        // 配置科室大类列表Adapter
        divisionAdapter = new DivisionAdapter(this, divisions);
        // 配置二级科室列表Adapter
        departmentAdapter = new SubDeptAdapter(this, departments);

        divisionListView.setAdapter(divisionAdapter);
        departmentListView.setAdapter(departmentAdapter);

        // 医院详情点击
        detailText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(DepartmentActivity.this, HospitalDetailActivity.class);
                // The hospital goes to the detail screen under the key hospitalEntity, not the
                // hospitalData key it arrived under.
                intent.putExtra("hospitalEntity", hospital);

                startActivity(intent);
            }
        });

        // 一级科室列表数据点击事件
        divisionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // 设置选中一级科室列表项(position)
                divisionAdapter.setSelection(position);
                // 刷新列表显示
                divisionAdapter.notifyDataSetChanged();
                // 更新二级科室列表
                departments.clear();
                // 刷新二级科室
                departmentAdapter.notifyDataSetChanged();
                // Clearing and notifying before the load empties the right-hand list at once, so
                // the new division's results are not appended to the old division's
                // sub-departments.
                loadDepartments(divisions.get(position).getId());
            }
        });

        // 二级科室列表数据点击事件
        departmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Indexing departments directly works because this plain ListView has no header
                // rows, so the click position matches the list index.
                HisDepartmentEntity de = departments.get(i);
                Intent intent = new Intent();
                intent.setClass(DepartmentActivity.this, DoctorListNoFilterActivity.class);
                intent.putExtra("hisDept", de);
                intent.putExtra("hisHospital", hospital);
                startActivity(intent);
            }
        });
    }

    // 读取上个页面传值
    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // initData uses this hospital's name for the title, and both loads use its id.
        hospital = (HisHospitalEntity) intent.getSerializableExtra("hospitalData");
        // A missing extra defaults to true, so the detail link is shown unless the caller passes
        // false.
        showDetail = intent.getBooleanExtra("hospitalGo", true);
    }

    // 加载医院科室大类列表
    private void loadDivisions() {

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        DepartmentApi api = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), DepartmentApi.class).create();
        if (api == null) {
            return;
        }
        api.getDivisionList(hospital.getId(), new ApiCallback<List<DivisionEntity>>(this, new TypeReference<List<DivisionEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<DivisionEntity> responseBody) {

                // 一级科室
                divisions.clear();
                divisions.addAll(responseBody);
                // 默认选中第一行
                divisionListView.setItemChecked(0, true);
                // Row 0 is both checked in the ListView and marked in the adapter, so the
                // highlighted division matches the sub-departments loaded next.
                divisionAdapter.setSelection(0);
                divisionAdapter.notifyDataSetChanged();
                // 没有一级科室时 不再加载二级科室
                if (responseBody.isEmpty()) {
                    // With no divisions there is no second request to close the dialog, so it is
                    // hidden here; otherwise it stays open until loadDepartments finishes.
                    if (progressDialog != null && progressDialog.isShow()) {
                        progressDialog.hideLoading();
                    }
                    return;
                }
                // 二级科室
                loadDepartments(responseBody.get(0).getId());
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errDetail, Throwable error) {

                // Codes from -9 to 9 with a detail message are shown as a toast; every failure is
                // logged and the dialog is closed.
                if (errCode > -10 && errCode < 10) {
                    if (StringUtils2.isNotEmpty(errDetail)) {
                        Toast.makeText(DepartmentActivity.this, errDetail, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DepartmentActivity.class, errDetail);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    /**
     * 根据一级科室查询二级科室列表
     */
    private void loadDepartments(Long dlId) {

        if (progressDialog != null && !progressDialog.isShow()) {
            progressDialog.showLoading(null);
        }
        DepartmentApi api = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), DepartmentApi.class).create();
        if (api == null) {
            return;
        }
        // The hospital id and the chosen division id both go into the URL path.
        api.getDepartmentList(hospital.getId(), dlId, new ApiCallback<List<HisDepartmentEntity>>(this, new TypeReference<List<HisDepartmentEntity>>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<HisDepartmentEntity> responseBody) {

                // Appends without clearing; because the list starts empty and the division click
                // clears it, the result is the full list for the selected division.
                departments.addAll(responseBody);
                departmentAdapter.notifyDataSetChanged();
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errDetail, Throwable error) {

                if (errCode > -10 && errCode < 10) {
                    if (StringUtils2.isNotEmpty(errDetail)) {
                        Toast.makeText(DepartmentActivity.this, errDetail, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DepartmentActivity.class, errDetail);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

}
