/*
 * Keeps a report's data-source name and its latest update time as a raw string, plus a format type
 * of day, month, year or halfyear. It turns that string into a Calendar or into display text. The
 * updateTime field only reflects updateTimeStr after setUpdateTime has run. Day, month and year
 * strings are parsed by DateFormatUtil, while half-year strings are decoded here by their length.
 */
package com.ixvolio.hbzydc.data;

import com.ixvolio.hbzydc.utils.DateFormatUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * 每份报表 小标题下方的 数据源（来源）+ 更新数据的日期 的小元素
 */
public class ReportSourceInfo implements Serializable {

	private static final long serialVersionUID = 6914241157932982918L;

	private String TYPE_DAY = "day";
	private String TYPE_MONTH = "month";
	private String TYPE_YEAR = "year";
	private String TYPE_HALF_YEAR = "halfyear";

	public String updateTimeStr;
	public String dataFormatType;
	public String dsSourceName;

	public Calendar updateTime;

	public void setUpdateTime() {
		updateTime = getUpdateTimeCalendar();
	}

	/**
	 * True only for the day and month formats, that is, when the update time carries a month.
	 */
	public boolean hasMonth() {
		return TYPE_DAY.equals(dataFormatType) || TYPE_MONTH.equals(dataFormatType);
	}

	/**
	 * 获取该报表自身数据最新一天的更新日期
	 */
	private Calendar getUpdateTimeCalendar() {
		// Only the day, month and year branches store the result in the updateTime field as a side
		// effect; the half-year branch returns early. When parsing yields null or the type is
		// unknown, the result is the current time.
		Date date = null;
		if(TYPE_MONTH.equals(dataFormatType)) {
			date = DateFormatUtil.parseYearMonth(updateTimeStr);
		} else if(TYPE_DAY.equals(dataFormatType)) {
			date = DateFormatUtil.parseYearMonthDay(updateTimeStr);
		} else if(TYPE_YEAR.equals(dataFormatType)) {
			date = DateFormatUtil.parseYear(updateTimeStr);
		} else if(TYPE_HALF_YEAR.equals(dataFormatType)) { // 半年类
			// Starts from January 1 of the current year. A 4-character string sets only the year.
			// A 6-character string also moves the month: 201901 gives index 1 (February) and
			// 201902 gives index 2 (March). Other lengths keep the current year.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			if(updateTimeStr.length() == 4) {
				calendar.set(Calendar.YEAR, Integer.parseInt(updateTimeStr));
			} else if(updateTimeStr.length() == 6) {
				String year = updateTimeStr.substring(0, 4);
				String month = updateTimeStr.substring(4);
				calendar.set(Calendar.YEAR, Integer.parseInt(year));
				if("01".equals(month)) {
					calendar.set(Calendar.MONTH, 1);
				} else if("02".equals(month)) {
					calendar.set(Calendar.MONTH, 2);
				}
			}
			return calendar;
		}
		updateTime =  Calendar.getInstance();
		if(date != null) {
			updateTime.setTimeInMillis(date.getTime());
		}
		return updateTime;
	}
	
	/**
	 * Formats updateTimeStr for display according to dataFormatType. A half-year string ending in
	 * 02 shows the whole year when period is halfyear, and the second half otherwise. Unknown
	 * types or lengths give an empty string.
	 */
	public String getUpdateTime(String period) {
		if(TYPE_DAY.equals(dataFormatType)) {
			return DateFormatUtil.formatChineseDay(DateFormatUtil.parseYearMonthDay(updateTimeStr));
		} else if(TYPE_MONTH.equals(dataFormatType)) {
			return DateFormatUtil.formatChineseMonth(DateFormatUtil.parseYearMonth(updateTimeStr));
		} else if(TYPE_YEAR.equals(dataFormatType)) {
			return DateFormatUtil.formatYear2(DateFormatUtil.parseYear(updateTimeStr));
		} else if(TYPE_HALF_YEAR.equals(dataFormatType)) { // 半年类
			if(updateTimeStr.length() == 4) {
				return updateTimeStr + "年全年";
			} else if(updateTimeStr.length() == 6) {
				String year = updateTimeStr.substring(0, 4);
				String month = updateTimeStr.substring(4);
				if("01".equals(month)) {
					return year + "年上半年";
				} else if("02".equals(month)) {
					if("halfyear".equals(period)) {
						return year + "年全年";
					} else {
						return year + "年下半年";
					}
				}
			}
		}
		return "";
	}
	
	@Override
	public String toString() {
		return "ReportSourceInfo{" +
				"TYPE_DAY='" + TYPE_DAY + '\'' +
				", TYPE_MONTH='" + TYPE_MONTH + '\'' +
				", TYPE_YEAR='" + TYPE_YEAR + '\'' +
				", TYPE_HALF_YEAR='" + TYPE_HALF_YEAR + '\'' +
				", updateTimeStr='" + updateTimeStr + '\'' +
				", dataFormatType='" + dataFormatType + '\'' +
				", dsSourceName='" + dsSourceName + '\'' +
				", updateTime=" + updateTime +
				'}';
	}
}
