/*
 * Tests MonthDateView with synthetic taps on a 700 x 600 layout, where each of the 7 columns and 6
 * rows is 100 px. After stepping back to January, the test computes which cell holds the 1st and
 * taps day cells. Each tap must select the day, call the click listener once and update the year
 * and month text. An empty cell must do nothing, and month steps must clamp the day to the month's
 * length and roll the year over.
 */
package com.neusoft.gopaync.base.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.MotionEvent;
import android.widget.TextView;

import com.neusoft.gopaync.base.ui.calendar.MonthDateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonthDateViewTest {

    private final MonthDateView view = new MonthDateView(RuntimeEnvironment.getApplication());
    private int clicks = 0;

    /** Taps the middle of a cell; the view is laid out with 100 x 100 cells. */
    private void tapCell(int index) {
        // The cell index becomes column index % 7 and row index / 7, then the centre of that cell.
        // Index 10, for example, gives x = 3 * 100 + 50 = 350 and y = 1 * 100 + 50 = 150.
        float x = (index % 7) * 100 + 50;
        float y = (index / 7) * 100 + 50;
        // A down event followed by an up event at the same point, 10 ms later, counts as one tap.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapSelectsTheDayUnderItAndMonthStepsKeepTheDayInRange() {
        view.layout(0, 0, 700, 600);
        TextView dateText = new TextView(RuntimeEnvironment.getApplication());
        view.setTextView(dateText, null);
        view.setDateClick(new MonthDateView.OnDateClickListener() {
            @Override
            public void onClickOnDate() {
                clicks++;
            }
        });
        // onLeftClick steps back one month at a time until January, possibly into the previous
        // year.
        while (view.getmSelMonth() != Calendar.JANUARY) {
            view.onLeftClick();
        }
        int year = view.getmSelYear();
        Calendar first = Calendar.getInstance();
        // clear() removes the time fields, so DAY_OF_WEEK comes from the date alone.
        first.clear();
        first.set(year, Calendar.JANUARY, 1);
        // Sunday is the first column.
        int firstCell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

        // firstCell + 30 is the cell holding the 31st.
        tapCell(firstCell + 30);
        assertEquals(31, view.getmSelDay());
        assertEquals(1, clicks);
        assertEquals(year + "年1月", dateText.getText().toString());

        // The cell after 31 January is empty: nothing is selected or reported.
        tapCell(firstCell + 31);
        assertEquals(31, view.getmSelDay());
        assertEquals(1, clicks);

        // February has no 31st, so its last day is selected.
        view.onRightClick();
        // Moving the calendar to 1 February makes getActualMaximum return 28 or 29 for that year.
        first.set(Calendar.MONTH, Calendar.FEBRUARY);
        assertEquals(Calendar.FEBRUARY, view.getmSelMonth());
        assertEquals(first.getActualMaximum(Calendar.DAY_OF_MONTH), view.getmSelDay());

        // Back past January goes to December of the year before.
        view.onLeftClick();
        // Two steps back from February pass January and land on December of the previous year.
        view.onLeftClick();
        assertEquals(year - 1, view.getmSelYear());
        assertEquals(Calendar.DECEMBER, view.getmSelMonth());
        assertEquals((year - 1) + "年12月", dateText.getText().toString());
    }
}
