/*
 * Attendance screen: shows the current date, weekday and time, locates the device, and submits a
 * clock-in or leave entry with the address, coordinates and remark. onCreate wires the views,
 * reads the remembered user and calls initDate to fill in the date and weekday and start locating.
 * It then starts a Timer whose task posts to timeHandler each second, so updateTime redraws the
 * clock on the main thread. A button press goes through confirmClock, which needs an address on
 * screen and asks for confirmation before submit sends the request. Latitude, longitude and the
 * address text are shared between the location callback and the request builder.
 */
package com.zaltavio.hbzy.Check;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.zaltavio.base.permission.PermissionUtils;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.connect.BaseActivity;
import com.zaltavio.hbzy.location.LocationHelper;
import com.zaltavio.hbzy.location.LocationResult;
import com.zaltavio.hbzy.location.LocationService;
import com.zaltavio.hbzy.utils.GpsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import timber.log.Timber;

public class CheckOnActivity1 extends BaseActivity implements View.OnClickListener {

    private User user;

    /**
     * Rebuilt by buildRequest on each submission and read only there.
     */
    private JSONObject requestJson;

    /**
     * updateTime replaces both of these on every tick; initDate reads nowDate once to work out the
     * weekday.
     */
    private SimpleDateFormat timeFormat;
    private Date nowDate;

    private TextView nowTimeView;
    private TextView weekView;
    private TextView yearView;
    private TextView addressView;
    private EditText remarkEdit;
    private Button clockInButton;
    private Button leaveButton;
    private Button recordButton;

    private LocationHelper locator;

    private Timer timer;

    /**
     * Both stay 0 until a valid fix arrives, and a submission sends whatever values are stored at
     * that moment.
     */
    private double longitude;
    private double latitude;

    /**
     * Set when the GPS dialog opens and cleared only by its negative button, so later onResume
     * calls do not open another dialog until the user declines.
     */
    private boolean locating = false;

    private TextView titleView;
    private Button backButton;

