/*
 * Shows a paged, searchable list of OA approval items for one of six list kinds chosen by the
 * "mType" Intent extra. A load goes loadPage (network check), then requestPage, then fetchPage.
 * fetchPage runs fetchText (buildListUrl plus a POST) on a background thread and onPageData on the
 * UI thread. parseResponse then parses the JSON, appends rows through parseDateList and
 * parseModel, filters them and updates the adapter. The fields pageNo, refreshing and keyword are
 * shared by every path: refreshing true appends the next response (pull-up), false replaces the
 * list (reload, search, submit broadcast). A submit broadcast refetches at once; an EventBus
 * OaDataChangedEvent instead defers a reload until onStart. Tapping a row opens
 * AgentDetailsActivity with that row's fields.
 */
package com.zaltavio.hbzy.agent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.helper.StringUtils;
import com.ixmelor.android.AppConfig;
import com.zaltavio.hbzy.AppEvents;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.TimeUtils2;
import com.zaltavio.hbzy.ImageTypeResolver;
import com.zaltavio.hbzy.LoadingDialogs;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.agent.adapter.AgentListAdapter;
import com.zaltavio.hbzy.agent.helper.AgentListFilter;
import com.zaltavio.hbzy.agent.model.AgentModel;
import com.zaltavio.hbzy.connect.BaseActivity;
import com.zaltavio.hbzy.database.app.MessageCountFetcher;
import com.zaltavio.hbzy.oa.PendingTaskCountRepository;
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshBase;
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/****************************************
 * 功能说明: OA 协同办公列表
 ****************************************/
public class AgentList extends BaseActivity implements View.OnClickListener, AsyncTasks.DoneCallback {
    private User user;
    /**
     * Search text, already URL-encoded by onClick, sent as the title query parameter; "" means no
     * title filter.
     */
    private String keyword = "";
    /**
     * Values 0 to 5 select the endpoint in buildListUrl. Any other value leaves the URL null, so
     * fetchText returns null and onPageData shows the failure toast.
     */
    private int taskType;
    private TextView searchView;
    private RelativeLayout searchLayout;
    private EditText searchInput;
    private ImageView searchIcon;
    private TextView clearButton;
    /**
     * 1-based page index; pull-up increments it, while reload, search and the submit broadcast
     * reset it to 1.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * Derived in parseResponse from taskCount and pageSize but only logged.
     */
    private int pageCount;
    private BroadcastReceiver submitReceiver;
    private String userId;
    private ListView listView;
    private PullToRefreshListView refreshList;

    private AgentListAdapter adapter;
    /**
     * True makes the next response append to models and reuse the adapter. False clears models
     * first and builds a new adapter.
     */
    private boolean refreshing = false;

    /**
     * Set once in initViews, so the last-updated label always shows when the view was set up, not
     * when data last arrived.
     */
    private long lastUpdateTime;
    /**
     * parseDateList replaces this reference with the filtered list. Row clicks index into it, so
     * it must stay the list the adapter was given.
     */
    private List<AgentModel> models = new ArrayList<>();

