/*
 * Lets the user pick a region from a list fetched from the server and stores the choice as the
 * current city. onCreate runs initView, initData and initEvent in order: the views are found, the
 * current city name and an adapter over an empty list are set up, then the adapter is attached and
 * loadRegions fills the shared regionData list. A tapped row saves its AreaEntity through
 * CityPrefs and finishes with RESULT_OK and no extras, so callers read the choice from CityPrefs.
 */
package com.neusoft.gopaync.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.city.data.AreaEntity;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;

public class RegionSelectActivity extends SiActivity {

    private TextView cityNameView;
    private ListView regionListView;
    /**
     * Each row map holds the AreaEntity under "data" for saving and its name under "province" for
     * display. The adapter is bound to this list object, so it is changed in place rather than
     * replaced.
     */
    private List<Map<String,Object>> regionData;
    private SimpleAdapter regionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_select);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        cityNameView = (TextView) findViewById(R.id.edrugstore_textview_03);
        regionListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initData() {
        cityNameView.setText(CityPrefs.getCityName(getApplicationContext()));
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        }, getResources().getString(R.string.region_select));

        regionData = new ArrayList<>();
        // Binds only the "province" key to the row's text view; the adapter ignores the "data"
        // entry.
        regionAdapter = new SimpleAdapter(this, regionData, R.layout.view_region_select_item_province, new String[]{"province"}, new int[]{R.id.textViewProvince});
    }

    @Override
    protected void initEvent() {
        regionListView.setAdapter(regionAdapter);
        regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes regionData directly because the list view adds no header rows.
                CityPrefs.saveCity(getApplicationContext(), (AreaEntity) regionData.get(position).get("data"));
                Intent result = new Intent();
                setResult(RESULT_OK, result);
                finish();
            }
        });
        loadRegions();
    }

    private void loadRegions() {
        final ServiceBuilder<RegionService> serviceBuilder = new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), RegionService.class);
        RegionService regionService = serviceBuilder.create();
        // Without a service, the list stays empty and no message is shown.
        if (regionService == null) {
            return;
        }
        TypeReference typeReference = new TypeReference<List<AreaEntity>>() {
        };
        // 读取服务器端数据；
        regionService.getList(new ApiCallback<List<AreaEntity>>(this, typeReference) {

            @Override
            public void onSuccess(int statusCode, List<Header> headers, List<AreaEntity> response) {

                // Cleared before refilling so that a repeated load does not duplicate rows;
                // notifyDataSetChanged then redraws the list.
                regionData.clear();
                for (int i = 0; i < response.size(); i++) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put("data", response.get(i));
                    item.put("province", response.get(i).getName());
                    regionData.add(item);
                }
                regionAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, List<Header> headers, int errorCode, String errorMessage, Throwable throwable) {
                // Only codes from -9 to 9 with a non-empty message reach the user. For example,
                // code 5 shows a toast, while code 10 is only logged. Every failure is logged.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(errorMessage)) {
                        Toast.makeText(RegionSelectActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(RegionSelectActivity.class, errorMessage);
            }

        });

    }

}
