/*
 * Formatting helpers that turn second counts, millisecond timestamps and month or weekday numbers
 * into display strings. They use the default locale with java.text.DateFormat, Android DateUtils
 * and the app's string resources.
 */
package com.zennono.hula.core.tools;

import android.content.Context;
import android.text.format.DateUtils;

import com.zennono.hula.core.App;
import com.zennono.hula.core.R;
import com.zennono.hula.core.utils.TimeUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTime {

    /**
     * E.g. 125 gives "02:05"; minutes do not roll into hours, so 3725 gives "62:05".
     */
    public static String getClockTime(int second) {
        int minute = second / 60;
        int last = second % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, last);
    }

    /**
     * MEDIUM style usually includes seconds; the exact pattern depends on the device locale.
     */
    public static String getShortTime(long mills) {
        return DateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault()).format(new Date(mills));
    }

    public static String getDateTime(long mills) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault()).format(new Date(mills));
    }

    public static String getShortDate(long mills) {
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date(mills));
    }

    /**
     * Both date and time use SHORT style, the most compact numeric form for the locale.
     */
    public static String getShortDateTime(long mills) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault()).format(new Date(mills));
    }

    /**
     * The wording and granularity come from the platform DateUtils for the given context.
     */
    public static CharSequence getRelativeTime(Context context, long timeStamp) {
        return DateUtils.getRelativeTimeSpanString(context, timeStamp);
    }

    public static String getAlbumDate(Context context, long timeStamp) {
        return DateUtils.formatDateTime(context, timeStamp, DateUtils.FORMAT_NUMERIC_DATE);
    }

    /**
     * Reorders a day/month/year string, e.g. "25/12/1990" becomes "1990-12-25".
     */
    public static String getFacebookBirthday(String birthday) {
        return TimeUtils.format(TimeUtils.toDate(birthday, "dd/MM/yyyy"), "yyyy-MM-dd");
    }

    public static boolean isToday(long timeStamp) {
        return DateUtils.isToday(timeStamp);
    }

    /**
     * Expects 1 for January through 12 for December; any other value returns an empty string. A
     * value from Calendar.MONTH, which counts from 0, needs 1 added first.
     */
    public static String getMonth(int month) {
        String result = "";
        switch (month) {
            case 1:
                result = App.getContext().getString(R.string.january);
                break;
            case 2:
                result = App.getContext().getString(R.string.february);
                break;
            case 3:
                result = App.getContext().getString(R.string.marzo);
                break;
            case 4:
                result = App.getContext().getString(R.string.abril);
                break;
            case 5:
                result = App.getContext().getString(R.string.maggio);
                break;
            case 6:
                result = App.getContext().getString(R.string.june);
                break;
            case 7:
                result = App.getContext().getString(R.string.july);
                break;
            case 8:
                result = App.getContext().getString(R.string.agosto);
                break;
            case 9:
                result = App.getContext().getString(R.string.september);
                break;
            case 10:
                result = App.getContext().getString(R.string.ottobre);
                break;
            case 11:
                result = App.getContext().getString(R.string.novembre);
                break;
            case 12:
                result = App.getContext().getString(R.string.dicembre);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 1 is Sunday through 7 is Saturday, matching Calendar.DAY_OF_WEEK; any other value returns an
     * empty string.
     */
    public static String getWeek(int week) {
        String result = "";
        switch (week) {
            case 1:
                result = App.getContext().getString(R.string.sunday);
                break;
            case 2:
                result = App.getContext().getString(R.string.monday);
                break;
            case 3:
                result = App.getContext().getString(R.string.tuesday);
                break;
            case 4:
                result = App.getContext().getString(R.string.wednesday);
                break;
            case 5:
                result = App.getContext().getString(R.string.thursday);
                break;
            case 6:
                result = App.getContext().getString(R.string.friday);
                break;
            case 7:
                result = App.getContext().getString(R.string.saturday);
                break;
            default:
                break;
        }
        return result;
    }

}