    private ImageView refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_on);
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        nowDate = new Date(System.currentTimeMillis());
        nowTimeView = (TextView)findViewById(R.id.nowtime);
        weekView = (TextView)findViewById(R.id.nowweek);
        yearView = (TextView)findViewById(R.id.nowyear);
        addressView = (TextView) findViewById(R.id.nowaddress);
        refreshView= (ImageView) findViewById(R.id.addresssx);
        refreshView.setOnClickListener(this);
        remarkEdit= (EditText)findViewById(R.id.bzxx);
        clockInButton = (Button) findViewById(R.id.check_dk);
        clockInButton.setOnClickListener(this);
        leaveButton = (Button) findViewById(R.id.check_qj);
        leaveButton.setOnClickListener(this);
        recordButton = (Button) findViewById(R.id.check_jl);
        recordButton.setOnClickListener(this);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        titleView.setText("考勤");

        user = RememberedUserAgent.getInstance(this).getUser();
        // Must come after nowDate and the views are set above, since initDate reads nowDate and
        // writes weekView and the clock views.
        initDate();
        // The handler is created here on the main thread before the timer starts; the first tick
        // has zero delay and TimeTickTask dereferences timeHandler at once.
        timeHandler = new TimeHandler();
        timer = new Timer();
        timer.schedule(new TimeTickTask(), 0,1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, including the return from the GPS settings screen.
        if(!GpsUtils.isGpsEnabled()){
            showGpsDialog();
        }
    }

    /*
    * 打开gps提示
    * */
    private void showGpsDialog() {
        if(locating){
            return;
        }
        locating = true;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .content(R.string.prompt_open_gps)
                .positiveText(R.string.action_open_gps)
                .negativeText(R.string.action_not_open_gps)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Declining GPS still tries to locate with what is available, and clearing
                        // the flag lets a later resume ask again.
                        locate();
                        dialog.dismiss();
                        locating = false;
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Opens the settings but leaves locating set, so the prompt is not
                        // repeated on the return trip.
                        GpsUtils.openGpsSettings();
                    }
                });
        builder.build().show();
    }

    /*
    * 定位
    * */
    private void locate() {
        // The result comes back synchronously and goes straight to onLocateFinished on this same
        // thread.
        LocationResult r = LocationService.getInstance().getLocation();
        onLocateFinished(r);
    }

    private void onLocateFinished(LocationResult r) {

        // Shows the refresh icon again, after the addresssx click hid it, whether or not the fix
        // succeeded.
        refreshView.setVisibility(View.VISIBLE);

        // A null or invalid result leaves the earlier coordinates and address as they were.
        if (r != null && r.isValid()) {// 定位成功

            latitude = r.getLatitude();
            longitude = r.getLongitude();
            addressView.setText(r.getAddress());
        } else {// 定位失败
            // If permission is already held the failure is only reported; if not, permission is
            // requested and onPermissionResult retries locating when it is granted.
            if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, "请重新定位", Toast.LENGTH_SHORT).show();
                DebugLog.logDebug("CheckOnActivity1", "onLocateFinished: " + r);
            } else {
                PermissionUtils.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, granted -> onPermissionResult(granted));
            }
        }
    }

    private void startLocating() {

        locate();
    }

    private void onPermissionResult(boolean granted) {
        if (granted) {
            startLocating();
        } else {
            Toast.makeText(this, R.string.permission_location, Toast.LENGTH_SHORT).show();
        }
    }



    /*
    * 确认后提交打卡或请假
    * */
    private void confirmClock(String checkType, String msg) {
        // Nothing is sent while the address view is still empty.
        if(!checkLocation()){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // checkType comes from onClick: "1" for the clock-in button, "2" for the leave
                // button.
                submit(checkType);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void submit(String checkType) {
        // buildRequest is passed as the background step with checkType as its input, and
        // onSubmitResult receives its return value, which is null after any exception.
        AsyncTasks.runInBackgroundThenUi(checkType, type -> buildRequest(type), result -> onSubmitResult(result));
    }

    private void onSubmitResult(HttpResponse2 result){

        // Three outcomes: a null or unsuccessful HTTP response shows the commit-failed prompt; a
        // successful response that isSuccess rejects shows a short failure toast; otherwise the
        // remark is cleared and success is shown.
        if(result != null && result.isSuccessful()){
            if(isSuccess(result.getBody())){
                // The remark is cleared only on success, so after a failure it stays in place for
                // another try.
                clearRemark();
                Toast.makeText(CheckOnActivity1.this,"成功",Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(CheckOnActivity1.this,"失败",Toast.LENGTH_SHORT).show();
            }
        }else{
            showError(getString(R.string.prompt_commit_data_failed));
        }
    }

    private void clearRemark(){
            remarkEdit.setText(null);
    }

    /**
     * Packs user code, shown address, check type, remark and coordinates into the jsonData field
     * and sends the user id and token alongside it. Any exception is logged and yields null.
     */
    private HttpResponse2 buildRequest(String checkType){
        try {
            String url = AppConfig.getBaseUrl() + "remote/marketing/HBZYSALE/AM_ATTENDANCE_CLOCK_ADD/QUERY";
            requestJson = new JSONObject();
            requestJson.put("USER_CODE", user.getUid());
            requestJson.put("CHECK_ADDRESS", addressView.getText().toString());
            requestJson.put("CHECK_TYPE", checkType);
            requestJson.put("REMARK", remarkEdit.getText().toString());
            requestJson.put("LONGITUDE", longitude);
            requestJson.put("LATITUDE", latitude);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("jsonData", requestJson.toString());
            params.put("empCode", user.getUid());
            params.put("token", user.getUsertoken());
            return HttpUtils.post3(url, params);
        } catch (Exception e) {
            Timber.e(e);
        }

        return null;
    }

    /**
     * Success needs result true and a "json" object whose STATUS is not "1". For example,
     * {"result":true,"json":{"STATUS":"0"}} passes and STATUS "1" fails. A missing STATUS reads as
     * "" and passes, while a missing json object throws inside the try and returns false.
     */
    private boolean isSuccess(String strResult) {
        try {
            JSONObject json = new JSONObject(strResult);
            if (json.optBoolean("result")) {
                if (!"1".equals(json.optJSONObject("json").optString("STATUS"))) {
                    return true;
                }
            }
        } catch (Throwable t) {
            Timber.e(t);
        }

        return false;
    }

    /*
    * 需要重新登录时弹出退出登录提示，否则直接提示信息
    * */
    private void showError(String msg) {
        // Only a message containing the re-login phrase gets the logout dialog; any other message
        // is shown as a toast.
        if (msg.contains("请重新登录")) {
            new AlertDialog.Builder(getApplicationContext()).setTitle(R.string.logout1)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            RememberedUserAgent.getInstance(getApplicationContext()).logout();
                        }
                    }).show();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Bound to the looper of the thread that created it, the main thread in onCreate, so
     * updateTime may touch views here.
     */
    public class TimeHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            updateTime();
        }
    }

    /**
     * Static, so it is shared by every instance of the screen and replaced each time onCreate
     * runs.
     */
    public static CheckOnActivity1.TimeHandler timeHandler;

    private class TimeTickTask extends TimerTask {
        @Override
        public void run() {
            // The message code 0 is ignored; any message triggers updateTime.
            timeHandler.sendEmptyMessage(0);
        }
    }

    /**
     * The formatted text is split at its single space, the date part going to yearView and the
     * HH:mm part to nowTimeView. The weekday is not refreshed here, only set once in initDate.
     */
    private void updateTime(){

        timeFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
        nowDate= new Date(System.currentTimeMillis());
        String[] time=timeFormat.format(nowDate).split(" ");
        yearView.setText(time[0]);
        nowTimeView.setText(time[1]);
    }



    private void initDate() {
        String[] weeks = {"星期日", "星期一", "星期二", "星期三", "星期四",
                "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowDate);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes weeks
        // directly: Sunday gives 0 and Saturday gives 6. The clamp keeps the index from dropping
        // below 0.
        int dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if(dayIndex < 0){
            dayIndex = 0;
        }
        weekView.setText(weeks[dayIndex]);
        updateTime();
        // The first location request is made here, once the date fields are filled in.
        startLocating();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_dk:
                confirmClock("1", "您确定打卡吗？");
                break;
            case R.id.check_qj:
                confirmClock("2", "您确定请假吗？");
                break;
            case R.id.check_jl:
                startActivity(new Intent(this,CheckListActivity.class));
                break;
            case R.id.back:
                finish();
                break;
            case R.id.addresssx:
                // Hidden while locating; onLocateFinished shows it again when the attempt ends.
                refreshView.setVisibility(View.GONE);
                startLocating();
                break;
        }
    }

    /*
   * 判断地址是否已获取
   * */
    private boolean checkLocation() {
        if(TextUtils.isEmpty(addressView.getText().toString())){
            Toast.makeText(this,R.string.prompt_get_location_failed,Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and drops pending tick messages so updateTime does not run once the
        // screen is gone.
        if (locator != null) {
            locator.stop();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
        }
    }

}
