/*
 * A date filter that lets the user pick a single day, a whole month or a day range and turns the
 * date widget's year, month and day into a label plus a server string. onFinishInflate wires the
 * date widget and the radio group so that either one re-renders through updateDisplay using the
 * current dayMode. init runs after inflation to seed the picker and any saved default, then
 * saveDefaultValue copies the state into EntranceData.filterDefaultValue. The static flags are
 * shared by every instance, so a month choice outlives the view that made it.
 */
package com.ixvolio.hbzydc.view.querymodule;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.data.EntranceData;
import com.ixvolio.hbzydc.utils.NumberFormatUtil;
import com.ixvolio.hbzydc.view.datepicker.DateWidget;

import java.util.Calendar;

public class ModuleDayNOCount extends AbstractModule {
    /**
     * Selects the updateDisplay branch: 0 and 3 give one day, 1 gives a month, and 2 gives the 1st
     * of the month through the chosen day; the radio listener sets only 0, 1 or 3.
     */
    private int dayMode =0;
    private static boolean  selectionSaved =false;
    /**
     * Because it is static, init in a later instance reads it to re-check the month radio.
     */
    static private boolean monthSelected =false;//月选择按钮是否保存过默认选择的标志
    private RadioGroup radioGroup;
    private TextView resultView;
    /**
     * Static like monthSelected; init sets it when it restores the month radio, and choosing rb_3
     * clears it.
     */
    private static boolean defaultRadioApplied=false;
    /**
     * The caller's own Calendar, since toCalendar returns its argument unchanged.
     */
    private Calendar currentCalendar;


    private DateWidget dateWidget;
    private Calendar baseCalendar;
    private RadioButton monthRadioButton;




    public ModuleDayNOCount(Context context) {
        super(context);
    }


