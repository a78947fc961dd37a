/*
 * Picks either a month or a single day, as chosen by a radio group, and builds display text plus
 * "month=" or "day=" query strings. The radio listener sets rangeMode, shows or hides the day
 * column and rebuilds the text; the date listener rebuilds the text in the current mode. When the
 * calendar given to init falls in January, init also records its year, month and day in static
 * fields that every instance shares. saveDefaultValue stores the date, the checked radio id and
 * both strings under "monthPrevDayNoCount".
 */
package com.ixvolio.hbzydc.view.querymodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.data.EntranceData;
import com.ixvolio.hbzydc.utils.NumberFormatUtil;
import com.ixvolio.hbzydc.view.datepicker.DateWidget;

import java.util.Calendar;

public class ModuleDateYearMonthNoCount extends AbstractModule {
	private DateWidget dateWidget;
	private TextView resultText;
	private Calendar calendar;
	/**
	 * Set in init by adjustCalendar, which returns the same object, so this refers to the very
	 * calendar passed in.
	 */
	private Calendar shiftedCalendar;
	private RadioGroup radioGroup;
	 private static boolean enabled=true;
	 /**
	  * Static, so it is shared by all instances and holds whatever the last init received as a
	  * January calendar.
	  */
	 private static Calendar baseCalendar;
	 private static int baseYear;
	 private static int baseMonth;
	 private static int baseDay;
	 private static boolean baseChecked;

	/**
	 * Chooses the format in showDayText: 0 is a single month, 1 and 3 are a single day, and 2 is a
	 * range from the 1st of the month. It starts at 0, which matches the hidden day column that
	 * init sets up.
	 */
	private int rangeMode = 0;
	
	@Override
	public void reset() {
		
	}
   public ModuleDateYearMonthNoCount(Context context) {
		super(context);
	}

