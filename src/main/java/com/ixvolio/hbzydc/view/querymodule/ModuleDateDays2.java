/*
 * Single-day date filter: a DateWidget with the half-year column hidden reports each pick to
 * updateLabel, which builds the shown date, a "day=" server string with the same day at both ends,
 * and the result text. init and setDefaultValue both initialise the picker, apply any saved
 * calendar, build the label and save under the key "days2".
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

/**
 * 日历选择模块
 */
public class ModuleDateDays2 extends AbstractModule {
	private DateWidget dateWidget;
	private TextView resultView;
	private Calendar calendar;
	
	public ModuleDateDays2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ModuleDateDays2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ModuleDateDays2(Context context) {
		super(context);
	}
	
	/**
	 * The view lookups run after super, and the date listener rebuilds the label on every pick.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		dateWidget = (DateWidget)findViewById(R.id.date);
		resultView = (TextView)findViewById(R.id.textview);
		dateWidget.setOnDatesetListener(new DateWidget.OnDateSetListener() {
			@Override
			public void onDateSet(int year, int month, int dayOfMonth, int halfMonth) {
				updateLabel(year, month, dayOfMonth);
			}
		});
	}
	
	@Override
	public void init(Calendar calendar, DefaultValue defaultValue) {
		this.calendar = calendar;
		this.defaultValue = defaultValue;
		
		dateWidget.initPicker(calendar);
		dateWidget.setHalfyeatVisibility(View.GONE);
	
		if (defaultValue != null) {
			dateWidget.setCurrentDate(defaultValue.calendar);
		}
		updateLabel(dateWidget.getYear(), dateWidget.getMonth(), dateWidget.getDay());
		
		saveDefaultValue();
	}
	
	/**
	 * Unlike init, this keeps the current defaultValue, whose calendar overrides the given one
	 * when present.
	 */
	public void setDefaultValue(Calendar calendar) {
		dateWidget.initPicker(calendar);
		dateWidget.setHalfyeatVisibility(View.GONE);
	
		if (defaultValue != null) {
			dateWidget.setCurrentDate(defaultValue.calendar);
		}
		updateLabel(dateWidget.getYear(), dateWidget.getMonth(), dateWidget.getDay());
		
		saveDefaultValue();
	}
	
	/**
	 * Month is 1-based; e.g. 9 April 2023 gives "day=20230409,20230409".
	 */
	private void updateLabel(int year, int month, int day) {
		resultToShow = year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月" + NumberFormatUtil.formatTwoDigits(day) + "日";
		String serverValue =  year + NumberFormatUtil.formatTwoDigits(month) + NumberFormatUtil.formatTwoDigits(day);
		resultToServer = "day=" + serverValue + "," + serverValue;
		resultView.setText("已选择：" + resultToShow);
	}

	/**
	 * Stores the picker date with the month moved back to 0-based, plus both strings, under
	 * "days2".
	 */
	@Override
	public void saveDefaultValue() {
		if (defaultValue == null) {
			defaultValue = new DefaultValue();
			defaultValue.calendar = Calendar.getInstance();
		}
		defaultValue.calendar.set(Calendar.YEAR, dateWidget.getYear());
		defaultValue.calendar.set(Calendar.MONTH, dateWidget.getMonth()-1);
		defaultValue.calendar.set(Calendar.DAY_OF_MONTH, dateWidget.getDay());
		defaultValue.toShow = resultToShow;
		defaultValue.toServer = resultToServer;
		EntranceData.filterDefaultValue.put("days2", defaultValue);
	}

	@Override
	public void reset() {
	}
}
