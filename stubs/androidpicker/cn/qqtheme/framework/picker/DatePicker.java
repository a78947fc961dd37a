// Stand-in for AndroidPicker's (cn.qqtheme.framework, no registry here serves it) DatePicker: a bottom dialog
// with the caller's header view over three Android NumberPickers (year, month, day) kept within the range.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

import cn.qqtheme.framework.widget.WheelView;

public class DatePicker {
    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    private final Activity activity;
    private final Dialog dialog;
    private final NumberPicker year, month, day;
    private final LinearLayout root;
    private int startY = 1970, startM = 1, startD = 1, endY = 2100, endM = 12, endD = 31;
    private int topPadding;
    private int topLineColor = 0xFFDDDDDD;
    private View headerView;
    private OnWheelListener onWheelListener;

    public DatePicker(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout wheels = new LinearLayout(activity);
        year = addWheel(wheels);
        month = addWheel(wheels);
        day = addWheel(wheels);
        root.addView(wheels);
        Calendar now = Calendar.getInstance();
        setSelectedItem(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        year.setOnValueChangedListener((p, o, v) -> { fitDays(); wheeled(0); });
        month.setOnValueChangedListener((p, o, v) -> { fitDays(); wheeled(1); });
        day.setOnValueChangedListener((p, o, v) -> wheeled(2));
    }

    private NumberPicker addWheel(LinearLayout wheels) {
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setFormatter(v -> String.format(Locale.US, "%02d", v));
        wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    private void wheeled(int which) {
        if (onWheelListener == null) return;
        if (which == 0) onWheelListener.onYearWheeled(year.getValue() - year.getMinValue(), getSelectedYear());
        else if (which == 1) onWheelListener.onMonthWheeled(month.getValue() - month.getMinValue(), getSelectedMonth());
        else onWheelListener.onDayWheeled(day.getValue() - day.getMinValue(), getSelectedDay());
    }

    // the month and day wheels hold only the dates within [start, end] of the chosen year and month
    private void fitDays() {
        int y = year.getValue();
        month.setMinValue(y == startY ? startM : 1);
        month.setMaxValue(y == endY ? endM : 12);
        Calendar c = Calendar.getInstance();
        c.set(y, month.getValue() - 1, 1);
        int last = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setMinValue(y == startY && month.getValue() == startM ? startD : 1);
        day.setMaxValue(y == endY && month.getValue() == endM ? Math.min(endD, last) : last);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setUseWeight(boolean useWeight) {
        // the three wheels always share the width evenly
    }

    public void setTopPadding(int px) {
        topPadding = px;
    }

    public void setRangeStart(int y, int m, int d) {
        startY = y; startM = m; startD = d;
        year.setMinValue(y);
        fitDays();
    }

    public void setRangeEnd(int y, int m, int d) {
        endY = y; endM = m; endD = d;
        year.setMaxValue(y);
        fitDays();
    }

    public void setSelectedItem(int y, int m, int d) {
        year.setMinValue(Math.min(startY, y));
        year.setMaxValue(Math.max(endY, y));
        year.setValue(y);
        fitDays();
        month.setValue(m);
        fitDays();
        day.setValue(d);
    }

    public void setResetWhileWheel(boolean reset) {
        // the wheels keep the chosen month and day while the year turns
    }

    public void setLineSpaceMultiplier(float multiplier) {
        // NumberPicker keeps its own line spacing
    }

    public void setDividerConfig(WheelView.DividerConfig config) {
        // NumberPicker draws its own divider
    }

    /**
     * normalColor is ignored here and every item takes focusColor; AndroidPicker draws unselected
     * items in normalColor.
     */
    public void setTextColor(int focusColor, int normalColor) {
        year.setTextColor(focusColor);
        month.setTextColor(focusColor);
        day.setTextColor(focusColor);
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    public void setLabelTextColor(int color) {
        // the wheels carry no labels
    }

    /**
     * The size is ignored in this stub; AndroidPicker applies it to the wheel text.
     */
    public void setTextSize(int sp) {
        // NumberPicker keeps its own text size
    }

    public void setHeaderView(View view) {
        headerView = view;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        onWheelListener = listener;
    }

    public String getSelectedYear() {
        return String.valueOf(year.getValue());
    }

    public String getSelectedMonth() {
        return String.format(Locale.US, "%02d", month.getValue());
    }

    public String getSelectedDay() {
        return String.format(Locale.US, "%02d", day.getValue());
    }

    public void show() {
        if (headerView != null && headerView.getParent() == null) {
            View line = new View(activity);
            line.setBackgroundColor(topLineColor);
            root.addView(line, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            root.addView(headerView, 0);
        }
        root.setPadding(0, 0, 0, topPadding);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
