/*
 * Lets the user pick a year and month, optionally widened by a checkbox into a range that starts
 * in January of that year, and builds display and "month=" query strings from the pick.
 * onFinishInflate binds the widget and the checkbox and sends both kinds of event to
 * showMonthText. init and setDefaultValue seed the picker, restore the saved date and checkbox
 * state when a DefaultValue exists, refresh the text and then save. The saved copy, including the
 * checkbox state, goes into EntranceData.filterDefaultValue under "yearmonth", and only those two
 * methods update it.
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

public class ModuleDateYearMonth extends AbstractModule{

	private DateWidget dateWidget;
	private CheckBox monthCheckBox;
	private TextView resultText;
	private Calendar calendar;
	public ModuleDateYearMonth(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
	}

	public ModuleDateYearMonth(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public ModuleDateYearMonth(Context context) {
		super(context);
		
	}
	
	@Override
	protected void onFinishInflate() {
		dateWidget = (DateWidget) findViewById(R.id.date);
		resultText = (TextView) findViewById(R.id.textview);
		monthCheckBox = (CheckBox) findViewById(R.id.checkbox);
		dateWidget.setOnDatesetListener(new DateWidget.OnDateSetListener() {
			
			@Override
			public void onDateSet(int year, int monthOfYear, int dayOfMonth,int halfyear) {

				// The date listener reads the checkbox itself, while the checkbox listener reads
				// the widget's year and month, so either change rebuilds the text from both
				// inputs.
				showMonthText(year,monthOfYear,monthCheckBox.isChecked());
			}
		});
		monthCheckBox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						showMonthText(dateWidget.getYear(), dateWidget.getMonth(),
								isChecked);
					}

				});
		super.onFinishInflate();
	}

	@Override
	public void init(Calendar calendar,DefaultValue defaultValue) {

		this.calendar = calendar;
		this.defaultValue = defaultValue;
		dateWidget.initPicker(calendar);
		// 半年
		dateWidget.setHalfyeatVisibility(View.GONE);
		// 日
		dateWidget.setDayVisiablity(View.GONE);
		if (defaultValue != null) {
			// 从defaultValue中获取日期
			dateWidget.setCurrentDate(defaultValue.calendar);
			monthCheckBox.setChecked(defaultValue.isChecked);
		}
		// 设置顶部的文字（已选择...）
		showMonthText(dateWidget.getYear(), dateWidget.getMonth(),
				monthCheckBox.isChecked());
		// 保存默认值
		this.saveDefaultValue();
	}
	/**
	 * Runs the same steps as init but stores neither calendar nor defaultValue; an existing kept
	 * defaultValue overrides the calendar passed in.
	 */
	public void setDefaultValue(Calendar calendar) {
		dateWidget.initPicker(calendar);
		// 半年
		dateWidget.setHalfyeatVisibility(View.GONE);
		// 日
		dateWidget.setDayVisiablity(View.GONE);
		if (defaultValue != null) {
			// 从defaultValue中获取日期
			dateWidget.setCurrentDate(defaultValue.calendar);
			monthCheckBox.setChecked(defaultValue.isChecked);
		}
		// 设置顶部的文字（已选择...）
		showMonthText(dateWidget.getYear(), dateWidget.getMonth(),
				monthCheckBox.isChecked());
		// 保存默认值
		this.saveDefaultValue();
		
	}
	/**
	 * When checked, the range runs from January to the chosen month: month 1 collapses to
	 * "month=Y01,Y01", and month 5 gives start Y01 with end Y followed by the formatted 5. When
	 * unchecked, the single month is sent as both ends.
	 */
	private void showMonthText(int year, int month, boolean isChecked) {
		if (isChecked) { // 选中多选框
			if (month == 1) { // 开始月等于结束月
				resultToShow = year + "年01月";
				resultToServer = "month=" + year + "01," + year + "01";
			} else {
				resultToShow = year + "年01月至"
						+ NumberFormatUtil.formatTwoDigits(month) + "月";
				resultToServer = "month=" + year + "01," + year
						+ NumberFormatUtil.formatTwoDigits(month);
			}
		} else { // 未选中多选框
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
		// Setting the day to 1 first stops a day such as the 31st from rolling into the next month
		// once the month changes.
		defaultValue.calendar.set(Calendar.DAY_OF_MONTH, 1);
		defaultValue.calendar.set(Calendar.YEAR, dateWidget.getYear());
		// The widget's month is one-based while Calendar.MONTH is zero-based, hence the minus one;
		// for example widget month 3 is stored as 2.
		defaultValue.calendar.set(Calendar.MONTH, dateWidget.getMonth()-1);
		defaultValue.isChecked = monthCheckBox.isChecked();
		defaultValue.toShow = resultToShow;
		defaultValue.toServer = resultToServer;
		EntranceData.filterDefaultValue.put("yearmonth", defaultValue);
	}

}
