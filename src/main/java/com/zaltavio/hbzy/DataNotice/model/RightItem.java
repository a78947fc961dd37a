package com.zaltavio.hbzy.DataNotice.model;

/**
 * 销售报表右侧的一行：日销量、月销量、月环比、年销量、年同比，及其所属品牌/区域名
 */
public class RightItem {
	private String dayQty;
	private String monthQty;
	private String monthOnMonth;
	private String yearQty;
	private String yearOnYear;
	private String bandName;

	/**
	 * The order is day, month, month-on-month, year, year-on-year, name. All are Strings, so a
	 * swap compiles silently.
	 */
	public RightItem(String dayQty, String monthQty, String monthOnMonth, String yearQty, String yearOnYear, String bandName) {
		this.dayQty = dayQty;
		this.monthQty = monthQty;
		this.monthOnMonth = monthOnMonth;
		this.yearQty = yearQty;
		this.yearOnYear = yearOnYear;
		this.bandName = bandName;
	}

	public String getDayQty() {
		return dayQty;
	}

	public String getMonthQty() {
		return monthQty;
	}

	public String getMonthOnMonth() {
		return monthOnMonth;
	}

	public String getYearQty() {
		return yearQty;
	}

	public String getYearOnYear() {
		return yearOnYear;
	}

	public String getBandName() {
		return bandName;
	}
}
