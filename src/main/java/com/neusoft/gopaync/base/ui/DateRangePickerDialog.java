package com.neusoft.gopaync.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.neusoft.gopaync.R;

import java.util.Calendar;

/**
 * Dialog with a start and an end date picker. Confirm closes it and hands both days (at midnight)
 * to the listener, which checks the range itself; cancel just closes.
 */
public class DateRangePickerDialog extends Dialog {

    public interface DateRangeListener {
        void pickDateRange(Calendar start, Calendar end);
    }

    private DatePicker startPicker;
    private DatePicker endPicker;

    /**
     * Both pickers open on today.
     */
    public DateRangePickerDialog(Context context, DateRangeListener listener) {
        this(context, 0, listener);
    }

    /**
     * The end picker opens on today and the start picker startMonthOffset months from today
     * (-1: a month ago).
     */
    public DateRangePickerDialog(Context context, int startMonthOffset, final DateRangeListener listener) {
        super(context, R.style.DatePickerDialogTheme);
        setContentView(R.layout.view_dialog_date_range_picker);

        Calendar today = Calendar.getInstance();
        Calendar start = (Calendar) today.clone();
        start.add(Calendar.MONTH, startMonthOffset);

        startPicker = (DatePicker) findViewById(R.id.datePickerStart);
        startPicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH), null);
        endPicker = (DatePicker) findViewById(R.id.datePickerEnd);
        endPicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), null);

        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.buttonConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.pickDateRange(DatePickerDialog.pickedDay(startPicker),
                        DatePickerDialog.pickedDay(endPicker));
            }
        });
    }
}
