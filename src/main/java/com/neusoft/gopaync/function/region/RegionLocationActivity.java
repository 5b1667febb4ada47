/*
 * Shows the current region as province, city and district, lists that city's districts, and
 * returns the one chosen to the caller. onCreate runs initView, initData and initEvent in that
 * order, because initEvent uses the views and the list that the first two set up. The starting
 * district comes from the CurCity extra or, when that is absent, from RegionStore, and
 * RegionDatabase supplies its parents. A row pick is saved through RegionStore before returning,
 * while a pick made via the switch screen is passed back unchanged under the same SelectData key.
 */
package com.neusoft.gopaync.function.region;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.region.RegionDatabase;
import com.neusoft.gopaync.base.region.RegionStore;
import com.neusoft.gopaync.base.region.data.GB2260Data;
import com.neusoft.gopaync.core.db.DatabaseActivity;
import com.neusoft.gopaync.function.region.adapter.DistrictAdapter;

import java.util.List;

/**
 * 城市地区定位界面
 */

public class RegionLocationActivity extends DatabaseActivity<RegionDatabase>{

    private TextView curCityText;

    private TextView switchText;

    private ListView districtListView;

    private RegionDatabase repository;
    
    private GB2260Data curCity;

    private DistrictAdapter districtAdapter;

    private List<GB2260Data> districts;

    //当前城市的市信息
    private GB2260Data city;

    //当前城市的省信息
    private GB2260Data province;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_location);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 matches the switch launch in initEvent. On RESULT_OK the picked item is
        // copied into a new Intent and this screen closes too, so the caller gets the deeper pick
        // directly; a cancel keeps this screen open.
        if(requestCode==100 && resultCode==RESULT_OK){//如果,当前界面需要根据返回的结果处理事务
            Intent intent =new Intent();//根据传递过来的intent对象，创建一个新的intent对象
            intent.putExtra("SelectData", data.getSerializableExtra("SelectData"));
            setResult(RESULT_OK,intent);//将返回结果告知上一个界面
            finish();//结束当前界面
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected void initView() {
        //当前定位到的位置城市地区
        curCityText = (TextView) findViewById(R.id.textViewCurCity);
        //切换按钮
        switchText = (TextView)findViewById(R.id.textViewSwitch);
        //区域列表
        districtListView = (ListView)findViewById(R.id.listViewDistrict);
    }

    @Override
    protected void initData() {
        //获取操作本地数据库数据的方法对象
        repository = getHelper();
        //获取上一个Activity传递过来的数据
        Intent intent = getIntent();
        // Null when the caller passed no CurCity extra, which triggers the fallback below.
        this.curCity = (GB2260Data)intent.getSerializableExtra("CurCity");

        if(curCity==null){
            curCity = RegionStore.loadRegion(this);
        }

        // Climbs the parent chain twice: the district's parentid gives the city, and the city's
        // parentid gives the province shown in the header.
        city = repository.getDetailById(curCity.getParentid());

        province = repository.getDetailById(city.getParentid());

        // Loaded by the city's id, so the list shows the districts under the city rather than
        // anything under curCity.
        districts = repository.getDistricts(city.getId());
        // onItemClick reads districts by the clicked position, so the adapter must be built on
        // this same list.
        districtAdapter = new DistrictAdapter(this,districts);
    }

    @Override
    protected void initEvent() {
        //显示当前城市信息
        curCityText.setText( province.getName() + " - " + city.getName() + " - " + curCity.getName());
        //跳转到地区选择界面，切换当前定位城市
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(RegionLocationActivity.this,RegionSelectMainActivity.class);
                // Code 100 routes the reply to the branch in onActivityResult.
                startActivityForResult(intent,100);
            }
        });
        //显示当前定位城市的行政区
        districtListView.setAdapter(districtAdapter);
        //行政区选择
        districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //获取选择的行政区数据
                GB2260Data district = districts.get(i);
                //重新设置返回Intent
                Intent intent = new Intent();
                // Saved through RegionStore, the same store initData reads when no CurCity extra
                // arrives.
                intent.putExtra("SelectData", district);
                //将选择的行政区存储为当前使用行政区
                RegionStore.saveRegion(RegionLocationActivity.this, district);
                //返回结果数据
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
