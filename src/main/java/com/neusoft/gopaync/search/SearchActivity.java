/*
 * Lets the user type a keyword, posts it with the current city id to a search endpoint, and on a
 * non-null result saves the keyword to history before opening the result screen. onCreate runs
 * initView, initData and initEvent in that order, and each step builds on the views and adapter
 * created by the one before. History lives in historyItems, the same list the adapter shows, and
 * is saved to SharedPreferences as one '^'-joined string. The action bar search button, a history
 * click and the keyboard search or Enter key all lead to performSearch.
 */
package com.neusoft.gopaync.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.city.info.CityPrefs;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.search.SearchHistoryAdapter;
import com.neusoft.gopaync.function.search.data.FilterDTO;
import com.neusoft.gopaync.function.search.data.SResultDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.client.Header;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * 通用搜索界面
 * 
 */
public class SearchActivity extends SiActivity {
    private ActionBar actionBar;

    private AutoCompleteTextView searchInput;

    private ListView historyList;

    private SearchHistoryAdapter adapter;

    private Button clearButton;

    /**
     * This is the very list given to the adapter, oldest first and newest last, so editing it and
     * calling notifyDataSetChanged is how the history view updates.
     */
    private List<String> historyItems;

    /**
     * This preference file is named "History_Search", and the whole history is kept under its
     * single key "History".
     */
    private SharedPreferences historyPrefs;

    private LoadingDialog2 progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The order matters: initData takes searchInput from the action bar and builds the
        // adapter, and initEvent then attaches that adapter and those listeners.
        initView();
        initData();
        initEvent();

