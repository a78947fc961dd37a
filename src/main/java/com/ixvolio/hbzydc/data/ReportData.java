/*
 * Holds one report's loaded content and metadata as public fields. setItems also fills rowLabels
 * with each item's name, and toString builds a two-line source and as-of text from sourceInfo.
 */
package com.ixvolio.hbzydc.data;

import java.util.ArrayList;

public class ReportData {
	public String id;
	public String title;
	public String subtitle;
	public String type;
	public ArrayList<HeadItem> rows;
	public String updateDate;
	public ReportSourceInfo sourceInfo;
	public ArrayList<SwitchInfo> switches;
	public String[] rowLabels;
	public boolean flag;
	public String note;
	public String[][] matrix;
	public ArrayList<ReportEnter> enters;
	public AllThinkData historyEntry;
	private ArrayList<HeadItem> items;
	public boolean loaded = false;

	/**
	 * A null list leaves rowLabels as it was; otherwise rowLabels is rebuilt with the same length
	 * and order as items.
	 */
	public void setItems(ArrayList<HeadItem> items) {
		this.items = items;
		if (items != null) {
			final int len = items.size();
			this.rowLabels = new String[len];
			for (int i = 0; i < len; i++) {
				String o = items.get(i).name;
				this.rowLabels[i] = o;
			}
		}
	}

	public String toString() {
		if (sourceInfo == null)
			return "";
		StringBuffer sb = new StringBuffer();
		sb.append("数据来源：").append(sourceInfo.dsSourceName).append("\n");
		sb.append("截至日期：").append(sourceInfo.getUpdateTime(updateDate));
		return sb.toString();
	}

	/**
	 * Needs sourceInfo to be set, whereas toString returns an empty string when it is null.
	 */
	public String getUpdateTimeText() {
		return sourceInfo.getUpdateTime(updateDate);
	}
}
