/*
 * Shared SimpleDateFormat instances and helpers that parse compact year or year-month-day strings
 * and format dates with Chinese year, month and day markers.
 */
package com.ixvolio.hbzydc.utils;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化工具类
 */
public abstract class DateFormatUtil extends DateUtils {

	public static final DateFormat yearMonthDayFormat = new SimpleDateFormat(
			"yyyyMMdd");
	public static final DateFormat chineseDayFormat = new SimpleDateFormat(
			"yyyy年MM月dd日");
	public static final DateFormat yearMonthFormat = new SimpleDateFormat(
			"yyyyMM");
	public static final DateFormat chineseMonthFormat = new SimpleDateFormat(
			"yyyy年MM月");

	public static final DateFormat yearFormat = new SimpleDateFormat("yyyy");
	/**
	 * The trailing 2 is not a pattern letter, so it is copied literally: a date in 2015 formats as
	 * "20152".
	 */
	public static final DateFormat yearFormat2 = new SimpleDateFormat("yyyy2");


	/**
	 * Unparseable input falls back to the current date rather than failing; "201503" parses to the
	 * first of March 2015 at local midnight.
	 */
	public static Date parseYearMonth(String datestr) {
		try {
			return yearMonthFormat.parse(datestr);
		} catch (ParseException e) {
			return new Date();
		}
	}

	public static Date parseYear(String datestr) {
		try {
			return yearFormat.parse(datestr);
		} catch (ParseException e) {
			return new Date();
		}
	}

	public static Date parseYearMonthDay(String datestr) {
		// Catches Throwable, so even a null string yields the current date; the other two parsers
		// catch only ParseException.
		try {
			return yearMonthDayFormat.parse(datestr);
		} catch (Throwable e) {
			return new Date();
		}
	}

	public static String formatChineseDay(Date date) {
		return chineseDayFormat.format(date);
	}

	public static String formatChineseMonth(Date date) {
		return chineseMonthFormat.format(date);
	}
	public static String formatYear2(Date date) {
		return yearFormat2.format(date);
	}
}
