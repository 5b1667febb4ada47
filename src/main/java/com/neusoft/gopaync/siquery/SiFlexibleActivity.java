/*
 * Shows a person's flexible-employment payment records, looked up by the "AID" intent extra, in a
 * pull-to-refresh list that a drop-down filter controls. On start, the code first asks the server
 * for the total amount due. If that amount is positive, a centred popup shows it and the list
 * loads only when the popup is dismissed; otherwise, or if the request fails, the list loads at
 * once. Every list load reads the shared fields queryType, startDate, endDate and currentPage. The
 * drop-down handlers write those fields before they reload from page 1, and pulling up asks for
 * the page after currentPage.
 */
package com.neusoft.gopaync.siquery;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.ui.DateRangePickerDialog;
import com.neusoft.gopaync.base.ui.LoadingDialog2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.core.net.cookie.CookieStore;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshBase;
import com.neusoft.gopaync.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;
import com.neusoft.gopaync.function.pagination.PaginationEntity;
import com.neusoft.gopaync.siquery.adapter.PersonArrearageAdapter;
import com.neusoft.gopaync.siquery.data.PersonArrearageItem;
import com.neusoft.gopaync.siquery.data.PersonTotalArrearage;
import com.neusoft.gopaync.siquery.data.SiQueryApi;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit.client.Header;

public class SiFlexibleActivity extends SiActivity {
  
  private ActionBar actionBar;
  private RelativeLayout totalPopupView;
  
  private TextView searchText;
  private FrameLayout searchContainer;
  private ImageView searchLeftIcon;
  private ImageView searchRightIcon;
  private PullToRefreshListView resultListView;
  private RelativeLayout emptyView;
  
  private PopupWindow dropDownPopup;
  private ArrayAdapter<String> dropDownAdapter;
  
  private PopupWindow totalPopup;
  
  private View.OnClickListener searchClickListener;
  
  private ListView listView;
  private List<PersonArrearageItem> items;
  private PersonArrearageAdapter adapter;
  
  /**
   * Filter state reused by the pull-to-refresh handlers and by the dismiss handler of the total
   * popup. The drop-down sets queryType to the chosen item's position plus one. Quick options send
   * "0" for both dates, and the custom range sends yyyyMMdd strings.
   */
  private String queryType = "1";
  private String startDate = "0";
  private String endDate = "0";
  
  /**
   * The last page number the server confirmed. Only a successful response updates it, so a failed
   * next-page request keeps the old value and the next pull up asks for the same page again.
   */
  private int currentPage = 1;
  
  private String aid;
  
  private LoadingDialog2 loadingDialog;
  
