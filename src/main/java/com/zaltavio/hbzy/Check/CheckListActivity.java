/*
 * Shows a month calendar of attendance and the check-in records of a chosen day, either for the
 * logged-in user or for a person picked in CheckPersonActivity. loadMonthAttendance posts to the
 * month query endpoint on a background thread. parseMonthRecords turns its DATA_LIST into a
 * JSONObject keyed by date, and setupCalendar gives that object to CollapseCalendarView. Tapping a
 * day calls loadDailyAttendance, whose CHECK_LIST reply showCheckList renders through
 * CheckDateAdapter. The fields year, month, day and userCode are shared by these paths: page
 * changes, day taps and person selection overwrite them, and later loads read them.
 */
package com.zaltavio.hbzy.Check;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.connect.BaseActivity;
import com.zaltavio.hbzy.manager.CalendarManager;
import com.zaltavio.hbzy.manager.CollapseCalendarView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckListActivity extends BaseActivity implements View.OnClickListener {

    private CollapseCalendarView calendarView;
    private CalendarManager calendarManager;
    private ListView dateList;
    private Calendar calendar;
    private SimpleDateFormat sdf;
    private String year;
    /**
     * month may be zero-padded, such as "03" after a calendar page change, or unpadded, such as
     * "3" after a day tap. Both request builders parse it back to an int, so either form works.
     */
    private String month;
    private String day;
    /**
     * Ordered from Sunday so that Calendar.DAY_OF_WEEK minus 1 indexes it: Calendar.SUNDAY is 1,
     * which gives index 0.
     */
    private String[] weeks = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private TextView dateWeekText;
    private CheckDateAdapter dateadapter;
    /**
     * Assigned only here, so setCollapsed always receives false.
     */
    private boolean boo = false;
    /**
     * Date-keyed marks for the calendar, rebuilt on each successful month parse.
     */
    private JSONObject attendance;
    int yearnow;
    int monthnow;
    int dayinnow;
    private List<CheckRecord> dates = new ArrayList<CheckRecord>();
    /**
     * Shared by both parameter builders; each call overwrites it before serialising.
     */
    private JSONObject json;
    private String userCode;
    private User user;
    private TextView title;
    private Button button;
    private Button person;

    public static void start4(Context context) {
        Intent intent = new Intent(context, CheckListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);

        // The logged-in user's uid is the first userCode. user itself stays fixed and supplies
        // empCode and token even after userCode switches to another person.
        user = RememberedUserAgent.getInstance(this).getUser();
        userCode = user.getUid();
        button = (Button) findViewById(R.id.btnBack);
        button.setOnClickListener(this);
        person = (Button) findViewById(R.id.btnperson);
        person.setBackgroundResource(R.drawable.renyuan_icon);
        person.setVisibility(View.VISIBLE);
        person.setOnClickListener(this);
        title = (TextView) findViewById(com.melletix.k9.R.id.title);
        title.setText("我的考勤");
        dateWeekText = (TextView) findViewById(R.id.dateWeek);
        dateList = (ListView) findViewById(R.id.datelist);

        // 日期计算
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();
        yearnow = calendar.get(Calendar.YEAR);
        year = yearnow + "";
        // Calendar.MONTH is zero-based, hence the +1: March yields 2 + 1 = 3.
        monthnow = 1 + calendar.get(Calendar.MONTH);
        month = monthnow + "";
        dayinnow = calendar.get(Calendar.DAY_OF_MONTH);
        day = dayinnow + "";

        // 日历控件
        calendarView = (CollapseCalendarView) this.findViewById(R.id.calendar);
        // monthview上的天数改变监听
        calendarManager = new CalendarManager(LocalDate.now(), CalendarManager.State.MONTH, LocalDate.now().withYear(100), LocalDate.now().plusYears(100));

        if (calendarManager != null) {
            calendarManager.setDateListener(new CalendarManager.DateListener() {
                @Override
                public void onDateChanged(String title, LocalDate date) {

                    // Takes the year from the first four characters of the title and the month
                    // from between the year and month markers. Example: month text " 3" loses its
                    // space, parses to 3 and becomes "03".
                    String tt = title.substring(0, 4);
                    String mm = title.substring(title.indexOf("年") + 1, title.indexOf("月")).replaceAll(" ", "");
                    if (Integer.parseInt(mm) < 10) {
                        mm = "0" + mm;
                    }
                    year = tt;
                    month = mm;
                    // The message is sent from a new thread to messageHandler, which runs on the
                    // main looper, so the reload starts from the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // 定义消息
                            Message msg = new Message();
                            messageHandler.sendMessage(msg);
                        }
                    }).start();

                }
            });
        }

        // The first load uses the current year and month of the logged-in user.
        loadMonthAttendance(userCode, year, month);

    }

    /**
     * Any message triggers a month reload using the field values at handling time, not at sending
     * time.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadMonthAttendance(userCode, year, month);
            super.handleMessage(msg);
        }
    };

    /**
     * Only the CHECK_DATE of each entry is used; each date maps to an object holding an empty
     * "list" array. When result is false, the current attendance object, null before any
     * successful parse, is passed on unchanged.
     */
    private void parseMonthRecords(String content) {
        timber.log.Timber.d("check records: " + content);

        try {
            if (content.equals("") || content == null) {
                Toast.makeText(getApplicationContext(), "获取失败!", Toast.LENGTH_SHORT).show();
            } else {

                JSONObject json = new JSONObject(content);
                if (json.optBoolean("result")) {

                    JSONArray dataList = json.optJSONObject("json").optJSONArray("DATA_LIST");
                    attendance = new JSONObject();
                    if (dataList.length() > 0) {
                        // Example: month "03" sets the zero-based MONTH to 3, that is April. DATE
                        // 0 then rolls back to the last day of March, and the loop adds one day
                        // per entry.
                        calendar.set(Calendar.MONTH, Integer.parseInt(month));
                        calendar.set(Calendar.DATE, 0);
                        for (int i = 0; i < dataList.length(); i++) {
                            JSONObject aJSONObject = new JSONObject();
                            aJSONObject.put("list", new JSONArray());
                            // Repeated CHECK_DATE values overwrite the same key, so the calendar
                            // gets one mark per date.
                            attendance.put(dataList.optJSONObject(i).optString("CHECK_DATE"), aJSONObject);
                            calendar.add(Calendar.DATE, 1);
                        }
                        setupCalendar(attendance);
                    } else {
                        setupCalendar(attendance);
                    }


                } else {
                    setupCalendar(attendance);
                }

            }
        } catch (Exception e) {
        }

    }

    private void showFetchFailed() {
        Toast.makeText(this, R.string.prompt_fetch_data_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds one CheckRecord per CHECK_LIST entry. When the list is empty or the result is false,
     * dates is cleared, the existing adapter is notified and a toast is shown.
     */
    private void showCheckList(String content) {
        try {
            JSONObject json = new JSONObject(content);
            dates.clear();
            if (json.optBoolean("result")) {

                dates.clear();

                JSONArray checkList = json.optJSONObject("json").optJSONArray("CHECK_LIST");
                if (checkList != null && checkList.length()>0) {
                    for (int i = 0; i < checkList.length(); i++) {
                        CheckRecord tm = new CheckRecord();
                        tm.setType(checkList.optJSONObject(i).optString("CHECK_TYPE"));
                        // CHECK_TIME is split on the space and the second part kept, so a value
                        // shaped "yyyy-MM-dd HH:mm:ss" yields only "HH:mm:ss".
                        tm.setTime(checkList.optJSONObject(i).optString("CHECK_TIME").split(" ")[1]);
                        tm.setAddress(checkList.optJSONObject(i).optString("CHECK_ADDRESS"));
                        dates.add(tm);
                    }
                    // A new adapter is created on each non-empty reply and set on the list.
                    dateadapter = new CheckDateAdapter(getApplicationContext(), dates);
                    dateList.setAdapter(dateadapter);
                } else {
                    if (dateadapter != null) {
                        dateadapter.notifyDataSetChanged();
                    }
                    Toast.makeText(getApplicationContext(), "无数据!", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (dateadapter != null) {
                    dateadapter.notifyDataSetChanged();
                }
                Toast.makeText(getApplicationContext(), "无数据!", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnperson:
                // Request code 1 is the one onActivityResult checks to pick up the chosen person.
                startActivityForResult(new Intent(this, CheckPersonActivity.class), 1);
                break;
            default:
                break;
        }
    }

    /**
     * Registers the day and title listeners, then passes the marks and the shared calendarManager
     * to the view. It is called on every month parse, so the listeners are set again each time.
     */
    private void setupCalendar(JSONObject att) {

        calendarView.setDateSelectListener(new CollapseCalendarView.DateSelectListener() {

            @Override
            public void onDateSelect(LocalDate date) {
                // LocalDate.toString gives yyyy-MM-dd. parseInt drops the leading zeros, so "03"
                // becomes "3" for month and day.
                String[] sss = date.toString().split("-");
                year = sss[0];
                month = Integer.parseInt(sss[1]) + "";
                day = Integer.parseInt(sss[2]) + "";
                try {
                    calendar.setTime(sdf.parse(date.toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // DAY_OF_WEEK runs from 1 to 7, so wos runs from 0 to 6; a Sunday gives 1 - 1 = 0.
                int wos = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (wos < 0) {
                    wos = 0;
                }
                dateWeekText.setText(month + "月" + day + "日   " + weeks[wos]);
                loadDailyAttendance(userCode, year, month, day);
            }
        });
        calendarView.setTitleClickListener(new CollapseCalendarView.TitleClickListener() {

            @Override
            public void onTitleClick() {
            }
        });
        calendarView.setCollapsed(boo);
        calendarView.setArrayData(att);
        calendarView.setCalendarManager(calendarManager);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The result carries "usercode" and "username" extras. Only userCode changes, so
                // later day taps and month loads query the chosen person.
                userCode = data.getStringExtra("usercode");
                String userName = data.getStringExtra("username");
                refreshTitle(userCode, userName);
            }
        }
    }


    /**
     * Sets the title to the chosen name and reloads the month with the current year and month.
     */
    private void refreshTitle(String usercode, String username) {
        title.setText(username + "的考勤");

        loadMonthAttendance(usercode, year, month);
    }

    /**
     * The day's records are fetched off the UI thread. A null reply, from a response that was not
     * successful, shows the failure toast instead of the list.
     */
    private void loadDailyAttendance(final String userCode, final String year, final String month, final String day) {
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object param) {
                Integer userId = (Integer) param;
                return fetchInBackground(userId);
            }

            public String fetchInBackground(Integer param) {
                String content = CheckListActivity.this.requestDailyAttendance(userCode, year, month, day);
                return content;
            }
        }, new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object param) {
                String content = (String) param;
                this.handleResult(content);
            }

            public void handleResult(String content) {
                if (content != null) {
                    CheckListActivity.this.showCheckList(content);
                } else {
                    CheckListActivity.this.showFetchFailed();
                }
            }
        });
    }

    /**
     * Returns the response body when the response succeeds, otherwise null, which the UI callback
     * turns into a failure toast.
     */
    private String requestDailyAttendance(String userCode, String year, String month, String day) {

        HttpResponse2 response = HttpUtils.post3(AppConfig.getBaseUrl() + "remote/marketing/HBZYSALE/AM_ATTENDANCE_DAY_QUERY/QUERY", buildDailyParams(userCode, year, month, day));
        if (response.isSuccessful()) {
            return response.getBody();
        }
        return null;
    }

    private HashMap<String, String> buildDailyParams(String userCode, String year, String month, String day) {
        try {
            json = new JSONObject();
            json.put("USER_CODE", userCode);
            json.put("YEAR", year);
            // MONTH is normalised to an unpadded integer string whichever form month arrives in.
            json.put("MONTH", (Integer.parseInt(month) + ""));
            json.put("DATE", day);
        } catch (Exception e) {
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("jsonData", json.toString());
        // empCode and token always come from the logged-in user, while USER_CODE may name another
        // person.
        params.put("empCode", user.getUid());
        params.put("token", user.getUsertoken());
        return params;
    }

    /**
     * Runs the same background-then-UI flow as loadDailyAttendance, but the reply goes to
     * parseMonthRecords.
     */
    private void loadMonthAttendance(final String userCode, final String year, final String month) {
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object param) {
                Integer userId = (Integer) param;
                return fetchInBackground(userId);
            }

            public String fetchInBackground(Integer param) {
                String content = CheckListActivity.this.requestMonthAttendance(userCode, year, month);
                return content;
            }
        }, new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object param) {
                String content = (String) param;
                this.handleResult(content);
            }

            public void handleResult(String content) {
                if (content != null) {
                    Log.e("8888", content);
                    CheckListActivity.this.parseMonthRecords(content);
                } else {
                    CheckListActivity.this.showFetchFailed();
                }
            }
        });
    }

    /**
     * Returns the body on success and null otherwise, which the caller treats as a failed fetch.
     */
    private String requestMonthAttendance(String userCode, String year, String month) {
        HttpResponse2 response = HttpUtils.post3(AppConfig.getBaseUrl() + "remote/marketing/HBZYSALE/AM_ATTENDANCE_MONTH_QUERY/QUERY", buildMonthParams(userCode, year, month));
        if (response.isSuccessful()) {
            return response.getBody();
        }
        return null;
    }

    private HashMap<String, String> buildMonthParams(String userCode, String year, String month) {
        try {

            // Example: "03" becomes "3" before it is put under MONTH.
            month = Integer.parseInt(month) + "";
            json = new JSONObject();
            json.put("USER_CODE", userCode);
            json.put("YEAR", year);
            json.put("MONTH", month);
        } catch (Exception e) {

        }
        HashMap<String, String> params = new HashMap<>();
        params.put("jsonData", json.toString());
        params.put("empCode", user.getUid());
        params.put("token", user.getUsertoken());
        return params;
    }

}