        // 自动打开软键盘
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread 500 ms after onCreate, by which time
                // initData has already focused searchInput.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(searchInput, 2);
            }
        }, 500);
    }

    @Override
    protected void initView() {
        historyList = (ListView) findViewById(R.id.listViewHistory);
        clearButton = (Button) findViewById(R.id.buttonClearHistory);
        progressDialog = LoadingDialog2.createProgrssDialog(this);

    }

    @Override
    protected void initData() {
        actionBar = ActionBarHelper.getHomeSearchActionBar(getSupportActionBar(), new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回按钮
                onBackPressed();
            }
        }, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 搜索按钮
                String keyword = searchInput.getText().toString();
                performSearch(keyword);
            }
        });

        // The input lives in the action bar's custom view, so it exists only after
        // getHomeSearchActionBar has returned; the listeners set up in initEvent rely on it being
        // non-null.
        searchInput = (AutoCompleteTextView) actionBar.getCustomView().findViewById(R.id.autoCompleteTextViewSearch);

        historyItems = new ArrayList<String>();
        historyPrefs = getSharedPreferences("History_Search", Context.MODE_PRIVATE);
        String combinedHistory = historyPrefs.getString("History", "");
        // The caret is escaped because split takes a regex. For example, "a^b^" gives ["a","b"],
        // since trailing empty parts are dropped, and "" gives [""], which the empty check below
        // skips.
        String[] historyArray = combinedHistory.split("\\^");
        for (String item : historyArray) {
            if (!StringUtils2.isEmpty(item)) {
                historyItems.add(item);
            }
        }
        adapter = new SearchHistoryAdapter(this, historyItems);
        searchInput.requestFocus();
        searchInput.setFocusableInTouchMode(true);
    }

    @Override
    protected void initEvent() {
        historyList.setAdapter(adapter);
        historyList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 搜索记录点击后立即执行查询
                String keyword = historyItems.get(position);
                searchInput.setText(keyword);
                performSearch(keyword);
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //点击清楚按钮
                historyPrefs.edit().remove("History").commit();
                // The preference is removed with a blocking commit first; clearing the shared list
                // and notifying then empties the view.
                historyItems.clear();
                adapter.notifyDataSetChanged();
            }
        });

        // 搜索框在输入法里单击搜索或回车时触发查询
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Since && binds tighter than ||, this fires on the IME search action or on a
                // non-null Enter key event; event is null for plain IME actions. Returning true
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String keywords = searchInput.getText().toString();
                    performSearch(keywords);
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * The keyboard is hidden first, then the keyword is checked, the loading dialog shown and the
     * request sent; the callbacks hide the dialog again and either update history and navigate, or
     * report the error.
     */
    private void performSearch(final String keyword) {
        hideSoftInput();
        
        // 判断关键字是否有
        if (StringUtils2.isEmpty(keyword)) {
            // An empty keyword returns before any dialog or request. The check uses the untrimmed
            // text, while the request sends the trimmed one.
            Toast.makeText(SearchActivity.this, "请输入要搜索的医生姓名、医院名称或科室名称", Toast.LENGTH_LONG).show();
            return;

        }
        // 查询请求
        if (progressDialog != null && !progressDialog.isShow()) {
            // The dialog is shown only when it isn't already visible, so repeated triggers don't
            // stack loaders.
            progressDialog.showLoading(null);
        }
        //构建查询参数
        FilterDTO params = new FilterDTO();
        params.setCity(CityPrefs.getCityId(this));
        params.setKeyword(keyword.trim());
        //创建service服务
        ServiceBuilder<SearchService> seachBuilder = new ServiceBuilder<SearchService>(this,
                HttpUrlStore.loadBaseHttpUrl(this), SearchService.class);
        // If create returns null, the dialog is hidden so the loader can't stay on screen, and the
        // method returns without any message.
        SearchService service = seachBuilder.create();
        //判断服务是否为空
        if (service == null) {
            if (progressDialog != null && progressDialog.isShow()) {
                progressDialog.hideLoading();
            }
            return;
        }
        //请求网络服务
        service.searchGroup(params, new ApiCallback<SResultDTO>(this, new TypeReference<SResultDTO>() {
        }) {

            @Override
            public void onSuccess(int method, List<Header> headers, SResultDTO object) {
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
                if (object != null) {
                    // 记录历史
                    boolean addHistory = true;
                    // Duplicates are compared after trimming both sides, so with history ["flu"]
                    // the input " flu " is not added again.
                    for (String str : historyItems) {
                    	//判断前后关键字是否有相同
                        if (keyword.trim().equals(str.trim())) {
                            addHistory = false;
                            break;
                        }
                    }
                    //更新历史
                    if (addHistory) {
                        // With exactly 10 entries, the oldest at index 0 is dropped before
                        // appending, so the list stays at 10.
                        if (historyItems.size() == 10) {
                            historyItems.remove(0);
                        }
                        historyItems.add(keyword.trim());
                        SharedPreferences.Editor edit = historyPrefs.edit();
                        edit.putString("History", joinHistory(historyItems)).commit();
                        adapter.notifyDataSetChanged();
                    }

                    // 跳转到搜索结果界面
                    Intent intent = new Intent();
                    intent.setClass(SearchActivity.this, SearchResultActivity.class);
                    intent.putExtra("data", object);
                    // The raw keyword passed here may still have surrounding spaces, unlike the
                    // stored history entry.
                    intent.putExtra("keywords", keyword);
                    startActivity(intent);

                } else {//未查询到记录
                    // A null body counts as no match: history is left alone and no screen is
                    // opened.
                    Toast.makeText(SearchActivity.this, "未查到任何记录", Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(int method, List<Header> headers, int errorCode, String msg, Throwable e) {
                // Only codes from -9 to 9 with a non-empty message are shown to the user; every
                // failure is logged, and the dialog is hidden in all cases.
                if (errorCode > -10 && errorCode < 10) {
                    if (StringUtils2.isNotEmpty(msg)) {
                        Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                }
                Logger.e(SearchActivity.class, msg);
                if (progressDialog != null && progressDialog.isShow()) {
                    progressDialog.hideLoading();
                }
            }
        });
    }

    /**
     * Empty items are skipped and each kept item gets a trailing caret, so ["a","b"] becomes
     * "a^b^", which the split in initData reads back as the same two items.
     */
    private String joinHistory(List<String> strings) {
        StringBuilder strBuilder = new StringBuilder();
        for (String item : strings) {
            if (!StringUtils2.isEmpty(item)) {
                strBuilder.append(item);
                strBuilder.append("^");
            }
        }
        return strBuilder.toString();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the activity finishes, so it doesn't linger over the
        // previous screen.
        hideSoftInput();
        super.onBackPressed();
    }

    /**
     * This is a Retrofit interface: FilterDTO is sent as the request body, and the void method
     * with a callback runs asynchronously, reporting back through onSuccess or onFailure.
     */
    public interface SearchService {
        @POST("/search/v1.0/search/group.action")
        void searchGroup(@Body FilterDTO params, ApiCallback<SResultDTO> callback);
    }
}
