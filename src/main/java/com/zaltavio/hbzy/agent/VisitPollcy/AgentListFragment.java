/*
 * Shows a searchable, paged list of agent tasks in a pull-to-refresh list, and opens a detail
 * screen for a tapped row. Pulling down, scrolling to the end and the search button each set page
 * and loadingMore, then call loadPage. loadPage shows the progress dialog and hands the page, list
 * type and keyword to AgentListPresenter, which later calls onDataLoaded on the UI thread with the
 * server's JSON. onDataLoaded replaces or extends agentModels depending on loadingMore, parses
 * through AgentTaskLoader and refreshes the adapter. Nothing in this class requests data until the
 * user refreshes, scrolls or searches.
 */
package com.zaltavio.hbzy.agent.VisitPollcy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.util.TimeUtils2;
import com.zaltavio.hbzy.LoadingDialogs;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.agent.AgentDetailsActivity;
import com.zaltavio.hbzy.agent.adapter.AgentListAdapter;
import com.zaltavio.hbzy.agent.model.AgentModel;
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshBase;
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AgentListFragment extends Fragment implements View.OnClickListener {
    private PullToRefreshListView refreshList;
    private ListView listView;
    /**
     * 1-based page number of the latest request; refresh and search reset it to 1, and load-more
     * increments it.
     */
    private int page = 1;
    private EditText searchInput;
    private ImageView clearButton;
    private ImageView backButton;
    private ImageView queryButton;
    /**
     * List type read from the TYPE argument; it selects the server endpoint in AgentTaskLoader and
     * is passed on to the detail screen as typeall.
     */
    private int type;
    /**
     * Search text sent with every request; only the search button sets it, so later pulls and
     * load-more keep using the last search.
     */
    private String keyword = "";
    private List<AgentModel> agentModels = new ArrayList<>();
    /**
     * When true, onDataLoaded appends the response to agentModels instead of replacing them;
     * loadNextPage sets it and refresh or search clear it.
     */
    private boolean loadingMore = false;
    private AgentListAdapter adapter;
    private AgentListPresenter presenter;
    protected MaterialDialog progressDialog;
    /**
     * Captured once in initViews and shown as the last-updated label after each non-appending
     * load.
     */
    private long loadTime;

    /**
     * Stores the list type in the arguments under TYPE so readArguments can restore it when the
     * view is created.
     */
    public static AgentListFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", type);
        AgentListFragment fragment = new AgentListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newdb_query_set, container, false);
        presenter = new AgentListPresenter(this);
        adapter = new AgentListAdapter(getActivity(), agentModels);
        readArguments(getArguments());
        initViews(view);
        return view;
    }

    private void readArguments(Bundle args) {
        if (args != null) {
            // Without arguments, type keeps its default of 0.
            type = args.getInt("TYPE");
        }
    }

    private void initViews(View view) {
        queryButton = (ImageView) view.findViewById(R.id.query_condit);
        queryButton.setOnClickListener(this);
        backButton = (ImageView) view.findViewById(R.id.arrback);
        backButton.setOnClickListener(this);
        clearButton = (ImageView) view.findViewById(R.id.cancleimage);
        clearButton.setOnClickListener(this);
        searchInput = (EditText) view.findViewById(R.id.searchcontent);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the field has text as judged by
                // StringUtils.hasText, and hides again once the field is emptied.
                if (StringUtils.hasText(s.toString()) && StringUtils.hasText(searchInput.getText().toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        refreshList = (PullToRefreshListView) view.findViewById(R.id.agentlist);
        refreshList.setPullRefreshEnabled(true);
        refreshList.setScrollLoadEnabled(true);
        listView = refreshList.getRefreshableView();
        loadTime = System.currentTimeMillis();
        listView.setAdapter(adapter);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1 and leaves append mode so the response replaces
                // the current rows.
                page = 1;
                loadingMore = false;
                loadPage(page);
            }

            @Override
            public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
                // The page advances before the request, e.g. from 1 to 2, and loadNextPage
                // switches to append mode.
                page++;
                loadNextPage(page);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions that have no backing item in agentModels, including any tap
                // while the list is empty.
                if (!agentModels.isEmpty() && position >= 0 && agentModels.size() > position) {
                    openDetail(agentModels.get(position));
                }
            }
        });
    }

    /**
     * Passes the tapped task's identifiers and flags to AgentDetailsActivity; typeall carries this
     * fragment's list type, not a value from the model.
     */
    private void openDetail(AgentModel agentModel) {
        Intent intent = new Intent(getActivity(), AgentDetailsActivity.class);
        intent.putExtra("appid", agentModel.getAppid());
        intent.putExtra("businessid", agentModel.getBusinessid());
        intent.putExtra("tasktype", agentModel.getTasktype());
        intent.putExtra("taskid", agentModel.getTaskid());
        intent.putExtra("datapurview", agentModel.getDataPurview());
        intent.putExtra("message", agentModel.getMessage());
        intent.putExtra("typeall", type);
        intent.putExtra("requireOpinion", agentModel.requireOpinion());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query_condit:
                // An empty trimmed keyword shows a toast and sends no request; otherwise the
                // search restarts at page 1 and replaces the rows.
                keyword = searchInput.getText().toString().trim();
                if (!keyword.isEmpty()) {
                    page = 1;
                    loadingMore = false;
                    loadPage(page);
                } else {
                    Toast.makeText(getActivity(), "请输入搜索内容!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.cancleimage:
                // Clearing empties the input and the displayed rows but leaves keyword unchanged,
                // so a later pull still filters by it.
                searchInput.setText("");
                agentModels.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.arrback:
                getActivity().finish();
                break;
        }
    }

    /**
     * Called by the presenter on the UI thread. The refresh indicators and progress dialog are
     * stopped first, so they end even when parsing fails. Any exception from parsing, such as an
     * empty string or a non-numeric taskCount, is caught and only printed.
     */
    public void onDataLoaded(String jsonString) {
        finishRefresh();
        hideProgress();
        try {
            // In replace mode the old rows are dropped before the response is examined, so an
            // unsuccessful or unparsable response leaves the list empty.
            if (!loadingMore)
                agentModels.clear();
            if (jsonString != null) {
                JSONObject mainobj = new JSONObject(jsonString);
                if (mainobj.optBoolean("result")) {
                    // Compares the page count from getPageCount with the number of rows held at
                    // this point, which is before this response's rows are added.
                    boolean hasMore = AgentTaskLoader.getInstance().getPageCount(mainobj) > agentModels.size();
                    refreshList.setHasMoreData(hasMore);
                    List<AgentModel> tasks = AgentTaskLoader.getInstance().parseTasks(mainobj, type, getActivity());
                    if (tasks != null && !tasks.isEmpty()) {
                        agentModels.addAll(tasks);
                    }
                    showResults(agentModels);
                } else {
                    // A false result flag shows a failure toast and leaves the rows as they are
                    // after the clear above.
                    Toast.makeText(getActivity(), "获取数据失败!", 0).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When rows exist, refreshes the adapter; only non-appending loads also reset the pull-up
     * state and update the last-updated label. An empty list shows a no-data toast instead.
     */
    private void showResults(List<AgentModel> agentModels) {
        if (agentModels != null && agentModels.size() > 0) {
            if (!loadingMore) {
                refreshList.onPullUpRefreshComplete();
                refreshList.setLastUpdatedLabel(TimeUtils2.friendlyDateTime(new Date(loadTime)));
            }
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), "没有查询到相关数据!", 0).show();
        }
    }

    /**
     * Shared entry point for every request: shows the progress dialog, then asks the presenter for
     * this page with the current type and keyword.
     */
    protected void loadPage(int pageNumber) {
        showProgress();
        presenter.requestPage(pageNumber, type, keyword);
    }

    protected void loadNextPage(int pagenumber) {
        loadingMore = true;
        loadPage(pagenumber);
    }

    /**
     * The first call only creates the dialog through LoadingDialogs; later calls show it again
     * only when isCancelled reports true.
     */
    protected void showProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialogs.createLoadingDialog(getActivity());
        } else if (progressDialog.isCancelled()) {
            progressDialog.show();
        }
    }

    protected void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Ends both the pull-down and pull-up indicators, whichever one started the load.
     */
    private void finishRefresh() {
        refreshList.onPullDownRefreshComplete();
        refreshList.onPullUpRefreshComplete();
    }
}
