/*
 * Shows one paged list of approval items for the remembered user, with the list kind (0 to 5)
 * taken from the IS_ONLY_UNDONE argument. Pull-down, resume, search and a submit-ok broadcast all
 * go back to page 1 and replace the list, while pull-up increments pageNo and appends to it. The
 * shared isLoadingMore flag tells parseResponse which of these two to do. A load goes from
 * requestPage through startLoad and fetchPage to fetchPageJson and onPageResponse, which parses
 * the JSON into AgentModel objects, filters them and hands them to the adapter. startLoad also
 * asks for the pending task count, and the callback for that request posts updated message counts
 * on EventBus.
 */
package com.zaltavio.hbzy.agent;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Acts as the click listener for the three search controls and as the DoneCallback passed to the
 * pending task count request in startLoad.
 */
public class AgentListFragment extends Fragment implements View.OnClickListener, AsyncTasks.DoneCallback {
    /**
     * Holds the dialog from the latest showLoading call; hideLoading dismisses it but never clears
     * the reference.
     */
    protected DialogInterface loadingDialog;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private AgentListAdapter adapter;
    private String userId;
    /**
     * Set once in initList, so the "last updated" label that refreshAdapter shows keeps that time
     * across later reloads.
     */
    private long loadTime;
    private BroadcastReceiver submitReceiver;
    private User currentUser;
    /**
     * Number of whole pages, recomputed from taskCount on each successful parse; here it is only
     * logged.
     */
    private int pageCount;
    private TextView search;
    private RelativeLayout searchre;
    private EditText searchtext;
    private ImageView titlesearch;
    private TextView qx;
    private View rootView;
    /**
     * URI-encoded search title that buildPageUrl puts in the title parameter; it is an empty
     * string while no search is active.
     */
    private String temp1 = "";
    /**
     * Selects the endpoint in buildPageUrl and the task types in parseModel; values 1, 3 and 5
     * count as done tabs in isDoneTab.
     */
    private int listType = 0;

    /**
     * One-based page index; with pageSize it goes into every request URL and into the page count.
     */
    private int pageNo = 1;
    private int pageSize = 10;

    /**
     * Set by the OaDataChangedEvent subscriber and read, then cleared, in onActivityCreated.
     */
    private boolean isRefresh = false;
    private List<AgentModel> agentModels = new ArrayList<>();
    /**
     * Only its formatTime method is used, to format the time fields in parseModel.
     */
    private ImageTypeResolver timeFormatter = new ImageTypeResolver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.agent_list_page, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        search = (TextView) rootView.findViewById(R.id.search);
        search.setOnClickListener(this);
        searchre = (RelativeLayout) rootView.findViewById(R.id.searchre);
        searchtext = (EditText) rootView.findViewById(R.id.searchtext);
        titlesearch = (ImageView) rootView.findViewById(R.id.titlesearch);
        titlesearch.setOnClickListener(this);
        qx = (TextView) rootView.findViewById(R.id.qx);
        qx.setOnClickListener(this);

        // The user is read once here, and its uid and token are reused in every URL that
        // buildPageUrl builds.
        currentUser = RememberedUserAgent.getInstance(getActivity()).getUser();
        // getArguments must not be null; if the key is absent, Bundle.getInt returns 0, which
        // selects the first list kind.
        listType = getArguments().getInt("IS_ONLY_UNDONE");
        submitReceiver = new SubmitOkReceiver();
        IntentFilter filter = new IntentFilter("com.ixmelor.testsmartfront.oa.ACTION_SUBMIT_OK");
        // The receiver and the EventBus registration below are undone in onDestroyView, so
        // registering and unregistering must stay paired across view recreation.
        getActivity().registerReceiver(submitReceiver, filter);

