/*
 * Wraps a platform DatePickerDialog behind a builder. Callers set a title, an optional starting
 * date given as a string plus its pattern, an optional latest selectable date and a listener, then
 * call show. setDate parses the string into year, month and day fields, which show passes to a new
 * DatePickerDialog each time. When the user picks a day, onDateSet formats it back into a string
 * with the same pattern, hands it to the listener, then dismisses and drops the dialog.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateDialog implements DatePickerDialog.OnDateSetListener {

    private Context mContext;
    private DatePickerDialog mDialog;
    private String mTitle;
    private String mFormat;
    private DatePickerListener mListener;
    private long mMaxDate;

    private int mYear;
    private int mMonth;
    private int mDayOfMonth;

    public DateDialog(Context context) {
        this.mContext = context;
    }

    public DateDialog setTitleText(int textId) {
        mTitle = mContext.getString(textId);
        return this;
    }

    public DateDialog setTitleText(String textId) {
        mTitle = textId;
        return this;
    }

    /**
     * The pattern is stored even when date is null or empty, because onDateSet formats the chosen
     * day with it. An unparsable date is logged, and the fields keep their previous values.
     */
    public DateDialog setDate(String date, String format) {
        this.mFormat = format;
        if (!StringUtils.isNullOrEmpty(date)) {
            try {
                Date parse = new SimpleDateFormat(format, Locale.getDefault()).parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parse);
                mYear = calendar.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, the same convention DatePickerDialog expects, so
                // March is stored as 2 and passed on unchanged.
                mMonth = calendar.get(Calendar.MONTH);
                mDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public DateDialog setMaxDate(long maxDate) {
        this.mMaxDate = maxDate;
        return this;
    }

    public void show() {
        mDialog = new DatePickerDialog(mContext, R.style.DatePickerTheme, this, mYear, mMonth, mDayOfMonth);
        mDialog.setTitle(mTitle);
        DatePicker datePicker = mDialog.getDatePicker();
        // Zero means no upper limit; any other value is taken as epoch milliseconds.
        if (mMaxDate != 0) {
            datePicker.setMaxDate(mMaxDate);
        }
        datePicker.setCalendarViewShown(false);
        mDialog.show();
    }

    public void dismiss() {
        if (null != mDialog) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public DateDialog setListener(DatePickerListener listener) {
        this.mListener = listener;
        return this;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (mListener != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String date = new SimpleDateFormat(mFormat, Locale.getDefault()).format(calendar.getTime());
            mListener.onDaySelected(date);
        }
        dismiss();
    }

    public interface DatePickerListener {
        void onDaySelected(String date);
    }

}
