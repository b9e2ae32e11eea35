/*
 * Holds one month's year and month, plain int fields first and checked, and a per-day array in
 * which setDay writes 1.
 */
package com.zennono.hula.message.item;

import java.util.Arrays;

/**
 * 时间表
 */
public class TimeRecord {
    private int year;
    private int month;
    private int first;
    private int checked;
    private int[] days;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int[] getDays() {
        return days;
    }

    /**
     * Creates a zeroed array of the given size, or resizes the existing one with Arrays.copyOf,
     * keeping marks that still fit and zero-filling new slots.
     */
    public void setDays(int total) {
        if (days == null) {
            days = new int[total];
        } else {
            days = Arrays.copyOf(days, total);
        }
    }

    /**
     * Days are 1-based, so day 1 marks index 0. After setDays(30), setDay(31) is ignored, but the
     * guard checks only the upper bound, so day must be at least 1.
     */
    public void setDay(int day) {
        if (days != null && day - 1 < days.length) {
            days[day - 1] = 1;
        }
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

    public int getFirst() {
        return first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

}
