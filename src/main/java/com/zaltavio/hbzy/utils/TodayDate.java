/*
 * Captures the current moment in a Calendar when built and reports its year, month and day of
 * month; toString passes those three to TimeUtils2.formatYmd. The values never change afterwards,
 * so a long-lived instance keeps reporting the day it was created.
 */
package com.zaltavio.hbzy.utils;

import com.ixmelor.android.util.TimeUtils2;

import java.util.Calendar;
import java.util.regex.Pattern;

public class TodayDate {
    private final Calendar calendar;

    private static final Pattern datePattern = Pattern.compile("[0-9]{8}");

    public TodayDate() {
        calendar = Calendar.getInstance();
    }


    public static TodayDate now() {
        return new TodayDate();
    }

    @Override
    public String toString() {
        return TimeUtils2.formatYmd(getYear(), getMonth(), getDayOfMonth());
    }

    /**
     * 四位年份
     */
    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 1-12
     */
    public int getMonth() {
        // Calendar.MONTH counts from 0, so January's 0 becomes 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 1-31
     */
    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }


}
