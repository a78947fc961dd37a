/*
 * Shows a day's sales ranking in three tabs, fetched from a remote query and browsed one day at a
 * time. onCreate wires the views and requests the latest day; requestData posts the query on a
 * background task and sends the raw response to handler, which runs handleQueryResult on the UI
 * thread. handleQueryResult fills the three tab lists, records the shown date and enables or
 * disables the next-day button. The down and up buttons request the day before or after the shown
 * date. The tab clicks rebind the list view to one of the three lists without a new request.
 */
package com.zaltavio.hbzy.DataNotice;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.util.HttpUtil;
import com.zaltavio.hbzy.DataNotice.adapter.IndexTableAdapter;
import com.zaltavio.hbzy.DataNotice.model.NoticeModel;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ImageTypeResolver;
import com.zaltavio.hbzy.connect.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class HhTableActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private Button backButton;
    private TextView snText, swText, wsText;
    private LinearLayout contentLayout;
    private View noDataView, snLine, swLine, wsLine;
    private RelativeLayout snTab, swTab, wsTab;
    private Button downButton, upButton;
    /**
     * date is the date of the last response handled; it starts as "" before any reply. baseDate is
     * the date from the initial (type "1") load and caps forward navigation. queryType is the type
     * of the most recently sent request.
     */
    private String date = "", baseDate, queryType;
    private TextView timeText;
    private User user;
    private ListView listView;

    /**
     * snList, swList and wsList hold the rows parsed from sn_list, swp_list and swc_list.
     * currentList points at whichever of them is bound to the list view.
     */
    private List<NoticeModel> snList = new ArrayList<>();
    private List<NoticeModel> swList = new ArrayList<>();
    private List<NoticeModel> wsList = new ArrayList<>();
    private List<NoticeModel> currentList = new ArrayList<>();

    private IndexTableAdapter listAdapter;
    /**
     * Used only for shiftDate (previous or next day) and formatDate (header text).
     */
    private ImageTypeResolver dateUtil = new ImageTypeResolver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hhltab_view);

        // requestData reads the uid and token from this user, so it must be set before the first
        // fetch.
        user = RememberedUserAgent.getInstance(this).getUser();
        // saveHandler is not declared in this class; this assigns it a Handler that checks account
        // status and forwards the result to handler.
        initSaveHandler();
        titleText = (TextView) findViewById(com.melletix.k9.R.id.title);
        titleText.setText(getIntent().getStringExtra("title"));
        backButton = (Button) findViewById(R.id.left_button);
        backButton.setOnClickListener(this);

        snText = (TextView) findViewById(R.id.sntextview);
        swText = (TextView) findViewById(R.id.swtextview);
        wsText = (TextView) findViewById(R.id.wstextview);
        snLine = findViewById(R.id.snview);
        swLine = findViewById(R.id.swview);
        wsLine = findViewById(R.id.wsview);
        snTab = (RelativeLayout) findViewById(R.id.sn);
        snTab.setOnClickListener(this);
        swTab = (RelativeLayout) findViewById(R.id.sw);
        swTab.setOnClickListener(this);
        wsTab = (RelativeLayout) findViewById(R.id.ws);
        wsTab.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.line1);
        noDataView = findViewById(R.id.nodataview);
        listView = (ListView) findViewById(R.id.hhllistview);
        timeText = (TextView) findViewById(R.id.timetext);
        downButton = (Button) findViewById(R.id.downimage);
        downButton.setOnClickListener(this);
        upButton = (Button) findViewById(R.id.upimage);
        upButton.setOnClickListener(this);

        // Type "1" with an empty date asks for the default day, and its reply sets baseDate.
        fetchData("1", "");
    }

    private void initSaveHandler() {

        // A message with a null obj is dropped. Otherwise the text goes through checkAccountStatus
        // first. If that throws, what 2 is sent, and handler's switch ignores it.
        saveHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.obj != null) {
                    String result = msg.obj.toString();
                    try {
                        HttpUtil.checkAccountStatus(getApplicationContext(), result);
                        handler.obtainMessage(1, result).sendToTarget();
                    } catch (Exception e) {
                        handler.obtainMessage(2, e).sendToTarget();
                    }
                }
            }

        };
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread and may touch views. Only what 1 is acted on; what 2 and any other code fall to
     * default and do nothing.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {

                        // Catching Throwable means any failure in parsing or in the date
                        // comparison ends in the fetch-failed toast rather than a crash. For
                        // example, if the first reply has result false, baseDate is still null and
                        // replaceAll throws.
                        handleQueryResult(msg);
                    } catch (Throwable e) {
                        Timber.d(e);
                        Toast.makeText(HhTableActivity.this, R.string.prompt_fetch_data_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;

            }
        }

    };

    /**
     * Parses the JSON reply, refills all three lists, updates the date header and next-day button,
     * then binds the sn list. When result is false, the lists and date keep their previous values,
     * and the button and header code below still runs on them.
     */
    private void handleQueryResult(Message msg) {
        String result = (String) msg.obj;
        try {
            JSONObject saleinfo = new JSONObject(result);
            if (saleinfo.optBoolean("result")) {
                contentLayout.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                // All four lists are cleared before refilling so rows from the previously shown
                // day do not mix with the new day.
                currentList.clear();
                snList.clear();
                swList.clear();
                wsList.clear();
                JSONObject jsonObject = saleinfo.optJSONObject("json");
                date = jsonObject.optString("date");
                // Only the initial load fixes baseDate. Later day-by-day queries use type "2" and
                // leave it as it is.
                if (queryType.equals("1")) {
                    baseDate = date;
                }
                JSONArray snInfo = jsonObject.optJSONArray("sn_list");
                // optJSONArray returns null when the key is missing, and then length() throws. The
                // catch below stops parsing, so the lists after that point stay empty.
                if (snInfo.length() > 0) {
                    for (int j = 0; j < snInfo.length(); j++) {
                        NoticeModel notice = new NoticeModel();
                        JSONObject jsonObj = snInfo.optJSONObject(j);
                        // Each row maps idx to title, data_name to content, amount to date and
                        // growth to author. A "%" is always appended, so a missing growth shows as
                        // just "%".
                        notice.setTitle(jsonObj.optInt("idx") + "");
                        notice.setContent(jsonObj.optString("data_name"));
                        notice.setDate(jsonObj.optString("amount"));
                        notice.setAuthor(jsonObj.optString("growth") + "%");
                        snList.add(notice);
                    }
                }
                JSONArray swInfo = jsonObject.optJSONArray("swp_list");
                if (swInfo.length() > 0) {
                    for (int j = 0; j < swInfo.length(); j++) {
                        NoticeModel notice = new NoticeModel();
                        JSONObject jsonObj = swInfo.optJSONObject(j);
                        notice.setTitle(jsonObj.optInt("idx") + "");
                        notice.setContent(jsonObj.optString("data_name"));
                        notice.setDate(jsonObj.optString("amount"));
                        notice.setAuthor(jsonObj.optString("growth") + "%");
                        swList.add(notice);
                    }
                }
                JSONArray wsInfo = jsonObject.optJSONArray("swc_list");
                if (wsInfo.length() > 0) {
                    for (int j = 0; j < wsInfo.length(); j++) {
                        NoticeModel notice = new NoticeModel();
                        JSONObject jsonObj = wsInfo.optJSONObject(j);
                        notice.setTitle(jsonObj.optInt("idx") + "");
                        notice.setContent(jsonObj.optString("data_name"));
                        notice.setDate(jsonObj.optString("amount"));
                        notice.setAuthor(jsonObj.optString("growth") + "%");
                        wsList.add(notice);
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors are only logged. The button check and list binding below still run with
            // whatever was filled.
            e.printStackTrace();
        }

        // The next day must not go past the first loaded date
        if (Integer.parseInt(dateUtil.shiftDate(date, "+", 1)) > Integer.parseInt(baseDate.replaceAll("-", ""))) {
            upButton.setClickable(false);
            upButton.setBackgroundResource(R.drawable.newright);
        } else {
            upButton.setClickable(true);
            upButton.setBackgroundResource(R.drawable.newright);
        }

        String time = dateUtil.formatDate(date);
        timeText.setText(time + "黄鹤楼销售排名");
        // After every reply the sn list is the one bound, and the tab highlight colours are not
        // changed here.
        if (snList.size() > 0) {
            currentList = snList;
            listAdapter = new IndexTableAdapter(this, currentList);
            listView.setAdapter(listAdapter);
        } else {
            // With no sn rows, the existing adapter is refreshed in place. Its list may be one
            // just cleared above. The content area is then swapped for the no-data view.
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
            contentLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the request off the UI thread; requestData blocks on the HTTP post. type "1" is the
     * initial load and "2" is day navigation. date is the day to query, or "" for the default.
     */
    private void fetchData(final String type, final String date) {
        AsyncTasks.runInBackgroundDefault(new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(final Object data) {

                requestData(type, date);

                return null;
            }
        });
    }

    /**
     * Builds the query as a JSON string in the jsonData form field, alongside empCode and token,
     * and posts it. On success the body goes to handler as what 1. On an unsuccessful response
     * what 2 is sent, which handler ignores. Exceptions are only logged.
     */
    private void requestData(String type, String date) {
        // Stored here so handleQueryResult, which runs later, can tell the initial load from
        // navigation.
        queryType = type;

        String url = AppConfig.getBaseUrl() + "remote/marketing/HBZYSALE/SALE_DAY/QUERY";

        try {

            JSONObject params = new JSONObject();
            params.put("DATE", date);
            params.put("USER_CODE", user.getUid());

            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("jsonData", params.toString());
            postParams.put("empCode", user.getUid());
            postParams.put("token", user.getUsertoken());
            HttpResponse2 resp = HttpUtils.post3(url, postParams);

            if (resp.isSuccessful()) {
                handler.obtainMessage(1, resp.getBody()).sendToTarget();
            } else {
                handler.obtainMessage(2, new Exception(resp.getMessage())).sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downimage:
                // The previous day is taken relative to the date last shown, not to baseDate. Type
                // "2" keeps baseDate unchanged.
                fetchData("2", dateUtil.shiftDate(date, "-", 1));
                break;

            case R.id.upimage:
                // Forward steps rely on handleQueryResult having made this button unclickable once
                // the next day would pass baseDate.
                fetchData("2", dateUtil.shiftDate(date, "+", 1));
                break;

            // Each tab click colours its label and underline blue and resets the other two. It
            // then binds that tab's list, or shows the no-data view when the list is empty. No new
            // request is made.
            case R.id.sn:
                snText.setTextColor(Color.parseColor("#00b7ee"));
                snLine.setBackgroundColor(Color.parseColor("#00b7ee"));
                swText.setTextColor(Color.parseColor("#3e3a39"));
                swLine.setBackgroundColor(Color.parseColor("#ffffff"));
                wsText.setTextColor(Color.parseColor("#3e3a39"));
                wsLine.setBackgroundColor(Color.parseColor("#ffffff"));

                if (snList.size() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    currentList = snList;
                    listAdapter = new IndexTableAdapter(this, currentList);
                    listView.setAdapter(listAdapter);
                } else {
                    // For an empty sn or sw list, the old adapter stays bound and is only
                    // refreshed, then hidden behind the no-data view.
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    contentLayout.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.sw:
                snText.setTextColor(Color.parseColor("#3e3a39"));
                snLine.setBackgroundColor(Color.parseColor("#ffffff"));
                swText.setTextColor(Color.parseColor("#00b7ee"));
                swLine.setBackgroundColor(Color.parseColor("#00b7ee"));
                wsText.setTextColor(Color.parseColor("#3e3a39"));
                wsLine.setBackgroundColor(Color.parseColor("#ffffff"));
                if (swList.size() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    currentList = swList;
                    listAdapter = new IndexTableAdapter(this, currentList);
                    listView.setAdapter(listAdapter);
                } else {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    contentLayout.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.ws:
                snText.setTextColor(Color.parseColor("#3e3a39"));
                snLine.setBackgroundColor(Color.parseColor("#ffffff"));
                swText.setTextColor(Color.parseColor("#3e3a39"));
                swLine.setBackgroundColor(Color.parseColor("#ffffff"));
                wsText.setTextColor(Color.parseColor("#00b7ee"));
                wsLine.setBackgroundColor(Color.parseColor("#00b7ee"));
                if (wsList.size() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    currentList = wsList;
                    listAdapter = new IndexTableAdapter(this, currentList);
                    listView.setAdapter(listAdapter);
                } else {
                    // Unlike the other two tabs, an empty ws list is still bound through a new
                    // adapter before the content area is hidden.
                    currentList = wsList;
                    listAdapter = new IndexTableAdapter(this, currentList);
                    listView.setAdapter(listAdapter);
                    contentLayout.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.left_button:
                finish();
                break;
        }

    }
}
