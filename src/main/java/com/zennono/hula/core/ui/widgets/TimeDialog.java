/*
 * Shows a time picker in a dialog and passes the chosen time out as whole minutes since midnight.
 * setTime splits such a value into hour and minute for the picker, and getTime joins them back
 * when confirm is tapped, after which the listener is called and the dialog is dismissed. Cancel
 * only dismisses. The picker's hour and minute are read and written through the API 23 methods
 * when available and the older current-hour and current-minute methods otherwise.
 */
package com.zennono.hula.core.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.ScreenUtils;

public class TimeDialog extends Dialog implements View.OnClickListener {
    private LinearLayout time_picker_root_ll;
    private TextView time_picker_title_tv;
    private TimePicker time_picker_tp;
    private LinearLayout time_picker_btn_ll;
    private TextView time_picker_cancel_tv;
    private TextView time_picker_confirm_tv;
    private TimePickerListener mListener;

    public TimeDialog(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_picker_layout);
        initView();
        initWindowSize();
    }

    private void initView() {
        time_picker_root_ll = findViewById(R.id.time_picker_root_ll);
        time_picker_title_tv = findViewById(R.id.time_picker_title_tv);
        time_picker_tp = findViewById(R.id.time_picker_tp);
        time_picker_btn_ll = findViewById(R.id.time_picker_btn_ll);
        time_picker_cancel_tv = findViewById(R.id.time_picker_cancel_tv);
        time_picker_confirm_tv = findViewById(R.id.time_picker_confirm_tv);
        time_picker_cancel_tv.setOnClickListener(this);
        time_picker_confirm_tv.setOnClickListener(this);
    }

    private void initWindowSize() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) time_picker_root_ll.getLayoutParams();
        // The dialog is the screen width minus 72 dp; the cast assumes the root's parent in the
        // layout is a LinearLayout.
        params.width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dipToPx(getContext(), 72);
        time_picker_root_ll.setLayoutParams(params);
    }

    public TimeDialog setListener(TimePickerListener listener) {
        this.mListener = listener;
        return this;
    }

    public TimeDialog setTime(int time) {
        // Zero or negative leaves the picker's time as it is; 135 becomes hour 2, minute 15.
        if (time > 0) {
            int hour = time / 60;
            int minute = time % 60;
            setHour(hour);
            setMinute(minute);
        }
        return this;
    }

    public TimeDialog setHour(int hour) {
        // Hours above 23 fall back to 0; negative values are passed through.
        if (hour > 23) {
            hour = 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            time_picker_tp.setHour(hour);
        } else {
            time_picker_tp.setCurrentHour(hour);
        }
        return this;
    }

    /**
     * Returns void, so a setter chain must end here.
     */
    public void setMinute(int minute) {
        if (minute > 59) {
            minute = 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            time_picker_tp.setMinute(minute);
        } else {
            time_picker_tp.setCurrentMinute(minute);
        }
    }

    public TimeDialog set24Hour(boolean is24Hour) {
        time_picker_tp.setIs24HourView(is24Hour);
        return this;
    }

    private int getTime() {
        int time;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 14:30 gives 14 * 60 + 30 = 870.
            time = time_picker_tp.getHour() * 60 + time_picker_tp.getMinute();
        } else {
            time = time_picker_tp.getCurrentHour() * 60 + time_picker_tp.getCurrentMinute();
        }
        return time;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.time_picker_cancel_tv) {
            dismiss();
        } else if (id == R.id.time_picker_confirm_tv) {
            if (mListener != null) {
                mListener.onTimeSelected(getTime());
            }
            dismiss();
        }
    }

    public interface TimePickerListener {
        void onTimeSelected(int time);
    }
}
