/*
 * Date filter with five modes picked by radio buttons: year start to a month, one month, month
 * start to a day, one day, or a free start–end range. A DateWidget supplies year, 1-based month
 * and day; updateLabel turns them into resultToShow, a "month=" or "day=" server string and the
 * result text. In range mode a sub radio group switches the picker between the start and end
 * calendars, and the date listener writes edits into whichever one is active. init must run after
 * inflation and sets both calendars, the saved mode and date before the first label and save.
 */
package com.ixvolio.hbzydc.view.querymodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.data.EntranceData;
import com.ixvolio.hbzydc.utils.NumberFormatUtil;
import com.ixvolio.hbzydc.view.datepicker.DateWidget;

import java.util.Calendar;

public class ModuleDateDays extends AbstractModule {
	private DateWidget dateWidget;
	private TextView resultView;
	private RadioGroup radioGroup;
	private RadioGroup subRadioGroup;
	private int mode = 0;//选择方式，0-4分别对应rb_0到rb_4
	private int subMode = 1;//仅在选择按时间段时设置为1或2，其他时候为默认值
	private Calendar calendar;
	private Calendar startCalendar;
	private Calendar endCalendar;
	/**
	 * Becomes false only when the range mode finds an inverted or too long range.
	 */
	private boolean valid = true;
	/**
	 * Key under which saveDefaultValue stores the state in the shared map.
	 */
	private String filterId = "days";
	
	public ModuleDateDays(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ModuleDateDays(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ModuleDateDays(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		dateWidget = (DateWidget)findViewById(R.id.date);
		resultView = (TextView)findViewById(R.id.textview);
		// The listener's month is 1-based, hence month-1 for Calendar.MONTH; only range mode
		// writes the date into the start or end calendar.
		dateWidget.setOnDatesetListener(new DateWidget.OnDateSetListener() {
			
			@Override
			public void onDateSet(int year, int month, int dayOfMonth, int halfYearOfMonth) {
				if (mode == 4) {
					if (subMode == 1) {
						startCalendar.set(Calendar.YEAR, year);
						startCalendar.set(Calendar.MONTH, month-1);
						startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					} else {
						endCalendar.set(Calendar.YEAR, year);
						endCalendar.set(Calendar.MONTH, month-1);
						endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					}
				}
				updateLabel(year, month, dayOfMonth);
			}
		});
		
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		subRadioGroup = (RadioGroup)findViewById(R.id.rg_2);
		
		// Each choice sets mode and shows the day column only for day-based modes; range mode also
		// shows the sub group and loads the active calendar into the picker before the label is
		// rebuilt.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				valid = true;
				if (checkedId == R.id.rb_0) {
					mode = 0;
					dateWidget.setDayVisiablity(View.GONE);
					subRadioGroup.setVisibility(View.GONE);
				} else if (checkedId == R.id.rb_1) {
					mode = 1;
					dateWidget.setDayVisiablity(View.GONE);
					subRadioGroup.setVisibility(View.GONE);
				} else if (checkedId == R.id.rb_2) {
					mode = 2;
					dateWidget.setDayVisiablity(View.VISIBLE);
					subRadioGroup.setVisibility(View.GONE);
				} else if (checkedId == R.id.rb_3) {
					mode = 3;
					dateWidget.setDayVisiablity(View.VISIBLE);
					subRadioGroup.setVisibility(View.GONE);
				} else if (checkedId == R.id.rb_4) {
					mode = 4;
					dateWidget.setDayVisiablity(View.VISIBLE);
					subRadioGroup.setVisibility(View.VISIBLE);
					if (subMode == 1) {
						dateWidget.setCurrentDate(startCalendar);
					} else {
						dateWidget.setCurrentDate(endCalendar);
					}
				}
				updateLabel(dateWidget.getYear(), dateWidget.getMonth(), dateWidget.getDay());
			}
		});
		
