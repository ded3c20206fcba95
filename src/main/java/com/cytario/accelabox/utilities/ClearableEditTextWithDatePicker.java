/*
 * Date-only field. initialize turns off keyboard input and routes taps to a DatePickerDialog, and
 * the chosen day is written back as text in the given format. One Calendar is kept and mutated, so
 * the picker reopens on the last parsed or chosen date. The clear icon from ClearableEditText
 * still works, because the tap listener goes through its stored-listener path, which checks the
 * icon first.
 */
package com.cytario.accelabox.utilities;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * ClearableEditText that is filled only from a DatePickerDialog. After initialize, tapping the
 * field opens the picker titled with the given title, and the chosen date is written with the
 * given format (e.g. "yyyy-MM-dd"). The clear icon empties it.
 */
public class ClearableEditTextWithDatePicker extends ClearableEditText {
    /**
     * Used to build the dialog; it is set only by initialize, so an uninitialized field has no tap
     * listener and opens nothing.
     */
    private Context context;
    private Calendar calendar;
    private SimpleDateFormat simpleDateFormat;
    private String title;

    public ClearableEditTextWithDatePicker(Context context) {
        super(context);
    }

    public ClearableEditTextWithDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * calendar is the date the picker opens on while the field is empty; null means today. When
     * the field holds a date in the format, the picker opens on that date.
     */
    public void initialize(Context context, Calendar calendar, String format, String title) {
        this.context = context;
        this.calendar = calendar != null ? calendar : Calendar.getInstance();
        // Locale.US keeps the digits and month names independent of the device language.
        this.simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        this.title = title;
        // No keyboard and no cursor: the text comes from the picker only.
        setInputType(InputType.TYPE_NULL);
        setCursorVisible(false);
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showDatePicker();
            }
            // Every touch outside the clear icon is consumed, so the field never brings up the
            // keyboard.
            return true;
        });
    }

    private void showDatePicker() {
        try {
            // A failed parse leaves calendar at its previous value.
            calendar.setTime(simpleDateFormat.parse(getText().toString()));
        } catch (ParseException e) {
            // Empty or other text: the picker opens on the current calendar date.
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, (view, year, monthOfYear, dayOfMonth) -> {
            // monthOfYear is zero-based, as Calendar expects, so the third month comes out as "03"
            // with "MM". The time-of-day fields of calendar are left as they were.
            calendar.set(year, monthOfYear, dayOfMonth);
            setText(simpleDateFormat.format(calendar.getTime()));
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setTitle(title);
        datePickerDialog.show();
    }
}