    protected DialogInterface progressDialog;
    private ImageTypeResolver dateFormatter = new ImageTypeResolver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_list_page);


        searchView = (TextView) findViewById(R.id.search);
        searchView.setOnClickListener(this);

        searchLayout = (RelativeLayout) findViewById(R.id.searchre);
        searchInput = (EditText) findViewById(R.id.searchtext);
        searchIcon = (ImageView) findViewById(R.id.titlesearch);
        searchIcon.setOnClickListener(this);
        clearButton = (TextView) findViewById(R.id.qx);
        clearButton.setOnClickListener(this);

        user = RememberedUserAgent.getInstance(getApplicationContext()).getUser();

        Intent intent = getIntent();
        taskType = intent.getIntExtra("mType", 0);

        //注册监听广播
        submitReceiver = new SubmitOkReceiver();
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired across the activity lifetime.
        IntentFilter filter = new IntentFilter("com.ixmelor.testsmartfront.oa.ACTION_SUBMIT_OK");
        registerReceiver(submitReceiver, filter);


        initViews();
        loadPage(pageNo);
        // Pairs with the unregister in onDestroy; without it onOaDataChanged never fires.
        EventBus.getDefault().register(this);
    }

    /**
     * Set by onOaDataChanged and consumed in onStart. A data change posted while another screen is
     * on top therefore causes one reload when this list becomes visible again.
     */
    private boolean reloadOnStart = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (reloadOnStart) {
            reloadOnStart = false;
            reload();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(submitReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOaDataChanged(AppEvents.OaDataChangedEvent event) {
        reloadOnStart = true;
    }

    /**
     * When the boolean extra is true, it switches the list to kind 2 and fetches page 1 in replace
     * mode. It calls fetchPage directly, so there is no network check and no pending-count
     * request.
     */
    class SubmitOkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean submittedOk = intent.getBooleanExtra("com.ixmelor.testsmartfront.oa.ACTION_SUBMIT_OK", false);
            if (submittedOk) {
                taskType = 2;
                pageNo = 1;
                refreshing = false;
                fetchPage(pageNo);
            }
        }

    }

    /**
     * Appends the next page: refreshing true makes parseResponse keep existing rows. It skips the
     * network check that loadPage does.
     */
    public void loadMore(int pageNo) {
        refreshing = true;
        requestPage(pageNo);
    }

    /**
     * With no network it shows a dialog and makes no request. OK opens the wireless settings;
     * cancel stops the pull-up indicator and shows a toast.
     */
    public void loadPage(int pageNo) {
        //Needed network check
        boolean isNetworked = HttpUtil.isNetworkAvailable(this);
        if (!isNetworked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.set_for_no_network);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int i) {
                    HttpUtil.openWirelessSettings(AgentList.this);
                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    refreshList.onPullUpRefreshComplete();
                    Toast.makeText(AgentList.this, R.string.prompt_network_is_unavailable, Toast.LENGTH_SHORT).show();
                }
            });

            builder.show();
            return;
        }

        requestPage(pageNo);
    }

    /**
     * Besides the page fetch it asks for the pending task count, with this activity as callback,
     * so onDone runs when that request finishes.
     */
    private void requestPage(int pageNo) {
        fetchPage(pageNo);
        PendingTaskCountRepository.getInstance().requestPendingTaskCount(this);
    }

    /**
     * Shows the loading dialog, then passes the page number to fetchText on a background thread
     * and hands its string to onPageData on the UI thread.
     */
    private void fetchPage(final int page) {
        showLoading();
        AsyncTasks.runInBackgroundThenUi(page, this::fetchText, this::onPageData);
    }

    /**
     * The loading dialog and both refresh indicators are cleared before the response is checked,
     * so a null or empty result still leaves the UI idle.
     */
    private void onPageData(String response) {
        hideLoading();
        finishRefresh();
        if (TextUtils.isEmpty(response)) {
            Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
        } else {
            parseResponse(response);
        }
    }

    private String fetchText(int pageNo) {
        String url = buildListUrl(pageNo);
        return url != null ? HttpUtils.postForString(url) : null;
    }

    /**
     * Example: taskCount "23" with pageSize 10 gives pageCount (23 + 9) / 10 = 3. After two pages
     * 20 rows are held and 23 > 20 keeps load-more on; after the third, 23 > 23 is false.
     * models.size() is taken after filtering. A non-numeric taskCount throws, and the Throwable
     * catch only logs it, so the adapter is not refreshed.
     */
    private void parseResponse(String response) {
        if (!refreshing)
            models.clear();
        try {
            Timber.d(response);
            JSONObject json = new JSONObject(response);
            boolean result = json.optBoolean("result");
            if (result) {
                int taskCount = Integer.parseInt(json.optString("taskCount"));
                pageCount = (taskCount + pageSize - 1) / pageSize;
                Timber.d("page count:" + pageCount + " pageNo:" + pageNo + " total task:" + taskCount);
                parseDateList(json);
                boolean hasMoreData = (taskCount > models.size());
                refreshList.setHasMoreData(hasMoreData);
                refreshAdapter();
            } else {
                Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    /**
     * Kinds 0/1 use getTaskList, 2/3 use getReadList and 4/5 use getApplyList, with 0 or 1 as the
     * path segment after the endpoint. The user id appears both in the path and as empCode, and
     * the token travels in the query string.
     */
    private String buildListUrl(int pageNo) {
        String url = null;
        switch (taskType) {
            case 0:
                url = AppConfig.getServerUrl()
                        + "remote/approveRest/getTaskList/0/" + user.getUid()
                        + "?title=" + keyword
                        + "&pageNo=" + pageNo
                        + "&pageSize=" + pageSize
                        + "&empCode=" + user.getUid()
                        + "&token=" + user.getUsertoken();
                break;
            case 1:
                url = AppConfig.getServerUrl() + "remote/approveRest/getTaskList/1/" + user.getUid() + "?title=" + keyword + "&pageNo=" + pageNo
                        + "&pageSize=" + pageSize + "&empCode=" + user.getUid()
                        + "&token=" + user.getUsertoken();
                break;
            case 2:
                url = AppConfig.getServerUrl() + "remote/approveRest/getReadList/0/" + user.getUid() + "?title=" + keyword + "&pageNo=" + pageNo
                        + "&pageSize=" + pageSize + "&empCode=" + user.getUid()
                        + "&token=" + user.getUsertoken();
                break;
            case 3:
                url = AppConfig.getServerUrl() + "remote/approveRest/getReadList/1/" + user.getUid() + "?title=" + keyword + "&pageNo=" + pageNo
                        + "&pageSize=" + pageSize + "&empCode=" + user.getUid()
                        + "&token=" + user.getUsertoken();
                break;
            case 4:
                url = AppConfig.getServerUrl() + "remote/approveRest/getApplyList/0/" + user.getUid() + "?title=" + keyword + "&pageNo=" + pageNo
                        + "&pageSize=" + pageSize + "&empCode=" + user.getUid()
                        + "&token=" + user.getUsertoken();
                break;
            case 5:
                url = AppConfig.getServerUrl() + "remote/approveRest/getApplyList/1/" + user.getUid() + "?title=" + keyword + "&pageNo=" + pageNo
                        + "&pageSize=" + pageSize + "&empCode=" + user.getUid()
                        + "&token=" + user.getUsertoken();
                break;
        }
        return url;
    }

    /**
     * Any existing dialog is dismissed first, so back-to-back fetches do not stack loading
     * dialogs.
     */
    protected void showLoading() {
        hideLoading();
        progressDialog = LoadingDialogs.createLoadingDialog(this);
    }

    protected void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void finishRefresh() {
        refreshList.onPullDownRefreshComplete();
        refreshList.onPullUpRefreshComplete();
    }

    /**
     * Appending reuses the adapter with the current list. Otherwise, including the first load when
     * adapter is null, it creates a new adapter and resets the last-updated label.
     */
    private void refreshAdapter() {
        if (adapter != null && refreshing)
            adapter.updateData(models);
        else {
            refreshList.onPullUpRefreshComplete();
            refreshList.setLastUpdatedLabel(TimeUtils2.friendlyDateTime(new Date(lastUpdateTime)));
            adapter = new AgentListAdapter(getApplicationContext(), models);
            listView.setAdapter(adapter);
        }
    }

    /**
     * True for kinds 1, 3 and 5, the ones whose URL uses the 1 path segment; it is passed to
     * AgentListFilter.
     */
    private boolean isPendingType() {
        return (taskType == 1 || taskType == 3 || taskType == 5);
    }

    /**
     * Rows are added to models before the whole list is filtered and the result replaces models.
     * An empty dateList only shows a toast, and in replace mode the list was already cleared by
     * parseResponse.
     */
    private void parseDateList(JSONObject json) {
        JSONArray array = json.optJSONArray("dateList");
        if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                AgentModel model = parseModel(array, i);
                models.add(model);
            }

            models = AgentListFilter.filter(models, isPendingType());
        } else {
            Toast.makeText(getApplicationContext(), "没有相关数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one row from element i. Kinds 0 to 3 copy taskType into both tasktype and typeall.
     * Kind 4 sets tasktype 0 when the element's "type" is "task" and 2 otherwise, with typeall 4.
     * Kind 5 does the same with 1 and 3, and typeall 5. For example, a kind-5 element of type
     * "read" becomes tasktype 3, typeall 5.
     */
    private AgentModel parseModel(JSONArray array, int i) {
        AgentModel model = new AgentModel();
        String appid = array.optJSONObject(i).optString("appid");
        String appName = array.optJSONObject(i).optString("appName");
        String pathName = array.optJSONObject(i).optString("pathName");

        String taskid = array.optJSONObject(i).optString("taskid");
        String taskTitle = array.optJSONObject(i).optString("taskTitle");
        String businessid = array.optJSONObject(i).optString("businessid");
        String startTime = array.optJSONObject(i).optString("startTime");
        String applicant = array.optJSONObject(i).optString("applicant");
        String previousUser = array.optJSONObject(i).optString("previousUser");
        String taskName = array.optJSONObject(i).optString("taskName");
        String dataPurview = array.optJSONObject(i).optString("dataPurview");

        String message = array.optJSONObject(i).optString("message");
        String readstatus = array.optJSONObject(i).optString("readstatus");
        String submitorName = array.optJSONObject(i).optString("submitorName");

        String applicantTime = array.optJSONObject(i).optString("applicantTime");
        String completeTime = array.optJSONObject(i).optString("completeTime");
        // 签收时间
        String signinTime = array.optJSONObject(i).optString("signinTime");
        String currentApproves = array.optJSONObject(i).optString("currentApproves");
        String oppionPurview = array.optJSONObject(i).optString("oppionPurview");

        if (taskType == 0) {
            model.setTasktype(0);
            model.setTypeall(0);
        } else if (taskType == 1) {
            model.setTasktype(1);
            model.setTypeall(1);
        } else if (taskType == 2) {
            model.setTasktype(2);
            model.setTypeall(2);
        } else if (taskType == 3) {
            model.setTasktype(3);
            model.setTypeall(3);
        } else if (taskType == 4) {
            if (array.optJSONObject(i).optString("type").equals("task")) {
                model.setTasktype(0);
            } else {
                model.setTasktype(2);
            }
            model.setTypeall(4);
        } else if (taskType == 5) {
            if (array.optJSONObject(i).optString("type").equals("task")) {
                model.setTasktype(1);
            } else {
                model.setTasktype(3);
            }
            model.setTypeall(5);
        }

        model.setOppionPurview(oppionPurview);
        model.setAppid(appid);
        // Joins the two names with a hyphen, e.g. "A" and "B" become "A-B"; an empty pathName
        // still leaves a trailing "-".
        model.setAppName(appName + "-" + pathName);

        model.setTaskid(taskid);
        model.setTaskTitle(taskTitle);
        if (!StringUtils.isNullOrEmpty(taskName)) {
            model.setTaskName(taskName);
        } else {
            model.setTaskName("");
        }
        model.setBusinessid(businessid);

        if (!StringUtils.isNullOrEmpty(applicant)) {
            model.setApplicant(applicant);
        } else {
            model.setApplicant("");
        }

        // Here the emptiness check is made on the stripExtension result, whereas applicantTime and
        // completeTime are checked before it is applied.
        if (!StringUtils.isNullOrEmpty(dateFormatter.stripExtension(startTime))) {
            model.setStartTime(dateFormatter.stripExtension(startTime));
        } else {
            model.setStartTime("");
        }

        if (!StringUtils.isNullOrEmpty(previousUser)) {
            model.setPreviousUser(previousUser);
        } else {
            model.setPreviousUser("");
        }


        if (!StringUtils.isNullOrEmpty(dataPurview)) {
            model.setDataPurview(dataPurview);
        } else {
            model.setDataPurview("");
        }
        if (!StringUtils.isNullOrEmpty(message)) {
            model.setMessage(message);
        } else {
            model.setMessage("");
        }

        model.setReadstatus(readstatus);
        if (!StringUtils.isNullOrEmpty(submitorName)) {
            model.setSubmitorName(submitorName);
        } else {
            model.setSubmitorName("");
        }
        if (!StringUtils.isNullOrEmpty(applicantTime)) {
            model.setApplicatime(dateFormatter.stripExtension(applicantTime));
        } else {
            model.setApplicatime(dateFormatter.stripExtension(""));
        }

        if(!StringUtils.isNullOrEmpty(completeTime)){
            model.setCompleteTime(dateFormatter.stripExtension(completeTime));
        } else {
            model.setCompleteTime(dateFormatter.stripExtension(""));
        }

        if (!StringUtils.isNullOrEmpty(dateFormatter.stripExtension(signinTime))) {
            model.setSigninTime(dateFormatter.stripExtension(signinTime));
        } else {
            model.setSigninTime("");
        }

        if (!StringUtils.isNullOrEmpty(currentApproves)) {
            model.setCurrentApproves(currentApproves);
        } else {
            model.setCurrentApproves("");
        }
        return model;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Enables pull-down refresh and scroll-to-load. adapter is still null here; the first
     * refreshAdapter call sets the real one. Pull-up increments pageNo before loadMore, so pages
     * are requested in order 2, 3 and so on.
     */
    private void initViews() {

        userId = RememberedUserAgent.getInstance(this).getUser().getUid();
        refreshList = (PullToRefreshListView) findViewById(R.id.agentlist);
        refreshList.setPullRefreshEnabled(true);
        refreshList.setScrollLoadEnabled(true);

        listView = refreshList.getRefreshableView();
        listView.setDividerHeight(0);
        lastUpdateTime = System.currentTimeMillis();
        listView.setAdapter(adapter);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉刷新
                pageNo++;
                loadMore(pageNo);
            }
        });


        // The clicked position is used directly as an index into models. The row's ids, type
        // codes, permissions and requireOpinion flag are passed as extras to the detail screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AgentModel model = models.get(i);
                Intent intent = new Intent(AgentList.this, AgentDetailsActivity.class);
                intent.putExtra("appid", model.getAppid());
                intent.putExtra("businessid", model.getBusinessid());
                intent.putExtra("tasktype", model.getTasktype());
                intent.putExtra("taskid", model.getTaskid());
                intent.putExtra("datapurview", model.getDataPurview());
                intent.putExtra("message", model.getMessage());
                intent.putExtra("typeall", model.getTypeall());
                intent.putExtra("requireOpinion", model.requireOpinion());
                startActivity(intent);
            }
        });
    }


    /**
     * Returns to page 1 in replace mode through loadPage, so the network check applies.
     */
    private void reload() {
        pageNo = 1;
        refreshing = false;
        loadPage(pageNo);
    }

    /**
     * When hosted in a TabActivity, the slide transition is applied to the parent, since that is
     * the activity whose window changes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Activity activity = this.getParent();
        if (activity != null && activity instanceof TabActivity) {
            activity.overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        } else {
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }

    /**
     * Search only reveals the input. Clearing empties the keyword and reloads. The search icon
     * encodes the typed text with Uri.encode and loads page 1 in replace mode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search:
                searchLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.qx:
                searchInput.setText("");
                searchLayout.setVisibility(View.GONE);
                keyword = "";
                reload();
                break;
            case R.id.titlesearch:
                keyword = Uri.encode(searchInput.getText().toString());
                refreshing = false;
                pageNo = 1;
                loadPage(1);
                break;

        }
    }


    /**
     * Callback given to requestPendingTaskCount. On success it refreshes the shared counts and
     * posts both message and task counts on the EventBus; a failure does nothing.
     */
    @Override
    public void onDone(boolean success, int returnCode, Object result) {
        if (success) {
            //请求成功, 广播一下
            MessageCountFetcher.Companion.refresh();
            EventBus.getDefault().post(new AppEvents.MessageCountEvent(
                    MessageCountFetcher.Companion.getMessageCount(),
                    MessageCountFetcher.Companion.getTaskCount()));
        }
    }
}
