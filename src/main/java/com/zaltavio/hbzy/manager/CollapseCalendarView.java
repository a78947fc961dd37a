package com.zaltavio.hbzy.manager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavio.hbzy.manager.expand.HeightExpander;
import com.zaltavio.hbzy.manager.widget.DayView;

import org.joda.time.LocalDate;
import org.json.JSONObject;

/**
 * 月历：标题（可前后翻月），星期行，各周的日期（DayView）。有记录的日期（setArrayData 的键，yyyy-MM-dd）以蓝字显示；
 * 收起时只显示所选日期所在的一周
 */
public class CollapseCalendarView extends LinearLayout {

	/**
	 * Called after the day is selected and the calendar has been rebuilt.
	 */
	public interface DateSelectListener {
		void onDateSelect(LocalDate date);
	}

	public interface TitleClickListener {
		void onTitleClick();
	}

	private static final String[] WEEK_DAYS = {"日", "一", "二", "三", "四", "五", "六"};

	private CalendarManager manager;
	/**
	 * Keys are dates as LocalDate.toString() gives them, which is yyyy-MM-dd.
	 */
	private JSONObject arrayData = new JSONObject();
	private DateSelectListener dateSelectListener;
	private TitleClickListener titleClickListener;
	private boolean collapsed;

	public CollapseCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setCalendarManager(CalendarManager manager) {
		this.manager = manager;
		populate();
	}

	public void setArrayData(JSONObject arrayData) {
		// Null becomes an empty object, so has() in day() always has an object to check.
		this.arrayData = arrayData == null ? new JSONObject() : arrayData;
		populate();
	}

	public void setDateSelectListener(DateSelectListener listener) {
		this.dateSelectListener = listener;
	}

	public void setTitleClickListener(TitleClickListener listener) {
		this.titleClickListener = listener;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		populate();
	}

	private void populate() {
		// Every setter and click rebuilds the whole calendar from the manager's state. Nothing is
		// shown until a manager is set.
		removeAllViews();
		if (manager == null) {
			return;
		}
		LinearLayout header = row();
		header.addView(monthButton("<", -1));
		TextView title = cell(manager.getHeaderText());
		title.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (titleClickListener != null) {
					titleClickListener.onTitleClick();
				}
			}
		});
		header.addView(title);
		header.addView(monthButton(">", 1));
		LinearLayout names = row();
		for (String name : WEEK_DAYS) {
			names.addView(cell(name));
		}
		LocalDate month = manager.getMonth();
		LocalDate selected = manager.getSelectedDay();
		// Joda numbers Monday 1 to Sunday 7, so % 7 steps back to the Sunday on or before the
		// month date. Example: a Wednesday (3) starts the first row 3 days earlier. Rows continue
		// while the week start is not after the day before the same date next month.
		for (LocalDate start = month.minusDays(month.getDayOfWeek() % 7); !start.isAfter(month.plusMonths(1).minusDays(1)); start = start.plusWeeks(1)) {
			LinearLayout week = row();
			boolean hasSelected = false;
			for (int i = 0; i < 7; i++) {
				week.addView(day(start.plusDays(i)));
				hasSelected |= start.plusDays(i).equals(selected);
			}
			HeightExpander expander = new HeightExpander(0, LayoutParams.WRAP_CONTENT);
			expander.setView(week);
			// When collapsed, only the week that holds the selected day is expanded. If the
			// selected day lies in no shown week, every week is collapsed.
			expander.applyState(!collapsed || hasSelected);
		}
	}

	private DayView day(final LocalDate date) {
		DayView view = new DayView(getContext());
		view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		view.setGravity(Gravity.CENTER);
		// These padding values are pixels, not dp.
		view.setPadding(0, 12, 0, 12);
		view.setText(String.valueOf(date.getDayOfMonth()));
		// Only the month number is compared, so days from the neighbouring months in the first and
		// last rows are not current.
		view.setCurrent(date.getMonthOfYear() == manager.getMonth().getMonthOfYear());
		view.setSelected(date.equals(manager.getSelectedDay()));
		if (arrayData.has(date.toString())) {
			view.setTextColor(Color.BLUE);
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// populate() discards this view too. The listener still holds date, so it can be
				// called after the rebuild.
				manager.selectDay(date);
				populate();
				if (dateSelectListener != null) {
					dateSelectListener.onDateSelect(date);
				}
			}
		});
		return view;
	}

	private Button monthButton(String text, final int offset) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// turnMonth returning false leaves the current views in place.
				if (manager.turnMonth(offset)) {
					populate();
				}
			}
		});
		return button;
	}

	private TextView cell(String text) {
		TextView view = new TextView(getContext());
		view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		view.setGravity(Gravity.CENTER);
		view.setText(text);
		return view;
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		// Each row is added as soon as it is created, so rows appear in call order: header,
		// weekday names, then weeks.
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}
}