  /**
   * Captured when the total popup is shown so that its dismiss handler can restore the window's
   * full opacity.
   */
  private WindowManager.LayoutParams windowParams;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_si_flexible);
    // The order matters: initData creates items and searchClickListener, and initEvent hands both
    // to the adapter and the click handlers.
    initView();
    initData();
    initEvent();
  }
  
  @Override
  protected void initView() {
    loadingDialog = LoadingDialog2.createProgrssDialog(this);
    searchText = (TextView) findViewById(R.id.textViewSearch);
    searchLeftIcon = (ImageView) findViewById(R.id.imageViewSearchLeft);
    searchRightIcon = (ImageView) findViewById(R.id.imageViewSearchRight);
    searchContainer = (FrameLayout) findViewById(R.id.frameLayout);
    
    resultListView = (PullToRefreshListView) findViewById(R.id.listViewResult);
    // BOTH enables pull down, which reloads page 1, and pull up, which loads the next page.
    resultListView.setMode(PullToRefreshBase.Mode.BOTH);
    resultListView.setScrollingWhileRefreshingEnabled(true);
    listView = resultListView.getRefreshableView();
    
    emptyView = (RelativeLayout) findViewById(R.id.emptyView);
    
    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated once with no parent; it becomes the content of totalPopup the first time that popup
    // is built.
    totalPopupView = (RelativeLayout) layoutInflater.inflate(R.layout.view_si_query_flexible_total_popup,
        null);
  }
  
  @Override
  protected void initData() {
    
    // If the extra is missing or empty, the activity shows a toast and calls finish, but
    // initialization still carries on after this call.
    loadAidFromIntent();
    
    items = new ArrayList<PersonArrearageItem>();
    
    actionBar = ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    }, getResources().getString(R.string.activity_si_flexiblecost_title));
    
    searchClickListener = new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        showDropDown();
      }
    };
    
    // The adapter's last position is treated as the custom date range in showDropDown; all other
    // positions are quick options.
    String[] dropDownItems = getResources().getStringArray(R.array.si_query_drop_items);
    dropDownAdapter = new ArrayAdapter<String>(this, R.layout.view_si_query_drop_item,
        android.R.id.text1, dropDownItems);
    
  }
  
  @Override
  protected void initEvent() {
    
    searchText.setOnClickListener(searchClickListener);
    searchContainer.setOnClickListener(searchClickListener);
    
    adapter = new PersonArrearageAdapter(this, items);
    resultListView.setAdapter(adapter);
    
    resultListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String updateTime = DateUtils.formatDateTime(SiFlexibleActivity.this.getApplicationContext(),
            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_ALL);
        resultListView.getLoadingLayoutProxy().setLastUpdatedLabel(
            getString(R.string.pulltorefresh_last_refresh) + updateTime);
        // 根据筛选条件查询最近数据
        loadList(false, queryType, startDate, endDate, aid);
      }
      
      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        String updateTime = DateUtils.formatDateTime(SiFlexibleActivity.this.getApplicationContext(),
            System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_ALL);
        resultListView.getLoadingLayoutProxy().setLastUpdatedLabel(
            getString(R.string.pulltorefresh_last_refresh) + updateTime);
        // 查询下一页
        loadList(true, queryType, startDate, endDate, aid);
      }
    });
    
    // Posted to the root view so the call runs after layout. showTotalPopup sizes itself from view
    // widths, which read as 0 before layout.
    findViewById(R.id.root).post(new Runnable() {
      
      @Override
      public void run() {
        loadTotalArrearage(aid);
      }
    });
  }
  
  /**
   * 查询列表
   * 
   * @param isNextPage 是否为下页
   */
  private void loadList(boolean isNextPage, String queryType, String startDate, String endDate,
      String aid) {
    // A fresh query empties the list at once, so the old results do not stay on screen while the
    // request runs.
    if (!isNextPage) {
      items.clear();
      adapter.notifyDataSetChanged();
    }
    
    // Example: with currentPage 2, pulling up requests page 3, and a fresh load always requests
    // page 1.
    int pageNo = 1;
    if (isNextPage) {
      pageNo = currentPage + 1;
    }
    
    CookieStore cookieStore = new CookieStore(this);
    // The dialog is shown only if it is not already up, so overlapping loads do not stack dialogs.
    if (loadingDialog != null && !loadingDialog.isShow()) {
      loadingDialog.showLoading(null);
    }
    SiQueryApi siQueryApi = new ServiceBuilder<SiQueryApi>(this, HttpUrlStore.loadBaseHttpUrl(this),
        SiQueryApi.class).setCookie(cookieStore).create();
    
    // If the service cannot be built, the code still hides the dialog and ends the refresh, so the
    // list does not stay stuck in its refreshing state.
    if (siQueryApi == null) {
      if (loadingDialog != null && loadingDialog.isShow()) {
        loadingDialog.hideLoading();
      }
      resultListView.onRefreshComplete();
      return;
    }
    
    ApiCallback<PaginationEntity<PersonArrearageItem>> callback = new ApiCallback<PaginationEntity<PersonArrearageItem>>(
        this, new TypeReference<PaginationEntity<PersonArrearageItem>>() {}) {
      
      @Override
      public void onSuccess(int statusCode, List<Header> headers,
          PaginationEntity<PersonArrearageItem> entity) {
        // Clears again on a fresh load, which drops anything another response appended while this
        // request was pending.
        if (!isNextPage) {
          items.clear();
        }
        // Takes the page number from the response rather than from the pageNo that was requested.
        currentPage = entity.getPageNo();
        items.addAll(entity.getList());
        adapter.notifyDataSetChanged();
        // The empty view is attached only when there is nothing to show, on success or on failure.
        if (items.isEmpty()) {
          listView.setEmptyView(emptyView);
        }
        if (loadingDialog != null && loadingDialog.isShow()) {
          loadingDialog.hideLoading();
        }
        resultListView.onRefreshComplete();
      }
      
      @Override
      public void onFailure(int statusCode, List<Header> headers, int errorCode, String message,
          Throwable throwable) {
        // Only error codes from -9 to 9 with a non-empty message are shown to the user; every
        // failure is logged.
        if (errorCode > -10 && errorCode < 10 && StringUtils2.isNotEmpty(message)) {
          showToast(message);
        }
        Logger.e(SiFlexibleActivity.class, message);
        
        if (items.isEmpty()) {
          listView.setEmptyView(emptyView);
        }
        if (loadingDialog != null && loadingDialog.isShow()) {
          loadingDialog.hideLoading();
        }
        resultListView.onRefreshComplete();
      }
    };
    
    siQueryApi.getFlexibleList(queryType, startDate, endDate, aid, String.valueOf(pageNo), callback);
  }
  
  /**
   * 查询总的应缴金额
   */
  private void loadTotalArrearage(final String aid) {
    CookieStore cookieStore = new CookieStore(this);
    SiQueryApi siQueryApi = new ServiceBuilder<SiQueryApi>(this, HttpUrlStore.loadBaseHttpUrl(this),
        SiQueryApi.class).setCookie(cookieStore).create();
    
    // If the service cannot be built, nothing is requested, so no list load follows either.
    if (siQueryApi == null) return;
    
    ApiCallback<PersonTotalArrearage> callback = new ApiCallback<PersonTotalArrearage>(this,
        new TypeReference<PersonTotalArrearage>() {}) {
      
      @Override
      public void onSuccess(int statusCode, List<Header> headers,
          PersonTotalArrearage totalArrearage) {
        if (totalArrearage != null) {
          // A positive total defers the list load until the popup is dismissed; a null result, a
          // zero or negative total, or a failure loads the list straight away.
          if (totalArrearage.getMoney() > 0) {
            // 弹出应缴金额对话框
            showTotalPopup(Float.toString(totalArrearage.getMoney()), totalArrearage.getReminderInfo());
          } else {
            loadList(false, queryType, startDate, endDate, aid);
          }
        } else {
          loadList(false, queryType, startDate, endDate, aid);
        }
      }
      
      @Override
      public void onFailure(int statusCode, List<Header> headers, int errorCode, String message,
          Throwable throwable) {
        Logger.e(SiFlexibleActivity.class, message);
        loadList(false, queryType, startDate, endDate, aid);
      }
    };
    
    siQueryApi.getFlexibleTotal(aid, callback);
  }
  
  /**
   * 显示"您的应缴金额是"POPUP窗口
   */
  private void showTotalPopup(String price, String remainder) {
    // The popup and its texts are built only on the first call, so later calls show the price and
    // note that were set then.
    if (totalPopup == null) {
      totalPopup = new PopupWindow(totalPopupView);
      // The popup is as wide as the search bar minus both of its icons, the same width as the
      // drop-down.
      totalPopup.setWidth((findViewById(R.id.searchBar).getWidth() - searchLeftIcon.getWidth() - searchRightIcon
          .getWidth()));
      totalPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      totalPopup.update();
      totalPopup.setBackgroundDrawable(new ColorDrawable(0));
      totalPopup.setOutsideTouchable(false);
      totalPopup.setAnimationStyle(R.style.PopupAnimation);
      totalPopup.setFocusable(true);
      // Consuming outside touches, together with setOutsideTouchable(false), keeps taps outside
      // from closing the popup, so the OK button is the way out.
      totalPopup.setTouchInterceptor(new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            return true;
          }
          return false;
        }
      });
      totalPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
        
        @Override
        public void onDismiss() {
          // Undoes the 0.3 dimming and then starts the first list load that onSuccess held back.
          windowParams.alpha = 1f;
          getWindow().setAttributes(windowParams);
          loadList(false, queryType, startDate, endDate, aid);
        }
      });
      
      TextView textViewPrice = (TextView) totalPopupView.findViewById(R.id.textViewPrice);
      // Builds HTML so that only the amount is red. Example: price "120.5" becomes a BigDecimal,
      // StringUtils2 formats it, and the result is wrapped in a font tag.
      StringBuilder priceText = new StringBuilder("您的应缴金额是");
      priceText.append("<font color='#ff0000'>");
      priceText.append(StringUtils2.getBigDecimalString(new BigDecimal(price)));
      priceText.append("</font>元");
      textViewPrice.setText(Html.fromHtml(priceText.toString()));
      
      TextView textViewNote = (TextView) totalPopupView.findViewById(R.id.textViewNote);
      // With an empty reminder the note view is hidden; it is never made visible again on this
      // popup.
      if (StringUtils2.isEmpty(remainder)) {
        textViewNote.setVisibility(View.GONE);
      } else {
        textViewNote.setText(remainder);
      }
      
      View buttonOkay = totalPopupView.findViewById(R.id.buttonOkay);
      buttonOkay.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          totalPopup.dismiss();
        }
      });
    }
    
    if (totalPopup != null && !totalPopup.isShowing()) {
      // Dims the whole activity window behind the popup to 30% opacity while it is open.
      windowParams = getWindow().getAttributes();
      windowParams.alpha = 0.3f;
      getWindow().setAttributes(windowParams);
      
      totalPopup.showAtLocation((View) findViewById(R.id.root), Gravity.CENTER, 0, 0);
    }
    
  }
  
  /**
   * 显示汇总条件下拉框
   */
  private void showDropDown() {
    LinearLayout searchBar = (LinearLayout) findViewById(R.id.searchBar);
    // Returns without doing anything if the layout has no search bar or the adapter has no items.
    if (searchBar == null) {
      return;
    }
    
    int adapterCount = dropDownAdapter.getCount();
    if (adapterCount == 0) {
      return;
    }
    
    // Built once and then reused; it is shown again only when it is not already showing.
    if (dropDownPopup == null) {
      dropDownPopup = new PopupWindow(this);
      dropDownPopup.setWidth(searchBar.getWidth() - searchLeftIcon.getWidth() - searchRightIcon.getWidth());
      dropDownPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      dropDownPopup.update();
      dropDownPopup.setBackgroundDrawable(new ColorDrawable(0));
      dropDownPopup.setOutsideTouchable(true);
      dropDownPopup.setAnimationStyle(R.style.AnimationDropDownPop);
      dropDownPopup.setFocusable(true);
      dropDownPopup.setTouchInterceptor(new View.OnTouchListener() {
        
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          // An outside touch is consumed, and the popup is closed 100 ms later, if it is still
          // showing by then.
          if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                if (dropDownPopup != null && dropDownPopup.isShowing()) {
                  dropDownPopup.dismiss();
                }
              }
            }, 100);
            return true;
          }
          return false;
        }
      });
      
      ListView listView = new ListView(this);
      listView.setSelector(R.drawable.selector_dropdown_main_blue);
      listView.setBackgroundColor(getResources().getColor(R.color.drop_down_bg));
      listView.setDivider(new ColorDrawable(0xffdddddd));
      listView.setDividerHeight(1);
      listView.setAdapter(dropDownAdapter);
      
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The popup closes before anything else happens, so on the custom item the date picker
          // opens with no drop-down behind it.
          dropDownPopup.dismiss();
          // 处理下拉框选择
          if (position == (dropDownAdapter.getCount() - 1)) { // 自定义
            DateRangePickerDialog dialog = new DateRangePickerDialog(SiFlexibleActivity.this,
                new DateRangePickerDialog.DateRangeListener() {
                  
                  @Override
                  public void pickDateRange(Calendar startCalendar, Calendar endCalendar) {
                    // 查询时间间距不能大于3年
                    Calendar endLimitCalendar = (Calendar) startCalendar.clone();
                    // Example: a start of 2015-03-10 gives a limit of 2018-03-10, so an end of
                    // 2018-03-11 is refused and nothing is queried.
                    endLimitCalendar.add(Calendar.YEAR, 3);
                    if (endCalendar.after(endLimitCalendar)) {
                      showToast(R.string.activity_si_query_search_date_error);
                      return;
                    }
                    if (startCalendar.after(endCalendar)) {
                      showToast(R.string.activity_si_query_search_date_range_error);
                      return;
                    }
                    // This clamp runs after the range checks, so the 3-year limit was measured
                    // from the unclamped start. The query still proceeds with 2014-01-01 after the
                    // toast, unless the end falls before it.
                    if (startCalendar.get(Calendar.YEAR) < 2014) {
                      startCalendar.set(2014, Calendar.JANUARY, 1);
                      showToast(R.string.activity_si_query_search_date_2014_error);
                      if (startCalendar.after(endCalendar)) {
                        showToast(R.string.activity_si_query_search_date_range_error);
                        return;
                      }
                    }
                    String dateText = getResources().getString(
                        R.string.activity_si_query_search_date_range_label);
                    // Calendar months start at 0, hence the +1. Example: 5 February 2016 becomes
                    // "20160205".
                    String startDateText = String.format("%04d", startCalendar.get(Calendar.YEAR))
                        + String.format("%02d", startCalendar.get(Calendar.MONTH) + 1)
                        + String.format("%02d", startCalendar.get(Calendar.DATE));
                    String endDateText = String.format("%04d", endCalendar.get(Calendar.YEAR))
                        + String.format("%02d", endCalendar.get(Calendar.MONTH) + 1)
                        + String.format("%02d", endCalendar.get(Calendar.DATE));
                    
                    searchText.setText(MessageFormat.format(dateText, startDateText, endDateText));
                    // The label always changes, but with a null aid no query runs and the filter
                    // fields keep their old values.
                    if (aid != null) {
                      // Example: with four items, the custom option sits at position 3 and sends
                      // queryType "4".
                      queryType = String.valueOf(position + 1);
                      SiFlexibleActivity.this.startDate = startDateText;
                      SiFlexibleActivity.this.endDate = endDateText;
                      loadList(false, queryType, SiFlexibleActivity.this.startDate,
                          SiFlexibleActivity.this.endDate, aid);
                    }
                  }
                });
            dialog.show();
          } else { // 近期（快捷方式）
            searchText.setText(dropDownAdapter.getItem(position));
            if (aid != null) {
              queryType = String.valueOf(position + 1);
              // Quick options send "0" for both dates and leave the range to queryType.
              SiFlexibleActivity.this.startDate = "0";
              SiFlexibleActivity.this.endDate = "0";
              loadList(false, queryType, SiFlexibleActivity.this.startDate,
                  SiFlexibleActivity.this.endDate, aid);
            }
          }
        }
      });
      dropDownPopup.setContentView(listView);
    }
    
    if (dropDownPopup != null && !dropDownPopup.isShowing()) {
      // A negative x offset of the padding dimension shifts the drop-down left, so it lines up
      // with the search bar rather than the text.
      dropDownPopup.showAsDropDown(searchText, 0 - this.getResources()
          .getDimensionPixelSize(R.dimen.si_query_dropdown_padding), 0);
    }
  }
  
  /**
   * 获取个人编号
   */
  private void loadAidFromIntent() {
    Intent intent = getIntent();
    if (intent == null) {
      return;
    }
    aid = intent.getStringExtra("AID");
    // Both null and an empty extra show a toast and close the activity.
    if (aid == null || "".equals(aid)) {
      showToast(R.string.activity_si_query_info_no_aid);
      this.finish();
    }
  }
  
  public int getCurrentPage() {
    return currentPage;
  }
  
  public void setCurrentPage(int currentPage) {
    this.currentPage = currentPage;
  }
  
}