    public ModuleDayNOCount(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModuleDayNOCount(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both listeners end in updateDisplay, so the label and the server string always follow the
     * latest date or mode change.
     */
    @Override
    protected void onFinishInflate() {

       dateWidget=((DateWidget)findViewById(R.id.date));
        resultView = (TextView) findViewById(R.id.textview);


        // The halfMonth argument is ignored; the new date is formatted with whatever dayMode is
        // current.
        dateWidget.setOnDatesetListener(new DateWidget.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth,int halfMonth) {
                updateDisplay(year, monthOfYear, dayOfMonth);

            }
        });



        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (RadioGroup radioGroup,int checkedId){
                // rb_0 and rb_1 hide the day column and rb_3 shows it; rb_1 and rb_3 also set or
                // clear the static month flag that init reads.
                if (checkedId == R.id.rb_0) {
                    dayMode = 0;
                    dateWidget.setDayVisiablity( View.GONE);
                } else if (checkedId == R.id.rb_1) {
                    dayMode = 1;
                    monthSelected =true;
                    dateWidget.setDayVisiablity( View.GONE);
                } else if (checkedId == R.id.rb_3) {
                    dayMode = 3;
                    monthSelected =false;
                    defaultRadioApplied =false;
                    dateWidget.setDayVisiablity( View.VISIBLE);
                }
                // Re-render at once so switching mode updates the text without a date change.
                updateDisplay(dateWidget.getYear(),  dateWidget.getMonth(),  dateWidget.getDay());
            }
        });


        super.onFinishInflate();

    }

    /**
     * month is 1-based here, because saveDefaultValue subtracts 1 before handing it to Calendar;
     * writes the inherited resultToShow and resultToServer and then the label.
     */
    private void updateDisplay(int year,int month,int day) {
        String month2I;
        switch(dayMode){
            // Both branches send the same day twice, so the server receives a one-day range as
            // "day=start,end".
            case 0: if(month==1){
                        month2I=String.valueOf(year)+"年01月"+ NumberFormatUtil.formatTwoDigits(day) +"日";
                        resultToShow =month2I;
                        resultToServer="day="+year+NumberFormatUtil.formatTwoDigits(month)+ NumberFormatUtil.formatTwoDigits(day)+","
                                +year+NumberFormatUtil.formatTwoDigits(month)+ NumberFormatUtil.formatTwoDigits(day);
                    }else{
                        resultToShow =
                                String.valueOf(year)+"年"+ NumberFormatUtil.formatTwoDigits (month)+"月"+ NumberFormatUtil.formatTwoDigits(day)+"日";
                        resultToServer="day="+year+NumberFormatUtil.formatTwoDigits(month)+ NumberFormatUtil.formatTwoDigits(day)+","
                                +year+NumberFormatUtil.formatTwoDigits(month)+ NumberFormatUtil.formatTwoDigits(day);
                    }
                    break;
            // Month mode drops the day: year Y, month 3 gives a server string of "month=" followed
            // by Y, the two-digit month, a comma and the same value again.
            case 1: resultToShow =
                            String.valueOf(year)+"年"+ NumberFormatUtil.formatTwoDigits(month)+"月";
                    month2I=String.valueOf(year)
                             + NumberFormatUtil.formatTwoDigits(month);
                    resultToServer="month="+month2I+","+month2I;
                    break;
            // Range from the 1st of the month to the chosen day; choosing day 1 collapses it to a
            // single-day range on the 1st.
            case 2: if(day==1) {
                        resultToShow
                                = String.valueOf(year)+"年"+ NumberFormatUtil.formatTwoDigits(month)+"月"+"01日";
                        resultToServer="day="+year+NumberFormatUtil.formatTwoDigits(month)+"01"+","+
                                year+NumberFormatUtil.formatTwoDigits(month)+"01";
                    }else{
                        resultToShow
                                =String.valueOf(year)+"年"+
                                 NumberFormatUtil.formatTwoDigits(month)+"月" + NumberFormatUtil.formatTwoDigits(1) +"日至"+
                                 NumberFormatUtil.formatTwoDigits(day)+"日";
                        resultToServer="day="+year+NumberFormatUtil.formatTwoDigits(month)+ NumberFormatUtil.formatTwoDigits(1)+","+
                                year+NumberFormatUtil.formatTwoDigits(month)+ NumberFormatUtil.formatTwoDigits(day);
                    }
                    break;
            // Same one-day range as mode 0; with month 3 and day 5 both ends are year, month and
            // day concatenated.
            case 3:  resultToShow =
                            String.valueOf(year)+"年"+ NumberFormatUtil.formatTwoDigits(month)+"月"+ NumberFormatUtil.formatTwoDigits(day)+"日";
                     month2I=
                            String.valueOf(year)+
                             NumberFormatUtil.formatTwoDigits(month)+
                             NumberFormatUtil.formatTwoDigits(day);
                    resultToServer="day="+month2I+","+month2I;
                    break;
        }
        resultView.setText("已选择："+ resultToShow);

    }


    /**
     * Leaves the selection and both result strings untouched.
     */
    @Override
    public void reset() {

    }

    @Override
    public void init(Calendar calendar, DefaultValue defaultValue) {
        this.baseCalendar=calendar;
        this.defaultValue=defaultValue;
        currentCalendar=toCalendar(calendar);
        dateWidget.initPicker(calendar);
        dateWidget.setDayVisiablity(View.VISIBLE);
        dateWidget.setHalfyeatVisibility(View.GONE);

        if (defaultValue != null) {

            // The default's calendar overrides the initial picker date before the first render.
            dateWidget.setCurrentDate(defaultValue.calendar);
            Log.e("setDefaultValue", "默认的值"+ resultToServer);

            updateDisplay( dateWidget.getYear(), dateWidget.getMonth(), dateWidget.getDay());
            if(monthSelected){
               dateWidget.setDayVisiablity(View.GONE);
                defaultRadioApplied =true;
                monthRadioButton=(RadioButton)findViewById(R.id.rb_1);
                // Checking rb_1 inside the group fires the group listener, which sets dayMode to 1
                // and re-renders as a month.
                monthRadioButton.setChecked(true);
            }

        }


        // A final render so that the no-default path also gets a label and server string before
        // saving.
        updateDisplay( dateWidget.getYear(), dateWidget.getMonth(), dateWidget.getDay());
    saveDefaultValue();
    }
    /**
     * Calendar.MONTH counts from 0, so the +1 yields 1 to 12.
     */
    public int getCurrMOnth(){
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.MONTH)+1;
    }

    public Calendar toCalendar(Calendar calendar) { return calendar;

    }

    @Override
    public void saveDefaultValue() {
        if (defaultValue == null) {
            defaultValue = new DefaultValue();
            defaultValue.calendar = Calendar.getInstance();
        }

        // getCheckedRadioButtonId gives -1 when no button in the group is checked.
        defaultValue.checkId = radioGroup.getCheckedRadioButtonId();
        defaultValue.calendar.set(Calendar.YEAR, dateWidget.getYear());
        // Converts the widget's 1-based month back to Calendar's 0-based month.
        defaultValue.calendar.set(Calendar.MONTH, dateWidget.getMonth() - 1);
        defaultValue.calendar.set(Calendar.DAY_OF_MONTH, dateWidget.getDay());

        defaultValue.toShow= resultToShow;
        defaultValue.toServer= resultToServer;

        // Replaces any earlier entry under this key, so the map keeps only the latest state.
        EntranceData.filterDefaultValue.put("monthDayNoCount", defaultValue);
    }
}
