/*
 * Lets the user pick a year and month, optionally widened by a checkbox into a period that starts
 * in July, and builds display and "month=" query strings from the pick. onFinishInflate wires the
 * checkbox and the date widget so that both rebuild the text through showRangeText. init and
 * setDefaultValue seed the picker, restore the saved date and checkbox state when present, refresh
 * the text and save the result under "yearmonthyl" in EntranceData.filterDefaultValue.
 */
package com.ixvolio.hbzydc.view.querymodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.data.EntranceData;
import com.ixvolio.hbzydc.utils.NumberFormatUtil;
import com.ixvolio.hbzydc.view.datepicker.DateWidget;

import java.util.Calendar;

public class ModuleDateYearMonthyl extends AbstractModule {

	private DateWidget dateWidget;
	private CheckBox rangeCheckBox;
	private TextView resultText;
	private Calendar calendar;
	public ModuleDateYearMonthyl(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
	}

	public ModuleDateYearMonthyl(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public ModuleDateYearMonthyl(Context context) {
		super(context);
		
	}
	@Override
	protected void onFinishInflate() {
		dateWidget = (DateWidget) findViewById(R.id.date);
		rangeCheckBox = (CheckBox) findViewById(R.id.checkbox);
		resultText = (TextView) findViewById(R.id.textview);
		rangeCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A toggle uses the widget's current year and month, so the range follows
						// the pick at once.
						showRangeText(dateWidget.getYear(), dateWidget.getMonth(),
								isChecked);
					}

				});
		dateWidget.setOnDatesetListener(new DateWidget.OnDateSetListener() {

			@Override
			public void onDateSet(int year, int month, int day,int halfyear) {

				showRangeText(year, month, rangeCheckBox.isChecked());
			}
		});
		super.onFinishInflate();
	}
	
	/**
	 * Hides the day and half-year columns; a stored DefaultValue overrides both the date derived
	 * from calendar and the checkbox state.
	 */
	@Override
	public void init(Calendar calendar,DefaultValue defaultValue) {

		this.calendar = calendar;
		this.defaultValue = defaultValue;
		dateWidget.initPicker(calendar);
		// 日
		dateWidget.setDayVisiablity(View.GONE);
		// 半年
		dateWidget.setHalfyeatVisibility(View.GONE);
		if (defaultValue != null) {
			// 从defaultValue中获取日期
			dateWidget.setCurrentDate(defaultValue.calendar);
			rangeCheckBox.setChecked(defaultValue.isChecked);
		}
		showRangeText(dateWidget.getYear(), dateWidget.getMonth(), rangeCheckBox.isChecked());
		saveDefaultValue();
	}
	/**
	 * Repeats init's steps without replacing calendar or defaultValue, so a previously kept
	 * defaultValue still wins.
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
			rangeCheckBox.setChecked(defaultValue.isChecked);
		}
		showRangeText(dateWidget.getYear(), dateWidget.getMonth(), rangeCheckBox.isChecked());
		saveDefaultValue();
	}
	/**
	 * When checked, the period always starts in a July. Year 2024 with month 3 starts the previous
	 * July, giving "month=202307,2024" plus the formatted 3. Month 7 is a single month,
	 * "month=202407,202407". Month 10 runs from 202407 to 2024 plus the formatted 10. When
	 * unchecked, the single month is sent as both ends.
	 */
	private void showRangeText(int year, int month, boolean isChecked) {
		if (isChecked) {
			// 1-6月：(year-1)年07月至year年month月
			if (month < 7) { // year-1年07月——year年month月
				resultToShow = (year - 1) + "年07月至" + year + "年"
						+ NumberFormatUtil.formatTwoDigits(month) + "月";
				resultToServer = "month=" + (year - 1) + "07," + year
						+ NumberFormatUtil.formatTwoDigits(month);
			} else if (month == 7) { // year年07月
				resultToShow =  year + "年07月";
				resultToServer = "month=" + year + "07," + year
						+ "07";
			} else { // year年7月——year年month月
				resultToShow =  year + "年07月至" + year + "年" + NumberFormatUtil.formatTwoDigits(month)
						+ "月";
				resultToServer = "month=" + year + "07," + year
						+ NumberFormatUtil.formatTwoDigits(month);
			}
		} else { // 直接选择 year年month月
			resultToShow = year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月";
			String date = year + NumberFormatUtil.formatTwoDigits(month);
			resultToServer = "month=" + date + "," + date;
		}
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
		// Setting the day to 1 before the month changes keeps a 31st from spilling into the next
		// month.
		defaultValue.calendar.set(Calendar.DAY_OF_MONTH, 1);
		defaultValue.calendar.set(Calendar.YEAR, dateWidget.getYear());
		// Converts the one-based widget month to Calendar's zero-based MONTH.
		defaultValue.calendar.set(Calendar.MONTH, dateWidget.getMonth()-1);
		defaultValue.isChecked = rangeCheckBox.isChecked();
		defaultValue.toShow = resultToShow;
		defaultValue.toServer = resultToServer;
		EntranceData.filterDefaultValue.put("yearmonthyl", defaultValue);
	}

}
