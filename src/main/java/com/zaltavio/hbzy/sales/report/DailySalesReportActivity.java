/*
 * Shows one day's sales report as HTML, with a clickable date label above it. The date comes in as
 * an intent extra and is handed to SalesReportPresenter, which loads the report in the background
 * and calls back onReportLoaded or showEmpty on the UI thread. Tapping the date label or the
 * report area opens a date picker limited to the range from 1990 to today. Confirming a different
 * day stores it in reportDate and asks the presenter to reload. reportDate is the state shared by
 * the label, the picker and the reload check.
 */
package com.zaltavio.hbzy.sales.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.widget.WheelView;

import com.ixmelor.android.util.TimeUtils2;
import com.zaltavio.hbzy.BasicActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.utils.TodayDate;
import com.zaltavio.hbzy.view.HtmlContentView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DailySalesReportActivity extends BasicActivity {

    /**
     * Latest values read from the picker wheels; the confirm handler overwrites all three from the
     * picker before it uses them.
     */
    String pickedYear = "";
    String pickedMonth = "";
    String pickedDay = "";

    private SalesReportPresenter presenter;
    private RelativeLayout reportView;
    private HtmlContentView htmlContentView;
    private TextView dateView;
    private View emptyView;

    /**
     * Date of the report on screen. It starts as the intent extra and is then replaced by the
     * server's date, by today as a fallback, or by the date picked. The confirm handler compares
     * against it to decide whether to reload.
     */
    private String reportDate;

    public static void start(Context context, String date) {
        final Intent intent = new Intent(context, DailySalesReportActivity.class);
        intent.putExtra("REPORT_DATE", date);
        context.startActivity(intent);
    }

    /**
     * An empty date is shown unchanged by formatDate until a response arrives, and the picker
     * swaps it for today's date when it opens.
     */
    public static void startWithoutDate(Context context) {
        start(context, "");
    }

    @Override
    protected void readExtras() {
        super.readExtras();
        reportDate = getIntent().getStringExtra("REPORT_DATE");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter and the bound views must exist before the first load, because its result
        // callback writes to dateView and emptyView.
        presenter = new SalesReportPresenter(this);
        initViews();
        refreshDateText();
        presenter.loadReport(reportDate);
    }

    private void initViews() {
        htmlContentView = (HtmlContentView) findViewById(R.id.html_content_view);
        dateView = (TextView) findViewById(R.id.sales_report_date);
        emptyView = findViewById(R.id.empty_view);
        reportView = (RelativeLayout) findViewById(R.id.sales_report_view);
        reportView.setOnClickListener(this);
        backButton.setText(R.string.daily_sales_report);
        dateView.setOnClickListener(this);
    }

    private void refreshDateText() {
        final String dateText = formatDate(reportDate);
        dateView.setText(dateText);
    }

    // Only dates in yyyyMMdd form are split into year, month and day
    private String formatDate(String date) {
        // A null value, or any value that is not exactly eight characters long, is returned
        // unchanged and shown raw. An eight-character value is cut at offsets 4 and 6, giving four
        // year digits, two month digits and two day digits for the format string.
        if (((date == null) || (date.length() != "20170302".length()))) {
            return date;
        }
        final String year = date.substring(0, 4);
        final String month = date.substring(4, 6);
        final String day = date.substring(6, 8);
        return String.format(getString(R.string.daily_sales_report_yyyy_mm_dd),year,month,day);
    }

    /**
     * Called by the presenter on the UI thread only when the response is non-null and its result
     * flag is true.
     */
    public void onReportLoaded(SalesReportData.Response response) {
        reportDate = response.getReportDate();
        // A null or empty server date falls back to TodayDate.now(), so the label and the picker
        // still have a date.
        if (TextUtils.isEmpty(reportDate)) {
            reportDate = TodayDate.now().toString();
        }
        refreshDateText();
        String reportContent = response.getReportContent();
        // Empty content only makes emptyView visible; htmlContentView is not cleared, so any
        // earlier HTML stays loaded underneath.
        if (!(TextUtils.isEmpty(reportContent))) {
            htmlContentView.loadHtml(reportContent);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used for a null or failed response; reportDate keeps whatever value it had before the load.
     */
    public void showEmpty() {
        refreshDateText();
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sales_report_date:
            case R.id.sales_report_view:
                showDatePicker();
                break;
            default:
                break;
        }
        // Every click also goes on to BasicActivity's handler, after the picker has been opened
        // for the date label or the report area.
        super.onClick(v);
    }

    public void showDatePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis());
        String date = sdf.format(curDate);
        final String curYear;
        final String curMonth;
        final String curDay;
        // Today's date formatted as yyyyMMdd normally has eight characters, so it is split into
        // year, month and day strings for the upper bound of the range.
        if (((date == null) || (date.length() != "20170302".length()))) {
            curYear = "";
            curMonth = "";
            curDay = "";
        } else {
            curYear = date.substring(0, 4);
            curMonth = date.substring(4, 6);
            curDay = date.substring(6, 8);
        }
        // A missing or malformed report date is replaced by today. The picker then preselects
        // today, and reportDate keeps that value afterwards.
        if (((reportDate == null) || (reportDate.length() != "20170302".length()))) {
            reportDate = date;
        }
        final String reportYear;
        final String reportMonth;
        final String reportDay;
        if (((reportDate == null) || (reportDate.length() != "20170302".length()))) {
            reportYear = "";
            reportMonth = "";
            reportDay = "";
        } else {
            reportYear = reportDate.substring(0, 4);
            reportMonth = reportDate.substring(4, 6);
            reportDay = reportDate.substring(6, 8);
        }
        final DatePicker picker = new DatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(cn.qqtheme.framework.util.ConvertUtils.toPx(this, 10.0F));
        // The selectable range runs from the start of 1990 up to today, so future days cannot be
        // chosen.
        picker.setRangeEnd(Integer.parseInt(curYear), Integer.parseInt(curMonth), Integer.parseInt(curDay));
        picker.setRangeStart(1990, 1, 1);
        picker.setSelectedItem(Integer.parseInt(reportYear), Integer.parseInt(reportMonth), Integer.parseInt(reportDay));
        picker.setResetWhileWheel(false);
        picker.setLineSpaceMultiplier(3.0f);

        WheelView.DividerConfig wheelStyle = new WheelView.DividerConfig();
        wheelStyle.setColor(getResources().getColor(R.color.zaltavio_main_color));
        wheelStyle.setAlpha(140);
        wheelStyle.setRatio(0.125f);
        picker.setDividerConfig(wheelStyle);

        picker.setTextColor(getResources().getColor(R.color.zaltavio_main_color), getResources().getColor(R.color.textColorPrimary));
        picker.setTopLineColor(getResources().getColor(R.color.zaltavio_main_color));
        picker.setLabelTextColor(getResources().getColor(R.color.zaltavio_main_color));
        picker.setTextSize(20);

        View view = View.inflate(this, R.layout.picker_header, null);
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                picker.dismiss();
            }
        });

        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The selected wheel values are formatted with TimeUtils2.formatYmd and compared
                // case-insensitively with reportDate. Only a different day is stored and reloaded,
                // so confirming the same day sends no request.
                picker.dismiss();
                pickedYear = picker.getSelectedYear();
                pickedMonth = picker.getSelectedMonth();
                pickedDay = picker.getSelectedDay();
                final String time = TimeUtils2.formatYmd(Integer.parseInt(pickedYear), Integer.parseInt(pickedMonth),
                        Integer.parseInt(pickedDay));
                if (!(time.equalsIgnoreCase(reportDate))) {
                    reportDate = time;
                    presenter.reloadReport(time);
                }
            }
        });

        picker.setHeaderView(view);

        // Keeps the picked fields in step while scrolling: the turned wheel supplies its own text,
        // and the other two values are read back from the picker.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {

            @Override
            public void onYearWheeled(int year, String trt) {
                pickedYear = trt;
                pickedMonth = picker.getSelectedMonth();
                pickedDay = picker.getSelectedDay();
            }

            @Override
            public void onMonthWheeled(int month, String trt) {
                pickedYear = picker.getSelectedYear();
                pickedMonth = trt;
                pickedDay = picker.getSelectedDay();
            }

            @Override
            public void onDayWheeled(int day, String trt) {
                pickedYear = picker.getSelectedYear();
                pickedMonth = picker.getSelectedMonth();
                pickedDay = trt;
            }

        });
        picker.show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_daily_sales_report;
    }

}