	public ModuleDateYearMonthNoCount(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ModuleDateYearMonthNoCount(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onFinishInflate() {
		dateWidget = (DateWidget) findViewById(R.id.date);
		resultText = (TextView) findViewById(R.id.textview);
		dateWidget.setOnDatesetListener(new DateWidget.OnDateSetListener() {
			@Override
			public void onDateSet(int year, int month, int day,int halfyear) {
				showDayText(year, month, day);
			}
		});
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rb_0){
					rangeMode = 0;
					// With rb_1 the day column stays hidden yet a day is still formatted, taken
					// from whatever getDay returns.
					dateWidget.setDayVisiablity(View.GONE);
				}else if(checkedId==R.id.rb_1){
					rangeMode = 1;
					dateWidget.setDayVisiablity(View.GONE);
				}else if(checkedId==R.id.rb_3){
					rangeMode = 3;
					dateWidget.setDayVisiablity(View.VISIBLE);
				}
				
				// Switching modes rebuilds the text straight away from the widget's current
				// values.
				showDayText(dateWidget.getYear(), dateWidget.getMonth(), dateWidget.getDay());
			}
		});
		
		
		
		super.onFinishInflate();
	}
	private void showDayText(int year, int month, int day){
		switch(rangeMode){
		case 0:
			// Both branches produce the same "month=YM,YM" shape; January is written with the
			// literal "01".
			if(month==1){
				resultToShow = year+"年01月";
				resultToServer = "month=" + year+"01"+","+year+"01" ;
			}else{
				resultToShow = year + "年"+ NumberFormatUtil.formatTwoDigits(month)+"月";
				resultToServer = "month=" + year +NumberFormatUtil.formatTwoDigits(month) + "," + year + NumberFormatUtil.formatTwoDigits(month);
			}
			
			break;
		case 1:
			// The display text in mode 1 appends the day without the 日 suffix that mode 3 uses;
			// the server value is the same day sent as both ends.
			resultToShow = year + "年"+ NumberFormatUtil.formatTwoDigits(month)+"月"+NumberFormatUtil.formatTwoDigits(day);
			String t=year + NumberFormatUtil.formatTwoDigits(month) ;
			resultToServer = "day=" + year +NumberFormatUtil.formatTwoDigits(month)+NumberFormatUtil.formatTwoDigits(day) + "," + year + NumberFormatUtil.formatTwoDigits(month)+NumberFormatUtil.formatTwoDigits(day);
			break;
		case 2:
			// The range runs from the 1st to the chosen day, and day 1 collapses to a single day,
			// for example "day=YM01,YM01".
			if(day==1){
				resultToShow = year+"年" + NumberFormatUtil.formatTwoDigits(month)+"月01日";
				resultToServer = "day=" + year +NumberFormatUtil.formatTwoDigits(month) + "01"  + "," + year + NumberFormatUtil.formatTwoDigits(month) + "01";
			}else{
				resultToShow = year+"年"+ NumberFormatUtil.formatTwoDigits(month) + "月"+ NumberFormatUtil.formatTwoDigits(1)+"日至"+ NumberFormatUtil.formatTwoDigits(day)+"日";
				resultToServer = "day=" + year +NumberFormatUtil.formatTwoDigits(month)+NumberFormatUtil.formatTwoDigits(1)  + "," + year + NumberFormatUtil.formatTwoDigits(month) + NumberFormatUtil.formatTwoDigits(day);
			}
			break;
		case 3:
			resultToShow = year+"年"+ NumberFormatUtil.formatTwoDigits(month) + "月"+ NumberFormatUtil.formatTwoDigits(day)+"日";
			String date=year + NumberFormatUtil.formatTwoDigits(month) + NumberFormatUtil.formatTwoDigits(day);
			resultToServer = "day=" + date  + "," + date ;
			break;
		}
		resultText.setText("已选择：" + resultToShow);
	}
	@Override
	public void init(Calendar calendar,DefaultValue defaultValue) {
		this.calendar = calendar;
		this.defaultValue = defaultValue;
		shiftedCalendar = adjustCalendar(calendar);
		// MONTH 0 is January; the static base fields are overwritten only in that case.
		if (calendar.get(Calendar.MONTH) == 0 ){
			baseCalendar = calendar;
			baseYear = baseCalendar.get(Calendar.YEAR);
			baseMonth = baseCalendar.get(Calendar.MONTH);
			baseDay = baseCalendar.get(Calendar.DAY_OF_MONTH);
		}
		dateWidget.initPicker(calendar);
		dateWidget.setDayVisiablity(View.GONE);
		dateWidget.setHalfyeatVisibility(View.GONE);
		if (defaultValue != null) {
			// 从defaultValue中获取日期
	        dateWidget.setCurrentDate(defaultValue.calendar);
	    }
		// rangeMode keeps its earlier value (0 for a fresh view), so the first text is normally a
		// month.
		showDayText(dateWidget.getYear(),dateWidget.getMonth(),dateWidget.getDay());
		// 保存默认值
		this.saveDefaultValue();
	}
	/**
	 * Returns the one-based month from the system clock, independent of the picker; March gives 3.
	 */
	public int getCurrMOnth(){
		Calendar calendar=Calendar.getInstance();
		return calendar.get(Calendar.MONTH)+1;		
	}
	@Override
	public void saveDefaultValue() {
		if (defaultValue == null) {
			defaultValue = new DefaultValue();
			defaultValue.calendar = Calendar.getInstance();
		}
		// The checked radio id is saved alongside the date; -1 would be saved if no button were
		// checked.
		defaultValue.checkId = radioGroup.getCheckedRadioButtonId();
		defaultValue.calendar.set(Calendar.YEAR, dateWidget.getYear());
		// The one-based widget month is converted to Calendar's zero-based MONTH, and unlike the
		// month-only modules the chosen day is kept as well.
		defaultValue.calendar.set(Calendar.MONTH, dateWidget.getMonth()-1);
		defaultValue.calendar.set(Calendar.DATE,dateWidget.getDay());
		defaultValue.toShow = resultToShow;
		defaultValue.toServer = resultToServer;
		EntranceData.filterDefaultValue.put("monthPrevDayNoCount", defaultValue);
	}
	
	public Calendar adjustCalendar(Calendar calendar) {
		return calendar;
		
	}

}
