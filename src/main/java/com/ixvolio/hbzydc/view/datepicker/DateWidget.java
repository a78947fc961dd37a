/*
 * Shows four wheels for year, month, day and a half-year choice, and reports the picked values
 * through OnDateSetListener. initPicker must run once after the layout holding the wheel and
 * button ids is inflated, because it looks up every wheel, fills the adapters and attaches the
 * listeners; the getters and setters below read those wheels afterwards. Each wheel works in
 * indexes, so year is index plus minYear, and month and day are index plus one. A calendar passed
 * to initPicker becomes the latest selectable date, and the year and month listeners keep trimming
 * the month and day ranges whenever the wheels reach it. Every wheel change and the confirm button
 * push the current year, month, day and half-year index to the listener.
 */
package com.ixvolio.hbzydc.view.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvolio.hbzydc.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 年月日选择
 *
 */
public class DateWidget extends LinearLayout {

    /**
     * Lower bound of the year wheel; getYear, setCurrentDate and the listeners convert between
     * year and index with it, and initPicker resets it to 2007 when given a calendar.
     */
    private int minYear = 1990;
    private int maxYear = 2100;

    /**
     * Latest allowed date, with one-based month and day, filled from the calendar passed to
     * initPicker; it is only consulted while hasSelectedDate is true.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;
    boolean hasSelectedDate = false;

    private OnDateSetListener onDateSetListener;

    /**
     * A null calendar opens on today's date across the whole year range with all three half-year
     * options; a non-null calendar starts from today, but the bounded adapters below then move the
     * wheels to that calendar's date, which becomes the upper limit.
     */
    public void initPicker(Calendar calendar) {
        Calendar c = Calendar.getInstance();
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH (zero-based) and DAY_OF_MONTH.
        int year = c.get(1);
        int month = c.get(2);
        int day = c.get(5);

        //月日
        final String[] month_big = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        final String[] month_little = new String[]{"4", "6", "9", "11"};
        // Half-year labels: index 0 is the whole year, 1 the first half, 2 the second half, and
        // getHalfyear returns that index.
        String[] halfyear1 = new String[]{"全年", "上半年"};
        String[] halfyear2 = new String[]{"全年", "上半年", "下半年"};

        // Months are kept as strings, so the lookups below compare String.valueOf of a one-based
        // month; February is in neither list.
        final List<String> list_big = Arrays.asList(month_big);
        final List<String> list_little = Arrays.asList(month_little);


        yearWheel = (WheelView) findViewById(R.id.year);
        final NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(minYear, maxYear);
        yearWheel.setAdapter(numericWheelAdapter1);

        yearWheel.setCyclic(true);
        yearWheel.setLabel("年");
        // The year becomes an index by subtracting minYear, e.g. year 2000 with minYear 1990 gives
        // index 10.
        yearWheel.setCurrentItem(year - minYear);

        monthWheel = (WheelView) findViewById(R.id.month);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
        monthWheel.setAdapter(numericWheelAdapter2);
        monthWheel.setCyclic(true);
        monthWheel.setLabel("月");

        monthWheel.setCurrentItem(month);
        dayWheel = (WheelView) findViewById(R.id.day);
        dayWheel.setVisibility(VISIBLE);
        dayWheel.setCyclic(true);

        // 判断大小月及是否闰年,用来确定"日"的数据
        if (list_big.contains(String.valueOf(month + 1))) {
            // month + 1 turns the zero-based month into the list form; big months get 31 days,
            // small ones 30, and anything else is February.
            NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1,31);
            dayWheel.setAdapter(numericWheelAdapter3);
        } else if (list_little.contains(String.valueOf(month + 1))) {
            NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(1,30);
            dayWheel.setAdapter(numericWheelAdapter4);
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0)
                    || (year % 400 == 0))
            {
                // Gregorian leap rule, divisible by 4 but not by 100, or by 400: 2000 gets 29
                // days, 1900 gets 28.
                NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(1,29);
                dayWheel.setAdapter(numericWheelAdapter5);
            }
            else
            {
                NumericWheelAdapter numericWheelAdapter6 = new NumericWheelAdapter(1,28);
                dayWheel.setAdapter(numericWheelAdapter6);
            }
        }

        dayWheel.setLabel("日");
        // Day of month is one-based, so day 1 sits at index 0.
        dayWheel.setCurrentItem(day-1);

        //半年
        halfYearWheel = (WheelView) findViewById(R.id.halfYear);
        String[] halfyear = halfyear1;

        // With a calendar, the second half is offered only when its zero-based month is 6 or more,
        // i.e. July or later, since an earlier limit leaves no second half to reach.
        if (hasSecondHalf) {
            if (calendar == null) {
                halfyear = halfyear2;
            } else {
                //选年月
                if (calendar.get(Calendar.MONTH) >= 6) {
                    halfyear = halfyear2;
                }
            }
        }

        final String[] finalHalfyear = halfyear;
        halfYearWheel.setAdapter(new ArrayWheelAdapter(finalHalfyear));
        // Index 0, the whole year, is the starting choice.
        halfYearWheel.setCurrentItem(0);
        halfYearWheel.setCyclic(true);

        if(calendar!=null){
            //选择之前的日期
            selectedYear = calendar.get(Calendar.YEAR);
            selectedMonth = calendar.get(Calendar.MONTH) + 1;
            selectedDay = calendar.get(Calendar.DATE);


            // From here the year wheel spans 2007 up to the given year, and getYear,
            // setCurrentDate and the listeners all use this new minYear.
            minYear = 2007;
            maxYear = selectedYear;
            hasSelectedDate = true;

            NumericWheelAdapter numericWheelAdapter7 = new NumericWheelAdapter(minYear,maxYear);
            yearWheel.setAdapter(numericWheelAdapter7);
            yearWheel.setCurrentItem(selectedYear - minYear);

            // Month and day wheels stop at the limit, e.g. month 3 and day 15 show months 1 to 3
            // and days 1 to 15, each selected at its last item.
            NumericWheelAdapter numericWheelAdapter8 = new NumericWheelAdapter(1, selectedMonth);
            monthWheel.setAdapter(numericWheelAdapter8);
            monthWheel.setCurrentItem(selectedMonth - 1);


            NumericWheelAdapter numericWheelAdapter9 = new NumericWheelAdapter(1,selectedDay);
            dayWheel.setAdapter(numericWheelAdapter9);
            dayWheel.setCurrentItem(selectedDay - 1);
        }







        OnWheelChangedListener yearWheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                // newValue is the new year index, so adding minYear gives the year, e.g. index 3
                // with minYear 2007 gives 2010.
                int year_num = newValue + minYear;

                // Only the limit year needs its months trimmed; every other year falls through to
                // the full 1 to 12 months.
                if (hasSelectedDate && year_num == selectedYear) {

                    NumericWheelAdapter numericWheelAdapter10 = new NumericWheelAdapter(1, selectedMonth);
                    monthWheel.setAdapter(numericWheelAdapter10);

                    // If the month wheel is at or past the limit month, it is pulled back to that
                    // month and the days are trimmed to the limit day; an earlier month keeps its
                    // current day adapter.
                    if (monthWheel.getCurrentItem() + 1 >= selectedMonth) {
                        monthWheel.setCurrentItem(selectedMonth - 1);
                        NumericWheelAdapter numericWheelAdapter11 = new NumericWheelAdapter(1,selectedDay);
                        dayWheel.setAdapter(numericWheelAdapter11);

                        if (dayWheel.getCurrentItem() + 1 > selectedDay) {
                            dayWheel.setCurrentItem(selectedDay - 1);
                        } 
                    }

                    // A limit month before July leaves no second half in the limit year, so the
                    // options shrink to two and the selection returns to the whole year.
                    if (hasSecondHalf && selectedMonth < 7) {
                        final ArrayWheelAdapter adapter = new ArrayWheelAdapter(halfyear1);
                        halfYearWheel.setAdapter(adapter);
                        halfYearWheel.setCurrentItem(0);
                    }
                } else {
                    //设置是否设置半年选择
                    if (hasSecondHalf) {
                        // Other years get all three options back; the selection is not reset here.
                        final ArrayWheelAdapter adapter = new ArrayWheelAdapter(halfyear2);
                        halfYearWheel.setAdapter(adapter);
                    }

                    NumericWheelAdapter numericWheelAdapter12 = new NumericWheelAdapter(1, 12);
                    monthWheel.setAdapter(numericWheelAdapter12);


                    // Day counts are rebuilt from the month and this year, because leaving the
                    // limit year or crossing a leap year changes how many days are valid.
                    if (list_big.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                        NumericWheelAdapter numericWheelAdapter13 = new NumericWheelAdapter(1,31);
                        dayWheel.setAdapter(numericWheelAdapter13);
                    } else if (list_little.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                        NumericWheelAdapter numericWheelAdapter14 = new NumericWheelAdapter(1,30);
                        dayWheel.setAdapter(numericWheelAdapter14);

                        // Index 30 is day 31, which a 30-day month lacks, so it drops to index 29,
                        // day 30.
                        if (dayWheel.getCurrentItem() == 30) {
                            dayWheel.setCurrentItem(29);
                        }
                    } else {
                        if (((year_num % 4 == 0) && (year_num % 100 != 0))
                                || (year_num % 400 == 0)) {
                            NumericWheelAdapter numericWheelAdapter15 = new NumericWheelAdapter(1,29);
                            dayWheel.setAdapter(numericWheelAdapter15);

                            // In a leap February, days 30 and 31 (indexes 29 and 30) fall back to
                            // index 28, day 29; in other years days 29 to 31 fall to index 27, day
                            // 28.
                            if (dayWheel.getCurrentItem() >= 29) {
                                dayWheel.setCurrentItem(28);
                            }
                        } else {
                            NumericWheelAdapter numericWheelAdapter16 = new NumericWheelAdapter(1,28);
                            dayWheel.setAdapter(numericWheelAdapter16);

                            if (dayWheel.getCurrentItem() >= 28) {
                                dayWheel.setCurrentItem(27);
                            }
                        }

                        dayWheel.setCurrentItem(dayWheel.getCurrentItem());
                    }
                }

                // Every year change, including the adapter swaps above, is reported with values
                // read back from the wheels.
                if (onDateSetListener != null)
                    onDateSetListener.onDateSet(getYear(), getMonth(), getDay(), getHalfyear());
            }
        };

        OnWheelChangedListener monthWheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // newValue is the zero-based month index, so adding one gives the calendar month.
                int month_num = newValue + 1;

                // The day range is capped only when both month and year equal the limit; the year
                // comes from the year wheel index plus minYear.
                if (hasSelectedDate && month_num == selectedMonth && yearWheel.getCurrentItem() + minYear == selectedYear) {
                    NumericWheelAdapter numericWheelAdapter17 = new NumericWheelAdapter(1,selectedDay);
                    dayWheel.setAdapter(numericWheelAdapter17);

                    if (dayWheel.getCurrentItem() + 1 > selectedDay) {
                        dayWheel.setCurrentItem(selectedDay - 1);
                    } 
                } else if (list_big.contains(String.valueOf(month_num)))

                {
                    // Thirty-one days hold any earlier day index, so no clamp is needed here.
                    NumericWheelAdapter numericWheelAdapter18 = new NumericWheelAdapter(1,31);
                    dayWheel.setAdapter(numericWheelAdapter18);

                } else if (list_little.contains(String.valueOf(month_num)))

                {
                    NumericWheelAdapter numericWheelAdapter19 = new NumericWheelAdapter(1,30);
                    dayWheel.setAdapter(numericWheelAdapter19);

                    if (dayWheel.getCurrentItem() == 30) {
                        dayWheel.setCurrentItem(29);
                    }
                } else {
                    // Same leap rule as in the year listener, applied to the year currently shown
                    // on the year wheel.
                    if (((yearWheel.getCurrentItem() + minYear) % 4 == 0)
                            && ((yearWheel.getCurrentItem() + minYear) % 100 != 0)

                            || ((yearWheel.getCurrentItem() + minYear) % 400 == 0)) {
                        NumericWheelAdapter numericWheelAdapter20 = new NumericWheelAdapter(1,29);
                        dayWheel.setAdapter(numericWheelAdapter20);

                        if (dayWheel.getCurrentItem() >= 29) {
                            dayWheel.setCurrentItem(28);
                        }
                    } else {
                        NumericWheelAdapter numericWheelAdapter21 = new NumericWheelAdapter(1,28);
                        dayWheel.setAdapter(numericWheelAdapter21);

                        if (dayWheel.getCurrentItem() >= 28) {
                            dayWheel.setCurrentItem(27);
                        }
                    }
                }
                if (onDateSetListener != null)
                    onDateSetListener.onDateSet(getYear(), getMonth(), getDay(), getHalfyear());
            }
        };

        OnWheelChangedListener dayWheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Day and half-year changes need no range updates, only a report.
                if (onDateSetListener != null)
                    onDateSetListener.onDateSet(getYear(), getMonth(), getDay(), getHalfyear());
            }
        };

        OnWheelChangedListener halfyearWheelListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (onDateSetListener != null)
                    onDateSetListener.onDateSet(getYear(), getMonth(), getDay(), getHalfyear());
            }
        };

        // Listeners are attached after all adapters and starting items are set, so the setup above
        // cannot reach them.
        yearWheel.addChangingListener(yearWheelListener);
        monthWheel.addChangingListener(monthWheelListener);
        dayWheel.addChangingListener(dayWheelListener);
        halfYearWheel.addChangingListener(halfyearWheelListener);

        // Text size is one twentieth of the screen width in pixels, e.g. 1080 px gives 54.
        int offset = getResources().getDisplayMetrics().widthPixels / 20;

        dayWheel.textSize = offset;
        monthWheel.textSize = offset;
        yearWheel.textSize = offset;
        halfYearWheel.textSize = offset;


        // Both buttons come from the same layout; confirm sends the current values, and cancel
        // does nothing.
        Button btn_sure = (Button) findViewById(R.id.btn_datetime_sure);
        Button btn_cancel = (Button) findViewById(R.id.btn_datetime_cancel);
        btn_sure.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onDateSetListener != null)
                    onDateSetListener.onDateSet(getYear(), getMonth(), getDay(), getHalfyear());
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Assigned only in initPicker, and every method below dereferences them, so calling one
     * earlier throws NullPointerException.
     */
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView halfYearWheel;

    public DateWidget(Context context) {
        super(context);
    }

    public DateWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Moves the wheels without range checks: year is indexed against the current minYear, month is
     * used zero-based as the index, and day becomes index day - 1.
     */
    public void setCurrentDate(Calendar calendar) {
        int year = calendar.get(1);
        int month = calendar.get(2);
        int day = calendar.get(5);
        yearWheel.setCurrentItem(year - minYear);
        monthWheel.setCurrentItem(month);
        dayWheel.setCurrentItem(day - 1);
    }

    /**
     * Replaces any earlier listener; null stops callbacks, since each call site checks for it.
     */
    public void setOnDatesetListener(
            OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setDayVisiablity(int isvisiable) {
        dayWheel.setVisibility(isvisiable);
    }

    public void setMonthVisiablity(int isvisiable) {
        monthWheel.setVisibility(isvisiable);
    }

    public void setHalfyeatVisibility(int isvisiable) {
        halfYearWheel.setVisibility(isvisiable);
    }

    /**
     * Year is index plus minYear, so it changes meaning once initPicker has moved minYear to 2007.
     */
    public int getYear() {
        return yearWheel.getCurrentItem() + minYear;
    }

    /**
     * One-based, e.g. index 0 gives January as 1.
     */
    public int getMonth() {
        return monthWheel.getCurrentItem() + 1;
    }

    public int getDay() {
        return dayWheel.getCurrentItem() + 1;
    }

    public int getHalfyear() {
        return halfYearWheel.getCurrentItem();
    }

    /**
     * Items below zero or not below the option count are ignored, so with two options only 0 and 1
     * take effect.
     */
    public void setHalfYear(int item) {
        if (item >= halfYearWheel.getAdapter().getItemsCount())
            return;

        if (item < 0)
            return;

        halfYearWheel.setCurrentItem(item);
    }

    /**
     * Read when initPicker builds the first options and again on every year change, so set it
     * before initPicker to affect the initial list.
     */
    private boolean hasSecondHalf = true;

    public void setHasSecondHaf(boolean has) {
        hasSecondHalf = has;
    }

    /**
     * Moves the year wheel, then passes the zero-based month as a half-year index, which
     * setHalfYear(int) applies only when it is below the option count, e.g. January (0) selects
     * the whole year.
     */
    public void setHalfYear(Calendar calendar) {
        int year = calendar.get(1);
        int month = calendar.get(2);
        yearWheel.setCurrentItem(year - minYear);
        setHalfYear(month);
    }

    /**
     * month and day are one-based; halfyear is the option index.
     */
    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day, int halfyear);
    }
}
