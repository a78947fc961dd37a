/*
 * Lets the user pick a single year and month, with the day and half-year columns hidden, and
 * builds a display text and a "month=" query that uses the same month as both range ends.
 * onFinishInflate binds the widget, and every change goes through showMonthText. init and
 * setDefaultValue seed the picker, restore a stored date when one exists, refresh the text and
 * save the pick under "yearmonthnocount" in EntranceData.filterDefaultValue.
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

public class ModuleDateYearandMonth extends AbstractModule{
	private DateWidget dateWidget;
	private TextView resultText;
	private Calendar calendar;
	public ModuleDateYearandMonth(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ModuleDateYearandMonth(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ModuleDateYearandMonth(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		dateWidget = (DateWidget) findViewById(R.id.date);
		resultText = (TextView) findViewById(R.id.textview);
		// Only the year and month from the widget are used; the day and half-year arguments are
		// ignored.
		dateWidget.setOnDatesetListener(new DateWidget.OnDateSetListener() {
			@Override
			public void onDateSet(int year, int month, int day,int halfyear) {
				showMonthText(year,month);
			}
			
		});
	}
	
	@Override
	public void init(Calendar calendar,DefaultValue defaultValue) {
		this.calendar = calendar;
		this.defaultValue = defaultValue;
		dateWidget.initPicker(calendar);
		// 日
		dateWidget.setDayVisiablity(View.GONE);
		// 半年
		dateWidget.setHalfyeatVisibility(View.GONE);
		// A stored DefaultValue replaces the date that initPicker derived from calendar.
		if (defaultValue != null) {
			// 从defaultValue中获取日期
			dateWidget.setCurrentDate(defaultValue.calendar);
		}
		// 显示
		showMonthText(dateWidget.getYear(),dateWidget.getMonth());
		// 保存默认值
		this.saveDefaultValue();
	}
	
	/**
	 * The text is always recomputed after any restore, so the result strings match the widget
	 * whether or not a default existed.
	 */
	public void setDefaultValue(Calendar calendar) {
		dateWidget.initPicker(calendar);
		// 日
		dateWidget.setDayVisiablity(View.GONE);
		// 半年
		dateWidget.setHalfyeatVisibility(View.GONE);
		if (defaultValue != null) {
			// 从defaultValue中获取日期
			dateWidget.setCurrentDate(defaultValue.calendar);
			this.showMonthText(dateWidget.getYear(),dateWidget.getMonth());
		}
		this.showMonthText(dateWidget.getYear(),dateWidget.getMonth());
		this.saveDefaultValue();
	}
	
	/**
	 * For year Y and month M, the server string is "month=" followed by Y and the formatted M,
	 * repeated as both ends.
	 */
	private void showMonthText(int year,int month){
		resultToShow = year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月";
		String date = year + NumberFormatUtil.formatTwoDigits(month);
		resultToServer = "month=" + date + "," + date;
		resultText.setText("已选择：" + resultToShow);
	}

	@Override
	public void reset() {
		
	}

	@Override
	public void saveDefaultValue() {
		if (defaultValue == null) {
			defaultValue = new DefaultValue();
			defaultValue.calendar = Calendar.getInstance();
		}
		// Pinning the day to 1 before changing the month keeps a day such as the 31st from rolling
		// over, and the one-based widget month becomes the zero-based MONTH.
		defaultValue.calendar.set(Calendar.DAY_OF_MONTH, 1);
		defaultValue.calendar.set(Calendar.YEAR, dateWidget.getYear());
		defaultValue.calendar.set(Calendar.MONTH, dateWidget.getMonth()-1);
		defaultValue.toShow = resultToShow;
		defaultValue.toServer = resultToServer;
		EntranceData.filterDefaultValue.put("yearmonthnocount", defaultValue);
	}
	

}
