/*
 * Lets the user pick a city from the local region database, grouped by province in an expandable
 * list. initData reads every province and then its cities, with one query per province. This
 * builds two parallel lists in which citiesByProvince entry i holds the cities of provinces entry
 * i. A child click writes the city's id, parent id and name to shared preferences and finishes
 * with RESULT_OK and no extras.
 */
package com.neusoft.gopaync.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.region.RegionDatabase;
import com.neusoft.gopaync.base.region.data.GB2260Data;
import com.neusoft.gopaync.city.view.ProvinceCityAdapter;
import com.neusoft.gopaync.core.db.DatabaseActivity;
import com.neusoft.gopaync.core.util.PrefUtils;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.util.ArrayList;
import java.util.List;

public class RegionSelectOtherActivity extends DatabaseActivity<RegionDatabase> {

    private ExpandableListView                        regionListView;
    private ProvinceCityAdapter                       regionAdapter;
    private List<GB2260Data>                          provinces;
    /**
     * Must stay index-aligned with provinces, because a clicked group position indexes both lists.
     */
    private List<List<GB2260Data>>                    citiesByProvince;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_select_other);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        regionListView = (ExpandableListView) findViewById(R.id.expandableListViewRegion);
    }

    @Override
    protected void initData() {
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        }, getResources().getString(R.string.region_select));

        // The RegionDatabase comes from getHelper on DatabaseActivity.
        RegionDatabase regionDatabase = getHelper();
        // 获取省份
        provinces = regionDatabase.getProvinces();
        // 获取城市
        citiesByProvince = new ArrayList<List<GB2260Data>>();
        for (GB2260Data province : provinces) {
            // 获取省份下面的城市
            List<GB2260Data> cities = regionDatabase.getCities(province.getId());
            citiesByProvince.add(cities);
        }

        regionAdapter = new ProvinceCityAdapter(this, provinces, citiesByProvince);
    }

    @Override
    protected void initEvent() {
        regionListView.setAdapter(regionAdapter);
        regionListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                GB2260Data city = citiesByProvince.get(groupPosition).get(childPosition);
                saveRegionSelection(city);
                // Returning false leaves the click unconsumed; saveRegionSelection has already
                // called finish.
                return false;
            }
        });
    }

    private void saveRegionSelection(GB2260Data city) {
        // Stored under fixed preference keys that any reader of the selection must use by the same
        // names.
        PrefUtils.setSharePref(getApplicationContext(), "edrugstore_region_id", city.getId());
        PrefUtils.setSharePref(getApplicationContext(), "edrugstore_region_parent_id", city.getParentid());
        PrefUtils.setSharePref(getApplicationContext(), "edrugstore_region_name", city.getName());

        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
    }

}
