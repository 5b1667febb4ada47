/*
 * Lets the user type a place name, lists matching cities from RegionDatabase as the text changes,
 * and opens RegionSelectDistrictActivity for a tapped city. A RESULT_OK reply from that screen is
 * forwarded to this screen's own caller. The results list is created once in initData and shared
 * with the adapter, so each query clears and refills it in place and then notifies the adapter.
 * initData must run before initEvent, which attaches that adapter.
 */
package com.neusoft.gopaync.function.region;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.region.RegionDatabase;
import com.neusoft.gopaync.base.region.data.GB2260Data;
import com.neusoft.gopaync.base.util.InputUtils;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.db.DatabaseActivity;
import com.neusoft.gopaync.function.region.adapter.DistrictAdapter;

import java.util.ArrayList;
import java.util.List;

public class RegionSearchActivity extends DatabaseActivity<RegionDatabase> {

    private SearchView searchView;

    private ListView resultListView;

    private DistrictAdapter resultAdapter;

    private List<GB2260Data> results;

    private RegionDatabase repository;

    //选择的城市
    private GB2260Data selectedCity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_search);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        searchView = (SearchView) findViewById(R.id.searchView);
        resultListView = (ListView)findViewById(R.id.searchResultListView);
    }

    @Override
    protected void initData() {
         //获取操作本地数据库数据的方法对象
        repository = getHelper();
        // This same list object is read by the adapter and by the click handler; assigning a new
        // list here later would leave the adapter showing the old one.
        results = new ArrayList<>();
        resultAdapter = new DistrictAdapter(this, results);
    }

    @Override
    protected void initEvent() {
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes results, which matches the rows on screen because every
                // change to results is followed by notifyDataSetChanged.
                selectedCity = results.get(i);
                Intent intent = new Intent();
                intent.setClass(RegionSearchActivity.this, RegionSelectDistrictActivity.class);
                intent.putExtra("SelectData", selectedCity);
                // Code 103 is the only request code that onActivityResult acts on.
                startActivityForResult(intent, 103);
            }
        });
         // Expanded and then unfocused, so the search box appears open without holding focus when
         // the screen opens.
         searchView.setIconifiedByDefault(true);
        //SearchView 设置为直接展开
        searchView.onActionViewExpanded();
        searchView.setFocusable(false);
        searchView.clearFocus();
        //设置查询
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                //隐藏输入法
                InputUtils.closeInput(RegionSearchActivity.this, searchView);
                //SearchView失去焦点
                searchView.clearFocus();
                // Returning false lets the SearchView run its own submit handling as well.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //如果搜索关键字为空，清空搜索结果
                if(StringUtils2.isEmpty(newText)){
                    // Emptying the query removes the previous results instead of leaving them on
                    // screen.
                    results.clear();
                    resultAdapter.notifyDataSetChanged();
                }else{  //反之进行搜索
                    // Clearing first means a query with no match, or a null return, shows an empty
                    // list instead of the previous query's results.
                    results.clear();
                    List<GB2260Data> searchResults = repository.searchCities(newText);
                    if(searchResults!=null && !searchResults.isEmpty()){
                        results.addAll(searchResults);
                    }
                    resultAdapter.notifyDataSetChanged();
                 }
                // Returning false leaves suggestion handling to the SearchView.
                return false;
            }
        });
    }

    /**
     * 目标界面返回处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 103 with RESULT_OK is forwarded; a cancelled district pick leaves the search
        // screen open with its results.
        if(requestCode==103 && resultCode==RESULT_OK){//如果,当前界面需要根据返回的结果处理事务
            Intent intent =new Intent();//根据传递过来的intent对象，创建一个新的intent对象
            intent.putExtra("SelectData", data.getSerializableExtra("SelectData"));
            setResult(RESULT_OK,intent);//将返回结果告知上一个界面
            finish();//结束当前界面
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
