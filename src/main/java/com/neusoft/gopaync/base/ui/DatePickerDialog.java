package com.neusoft.gopaync.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.neusoft.gopaync.R;

import java.util.Calendar;

/**
 * Dialog with one date picker, opened on the given date. Confirm hands the picked day (at
 * midnight) to the listener and closes; cancel just closes. The layout's textViewReadme line can
 * be filled in by the caller.
 */
public class DatePickerDialog extends Dialog {

    public interface DateRangeListener {
        void pickDateRange(Calendar calendar);
    }

    private DatePicker datePicker;

    public DatePickerDialog(Context context, Calendar calendar, final DateRangeListener listener) {
        super(context, R.style.DatePickerDialogTheme);
        setContentView(R.layout.view_dialog_date_picker);

        datePicker = (DatePicker) findViewById(R.id.datePicker);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);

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
                listener.pickDateRange(pickedDay(datePicker));
            }
        });
    }

    /**
     * The picker's day at midnight, so that two picked days compare by date alone.
     */
    static Calendar pickedDay(DatePicker picker) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return day;
    }
}
