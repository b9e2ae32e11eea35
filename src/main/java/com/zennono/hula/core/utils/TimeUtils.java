/*
 * Time helpers built on Calendar and SimpleDateFormat, all reading the device's default time zone
 * and locale. There are no mutable fields, and each method creates its own formatter or Calendar,
 * so calls share no state. Months are one-based in getMonth, isThisMonth, getFirstDayWeekOfMonth
 * and getMonthDays, but getDayOfWeek passes its month straight to Calendar's zero-based field.
 */
package com.zennono.hula.core.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Durations in milliseconds: ONE_MINUTE is 60,000, ONE_HOUR is 3,600,000 and ONE_DAY is
     * 86,400,000.
     */
    public static final long ONE_MINUTE = 1 * 60 * 1000;

    public static final long ONE_HOUR = 60 * ONE_MINUTE;

    public static final long HALF_DAY = ONE_HOUR * 12L;

    public static final long ONE_DAY = 24 * ONE_HOUR;

    public static final long ONE_WEEK = ONE_DAY * 7L;

    /**
     * Indexed by month minus one. getMonthDays handles February before it reads this table, so
     * leap years get 29 days.
     */
    private static final int MONTH[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public static String getCurrent(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        return formatter.format(new Date());
    }

    public static String format(long remainTime) {
        // m is minutes within the hour and s is seconds within the minute. For example, 125,000
        // ms prints "02:05", and 3,725,000 ms, an hour or more, prints "01:02:05".
        long m = remainTime % ONE_HOUR / (60 * 1000);
        long s = remainTime % ONE_HOUR % (60 * 1000) / 1000;

        if (remainTime < ONE_HOUR) {
            return ((m < 10 ? "0" + m : m) + ":") + (s < 10 ? "0" + s : s);
        } else {
            // Hours are not wrapped at 24, so 90,000,000 ms prints "25:00:00".
            long h = remainTime / ONE_HOUR;
            return ((h < 10 ? "0" + h : h) + ":") + ((m < 10 ? "0" + m : m) + ":") + (s < 10 ? "0" + s : s);
        }
    }

    public static String format(long millis, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        return formatter.format(new Date(millis));
    }

    /**
     * Returns null when date is null or when building or formatting throws, for example on an
     * invalid pattern.
     */
    public static String format(final Date date, String format) {
        try {
            if (date != null) {
                SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
                return formatter.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar.MONTH counts from zero, so one is added to give 1 to 12.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static boolean isThisMonth(int year, int month) {
        return year == getYear() && month == getMonth();
    }

    public static int getFirstDayWeekOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, so only the given date is set, with a one-based month. The
        // result is Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayOfMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DATE);
    }

    public static boolean isYesterday(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Stepping back one day through Calendar carries across the year end, so on the first day
        // of a year a timestamp on the last day of the previous year matches.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.get(Calendar.YEAR) == year && calendar.get(Calendar.DAY_OF_YEAR) == day;
    }

    /**
     * 获取 今日小时时间
     *
     * @param hourOfDay
     * @return
     */
    public static long getTodayHour(int hourOfDay) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.DAY_OF_YEAR, 0);
        // For example, hourOfDay 9 gives today at 9 o'clock local time, with minutes and seconds
        // zeroed.
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * @param afterDay  要加的具体天数
     * @param hourOfDay 要设置的小时
     * @return
     */
    public static long getDayHour(int afterDay, int hourOfDay) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.DAY_OF_YEAR, afterDay);  //相对现在加afterDay天
        // afterDay may be negative to go back in time. afterDay 1 and hourOfDay 8 gives tomorrow
        // at 8 o'clock.
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }

    public static int getDays(long begin, long end) {
        long step = end - begin;
        // Counts whole days by integer division: 36 hours gives 1, and a negative span or one
        // under a day gives 0.
        long days = step / (24 * 3600 * 1000);
        return days > 0 ? (int) days : 0;
    }


    /**
     * 获取 中午／早上 24小时 当前时间 距離 00:00已經過的分鐘數。（例如： 早上8:20 返回 8*60+20=500（分鐘）；中午1:50 返回 13*60+50=830（分鐘））
     *
     * @return
     */
    public static int getMinuteOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());  //要计算的时间
        int hour = calendar.get(Calendar.HOUR_OF_DAY);  //24小时制
        int minute = calendar.get(Calendar.MINUTE);  //分
        return hour * 60 + minute;  //把小时转换成分钟
    }

    /**
     * @return
     */
    public static int getTodayWeek() {

        Calendar mCalendar = Calendar.getInstance();

        return mCalendar.get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayOfWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, month);
        // DAY_OF_WEEK runs from 1 to 7, so the result runs from 0 for Sunday to 6 for Saturday.
        // month is used as Calendar's zero-based value, and the time of day stays at the current
        // time.
        int firstOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return firstOfWeek < 0 ? 0 : firstOfWeek;
    }

    public static int getMonthDays(int year, int month) {
        // A month outside 1 to 12 indexes past MONTH; the exception is caught and the method
        // returns 0.
        if (month == 2) {
            return isLeapYear(year) ? 29 : 28;
        }
        try {
            return MONTH[month - 1];
        } catch (Exception e) {
            e.getStackTrace();
        }
        return 0;
    }


    /**
     * 是否是闰年
     *
     * @param year
     * @return
     */
    private static boolean isLeapYear(int year) {
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            return true;
        }
        return false;
    }

    /**
     * 解析时间字符串获取 时间戳
     *
     * @param date       2015-02-25 00:00:00
     * @param dataFormat yyyy-MM-dd HH:mm:ss
     * @return
     */
    public static long parse(String date, String dataFormat) {
        DateFormat format = new SimpleDateFormat(dataFormat);
        Date value;
        try {
            // An unparseable string is logged and yields 0 instead of throwing.
            value = format.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(value);
            return cal.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Date toDate(String date, String dataFormat) {
        DateFormat format = new SimpleDateFormat(dataFormat);
        Date value = null;
        try {
            // A ParseException leaves value null, so bad input returns null.
            value = format.parse(date);
        } catch (ParseException e) {
        }
        return value;
    }

    /**
     * 获取年龄
     *
     * @param birth
     * @return
     */
    public static int getAge(Date birth) {
        Calendar calendar = Calendar.getInstance();
        int yearNow = calendar.get(Calendar.YEAR);
        int monthNow = calendar.get(Calendar.MONTH);
        int dayOfMonthNow = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(birth);
        int yearBirth = calendar.get(Calendar.YEAR);
        int monthBirth = calendar.get(Calendar.MONTH);
        int dayOfMonthBirth = calendar.get(Calendar.DAY_OF_MONTH);
        // Starts from the year difference and subtracts one if this year's birthday has not come
        // yet. A difference of 24, with the same month and today's day 10 before the birth day 15,
        // gives 23. A birth date in the future is clamped to 0.
        int age = yearNow - yearBirth;
        if (monthNow == monthBirth) {
            if (dayOfMonthNow < dayOfMonthBirth) {
                age--;
            }
        } else {
            if (monthNow < monthBirth) {
                age--;
            }
        }
        return age < 0 ? 0 : age;
    }


    /**
     * 判断是否在某个时间段内
     *
     * @param start
     * @param end
     * @return
     */
    public static boolean isInTimeSlot(int start, int end) {
        int currentMinute = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());  //要计算的时间
        int hour = calendar.get(Calendar.HOUR_OF_DAY);  //小时
        int minute = calendar.get(Calendar.MINUTE);  //分
        currentMinute = hour * 60 + minute;  //把小时转换成分钟
        // Minutes since midnight are compared, with both ends excluded. When start is greater than
        // end the slot wraps past midnight: with start 1320 and end 360 (22:00 to 06:00) the
        // method returns true at 1380 and at 100, and false at 720 and at exactly 1320.
        if (start > end) {
            if (currentMinute <= start && currentMinute >= end) {
                return false;
            }
        } else {
            if (currentMinute <= start || currentMinute >= end) {
                return false;
            }
        }
        return true;
    }

    public static long toSeconds(long millis) {
        return millis / 1000;
    }

    public static long toMinutes(long millis) {
        return toSeconds(millis) / 60;
    }

    public static long toHours(long millis) {
        return toMinutes(millis) / 60;
    }

    public static long toDays(long millis) {
        return toHours(millis) / 24;
    }

    /**
     * Each step truncates, and a month is taken as 30 days and a year as 12 such months, 360 days.
     * 359 days gives toMonths 11 and toYears 0.
     */
    public static long toMonths(long millis) {
        return toDays(millis) / 30;
    }

    public static long toYears(long millis) {
        return toMonths(millis) / 12;
    }

}
