package com.neusoft.gopaync.base.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month as a grid of seven columns (Sunday first) and six rows. It opens on today. The
 * selected day is drawn in a filled circle, and days in the "has things" list get a dot under
 * their number. A tap on a day selects it and tells the listener; onLeftClick and onRightClick
 * step one month back or forward. The month is 0-based, as in Calendar.
 */
public class MonthDateView extends View {

    public interface OnDateClickListener {
        void onClickOnDate();
    }

    private static final int COLUMNS = 7;
    private static final int ROWS = 6;

    private static final int COLOR_DAY = Color.rgb(0x33, 0x33, 0x33);
    private static final int COLOR_TODAY = Color.rgb(0x1e, 0x88, 0xe5);
    private static final int COLOR_SELECTED_BG = Color.rgb(0x1e, 0x88, 0xe5);
    private static final int COLOR_THING = Color.rgb(0xff, 0x8f, 0x00);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private int mSelYear;
    private int mSelMonth;
    private int mSelDay;

    private List<Integer> daysHasThingList = new ArrayList<>();
    private TextView dateTextView;
    private TextView weekTextView;
    private OnDateClickListener dateClick;

    private float downX;
    private float downY;

    public MonthDateView(Context context) {
        this(context, null);
    }

    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        Calendar today = Calendar.getInstance();
        setSelectYearMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * ROWS / COLUMNS;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / (float) COLUMNS;
        float cellHeight = getHeight() / (float) ROWS;
        paint.setTextSize(Math.min(cellWidth, cellHeight) * 0.4f);
        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == mSelYear && today.get(Calendar.MONTH) == mSelMonth;

        int firstColumn = firstDayColumn();
        int days = daysInMonth();
        for (int day = 1; day <= days; day++) {
            int cell = firstColumn + day - 1;
            float cx = (cell % COLUMNS + 0.5f) * cellWidth;
            float cy = (cell / COLUMNS + 0.5f) * cellHeight;
            float textY = cy - (paint.descent() + paint.ascent()) / 2;

            if (day == mSelDay) {
                paint.setColor(COLOR_SELECTED_BG);
                canvas.drawCircle(cx, cy, Math.min(cellWidth, cellHeight) * 0.4f, paint);
                paint.setColor(Color.WHITE);
            } else if (thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
                paint.setColor(COLOR_TODAY);
            } else {
                paint.setColor(COLOR_DAY);
            }
            canvas.drawText(String.valueOf(day), cx, textY, paint);

            if (daysHasThingList != null && daysHasThingList.contains(day)) {
                paint.setColor(COLOR_THING);
                canvas.drawCircle(cx, cy + cellHeight * 0.3f, 2 * density, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // A tap counts only when the finger lifts near where it went down.
                float slop = 10 * density;
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    onClickAt(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onClickAt(float x, float y) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        int column = Math.min((int) (x * COLUMNS / getWidth()), COLUMNS - 1);
        int row = Math.min((int) (y * ROWS / getHeight()), ROWS - 1);
        int day = row * COLUMNS + column - firstDayColumn() + 1;
        // Empty cells before the 1st and after the last day do nothing.
        if (day < 1 || day > daysInMonth()) {
            return;
        }
        setSelectYearMonth(mSelYear, mSelMonth, day);
        if (dateClick != null) {
            dateClick.onClickOnDate();
        }
    }

    /** Steps back one month; the selected day is kept, or the month's last day if shorter. */
    public void onLeftClick() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        c.add(Calendar.MONTH, -1);
        setSelectYearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH), mSelDay);
    }

    /** Steps forward one month; the selected day is kept, or the month's last day if shorter. */
    public void onRightClick() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        c.add(Calendar.MONTH, 1);
        setSelectYearMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH), mSelDay);
    }

    private void setSelectYearMonth(int year, int month, int day) {
        mSelYear = year;
        mSelMonth = month;
        mSelDay = Math.min(day, daysInMonth());
        showDateText();
        invalidate();
    }

    /** Column (0 = Sunday) of the selected month's 1st. */
    private int firstDayColumn() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        return c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int daysInMonth() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mSelYear, mSelMonth, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void showDateText() {
        if (dateTextView != null) {
            dateTextView.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
        }
        if (weekTextView != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(mSelYear, mSelMonth, mSelDay);
            weekTextView.setText("第" + c.get(Calendar.WEEK_OF_YEAR) + "周");
        }
    }

    /**
     * Text views that show the selected year and month ("2018年3月") and its week of the year;
     * either may be null.
     */
    public void setTextView(TextView dateTextView, TextView weekTextView) {
        this.dateTextView = dateTextView;
        this.weekTextView = weekTextView;
        showDateText();
    }

    /** Days of the selected month to mark with a dot. */
    public void setDaysHasThingList(List<Integer> daysHasThingList) {
        this.daysHasThingList = daysHasThingList;
        invalidate();
    }

    public void setDateClick(OnDateClickListener dateClick) {
        this.dateClick = dateClick;
    }

    public int getmSelYear() {
        return mSelYear;
    }

    public int getmSelMonth() {
        return mSelMonth;
    }

    public int getmSelDay() {
        return mSelDay;
    }
}