		// Switching between start and end only reloads the picker from the stored calendar; the
		// label is not rebuilt here.
		subRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb2_1) {
					subMode = 1;
					dateWidget.setCurrentDate(startCalendar);
				} else if (checkedId == R.id.rb2_2) {
					subMode = 2;
					dateWidget.setCurrentDate(endCalendar);
				}
			}
		});
		super.onFinishInflate();
	}
	
	/**
	 * Start is one month before the given date and end is the date itself, e.g. 15 March gives 15
	 * February to 15 March. Checking rb_0 first sets mode before any saved checkId is applied
	 * through the same listener.
	 */
	@Override
	public void init(Calendar calendar, DefaultValue defaultValue) {
		this.calendar = calendar;
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		this.startCalendar = Calendar.getInstance();
		startCalendar.set(year, month-1, day);
		this.endCalendar = Calendar.getInstance();
		endCalendar.set(year, month, day);

		this.defaultValue = defaultValue;
		
		dateWidget.initPicker(calendar);
		dateWidget.setHalfyeatVisibility(View.GONE);
		dateWidget.setDayVisiablity(View.GONE);
		radioGroup.check(R.id.rb_0);
		// Saved start and end replace the computed ones only when both are present.
		if (defaultValue != null) {
			if (defaultValue.startDate != null && defaultValue.endDate != null) {
				startCalendar = defaultValue.startDate;
				endCalendar = defaultValue.endDate;
			}
			dateWidget.setCurrentDate(defaultValue.calendar);
			radioGroup.check(defaultValue.checkId);
		}
		// Building the label and saving at once means the shared map holds an entry as soon as
		// init returns.
		updateLabel(dateWidget.getYear(), dateWidget.getMonth(), dateWidget.getDay());
		saveDefaultValue();
	}

    /**
     * init saves straight away, so a key set after init only applies to later saves.
     */
    public void setFilterId(String filteId) {
	    this.filterId = filteId;
    }

	private void updateLabel(int year, int month, int day) {
		switch (mode) {
		// E.g. 2023 with month 4 gives "month=202301,202304"; January alone gives the single month
		// 202301 twice.
		case 0:
			if (month == 1) {
				resultToShow = year + "年01月";
				resultToServer = "month=" + year + "01" + "," + year + "01";
			} else {
				resultToShow = year + "年01月至" + NumberFormatUtil.formatTwoDigits(month) + "月";
				resultToServer = "month=" + year + "01" + "," + year + NumberFormatUtil.formatTwoDigits(month);
			}
			break;
		// A single month sends the same yyyyMM as both ends.
		case 1: {
			resultToShow = year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月";
			String serverValue = year + NumberFormatUtil.formatTwoDigits(month);
			resultToServer = "month=" + serverValue + "," + serverValue;
		}
			break;
		// From the 1st to the chosen day, e.g. day 9 of April 2023 gives "day=20230401,20230409".
		case 2:
			if (day == 1) {
				resultToShow = year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月01日";
				resultToServer = "day=" + year + NumberFormatUtil.formatTwoDigits(month) + "01" + "," + year + NumberFormatUtil.formatTwoDigits(month) + "01";
			} else {
				resultToShow = year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月" + NumberFormatUtil.formatTwoDigits(1) + "日至" + NumberFormatUtil.formatTwoDigits(day) + "日";
				resultToServer = "day=" + year + NumberFormatUtil.formatTwoDigits(month) + NumberFormatUtil.formatTwoDigits(1) + "," + year + NumberFormatUtil.formatTwoDigits(month) + NumberFormatUtil.formatTwoDigits(day);
			}
			break;
		case 3: {
			resultToShow = year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月" + NumberFormatUtil.formatTwoDigits(day) + "日";
			String serverValue = year + NumberFormatUtil.formatTwoDigits(month) + NumberFormatUtil.formatTwoDigits(day);
			resultToServer = "day=" + serverValue + "," + serverValue;
		}
			break;
		// Range mode reads the two calendars, not the passed values.
		case 4:
			// An inverted range or one longer than 366 days shows an error and returns, leaving
			// resultToShow and resultToServer at their previous values.
			long diff = this.endCalendar.getTimeInMillis() - this.startCalendar.getTimeInMillis();
			if (diff < 0) {
				resultView.setText("结束时间不能小于开始时间");
				valid = false;
				return;
			} else if ((int) (diff/(1000*3600*24)) > 366) {
				resultView.setText("日期范围不能超过366天");
				valid = false;
				return;
			} else {
				valid = true;
			}
			int startYear = startCalendar.get(Calendar.YEAR);
			int startMonth = startCalendar.get(Calendar.MONTH) + 1;
			int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
			StringBuilder startSb = new StringBuilder();
			startSb.append(startYear).append("年").append(NumberFormatUtil.formatTwoDigits(startMonth)).append("月").append(NumberFormatUtil.formatTwoDigits(startDay)).append("日");
			String startDate = startSb.toString();
			
			int endYear = endCalendar.get(Calendar.YEAR);
			int endMonth = endCalendar.get(Calendar.MONTH) + 1;
			int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
			StringBuilder endSb = new StringBuilder();
			endSb.append(endYear).append("年").append(NumberFormatUtil.formatTwoDigits(endMonth)).append("月").append(NumberFormatUtil.formatTwoDigits(endDay)).append("日");
			String endDate = endSb.toString();
			
			((RadioButton)subRadioGroup.getChildAt(0)).setText("开始时间：" + startDate);
			((RadioButton)subRadioGroup.getChildAt(1)).setText("结束时间：" + endDate);
			
			// The shown end drops the parts it shares with the start, e.g. 5 to 20 March 2023
			// shows "2023年03月05日至20日", and a same-day range shows only the start.
			String toDate = "";
			if (startYear != endYear) {
				toDate = endYear + "年" + NumberFormatUtil.formatTwoDigits(endMonth) + "月" + NumberFormatUtil.formatTwoDigits(endDay) + "日";
			} else if (startMonth != endMonth){
				toDate = NumberFormatUtil.formatTwoDigits(endMonth) + "月" + NumberFormatUtil.formatTwoDigits(endDay) + "日";
			} else if (startDay != endDay) {
				toDate = NumberFormatUtil.formatTwoDigits(endDay) + "日";
			}
			if (StringUtils.hasText(toDate)) {
				resultToShow = startDate + "至" + toDate;
			} else {
				resultToShow = startDate;
			}
			
			String timeStr1 = startYear + NumberFormatUtil.formatTwoDigits(startMonth) + NumberFormatUtil.formatTwoDigits(startDay);
			String timeStr2 = endYear + NumberFormatUtil.formatTwoDigits(endMonth) + NumberFormatUtil.formatTwoDigits(endDay);
			resultToServer = "day=" + timeStr1 + "," + timeStr2;
			break;
		}
		resultView.setText("已选择：" + resultToShow);
	}

	/**
	 * Creates the holder on first use and stores the picker date with its month moved back to
	 * 0-based.
	 */
	@Override
	public void saveDefaultValue() {
		if (defaultValue == null) {
			defaultValue = new DefaultValue();
			defaultValue.calendar = Calendar.getInstance();
		}
		defaultValue.checkId = radioGroup.getCheckedRadioButtonId();
		defaultValue.calendar.set(Calendar.YEAR, dateWidget.getYear());
		defaultValue.calendar.set(Calendar.MONTH, dateWidget.getMonth()-1);
		defaultValue.calendar.set(Calendar.DAY_OF_MONTH, dateWidget.getDay());
		defaultValue.toShow = resultToShow;
		defaultValue.toServer = resultToServer;
		// These assign the same Calendar objects, so later edits through the date listener also
		// change the saved start and end.
		defaultValue.startDate = startCalendar;
		defaultValue.endDate = endCalendar;
		EntranceData.filterDefaultValue.put(filterId, defaultValue);
	}

	@Override
	public void reset() {
	}

	/**
	 * Stays false after a failed range check until a radio change or an in-range update sets it
	 * true.
	 */
	@Override
	public boolean isValid() {
		return valid;
	}
}
