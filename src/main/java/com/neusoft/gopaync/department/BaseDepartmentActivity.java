/*
 * Shows a paged, pull-to-refresh list of departments found by a keyword search that is not tied to
 * a hospital, and opens a doctor list for the tapped department. onCreate builds the views, then
 * the search filter from the intent keyword, then wires the adapter and listeners, and finally
 * requests the first page. initView must run before initEvent because the adapter wraps the depts
 * list created there. The first load and pull-down replace depts, while pull-up appends the next
 * page. Every load goes through loadDepts, which posts the filter to SearchApi and updates the
 * shared depts list, pageNo and the refresh state from the callback.
 */
package com.neusoft.gopaync.department;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.doctor.DoctorListFilterActivity;
import com.neusoft.gopaync.doctor.DoctorSearchListActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.department.BaseDeptAdapter;
import com.neusoft.gopaync.function.department.data.BaseDeptEntity;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.function.search.data.FilterDTO;
import com.neusoft.gopaync.function.search.data.SResultDTO;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/*************************************************************
 * 无医院信息 科室列表查询
 */
public class BaseDepartmentActivity extends SiActivity {

    // 科室列表刷新组件
    private PullToRefreshListView refreshListView;
    // 科室列表
    private ListView listView;
    // 无数据时展示的布局
    private RelativeLayout emptyView;
    // 科室列表适配器
    private BaseDeptAdapter adapter;
    // 科室列表查询接口返回
    private List<BaseDeptEntity> depts;
    // 搜索器
    private FilterDTO filter;
    // 搜索关键字
    private String keyword;
    // 科室列表查询分页页码
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_base_list);
        // 初始化控件
        initView();
        // 初始化数据
        initData();
        // 添加控件事件
        initEvent();
        // 加载科室列表
        loadDepts(false);
    }

    @Override
    protected void initView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.deptListView);
        emptyView = (RelativeLayout) findViewById(R.id.emptyView);
        // Mode BOTH enables both gestures: pull-down reloads page 1 and pull-up appends the next
        // page.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 刷新列表时 允许列表滚动
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        listView = refreshListView.getRefreshableView();
        // The adapter made in initEvent keeps this same list instance, so loadDepts changes it in
        // place rather than replacing it.
        depts = new ArrayList<>();
    }

    @Override
    protected void initData() {
        // 读取查询关键字
        readKeyword();
        // 初始化搜索数据
        filter = new FilterDTO();
        // The filter is built once here; loadDepts only adds the current city before each request,
        // so the keyword stays fixed for the life of the screen.
        filter.setSearchType(FilterDTO.SearchType.DEPT);
        filter.setKeyword(keyword);
        // 标题栏
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, getResources().getString(R.string.activity_dept_list_title_default));
    }

    @Override
    protected void initEvent() {

        // Hidden at start; it is attached as the list's empty view only after a load leaves depts
        // empty.
        emptyView.setVisibility(View.GONE);
        // 配置科室列表适配器
        adapter = new BaseDeptAdapter(this, depts);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示最后一次刷新的时间
                refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);
                // 加载数据
                loadDepts(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新显示最后一次刷新的时间
                refreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        getString(R.string.pulltorefresh_last_refresh) + label);
                // 加载数据
                loadDepts(true);
            }
        });
        // 设置刷新列表点击事件
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                intent.setClass(BaseDepartmentActivity.this, DoctorListFilterActivity.class);
                // 位置包含列表头部，需通过列表自身的适配器取数据
                BaseDeptEntity de = (BaseDeptEntity) refreshListView.getRefreshableView().getAdapter().getItem(arg2);
                // The department id is the only data handed to the doctor list screen, under the
                // key deptid.
                intent.putExtra("deptid", de.getId());
                startActivity(intent);
            }
        });
    }

    // 加载科室数据方法
    private void loadDepts(boolean isRefresh) {

        // Page to request is 1 for the first load or a pull-down, otherwise one past the last page
        // number the server reported; for example, after a response with pageNo 2, a pull-up asks
        // for page 3.
        int page = 1;
        if (isRefresh) {
            page += pageNo;
        }

        SearchApi api = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), SearchApi.class).create();
        // Without a service no request is sent, so the refresh indicator is stopped here or it
        // would keep spinning.
        if (api == null) {
            refreshListView.onRefreshComplete();
            return;
        }

        // City is read from preferences on every call, so a city change is picked up by the next
        // load.
        filter.setCity(CityPrefs.getCityId(this));
        api.search(page, filter, new ApiCallback<SResultDTO>(this, new TypeReference<SResultDTO>() {
        }) {
            @Override
            public void onSuccess(int statusCode, List<Header> headers, SResultDTO responseBody) {

                // Clearing waits for the response, so on a pull-down the old rows stay visible
                // until then; a pull-up keeps them and appends.
                if (!isRefresh) {
                    depts.clear();
                }
                if (responseBody != null) {
                    PaginationEntity<BaseDeptEntity> deps = responseBody.getDepts();
                    if (deps != null) {
                        // pageNo comes from the response, not from the requested page, and is the
                        // base for the next pull-up.
                        pageNo = deps.getPageNo();
                        List<BaseDeptEntity> bds = deps.getList();
                        depts.addAll(bds);
                    }
                }
                adapter.notifyDataSetChanged();
                if (depts.isEmpty()) {
                    // 展示没有查到该关键字的缺省页面
                    listView.setEmptyView(emptyView);
                }
                // Runs on the success path as on failure so the pull header or footer returns to
                // rest.
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errCode, String errDetail, Throwable error) {

                // Only error codes from -9 to 9 that carry a non-empty detail are shown to the
                // user; all failures are logged.
                if (errCode > -10 && errCode < 10) {
                    if (StringUtils2.isNotEmpty(errDetail)) {
                        Toast.makeText(BaseDepartmentActivity.this, errDetail, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(DoctorSearchListActivity.class, errDetail);
                refreshListView.onRefreshComplete();
            }
        });
    }

    // 读取查询关键字
    private void readKeyword() {

        Intent intent = getIntent();
        // With no intent the keyword stays null and the filter carries no keyword.
        if (intent == null) {
            return;
        }

        keyword = intent.getStringExtra("keywords");
    }

    /**
     * 科室列表查询
     */
    public interface SearchApi {
        /**
         * The page number goes into the URL path and the filter is sent as the request body; the
         * result arrives through the callback.
         */
        @POST("/search/v1.0/search/{pageno}.action")
        void search(@Path("pageno") int pageno,
                    @Body FilterDTO body,
                    ApiCallback<SResultDTO> callback);
    }
}
