/*
 * Shows one month as a seven-column grid of day cells, preceded by mFirst - 1 blank cells. setDate
 * stores the month's data and refreshes the inner adapter. The adapter builds square DayView
 * cells, greys out days not flagged as available and highlights the checked day. It reports taps
 * through OnDaySelectedListener with the stored year and month.
 */
package com.zennono.hula.message.widgets;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zennono.hula.core.ui.widgets.xview.BasicGridView;
import com.zennono.hula.core.utils.ScreenUtils;
import com.zennono.hula.message.R;

/**
 * 日历控件
 */
public class CalendarView extends BasicGridView {

    private CalendarAdapter mAdapter;
    /**
     * Zero-based index into mDays, compared with the cell index rather than the day number.
     */
    private int mChecked;
    private int mFirst;
    /**
     * One flag per day of the month; a value of 1 enables that day, and any other value shows it
     * disabled.
     */
    private int[] mDays;
    private int mDisableColor;
    private int mTextColor;
    private OnDaySelectedListener mListener;
    private int mYear;
    private int mMonth;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setNumColumns(7);
        setStretchMode(BasicGridView.STRETCH_COLUMN_WIDTH);

        setHorizontalSpacing(ScreenUtils.dipToPx(getContext(), 8));
        setVerticalSpacing(ScreenUtils.dipToPx(getContext(), 8));
        mAdapter = new CalendarAdapter();
        setAdapter(mAdapter);

        mTextColor = ContextCompat.getColor(getContext(), R.color.colorMajor);
        mDisableColor = ContextCompat.getColor(getContext(), R.color.colorRecordDateDisabled);
    }

    public void setDate(int year, int month, int[] days, int first, int checked) {
        // Calls with the same year and month as the current ones are ignored, so they do not
        // update days, first or checked.
        if (mYear != year || mMonth != month) {
            mYear = year;
            mMonth = month;
            mDays = days;
            mFirst = first;
            mChecked = checked;
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        mListener = listener;
    }

    private class CalendarAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            // Blank leading cells plus one per day, e.g. mFirst 3 and 30 days give 2 + 30 = 32
            // cells.
            int len = mFirst - 1;
            if (mDays != null) {
                len += mDays.length;
            }
            return len;
        }

        @Override
        public Integer getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private int getIndex(int position) {
            int value = mFirst - 1;
            // Positions before mFirst - 1 are blanks (-1); with mFirst 3, position 2 maps to index
            // 0, which is day 1.
            if (position < value) {
                return -1;
            } else {
                return position - value;
            }
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            DayView item;
            View view;
            if (convertView == null) {
                item = new DayView(getContext());
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                view = item;
            } else {
                view = convertView;
                item = (DayView) view;
            }
            int index = getIndex(i);
            if (index < 0) {
                // Recycled cells are fully reset and lose their click listener, so blanks never
                // report a tap.
                item.setText("");
                item.setEnabled(false);
                item.setChecked(false);
                item.setOnClickListener(null);
            } else {
                boolean enabled = (mDays[index] == 1);
                int day = index + 1;
                // Color is set before setChecked so that a checked day's white text overrides it.
                item.setTextColor(enabled ? mTextColor : mDisableColor);
                item.setText(String.valueOf(day));
                item.setChecked(mChecked == index);
                item.setEnabled(enabled);
                item.setOnClickListener(this);
                // The tag holds the 1-based day number that onClick hands to the listener.
                item.setTag(day);
            }
            return view;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                if (view.getTag() != null) {
                    int day = (int) view.getTag();
                    mListener.onDaySelected(mYear, mMonth, day);
                }
            }
        }
    }

    public interface OnDaySelectedListener {
        void onDaySelected(int year, int month, int day);
    }

    private class DayView extends AppCompatTextView {

        public DayView(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height makes every cell as tall as its column is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }

        public void setChecked(boolean checked) {
            if (checked) {
                setTextColor(0xFFFFFFFF);
                setBackgroundResource(R.drawable.calendar_checked_background);
            } else {
                // Text color is not restored here; getView sets it before calling setChecked.
                setBackgroundResource(R.color.transparent);
            }
        }
    }

}
