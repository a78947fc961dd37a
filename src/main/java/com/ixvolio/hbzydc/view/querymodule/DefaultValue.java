/*
 * Serializable holder of a filter panel's saved state: chosen calendar, checked ids, numeric
 * ranges, show and server strings, a date range and index lists for several modules. The date
 * modules here write into it and store it in EntranceData.filterDefaultValue under a filter key.
 */
package com.ixvolio.hbzydc.view.querymodule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 用来保存过滤菜单的默认值
 */
public class DefaultValue implements Serializable {
	private static final long serialVersionUID = 6871965857823299103L;
	public Calendar calendar;//表示选中的部分，如选择年月，这里设置为年月
	public int checkId;//表示哪个子菜单被选中
	public int checkId2;//表示哪个子菜单2被选中
	public int from1;
	public int to1;
	public int from2;
	public int to2;
	public boolean isChecked;
	public String toShow;
	public String toServer;
	/**
	 * Of the modules here, only ModuleDateDays writes and reads startDate and endDate.
	 */
	public Calendar startDate;
	public Calendar endDate;
	public ArrayList<Integer> cigarCheckedIndexs;//记录卷烟模块的过滤条件
	public ArrayList<Integer> girthIndexs;//记录烟支规格模块的过滤条件
	public ArrayList<Integer> jialeiCheckedIndexs;
	public ArrayList<Integer> baoZhuYanIndexes;
	public ArrayList<Integer> chuanTongXueJiaYanJiaQuIndexes;
	public ArrayList<Integer> packageTypeIndexs;
}
