/*
 * Shows a month calendar and marks the days that have schedules for one department. Each time the
 * month changes, it fetches those dates from DoctorListNoFilterActivity's schedule service. When
 * the user taps a day, it returns that date to the caller as a Calendar result and closes.
 */
package com.neusoft.gopaync.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.neusoft.gopaync.R;
import com.neusoft.gopaync.base.http.ServiceBuilder;
import com.neusoft.gopaync.base.http.ApiCallback;
import com.neusoft.gopaync.base.config.HttpUrlStore;
import com.neusoft.gopaync.base.util.StringUtils2;
import com.neusoft.gopaync.base.util.Logger;
import com.neusoft.gopaync.base.ui.calendar.MonthDateView;
import com.neusoft.gopaync.core.ui.activity.SiActivity;
import com.neusoft.gopaync.function.actionbar.ActionBarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.client.Header;

/**
 * 自定义日历
 */
public class CalendarMoreActivity extends SiActivity {
    /**
     * Stays null if the activity has no Intent, and becomes 0 if the Intent lacks the extra. This
     * value is sent unchanged in every getDays request.
     */
    private Long hisDeptId;

    private ImageView leftArrow;
    private ImageView rightArrow;
    private TextView dateText;
    private MonthDateView monthDateView;
    /**
     * Holds day-of-month numbers, such as 5 for the 5th, not full dates. The same list instance is
     * reused for every month.
     */
    private List<Integer> daysWithThings;//发生了事情的日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calendar_more);

        // initView must run before loadDaysWithThings, because it assigns monthDateView and
        // daysWithThings, which the request and its callbacks use.
        initView();
        // initData sets hisDeptId, so it must also run before the first getDays request.
        initData();
        initEvent();

        loadDaysWithThings();
    }

    @Override
    protected void initView() {
        leftArrow = (ImageView) findViewById(R.id.imageViewLeft);
        rightArrow = (ImageView) findViewById(R.id.imageViewRight);
        dateText = (TextView) findViewById(R.id.textViewDate);
        monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
        monthDateView.setTextView(dateText, null);
        daysWithThings = new ArrayList<>();
    }

    @Override
    protected void initData() {
        loadDeptIdFromIntent();
        //标题栏
        ActionBarHelper.getTitleAndBackActionBar(getSupportActionBar(), v -> onBackPressed(), getString(R.string.activity_doctor_list_filter_date_custom));
    }

    @Override
    protected void initEvent() {
        monthDateView.setDateClick(new MonthDateView.OnDateClickListener() {
            @Override
            public void onClickOnDate() {
                Intent intent = new Intent();
                intent.setClass(CalendarMoreActivity.this, DoctorListNoFilterActivity.class);
                Calendar calendar = Calendar.getInstance();
                // clear() resets every field, including the time of day, so the returned Calendar
                // holds only the chosen year, month and day at midnight.
                calendar.clear();
                // Calendar.set takes a zero-based month, so getmSelMonth is passed as is. The same
                // value plus 1 is sent to getDays, so May gives 4 here and 5 there.
                calendar.set(monthDateView.getmSelYear(), monthDateView.getmSelMonth(), monthDateView.getmSelDay());
                intent.putExtra("date", calendar);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the view moves to the previous month, the marks are fetched again for that
                // month.
                monthDateView.onLeftClick();
                loadDaysWithThings();
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                monthDateView.onRightClick();
                loadDaysWithThings();
            }
        });
    }

    /**
     * 从Intent中获取科室ID
     */
    private void loadDeptIdFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        hisDeptId = intent.getLongExtra("hisDeptId", 0L);
    }

    /**
     * 加载有号的日期
     */
    private void loadDaysWithThings() {
        // A new service is built on each call. If it cannot be created, the current marks stay as
        // they are.
        DoctorListNoFilterActivity.DoctorScheduleService doctorScheduleService = (DoctorListNoFilterActivity.DoctorScheduleService) new ServiceBuilder<>(this, HttpUrlStore.loadBaseHttpUrl(this), DoctorListNoFilterActivity.DoctorScheduleService.class).create();
        if (doctorScheduleService == null) {
            return;
        }
        doctorScheduleService.getDays(hisDeptId, monthDateView.getmSelYear(), monthDateView.getmSelMonth() + 1, new ApiCallback<List<Date>>(this, new TypeReference<List<Date>>() {
        }) {
            @Override
            public void onSuccess(int responseCode, List<Header> headers, List<Date> result) {
                if (null != result) {
                    daysWithThings.clear();
                    for (Date date : result) {
                        // Date.getDate gives the day of the month, 1 to 31, in the device's time
                        // zone.
                        daysWithThings.add( date.getDate());
                    }
                    monthDateView.setDaysHasThingList(daysWithThings);
                }
            }

            @Override
            public void onFailure(int errorResponseCode, List<Header> headers, int errorEvent, String message, Throwable t) {
                // Only error events from -9 to 9 that carry a message are shown to the user. All
                // failures are logged.
                if (errorEvent > -10 && errorEvent < 10 && StringUtils2.isNotEmpty(message)) {
                    Toast.makeText(CalendarMoreActivity.this, message, Toast.LENGTH_LONG).show();
                }
                Logger.e(CalendarMoreActivity.this, message);
                // Clearing the marks on failure stops the previous month's days from staying
                // marked on the new month.
                daysWithThings.clear();
                monthDateView.setDaysHasThingList(daysWithThings);
            }
        });
    }
}
