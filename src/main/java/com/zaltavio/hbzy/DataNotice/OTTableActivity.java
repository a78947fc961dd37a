/*
 * Shows a two-pane sales ranking table for one date, loaded from a remote endpoint. onCreate wires
 * up the views, links the two horizontal scroll views so they move together, and starts a first
 * load with an empty date. loadData posts the request on a worker thread and reports back through
 * handler messages: 3 shows the progress bar, 1 carries the response body and the request type,
 * and 2 carries an exception. The handler rebuilds the left and right row lists, fills both list
 * views and records dataDate. The first load also sets baseDate. The arrow images reload with
 * dataDate moved one day back or forward.
 */
package com.zaltavio.hbzy.DataNotice;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.util.HttpUtil;
import com.zaltavio.hbzy.DataNotice.adapter.OtherRightAdapter;
import com.zaltavio.hbzy.DataNotice.adapter.OtherLeftAdapter;
import com.zaltavio.hbzy.DataNotice.model.OtherRightItem;
import com.zaltavio.hbzy.DataNotice.model.OtherLeftItem;
import com.zaltavio.hbzy.DataNotice.util.ListViewUtil;
import com.zaltavio.hbzy.DataNotice.view.SyncHorizontalScrollView;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ImageTypeResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OTTableActivity extends Activity implements View.OnClickListener {
    private LinearLayout leftContainer;
    private LinearLayout rightContainer;
    private LinearLayout dataLayout, noDataLayout;
    /**
     * url and params are filled in loadData and read by the worker thread. dataDate is the date of
     * the latest successful response. baseDate comes only from the first load and limits forward
     * navigation. queryDate holds the date last requested by an arrow click.
     */
    private String url, queryDate = "", dataDate, baseDate;
    private ImageView downImage, upImage;
    private TextView timeText;
    private User user;
    private ProgressBar progressBar;
    private ListView leftListView, rightListView;
    private TextView titleText;
    private Button backButton;
    private View noDataView;

    private List<OtherRightItem> rightRows;
    private List<OtherLeftItem> leftRows;
    private List<String> pmList;

    private OtherLeftAdapter leftAdapter;
    private SyncHorizontalScrollView titleScroll, contentScroll;

    private ImageTypeResolver dateUtil = new ImageTypeResolver();

    /**
     * One shared object is reused for every load. Each loadData call overwrites USER_CODE and
     * DATE, and the worker thread serializes it when it runs.
     */
    JSONObject params = new JSONObject();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_ottab_view);
        leftContainer = (LinearLayout) findViewById(R.id.left_container);
        leftListView = (ListView) findViewById(R.id.left_container_listview);
        rightContainer = (LinearLayout) findViewById(R.id.right_container);
        rightListView = (ListView) findViewById(R.id.right_container_listview);

        titleScroll = (SyncHorizontalScrollView) findViewById(R.id.title_horsv);
        contentScroll = (SyncHorizontalScrollView) findViewById(R.id.content_horsv);
        // Each scroll view is given the other, so scrolling the header moves the content, and
        // scrolling the content moves the header.
        titleScroll.setScrollView(contentScroll);
        contentScroll.setScrollView(titleScroll);

        // user must be non-null, because loadData and its worker thread call getUid and
        // getUsertoken on it.
        user = RememberedUserAgent.getInstance(this).getUser();

        leftContainer.setBackgroundColor(Color.parseColor("#ffffff"));
        timeText = (TextView) findViewById(R.id.timetext);
        downImage = (ImageView) findViewById(R.id.downimage);
        upImage = (ImageView) findViewById(R.id.upimage);
        downImage.setOnClickListener(this);
        upImage.setOnClickListener(this);
        titleText = (TextView) findViewById(com.melletix.k9.R.id.title);
        titleText.setText(getIntent().getStringExtra("title"));
        backButton = (Button) findViewById(R.id.left_button);
        backButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.gg_refresh_progress);
        dataLayout = (LinearLayout) findViewById(R.id.dataline);
        noDataLayout = (LinearLayout) findViewById(R.id.shownodataview);
        noDataView = (View) findViewById(R.id.nodataview);

        // The first load uses type 1 and an empty DATE, so whatever date the response reports
        // becomes baseDate.
        loadData(1, "");
    }

    /**
     * Created on the activity's thread, so every view update below runs on the main thread even
     * though the worker thread sends the messages.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    // arg1 is the type given to loadData: 1 for the first load, 2 for arrow
                    // clicks.
                    int type = msg.arg1;
                    try {
                        progressBar.setVisibility(View.GONE);
                        // Fresh lists are created for each response, so adapters from an earlier
                        // response keep their old lists.
                        rightRows = new ArrayList<>();
                        leftRows = new ArrayList<>();
                        pmList = new ArrayList<>();
                        rightRows.clear();
                        pmList.clear();
                        leftRows.clear();
                        JSONObject saleinfo = new JSONObject(result);
                        if (saleinfo.optBoolean("result")) {
                            dataLayout.setVisibility(View.VISIBLE);
                            // Both layouts are shown first. The empty-list branch below hides
                            // noDataLayout again.
                            noDataLayout.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                            // If the json object is missing, this throws, and the catch below only
                            // prints the stack trace. The screen then keeps the progress bar
                            // hidden and the old data.
                            dataDate = saleinfo.optJSONObject("json").optString("date");
                            if (type == 1) {
                                // Only type 1 sets baseDate, so later arrow loads cannot move the
                                // forward limit.
                                baseDate = dataDate;
                            }
                            JSONArray jsonArray = saleinfo.optJSONObject("json").optJSONArray("data_list");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                leftListView.setVisibility(View.VISIBLE);
                                rightListView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String pm = jsonArray.getJSONObject(i).optString("pm");
                                    Object dataName = jsonArray.getJSONObject(i).opt("data_name");
                                    Object dayOrder = jsonArray.getJSONObject(i).opt("day_sale");
                                    String mOrderComplete = jsonArray.getJSONObject(i).optString("year_sale");
                                    String mOrderTb = jsonArray.getJSONObject(i).optString("year_tb");
                                    String mMonthComplete = jsonArray.getJSONObject(i).optString("year_fe");
                                    String mMonthFe = jsonArray.getJSONObject(i).optString("year_fezj");
                                    String mCpc = jsonArray.getJSONObject(i).optString("month_sale");
                                    String mCpscpc = jsonArray.getJSONObject(i).optString("month_tb");
                                    // opt returns null for a missing key, and null + "" gives the
                                    // string "null", so a missing field appears as that text
                                    // instead of failing.
                                    leftRows.add(new OtherLeftItem(pm + "", dataName + ""));
                                    // Four fields get a percent sign added. For example, a year_tb
                                    // of "12.5" is shown as "12.5%", and a missing one is shown as
                                    // "%".
                                    rightRows.add(new OtherRightItem(dataName + "", dayOrder + "", mOrderComplete
                                        + "", mOrderTb + "%", mMonthComplete + "%", mMonthFe + "%", mCpc + "", mCpscpc + "%"));
                                }
                                // The next day must not go past the first loaded date
                                if (Integer.parseInt(dateUtil.shiftDate(dataDate, "+", 1)) > Integer.parseInt(baseDate.replaceAll("-", ""))) {
                                    // Both branches set the same drawable; only whether upImage
                                    // can be clicked changes. The next day is compared as digits
                                    // against baseDate with its dashes removed.
                                    upImage.setClickable(false);
                                    upImage.setBackgroundResource(R.drawable.newright);
                                } else {
                                    upImage.setClickable(true);
                                    upImage.setBackgroundResource(R.drawable.newright);
                                }

                                // The date label is updated in both the filled and the empty case,
                                // so the user always sees which date was asked for.
                                String time = dateUtil.formatDate(dataDate);
                                timeText.setText(time + "一二类销售排名");
                                leftAdapter = new OtherLeftAdapter(getApplicationContext(), leftRows);
                                leftListView.setAdapter(leftAdapter);
                                ListViewUtil.setListViewHeightBasedOnChildren(leftListView);
                                OtherRightAdapter otAdapter = new OtherRightAdapter(getApplicationContext(), rightRows);
                                rightListView.setAdapter(otAdapter);
                                ListViewUtil.setListViewHeightBasedOnChildren(rightListView);
                            } else {
                                String time = dateUtil.formatDate(dataDate);
                                timeText.setText(time + "一二类销售排名");
                                // An empty or missing data_list hides both lists and the column
                                // layout and shows the no-data view. The date label still changes.
                                leftListView.setVisibility(View.GONE);
                                rightListView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A false result hides the whole data block and shows a failure toast.
                            // dataDate and baseDate are left unchanged.
                            dataLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), "查询数据失败！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    // obj must be an Exception. loadData sends either the one thrown by
                    // checkAccountStatus or a generic failure.
                    progressBar.setVisibility(View.GONE);
                    dataLayout.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), ((Exception) msg.obj).getMessage(), Toast.LENGTH_SHORT).show();
                    // A message containing the re-login text also logs the remembered user out,
                    // after the toast has been shown.
                    if (((Exception) msg.obj).getMessage().contains("请重新登录")) {
                        RememberedUserAgent.getInstance(getApplicationContext()).logout();
                    }
                    break;
                case 3:
                    // Sent by the worker thread when a request starts, because the progress bar
                    // may only be changed on the main thread.
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Without a network, only a toast is shown and no handler message is sent, so the progress bar
     * and the current table stay as they are.
     */
    private void loadData(final int type, final String date) {
        if (HttpUtil.isNetworkAvailable(this)) {
            try {
                // Any exception while filling params is ignored, and the request then goes out
                // with whatever params last held.
                url = AppConfig.getBaseUrl() + "remote/marketing/HBZYSALE/SALE_DAY_ORDER/QUERY";
                params.put("USER_CODE", user.getUid());
                params.put("DATE", date);
            } catch (Exception e) {
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Message loadMsg = handler.obtainMessage(3, "");
                    handler.sendMessage(loadMsg);
                    HashMap<String, String> postParams = new HashMap<>();
                    postParams.put("jsonData", params.toString());
                    postParams.put("empCode", user.getUid());
                    postParams.put("token", user.getUsertoken());
                    // This call blocks, which is why it runs on the worker thread rather than the
                    // main thread.
                    HttpResponse2 resp = HttpUtils.post3(url, postParams);
                    if (resp.isSuccessful()) {
                        try {
                            // If this throws, the exception goes out as message 2 and the body is
                            // not delivered as message 1.
                            HttpUtil.checkAccountStatus(getApplicationContext(), resp.getBody());
                        } catch (Exception e) {
                            handler.obtainMessage(2, e).sendToTarget();
                            return;
                        }
                        Message msg = handler.obtainMessage(1);
                        msg.obj = resp.getBody();

                        // The type goes along in arg1 so the handler can tell the first load apart
                        // from an arrow load.
                        msg.arg1 = type;
                        msg.sendToTarget();
                    } else {
                        Message errmsg = handler.obtainMessage(2, new Exception("获取数据失败"));
                        handler.sendMessage(errmsg);
                    }
                }
            }).start();
        } else {
            Toast.makeText(this, R.string.withoutwl, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.downimage:
                // Both arrows shift from dataDate, the date of the last response shown, not from
                // queryDate. The back arrow has no lower limit here.
                queryDate = dateUtil.shiftDate(dataDate, "-", 1);
                loadData(2, queryDate);
                break;

            case R.id.upimage:
                // The forward arrow can only be clicked while the handler's check against baseDate
                // allows it.
                queryDate = dateUtil.shiftDate(dataDate, "+", 1);
                loadData(2, queryDate);
                break;

            case R.id.left_button:
                finish();
                break;
        }
    }

}
