/*
 * Shows the provinces returned by RegionDatabase, each with its cities, in an expandable list. A
 * city tap opens RegionSelectDistrictActivity, and the search entry opens RegionSearchActivity.
 * Whatever those screens return with RESULT_OK under SelectData is copied into a new Intent for
 * this screen's caller, and this screen then finishes. initData loads the provinces and then each
 * province's cities before building the adapter.
 */
package com.neusoft.gopaync.function.region;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.region.RegionDatabase;
import com.neusoft.gopaync.base.region.data.GB2260Data;
import com.neusoft.gopaync.core.db.DatabaseActivity;
import com.neusoft.gopaync.city.view.ProvinceCityAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区
 */
public class RegionSelectMainActivity extends DatabaseActivity<RegionDatabase>{
    
    private TextView searchTextView;

    private ExpandableListView expandableListView;

    private ProvinceCityAdapter adapter;
    
    private  RegionDatabase repository;

    private List<GB2260Data> provinces;
    
    /**
     * Runs parallel to provinces: entry n holds the cities of provinces.get(n), which is how group
     * and child positions map to data.
     */
    private List<List<GB2260Data>> citiesByProvince;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_select_main);

       initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        searchTextView = (TextView)findViewById(R.id.textViewSearch);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListViewRegion);
    }

    @Override
    protected void initData() {
        //获取操作本地数据库数据的方法对象
        repository =  getHelper();
        provinces = repository.getProvinces();
        citiesByProvince = new ArrayList<>();
        // One getCities call per province, made in list order, keeps the two lists aligned; for
        // example, 3 provinces give 3 calls and 3 city lists.
        for(GB2260Data province:provinces){
            citiesByProvince.add(repository.getCities(province.getId()));
        }
        adapter = new ProvinceCityAdapter(this, provinces, citiesByProvince);
    }

    @Override
    protected void initEvent() {
        //进入行政区搜索界面
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(RegionSelectMainActivity.this,RegionSearchActivity.class);
                startActivityForResult(intent, 102);
            }
        });
        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view,
                                        int i, int i1, long l) {
                Intent intent = new Intent();
                intent.setClass(RegionSelectMainActivity.this, RegionSelectDistrictActivity.class);
                // i is the group (province) position and i1 the child (city) position, so this
                // picks the tapped city.
                intent.putExtra("SelectData", citiesByProvince.get(i).get(i1));
                startActivityForResult(intent, 101);
                // Returning false reports the click as not handled, so the default child-click
                // behaviour still runs.
                return false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 comes from a city pick and 102 from search; both reply the same way, so they share
        // one branch.
        if((requestCode==101||requestCode==102) && resultCode==RESULT_OK){//如果,当前界面需要根据返回的结果处理事务
            //根据传递过来的intent对象，创建一个新的intent对象
            Intent intent =new Intent();
            intent.putExtra("SelectData", data.getSerializableExtra("SelectData"));
            //将返回结果告知上一个界面
            setResult(RESULT_OK,intent);
            //结束当前界面
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
