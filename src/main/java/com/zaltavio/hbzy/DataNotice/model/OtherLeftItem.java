package com.zaltavio.hbzy.DataNotice.model;

/**
 * 排名报表左侧的一行：名次和名称
 */
public class OtherLeftItem {
	/**
	 * Set only through the constructor; no setters.
	 */
	private String title;
	private String value;

	public OtherLeftItem(String title, String value) {
		this.title = title;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}
}
