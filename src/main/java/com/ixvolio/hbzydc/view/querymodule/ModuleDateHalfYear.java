/*
 * Year or first-half-year filter: the DateWidget shows only year and half-year, and each pick goes
 * to updateLabel, which makes a "year=" or "halfyear=" server string and the shown text. init
 * chooses the starting half-year from the saved calendar or, without one, from the given date,
 * then builds the label and saves under "halfyear".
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

public class ModuleDateHalfYear extends AbstractModule {
	private DateWidget dateWidget;
	private TextView resultView;//显示选择的结果 
	private Calendar calendar;//当前日期
	private boolean halfYearMode;//是否只选择上半年或者整年
	
	public ModuleDateHalfYear(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ModuleDateHalfYear(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ModuleDateHalfYear(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		dateWidget = (DateWidget)findViewById(R.id.date);
		resultView = (TextView)findViewById(R.id.textview);
		dateWidget.setOnDatesetListener(new DateWidget.OnDateSetListener() {
			@Override
			public void onDateSet(int year, int month, int dayOfMonth, int halfMonth) {
				updateLabel(year, halfMonth);
			}
		});
	}
	
	/**
	 * The second half is turned off before initPicker, and the day and month columns are hidden.
	 */
	@Override
	public void init(Calendar calendar, DefaultValue defaultValue, boolean halfYearMode) {
		this.calendar = calendar;
		this.halfYearMode = halfYearMode;
		this.defaultValue = defaultValue;
		
		dateWidget.setHasSecondHaf(false);
		dateWidget.initPicker(calendar);
		dateWidget.setDayVisiablity(View.GONE);
		dateWidget.setMonthVisiablity(View.GONE);
		if (defaultValue != null) {
			dateWidget.setHalfYear(defaultValue.calendar);
		} else {
			// Without halfYearMode the raw 0-based month is passed to setHalfYear; with it,
			// January to June give 1 and later months 0.
			int month = calendar.get(Calendar.MONTH);
			//只选上半年或整年时：前六个月传1，否则传0
			if (halfYearMode) {
				month = month < 6 ? 1 : 0; 
			}
			dateWidget.setHalfYear(month);
		}
		updateLabel(dateWidget.getYear(), dateWidget.getHalfyear());
		saveDefaultValue();
	}

	//halfyear为0-全年;否则为上半年
	private void updateLabel(int year, int halfyear) {
		// Any non-zero value is shown as the first half; e.g. 2023 with 1 gives
		// "halfyear=202301,202301".
		if (halfyear == 0) { //1月-12月
			resultToServer = "year=" + year + "," + year;
			resultToShow = year + "年全年";
		} else {
			String serverValue =  year + NumberFormatUtil.formatTwoDigits(halfyear);
			resultToServer = "halfyear=" + serverValue + "," + serverValue;
			resultToShow = year + "年" + "上半年";
		}
		resultView.setText("已选择：" + resultToShow);
	}

	/**
	 * The half-year value goes into the MONTH field (0 becomes January, 1 February), which init
	 * reads back through setHalfYear.
	 */
	@Override
	public void saveDefaultValue() {
		if (defaultValue == null) {
			defaultValue = new DefaultValue();
			defaultValue.calendar = Calendar.getInstance();
		}
		// Setting day 1 first keeps the stored date from spilling into the next month when the
		// month changes.
		defaultValue.calendar.set(Calendar.DAY_OF_MONTH, 1);
		defaultValue.calendar.set(Calendar.YEAR, dateWidget.getYear());
		defaultValue.calendar.set(Calendar.MONTH, dateWidget.getHalfyear());
		defaultValue.toShow = resultToShow;
		defaultValue.toServer = resultToServer;
		EntranceData.filterDefaultValue.put("halfyear", defaultValue);
	}

	@Override
	public void reset() {
	}
}
