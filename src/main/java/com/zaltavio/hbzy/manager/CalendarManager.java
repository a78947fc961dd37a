package com.zaltavio.hbzy.manager;

import org.joda.time.LocalDate;

/**
 * 日历的状态：所选日期和所显示的月份（不超出最早、最晚日期）。翻月时以“yyyy年 M月”的标题通知监听者
 */
public class CalendarManager {

	public enum State {
		MONTH, WEEK
	}

	public interface DateListener {
		void onDateChanged(String title, LocalDate date);
	}

	private LocalDate selected;
	private LocalDate month;
	private final State state;
	private final LocalDate minDate;
	private final LocalDate maxDate;
	private DateListener dateListener;

	public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
		this.selected = selected;
		// Always the first day of a month, so plusMonths and the range checks compare month
		// starts.
		this.month = selected.withDayOfMonth(1);
		this.state = state;
		this.minDate = minDate;
		this.maxDate = maxDate;
	}

	public void setDateListener(DateListener dateListener) {
		this.dateListener = dateListener;
	}

	public State getState() {
		return state;
	}

	public LocalDate getSelectedDay() {
		return selected;
	}

	public void selectDay(LocalDate day) {
		selected = day;
	}

	/** 所显示月份的第一天 */
	public LocalDate getMonth() {
		return month;
	}

	public String getHeaderText() {
		// The month is not zero-padded, so March gives "3月".
		return month.toString("yyyy年 M月");
	}

	/** 翻到前（-1）或后（1）一个月；超出范围时不动 */
	public boolean turnMonth(int offset) {
		LocalDate target = month.plusMonths(offset);
		// Compared at month starts, so the months holding minDate and maxDate are both reachable.
		if (target.isBefore(minDate.withDayOfMonth(1)) || target.isAfter(maxDate)) {
			return false;
		}
		month = target;
		if (dateListener != null) {
			// The listener hears only about turns that happened; a refused turn is silent.
			dateListener.onDateChanged(getHeaderText(), month);
		}
		return true;
	}
}
