/*
 * Lets the user pick a year and a half-year on a DateWidget whose day and month columns are
 * hidden, and turns that pick into a display text and a server query string. onFinishInflate must
 * run before init or setDefaultValue, because both use the widget it looks up. Each widget change
 * goes through showHalfYearText, which overwrites the inherited resultToShow and resultToServer.
 * init and setDefaultValue seed the widget, refresh the text, then call saveDefaultValue, which
 * copies the current pick into EntranceData.filterDefaultValue under "halfyear2".
 */
package com.ixvolio.hbzydc.view.querymodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.data.EntranceData;
import com.ixvolio.hbzydc.utils.NumberFormatUtil;
import com.ixvolio.hbzydc.view.datepicker.DateWidget;

import java.util.Calendar;

public class ModuleDateHalfYear2 extends AbstractModule{
	private TextView resultText;
	private DateWidget dateWidget;
	private Calendar calendar;
	private boolean halfYearOnly;
	public ModuleDateHalfYear2(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ModuleDateHalfYear2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ModuleDateHalfYear2(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		dateWidget = (DateWidget) findViewById(R.id.date);
		resultText = (TextView) findViewById(R.id.textview);
		// Widget changes only rebuild the text and result strings; the saved default is updated
		// only by init and setDefaultValue.
		dateWidget.setOnDatesetListener(new DateWidget.OnDateSetListener() {
			
			@Override
			public void onDateSet(int year, int month, int day, int halfyear) {
				showHalfYearText(year, halfyear);
			}
		});
		
	}
	/**
	 * Half-year 1 or 2 sends "halfyear=" with the year followed by the formatted half as both
	 * range ends, and shows "Y年上半年" or "Y年下半年". Any other value falls back to a whole-year query
	 * "year=Y,Y".
	 */
	private void showHalfYearText(int year,int halfyear){
		if(halfyear==1){
			resultToServer = "halfyear=" + year + NumberFormatUtil.formatTwoDigits(halfyear) +","+year + NumberFormatUtil.formatTwoDigits(halfyear);
			resultToShow = year + "年上半年";
		}else if(halfyear==2){
			resultToServer = "halfyear=" + year + NumberFormatUtil.formatTwoDigits(halfyear) +","+year + NumberFormatUtil.formatTwoDigits(halfyear);
			resultToShow = year + "年下半年";
		}else{
			resultToServer = "year=" + year + "," + year;
			resultToShow = year + "年全年";
		}
		resultText.setText("已选择：" + resultToShow);
	}

	@Override
	public void init(Calendar calendar,DefaultValue defualtValue,boolean halfyearOnly) {
		this.calendar = calendar;
		this.halfYearOnly = halfyearOnly;
		this.defaultValue = defualtValue;
		dateWidget.initPicker(calendar);
		dateWidget.setDayVisiablity(View.GONE);
		dateWidget.setMonthVisiablity(View.GONE);
		if (defaultValue != null) {
			// 从defaultValue中获取日期
	        dateWidget.setHalfYear(defaultValue.calendar);
	    }else{
			// Calendar.MONTH is zero-based. With halfyearOnly, indexes 0–5 map to 1 and 6–11 map
			// to 2, so July (index 6) gives 2; without it, the raw month index goes to setHalfYear
			// unchanged.
			int h = calendar.get(Calendar.MONTH);
			if(halfYearOnly){
				// monthOfYear 是从0开始的
				h = h>5 ? 2: 1;	
			}
			// 设置半年控件的默认显示值
			dateWidget.setHalfYear(h);
		}
		// 设置顶部的文字（已选择...）
		showHalfYearText(dateWidget.getYear(), dateWidget.getHalfyear());
		// 保存默认值 
		this.saveDefaultValue();
	}
	@Override
	public void reset() {
		
	}
	public void setDefaultValue(Calendar calendar) {
		dateWidget.initPicker(calendar);
		dateWidget.setDayVisiablity(View.GONE);
		dateWidget.setMonthVisiablity(View.GONE);
		if (defaultValue != null) {
			// 从defaultValue中获取日期
	        dateWidget.setHalfYear(defaultValue.calendar);
	    }else{
			// This mapping ignores halfYearOnly and splits at index 7: July (6) gives 1 and August
			// (7) gives 2.
			int h = calendar.get(Calendar.MONTH);
				// monthOfYear 是从0开始的
				h = h<7 ? 1: 2;	
			// 设置半年控件的默认显示值
			dateWidget.setHalfYear(h);
		}
		// 设置顶部的文字（已选择...）
		showHalfYearText(dateWidget.getYear(), dateWidget.getHalfyear());
		// 保存默认值 
		this.saveDefaultValue();
		
	}
	@Override
	public void saveDefaultValue() {
		if (defaultValue == null) {
			defaultValue = new DefaultValue();
			defaultValue.calendar = Calendar.getInstance();
		}
		// Pinning the day to 1 before changing the year and month keeps a day such as the 31st
		// from rolling into the following month when the lenient Calendar normalizes.
		defaultValue.calendar.set(Calendar.DAY_OF_MONTH, 1);
		defaultValue.calendar.set(Calendar.YEAR, dateWidget.getYear());
		// The MONTH field receives the widget's half-year value rather than a month index, so
		// readers of the "halfyear2" entry find that value in MONTH.
		defaultValue.calendar.set(Calendar.MONTH, dateWidget.getHalfyear());
		defaultValue.toShow = resultToShow;
		defaultValue.toServer = resultToServer;
		EntranceData.filterDefaultValue.put("halfyear2", defaultValue);
	}
	
}
