/*
 * Shows DateRangePickerDialog over a bare activity and checks the month the start picker opens on.
 * Both pickers are then set a year apart and the dialog is confirmed. The listener must receive
 * both days at midnight, and the dialog must close.
 */
package com.neusoft.gopaync.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.widget.DatePicker;

import com.neusoft.gopaync.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateRangePickerDialogTest {

    /**
     * An array field lets the anonymous listener store both results for the test to read
     * afterwards.
     */
    private final Calendar[] picked = new Calendar[2];

    @Test
    public void confirmHandsBothPickedDaysAtMidnightAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateRangePickerDialog dialog = new DateRangePickerDialog(activity, -1,
                new DateRangePickerDialog.DateRangeListener() {
                    @Override
                    public void pickDateRange(Calendar start, Calendar end) {
                        picked[0] = start;
                        picked[1] = end;
                    }
                });
        dialog.show();

        // The start picker opens a month before the end picker, which opens on today.
        DatePicker startPicker = (DatePicker) dialog.findViewById(R.id.datePickerStart);
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        // Only the month is compared, which still holds in January when the start picker falls in
        // the previous year.
        assertEquals(monthAgo.get(Calendar.MONTH), startPicker.getMonth());

        startPicker.updateDate(2018, Calendar.MARCH, 5);
        ((DatePicker) dialog.findViewById(R.id.datePickerEnd)).updateDate(2019, Calendar.MARCH, 5);
        dialog.findViewById(R.id.buttonConfirm).performClick();

        assertFalse(dialog.isShowing());
        // The clone keeps the add from changing picked[0] itself.
        Calendar oneYearOn = (Calendar) picked[0].clone();
        oneYearOn.add(Calendar.YEAR, 1);
        // Same time of day on both, so exactly one year apart compares equal.
        assertEquals(oneYearOn.getTimeInMillis(), picked[1].getTimeInMillis());
        // Hour 0 shows the time of day was cleared to midnight rather than taken from the clock.
        assertEquals(0, picked[0].get(Calendar.HOUR_OF_DAY));
        assertEquals(5, picked[0].get(Calendar.DAY_OF_MONTH));
    }
}
