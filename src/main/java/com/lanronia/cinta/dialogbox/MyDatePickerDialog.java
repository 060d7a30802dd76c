/*
 * Keeps a fixed title on a DatePickerDialog: setPermanentTitle stores and shows it, and every date
 * change puts it back right after the base class has handled the change.
 */
package com.lanronia.cinta.dialogbox;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * A DatePickerDialog whose title stays as set instead of following the picked date.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    /**
     * Null until setPermanentTitle is called, so until then the base dialog's own title handling
     * is left alone.
     */
    private CharSequence permanentTitle;

    public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, listener, year, monthOfYear, dayOfMonth);
    }

    public MyDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear,
                              int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
    }

    public void setPermanentTitle(String title) {
        permanentTitle = title;
        setTitle(title);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        // super runs first, so any title it sets is overwritten on the next line.
        super.onDateChanged(view, year, month, dayOfMonth);
        if (permanentTitle != null) {
            setTitle(permanentTitle);
        }
    }
}
