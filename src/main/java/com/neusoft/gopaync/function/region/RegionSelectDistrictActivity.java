/*
 * Lists the districts of the city passed in the SelectData extra and returns the district the user
 * taps. The tapped district is saved through RegionStore and sent back under the same SelectData
 * key, so the request and the reply share one key. initData must run before initEvent, which reads
 * the city name and the district list that initData loads.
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

public class RegionSelectDistrictActivity extends DatabaseActivity<RegionDatabase>{

    private TextView cityNameText;

    private ListView districtListView;

    private DistrictAdapter districtAdapter;

    private RegionDatabase repository;

    private List<GB2260Data> districts;

    /**
     * Holds the incoming city until a row is tapped, then the tapped district; the title is set
     * from it in initEvent before that replacement.
     */
    private GB2260Data selectedDistrict;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_select_district);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        cityNameText = (TextView)findViewById(R.id.textViewCurCity);
        districtListView = (ListView) findViewById(R.id.listViewDistrict);
    }

    @Override
    protected void initData() {
        //获取上一个界面传递过来的数据
        Intent intent = getIntent();
        //选择的城市数据
        selectedDistrict = (GB2260Data)intent.getSerializableExtra("SelectData");
        //获取操作本地数据库数据的方法对象
        repository = getHelper();
        // Districts are looked up by the incoming item's id, so the extra has to be a city for
        // this list to show its districts.
        districts = repository.getDistricts(selectedDistrict.getId());
        districtAdapter = new DistrictAdapter(this, districts);
    }

    @Override
    protected void initEvent() {
        cityNameText.setText(selectedDistrict.getName());
        districtListView.setAdapter(districtAdapter);
        districtListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list the adapter was built on.
                selectedDistrict = districts.get(i);
                Intent intent = new Intent();
                intent.putExtra("SelectData", selectedDistrict);
                //将选择的行政区存储为当前使用行政区
                RegionStore.saveRegion(RegionSelectDistrictActivity.this, selectedDistrict);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
