/*
 * Formats and parses dates through a fixed set of shared SimpleDateFormat patterns, and builds
 * Chinese relative labels such as today, yesterday or a weekday name. The parse helpers turn any
 * failure into null. The friendly* methods find the calendar-day distance by formatting both dates
 * to yyyy/MM/dd and parsing them back, which drops the time of day before daysBetween subtracts
 * them. dayOfWeekNumber and weekdayName share one numbering, Monday = 1 to Sunday = 7.
 */
package com.ixmelor.android.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间处理工具
 */
public abstract class TimeUtils2 extends DateUtils {

	public static final DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

	public static final DateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	public static final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	public static final DateFormat slashDateFormat = new SimpleDateFormat(
			"yyyy/MM/dd");

	public static final DateFormat timeFormat = new SimpleDateFormat(
			"HH:mm:ss");

	public static final DateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Uses the same pattern as hourMinuteFormat, so formatTime and formatHourMinute give identical
	 * output.
	 */
	public static final DateFormat shortHourMinuteFormat = new SimpleDateFormat("HH:mm");


	public static final DateFormat compactTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	public static final DateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");

	/**
	 * A null format or value returns null without parsing, and any parse error also returns null.
	 */
	public static Date parseDate(DateFormat format,String value){
		try {
			return format == null || value == null ? null : format.parse(value);
		} catch (Throwable e) {
			return null;
		}
	}
	public static Date parseIsoDate(String value){
		try {
			return isoFormat.parse(value);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Date parseDateTime(String value){
		try {
			return dateTimeFormat.parse(value);
		} catch (Throwable e) {
			return null;
		}
	}


	public static String formatDateTime(Date date){
		return dateTimeFormat.format(date);
	}

	public static String formatIso(Date date){
		return isoFormat.format(date);
	}

	public static String formatCompact(Date date){
		return compactTimestampFormat.format(date);
	}

	/**
	 * Input that does not parse as ISO is returned unchanged rather than as null.
	 */
	public static String formatCompact(String isoTimestamp){
		Date date = parseIsoDate(isoTimestamp);
		return date == null ? isoTimestamp : formatCompact(date);
	}
	private static Date parseSlashDate(String value){
		try {
			return slashDateFormat.parse(value);
		} catch (Throwable e) {
			return null;
		}
	}

	public static String formatDate(Date date){
		return slashDateFormat.format(date);
	}

	public static String formatTime(Date date){
		return hourMinuteFormat.format(date);
	}

	public static String formatHourMinute(Date date){
		return shortHourMinuteFormat.format(date);
	}

	public static Date now(){
		return new Date();
	}

	public static String nowDateTime(){
		return formatDateTime(new Date());
	}

	public static String nowCompact(){
		return formatCompact(new Date());
	}
	
	/**
	 * 根据ISO 时间戳获取昨天/今天/前天
	 * @param timestamp
	 */
	public static String friendlyTimestamp(String timestamp){
		if (!StringUtils.hasText(timestamp)){
			return "";
		}
		Date date = TimeUtils2.parseIsoDate(timestamp);
		String retval = TimeUtils2.formatDate(date) + " " + TimeUtils2.formatTime(date);
		// Both sides are cut back to midnight, so 23:50 on the previous day against 00:10 now
		// counts as 1 day, not 0.
		int days = TimeUtils2.daysBetween(TimeUtils2.parseSlashDate(formatDate(date)), TimeUtils2.parseSlashDate(TimeUtils2.formatDate(TimeUtils2.now())));
		// Only 0, 1 and 2 days get a label; older or future times keep the full yyyy/MM/dd HH:mm
		// form.
		if (days == 0){
			retval = "今天 " + TimeUtils2.formatTime(date);
		} else if (days == 1){
			retval = "昨天 " + TimeUtils2.formatTime(date);
		}else if (days == 2){
			retval = "前天 " + TimeUtils2.formatTime(date);
		}
		
		return retval;
	}

	public static String friendlyDateTime(Date date){
		if (date == null){
			return "";
		}
		String retval = TimeUtils2.formatDate(date) + " " + TimeUtils2.formatTime(date);
		int days = TimeUtils2.daysBetween(TimeUtils2.parseSlashDate(formatDate(date)), TimeUtils2.parseSlashDate(TimeUtils2.formatDate(TimeUtils2.now())));
		if (days == 0){
			retval = "今天 " + TimeUtils2.formatTime(date);
		}else if (days == 1){
			retval = "昨天 " + TimeUtils2.formatTime(date);
		}
		else if (days == 2){
			retval = "前天 " + TimeUtils2.formatTime(date);
		}

		return retval;
	}
	
	/**
	 * 将时间刻度转换为时间
	 * @param ms
	 */
	public static String friendlyTimeOf(long ms){
		return friendlyDateTime(new Date(ms));
	}
	
	/**
	 * 两个日期之间所隔的天数
	 * @param start
	 * @param end
	 */
	public static int daysBetween(Date start,Date end){
		  // Integer division truncates toward zero, so only whole 24-hour spans count, and an end
		  // before the start gives a negative result.
		  return (int)((end.getTime()-start.getTime())/(1000l * 3600 * 24));
	}

	public static long daysAgo(Date now,int days){
		// Returns epoch milliseconds, not a Date.
		return (now.getTime() - (days * 24 * 3600 * 1000L));
	}
	/**
	 * 返回指定日期的星期数
	 * @param date   date
	 * @return       1,2,3,4,5,6,7
	 */
    public static int dayOfWeekNumber(Date date){
       Calendar cal = Calendar.getInstance();
       cal.setTime(date);
	   // Calendar numbers Sunday 1 through Saturday 7. Subtracting 1 gives Monday 1 through
	   // Saturday 6 and Sunday 0, which is then moved to 7.
	   int retval = cal.get(Calendar.DAY_OF_WEEK) -1 ;
	   if (retval == 0){
		   retval = 7;
	   }
	   return retval;
    }
	public static int dayOfMonth(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 返回昨天时间(时分秒为0)
	 *
	 * @return 格式yyyy-MM-dd'T'HH:mm:ss.SSS
	 */
	public static String yesterdayDateTime() {
		// Clearing the time fields and then stepping DATE back one gives midnight of the previous
		// day; the lenient Calendar rolls day 0 into the last day of the prior month.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		//取当前日期的前一天.
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);
		//yesterday表示一个昨天凌晨的那一个时刻的时间。
		Date yesterday = cal.getTime();
		return formatIso(yesterday);
	}

	/**
	 * 根据yyyy-MM-dd HH:mm:ss格式的时间，返回时间
	 * 当天的时间显示时分
	 * 昨天的显示为：昨天 时分
	 * 本周内更早的显示为：星期几 时分
	 * 
	 * @param timestamp yyyy-MM-dd HH:mm:ss 时间
	 */
	public static String friendlyDay(String timestamp){
		
		if (!StringUtils.hasText(timestamp)){
			return "";
		}
		
		Date targetDate = TimeUtils2.parseDateTime(timestamp);
		if (targetDate == null){
			return "";
		}
		
		int weekday = TimeUtils2.dayOfWeekNumber(TimeUtils2.now());
		int targetWeekday = TimeUtils2.dayOfWeekNumber(targetDate);
		
		String retval = TimeUtils2.formatDate(targetDate) + " " + TimeUtils2.formatHourMinute(targetDate);
		int days = TimeUtils2.daysBetween(TimeUtils2.parseSlashDate(formatDate(targetDate)), TimeUtils2.parseSlashDate(TimeUtils2.formatDate(TimeUtils2.now())));
		if (days == 0){
			retval = TimeUtils2.formatHourMinute(targetDate);
		} else if (days == 1){
			retval = "昨天  " + TimeUtils2.formatHourMinute(targetDate);
		} else if (days < 7 && targetWeekday < weekday){
			retval = weekdayName(targetWeekday) + " " + TimeUtils2.formatHourMinute(targetDate);
		}
		
		return retval;
	}

	/**
	 * 日期显示规则：
	 * 1.当天显示：xx:xx
	 * 2.昨天显示“昨天”，本周内更早的显示星期，其余显示yyyy/MM/dd
	 *
	 * @param timestamp
	 */
	public static String friendlyDate(String timestamp){

		if (!StringUtils.hasText(timestamp)){
			return "";
		}

		Date targetDate = TimeUtils2.parseDateTime(timestamp);
		if (targetDate == null){
			return "";
		}

		int weekday = TimeUtils2.dayOfWeekNumber(TimeUtils2.now());
		int targetWeekday = TimeUtils2.dayOfWeekNumber(targetDate);

		// Unlike friendlyDay, older days show only yyyy/MM/dd and yesterday carries no time.
		String retval = TimeUtils2.formatDate(targetDate);
		int days = TimeUtils2.daysBetween(TimeUtils2.parseSlashDate(formatDate(targetDate)), TimeUtils2.parseSlashDate(TimeUtils2.formatDate(TimeUtils2.now())));
		if (days == 0){
			retval = TimeUtils2.formatHourMinute(targetDate);
		} else if (days == 1){
			retval = "昨天 " ;
		} else if (days < 7 && targetWeekday < weekday){
			retval = weekdayName(targetWeekday) ;
		}
		return retval;
	}

    /**
     * 判断两个时间相差是否小于1分钟
     *
     * @param first  时间1
     * @param second 时间2
     * @return 是否小于1分钟
     */
    public static boolean isWithinOneMinute(String first, String second) {
        Date f = TimeUtils2.parseDateTime(first);
        Date s = TimeUtils2.parseDateTime(second);
        long firstTime = f.getTime();
        long secondTime = s.getTime();
        // Holds whole minutes, because the difference is truncated: 59 seconds apart gives 0 and
        // returns true, while 61 seconds gives 1 and returns false.
        int seconds = (int) ((firstTime - secondTime) / (60 * 1000));
        if (seconds < 0) {
            seconds = -seconds;
        }
        return seconds < 1;
    }




	/**
	 * Parses the yyyyMMdd pattern and returns null on any failure.
	 */
	public static Date parseCompactDate(String value){
		try {
			return compactDateFormat.parse(value);
		} catch (Throwable e) {
			return null;
		}
	}


	/**
	 * @param y 年
	 * @param m 月
	 * @param d 日
	 */
	public static String formatYmd(int y, int m, int d) {
		// The year is space-padded to four characters and the month and day are zero-padded to
		// two; all values are printed as given, with no adjustment.
		return String.format("%4d%02d%02d", y, m, d);
	}

	/**
	 * @param week week of day，起始为1，即星期一
	 */
	private static String weekdayName(int week) {

		// Any number outside 1 to 7 gives an empty string.
		switch ((week)) {
			case 1:
				return "星期一";
			case 2:
				return "星期二";
			case 3:
				return "星期三";
			case 4:
				return "星期四";
			case 5:
				return "星期五";
			case 6:
				return "星期六";
			case 7:
				return "星期日";
		}
		return "";
	}


}