        initList(rootView);
        pullRefresh();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Consumes a refresh that was requested by an OaDataChangedEvent, reloading from page 1 at
        // most once per flag.
        if (isRefresh) {
            isRefresh = false;
            pullRefresh();
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * True only while the hint says visible and the fragment is actually visible; it decides
     * whether the loading dialog and the "no data" toast are shown.
     */
    private boolean isVisibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isVisible()) {
            this.isVisibleToUser = true;
        } else {
            this.isVisibleToUser = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(submitReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOaDataChanged(AppEvents.OaDataChangedEvent event) {
        // Only marks a pending refresh; the reload itself happens in onActivityCreated.
        isRefresh = true;
    }

    /**
     * Marks the request as an append before loading; unlike requestPage, it does no network check
     * first.
     */
    public void loadMore(int pageNo) {
        isLoadingMore = true;
        startLoad(pageNo);
    }

    /**
     * Without a network, a dialog offers the wireless settings; cancelling ends the pull-up footer
     * so the list does not stay in its loading state, and no request is made.
     */
    public void requestPage(int pageNo) {
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.set_for_no_network);
            builder
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HttpUtil.openWirelessSettings(getActivity());
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pullListView.finishPullUpRefresh();
                            Toast.makeText(getActivity(), R.string.prompt_network_is_unavailable, Toast.LENGTH_SHORT).show();
                        }
                    }).show();
        } else {
            startLoad(pageNo);
        }
    }

    /**
     * Every page load also triggers a pending task count request, whose result arrives in onDone.
     */
    private void startLoad(int pageNo) {
        fetchPage(pageNo);
        PendingTaskCountRepository.getInstance().requestPendingTaskCount(this);
    }

    private void fetchPage(int pageNo) {
        // A hidden tab that already has rows reloads without a dialog; an empty list always shows
        // one.
        if (isVisibleToUser || agentModels.size() == 0) {
            showLoading();
        }
        // pageNo is passed to fetchPageJson, and the string it returns is passed to
        // onPageResponse.
        AsyncTasks.runInBackgroundThenUi(pageNo, this::fetchPageJson, this::onPageResponse);
    }

    private void onPageResponse(String jsonString) {
        // Both pull indicators are finished before the result is checked, so a failed request
        // still ends the refresh animation.
        hideLoading();
        finishRefresh();
        // A null response, for example from an unknown listType in fetchPageJson, and an empty one
        // both produce the failure toast.
        if (TextUtils.isEmpty(jsonString)) {
            Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
        } else {
            parseResponse(jsonString);
        }
    }

    /**
     * Returns null without any request when buildPageUrl has no endpoint for the current listType.
     */
    private String fetchPageJson(int pageNo) {
        String url = buildPageUrl(pageNo);
        if (url != null) {
            return HttpUtils.postForString(url);
        } else {
            return null;
        }
    }

    private void parseResponse(String str) {
        // A non-append load clears the list before parsing, so a parse error still leaves it
        // empty.
        if (!isLoadingMore) {
            agentModels.clear();
        }
        try {
            Timber.d(str);
            JSONObject jsonObject = new JSONObject(str);
            // If taskCount is missing, optString gives "" and parseInt throws; the catch below
            // only logs it, and the adapter is not refreshed.
            if (jsonObject.optBoolean("result")) {
                int taskCount = Integer.parseInt(jsonObject.optString("taskCount"));
                // round up to whole pages
                pageCount = (taskCount + pageSize - 1) / pageSize;
                Timber.d("page count:" + pageCount + " pageNo:" + pageNo + " total task:" + taskCount);
                appendModels(jsonObject);
                // Compared against the filtered list, so with 23 tasks more data is reported after
                // 10 and 20 rows but not after all 23 are loaded.
                boolean hasMoreData = taskCount > agentModels.size();
                pullListView.setHasMoreData(hasMoreData);
                refreshAdapter();
            } else {
                Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable t) {
            Timber.e(t);
        }
    }

    /**
     * True means parseResponse appends the page and refreshAdapter reuses the adapter; every reset
     * to page 1 sets it back to false.
     */
    private boolean isLoadingMore = false;

    /**
     * Types 0 and 1 use getTaskList, 2 and 3 use getReadList, and 4 and 5 use getApplyList, with
     * path segment 0 for even types and 1 for odd ones; listType 3, for example, gives
     * getReadList/1/<uid>. Any other value returns null.
     */
    private String buildPageUrl(int pageNo) {
        String url;
        switch (listType) {
            case 0:
                url = AppConfig.getBaseUrl() + "remote/approveRest/getTaskList/0/" + currentUser.getUid() + "?title=" + temp1 +
                        "&pageNo=" + pageNo + "&pageSize=" +
                        pageSize + "&empCode=" + currentUser.getUid() + "&token=" + currentUser.getUsertoken();
                break;
            case 1:
                url = AppConfig.getBaseUrl() + "remote/approveRest/getTaskList/1/" + currentUser.getUid() + "?title=" + temp1 +
                        "&pageNo=" + pageNo + "&pageSize=" +
                        pageSize + "&empCode=" + currentUser.getUid() + "&token=" + currentUser.getUsertoken();
                break;
            case 2:
                url = AppConfig.getBaseUrl() + "remote/approveRest/getReadList/0/" + currentUser.getUid() + "?title=" + temp1 +
                        "&pageNo=" + pageNo + "&pageSize=" +
                        pageSize + "&empCode=" + currentUser.getUid() + "&token=" + currentUser.getUsertoken();
                break;
            case 3:
                url = AppConfig.getBaseUrl() + "remote/approveRest/getReadList/1/" + currentUser.getUid() + "?title=" + temp1 +
                        "&pageNo=" + pageNo + "&pageSize=" +
                        pageSize + "&empCode=" + currentUser.getUid() + "&token=" + currentUser.getUsertoken();
                break;
            case 4:
                url = AppConfig.getBaseUrl() + "remote/approveRest/getApplyList/0/" + currentUser.getUid() + "?title=" + temp1 +
                        "&pageNo=" + pageNo + "&pageSize=" +
                        pageSize + "&empCode=" + currentUser.getUid() + "&token=" + currentUser.getUsertoken();
                break;
            case 5:
                url = AppConfig.getBaseUrl() + "remote/approveRest/getApplyList/1/" + currentUser.getUid() + "?title=" + temp1 +
                        "&pageNo=" + pageNo + "&pageSize=" +
                        pageSize + "&empCode=" + currentUser.getUid() + "&token=" + currentUser.getUsertoken();
                break;
            default:
                url = null;
                break;
        }
        return url;
    }

    protected void showLoading() {
        // Dismisses a dialog that may still be showing first, so only one dialog is referenced at
        // a time.
        hideLoading();
        loadingDialog = LoadingDialogs.createLoadingDialog(getActivity());
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void finishRefresh() {
        pullListView.finishPullDownRefresh();
        pullListView.finishPullUpRefresh();
    }

    /**
     * On an append that already has an adapter, the list is pushed into it; otherwise a new
     * adapter is built over agentModels and the last-updated label is refreshed.
     */
    private void refreshAdapter() {
        if (adapter != null && isLoadingMore) {
            adapter.setItems(agentModels);
        } else {
            pullListView.finishPullUpRefresh();
            pullListView.setLastUpdatedLabel(TimeUtils2.friendlyDateTime(new Date(loadTime)));
            adapter = new AgentListAdapter(getActivity(), agentModels);
            listView.setAdapter(adapter);
        }
    }

    private boolean isDoneTab() {
        // Odd list types are the done variants of each endpoint pair and are passed to
        // AgentListFilter as the done flag.
        return listType == 1 || listType == 3 || listType == 5;
    }

    private void appendModels(JSONObject jsonObject) {
        // optJSONArray gives null when dateList is absent, and the length call then throws, which
        // parseResponse's catch logs.
        JSONArray dateList = jsonObject.optJSONArray("dateList");
        if (dateList.length() > 0) {
            for (int i = 0; i < dateList.length(); i++) {
                AgentModel agentModel = parseModel(dateList, i);
                agentModels.add(agentModel);
            }
            // The filtered result replaces agentModels, so item clicks and later appends work on
            // the filtered list.
            agentModels = AgentListFilter.filter(agentModels, isDoneTab());
        } else if (isVisibleToUser) {
            Toast.makeText(getActivity(), "没有相关数据", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * optString returns "" for absent keys, so each empty check below also covers missing fields;
     * a missing pathName turns appName "A" into "A-".
     */
    private AgentModel parseModel(JSONArray dateList, int i) {
        AgentModel agentModel = new AgentModel();
        String appid = dateList.optJSONObject(i).optString("appid");
        String appName = dateList.optJSONObject(i).optString("appName");
        String pathName = dateList.optJSONObject(i).optString("pathName");
        String taskid = dateList.optJSONObject(i).optString("taskid");
        String taskTitle = dateList.optJSONObject(i).optString("taskTitle");
        String businessid = dateList.optJSONObject(i).optString("businessid");
        String startTime = dateList.optJSONObject(i).optString("startTime");
        String applicant = dateList.optJSONObject(i).optString("applicant");
        String previousUser = dateList.optJSONObject(i).optString("previousUser");
        String taskName = dateList.optJSONObject(i).optString("taskName");
        String datapurview = dateList.optJSONObject(i).optString("dataPurview");
        String message1 = dateList.optJSONObject(i).optString("message");
        String readstatus = dateList.optJSONObject(i).optString("readstatus");
        String submitorName = dateList.optJSONObject(i).optString("submitorName");
        String applicatime = dateList.optJSONObject(i).optString("applicantTime");
        String completeTime = dateList.optJSONObject(i).optString("completeTime");
        String singinTime = dateList.optJSONObject(i).optString("signinTime");
        String currentApproves = dateList.optJSONObject(i).optString("currentApproves");
        String oppionPurview = dateList.optJSONObject(i).optString("oppionPurview");
        if (listType == 0) {
            agentModel.setTasktype(0);
            agentModel.setTypeall(0);
        } else if (listType == 1) {
            agentModel.setTasktype(1);
            agentModel.setTypeall(1);
        } else if (listType == 2) {
            agentModel.setTasktype(2);
            agentModel.setTypeall(2);
        } else if (listType == 3) {
            agentModel.setTasktype(3);
            agentModel.setTypeall(3);
        } else if (listType == 4) {
            // Mixed apply lists take their task type from the item's type field: "task" gives 0,
            // and anything else gives 2, the read type.
            if (dateList.optJSONObject(i).optString("type").equals("task")) {
                agentModel.setTasktype(0);
            } else {
                agentModel.setTasktype(2);
            }
            agentModel.setTypeall(4);
        } else if (listType == 5) {
            // The same rule for the done variant: "task" gives 1, and anything else gives 3.
            if (dateList.optJSONObject(i).optString("type").equals("task")) {
                agentModel.setTasktype(1);
            } else {
                agentModel.setTasktype(3);
            }
            agentModel.setTypeall(5);
        }
        agentModel.setOppionPurview(oppionPurview);
        agentModel.setAppid(appid);
        agentModel.setAppName(appName + "-" + pathName);
        agentModel.setTaskid(taskid);
        agentModel.setTaskTitle(taskTitle);
        if (!StringUtils.isNullOrEmpty(taskName)) {
            agentModel.setTaskName(taskName);
        } else {
            agentModel.setTaskName("");
        }
        agentModel.setBusinessid(businessid);
        if (!StringUtils.isNullOrEmpty(applicant)) {
            agentModel.setApplicant(applicant);
        } else {
            agentModel.setApplicant("");
        }
        // Start and sign-in times are checked after formatting, so a value that formats to empty
        // is stored as "".
        if (!StringUtils.isNullOrEmpty(timeFormatter.formatTime(startTime))) {
            agentModel.setStartTime(timeFormatter.formatTime(startTime));
        } else {
            agentModel.setStartTime("");
        }
        if (!StringUtils.isNullOrEmpty(previousUser)) {
            agentModel.setPreviousUser(previousUser);
        } else {
            agentModel.setPreviousUser("");
        }
        if (!StringUtils.isNullOrEmpty(datapurview)) {
            agentModel.setDataPurview(datapurview);
        } else {
            agentModel.setDataPurview("");
        }
        if (!StringUtils.isNullOrEmpty(message1)) {
            agentModel.setMessage(message1);
        } else {
            agentModel.setMessage("");
        }
        agentModel.setReadstatus(readstatus);
        if (!StringUtils.isNullOrEmpty(submitorName)) {
            agentModel.setSubmitorName(submitorName);
        } else {
            agentModel.setSubmitorName("");
        }
        if (!StringUtils.isNullOrEmpty(applicatime)) {
            agentModel.setApplicatime(timeFormatter.formatTime(applicatime));
        } else {
            // Unlike start time, an empty applicant or complete time is still passed through
            // formatTime, and its result is stored.
            agentModel.setApplicatime(timeFormatter.formatTime(""));
        }
        if (!StringUtils.isNullOrEmpty(completeTime)) {
            agentModel.setCompleteTime(timeFormatter.formatTime(completeTime));
        } else {
            agentModel.setCompleteTime(timeFormatter.formatTime(""));
        }
        if (!StringUtils.isNullOrEmpty(timeFormatter.formatTime(singinTime))) {
            agentModel.setSigninTime(timeFormatter.formatTime(singinTime));
        } else {
            agentModel.setSigninTime("");
        }
        if (!StringUtils.isNullOrEmpty(currentApproves)) {
            agentModel.setCurrentApproves(currentApproves);
        } else {
            agentModel.setCurrentApproves("");
        }
        return agentModel;
    }

    /**
     * Reloads page 1 and replaces the list when the broadcast carries a true flag; this path skips
     * both the network check and the pending task count request.
     */
    class SubmitOkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isSubmitOk = intent.getBooleanExtra("com.ixmelor.testsmartfront.oa.ACTION_SUBMIT_OK", false);
            if (isSubmitOk) {
                pageNo = 1;
                isLoadingMore = false;
                fetchPage(pageNo);
            }
        }
    }

    private void initList(View view) {
        userId = RememberedUserAgent.getInstance(getActivity()).getUser().getUid();
        pullListView = (PullToRefreshListView) view.findViewById(R.id.agentlist);
        // Pull-down triggers onRefresh and scrolling to the end triggers onLoadMore on the
        // listener set below.
        pullListView.setPullRefreshEnabled(true);
        pullListView.setScrollLoadEnabled(true);
        listView = pullListView.getRefreshableView();
        listView.setDividerHeight(0);
        loadTime = System.currentTimeMillis();
        listView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                pullRefresh();
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
                // Advances the shared page index before the append request, so a later reset must
                // set it back to 1.
                pageNo += 1;
                loadMore(pageNo);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes agentModels directly, so the adapter's rows must stay in the same order
                // as this list.
                AgentModel model = agentModels.get(position);
                Intent intent = new Intent(getActivity(), AgentDetailsActivity.class);
                intent.putExtra("appid", model.getAppid());
                intent.putExtra("businessid", model.getBusinessid());
                intent.putExtra("tasktype", model.getTasktype());
                intent.putExtra("taskid", model.getTaskid());
                intent.putExtra("datapurview", model.getDataPurview());
                intent.putExtra("message", model.getMessage());
                intent.putExtra("typeall", model.getTypeall());
                // The extras below carry the fields parsed in parseModel into the details screen.
                intent.putExtra("requireOpinion", model.requireOpinion());
                startActivity(intent);
            }
        });
    }

    private void pullRefresh() {
        // Going back to page 1 with isLoadingMore false makes parseResponse replace the whole
        // list.
        pageNo = 1;
        isLoadingMore = false;
        requestPage(pageNo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the search text and hides the search bar, then reloads the list without a
            // title filter.
            case R.id.qx:
                searchtext.setText("");
                searchre.setVisibility(View.GONE);
                temp1 = "";
                pullRefresh();
                break;
            case R.id.search:
                searchre.setVisibility(View.VISIBLE);
                break;
            case R.id.titlesearch:
                // Encodes the text so that spaces and reserved characters cannot break the query
                // string built in buildPageUrl.
                temp1 = Uri.encode(searchtext.getText().toString());
                pageNo = 1;
                isLoadingMore = false;
                requestPage(1);
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1, so returning from the details screen shows a fresh list.
        pullRefresh();
    }

    @Override
    public void onDone(boolean success, int action, Object arg) {
        if (success) {
            // Refreshes the shared counters first, so the event below carries the updated task and
            // read counts.
            MessageCountFetcher.Companion.refresh();
            EventBus.getDefault().post(new AppEvents.MessageCountEvent(MessageCountFetcher.Companion.getTaskCount(), MessageCountFetcher.Companion.getReadCount()));
        }
    }
}
