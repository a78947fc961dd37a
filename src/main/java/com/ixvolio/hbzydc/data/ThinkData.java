/*
 * One association item holding its title, target ids, filter value and the placeholder-bearing
 * selectrows and linkagetable, plus a resource id, a DefaultValue and an enable flag that starts
 * true.
 */
package com.ixvolio.hbzydc.data;

import com.ixvolio.hbzydc.view.querymodule.DefaultValue;

import java.io.Serializable;

/**
 * 主要是每个联想的数据(联想项标题、参数(filterValue)、联想的目标id(objectId)、联想的模式(viewId)、联想的目标(enterId)、其它参数(selectrows、viewtype、linkagetable...)等)
 */
public class ThinkData implements Serializable {

	private static final long serialVersionUID = -3346210689688335916L;

	public String title; // 该联想项的标题
	public String objectId;
	public String viewId;
	public String enterId;
	public String filterValue;
	public String selectrows;
	public String viewtype;
	public String linkagetable;

	public int res;
	public DefaultValue mDefaultValue;
	public boolean enable = true; // 是否可用

	/**
	 * Copies only title, enterId, linkagetable, selectrows and viewtype. objectId, viewId,
	 * filterValue, res and mDefaultValue stay at their defaults, and enable stays true.
	 */
	public ThinkData copy() {
		ThinkData target = new ThinkData();
		target.title = title;
		target.enterId = enterId;
		target.linkagetable = linkagetable;
		target.selectrows = selectrows;
		target.viewtype = viewtype;
		return target;
	}
	
	@Override
	public String toString() {
		return "ThinkData{" +
				"title='" + title + '\'' +
				", objectId='" + objectId + '\'' +
				", viewId='" + viewId + '\'' +
				", enterId='" + enterId + '\'' +
				", filterValue='" + filterValue + '\'' +
				", selectrows='" + selectrows + '\'' +
				", viewtype='" + viewtype + '\'' +
				", linkagetable='" + linkagetable + '\'' +
				", res=" + res +
				", enable=" + enable +
				", mDefaultValue=" + mDefaultValue +
				'}';
	}
}
