package com.zaltavio.hbzy.DataNotice.model;

/**
 * 排名报表右侧的一行：所属名称和七列数值（日销、年销、年同比、年份额、份额增减、月销、月同比）
 */
public class OtherRightItem {
	private String name;
	/**
	 * column1 to column7 follow the class comment's order, from daily sales (column1) to
	 * month-on-year (column7).
	 */
	private String column1;
	private String column2;
	private String column3;
	private String column4;
	private String column5;
	private String column6;
	private String column7;

	/**
	 * Eight String arguments, so a swapped pair still compiles. The order must match the column
	 * meanings.
	 */
	public OtherRightItem(String name, String column1, String column2, String column3, String column4, String column5, String column6, String column7) {
		this.name = name;
		this.column1 = column1;
		this.column2 = column2;
		this.column3 = column3;
		this.column4 = column4;
		this.column5 = column5;
		this.column6 = column6;
		this.column7 = column7;
	}

	public String getColumn1() {
		return column1;
	}

	public String getColumn2() {
		return column2;
	}

	public String getColumn3() {
		return column3;
	}

	public String getColumn4() {
		return column4;
	}

	public String getColumn5() {
		return column5;
	}

	public String getColumn6() {
		return column6;
	}

	public String getColumn7() {
		return column7;
	}
}
