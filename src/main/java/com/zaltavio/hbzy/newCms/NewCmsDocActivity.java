/*
 * Shows the documents of one channel, passed in the intent, as a grouped expandable list with
 * pull-to-refresh, a load-more footer and a sub-channel filter. onCreate runs in a fixed order:
 * read the channel, build views and the database accessor, start a sync if the stored times
 * disagree, build the SQL code list, then bind the adapter. Syncs run through SyncDaemonManager:
 * "UP" for refresh from the last sync time, "DOWN" for older items from the oldest stored time.
 * Their callbacks re-read the local database into the shared documents list, using the filter
 * codes when isFiltered is set.
 */
package com.zaltavio.hbzy.newCms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.daemon.DataDaemonTaskResult;
import com.ixmelor.android.daemon.ResultCallback;
import com.ixmelor.android.daemon.SyncDaemonManager;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.myentity.Channel;
import com.ixmelor.android.myentity.Document;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.TimeUtils2;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.cms.HeardExpandableListView;
import com.zaltavio.hbzy.newCms.View.NcmsSearchView;
import com.zaltavio.hbzy.newCms.doclist.ExpandableDocumentAdapter;
import com.zaltavio.hbzy.view.CMSBottomBar;
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshBase;
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshHeaderExpandableListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewCmsDocActivity extends MySecurityInterceptActivity {
    private final String taskTag = "下载任务:";
    private PullToRefreshHeaderExpandableListView refreshView;
    private HeardExpandableListView listView;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView noDocHintText;
    private ExpandableDocumentAdapter adapter;
    private Channel channel;
    private String channelName;
    private String channelType;
    private String channelCode;
    /**
     * Quoted code list for the whole channel, such as 'A','B','C'; set once by loadChannelCodes
     * and used for unfiltered queries and when storing the update time.
     */
    private String channelCodesQuery;
    /**
     * Codes currently shown; starts equal to channelCodesQuery and is replaced by the filter
     * dialog's result.
     */
    private String queryCodes;
    private List<Document> documents ;
    private LocalDataAccess documentDao ;
    /**
     * Once true, every later sync result re-queries with queryCodes instead of the full channel
     * list.
     */
    private boolean isFiltered;

    private CMSBottomBar bottomBar;
    private List<Channel> channelList = new ArrayList<Channel>();
    /**
     * Entry 0 is the whole-channel query and entries after it are sub-channel codes; nameArray is
     * index-aligned with it and both go to the filter dialog.
     */
    private String[] codeArray;
    private String[] nameArray;
    private Button backButton;
    private Button moreButton;
    private TextView titleText;
    private int pageIndex = 1;
    private boolean pending = false;
    /**
     * Cleared by a load-more error or a short page; the footer click does nothing while it is
     * false.
     */
    private boolean canLoadMore = true;

    private View footerView;
    private NcmsSearchView searchView;

    private LocalDataMeta localDataMeta = new LocalDataMeta("docs", "DOCUMENTS",
            "T_DOCUMENTS",
            "AID",
            0, 5);

    private long syncStartTime = 0;
    private long syncEndTime = 0;

    private boolean hasPendingSync = false;

    /**
     * Request codes that let onActivityResult tell the filter dialog apart from the detail screen.
     */
    public static int CHOSE_REQUEST_CODE = 1;
    public static int DETAIL_REQUEST_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newcms_doc);
        // The intent must carry a Parcelable "CHANNEL"; without it the next line throws because
        // channel is null.
        channel = getIntent().getParcelableExtra("CHANNEL");
        channelCode = channel.getTitle();
        channelName = channel.getSummary();

        // A channel with no image URL gets the type "other", and that type is passed to every
        // document query and to the adapter.
        if (channel.getImageUrl()!=null){
            channelType = channel.getImageUrl();
        }else {
            channelType ="other";
        }

        // Configures this instance's metadata; the sync tasks below configure the static
        // LocalDataMeta.document instead.
        localDataMeta.setDocument(true);
        localDataMeta.setDocsCcode(channelCode);


        // initViews creates documentDao, so it must run before isUpdateNeeded and
        // loadChannelCodes, which both query through it.
        initViews();

        if (isUpdateNeeded(channelCode)) {
            startRefreshTask(channelCode);
        }

        loadChannelCodes();


        // Needs documents to be filled by loadChannelCodes first, because updateEmptyView reads
        // its size.
        setupListView();

    }

    // Builds a quoted, comma-separated list of the channel code and its sub-channel codes
    private void loadChannelCodes() {
        // Channels where isVisible() is true are parents with sub-channels; all others query only
        // their own code.
        if (channel.isVisible()) {
            StringBuffer codes = new StringBuffer();
            codes.append("'");
            codes.append(channel.getIconUrl());

            codes.append("'");
            codes.append(",");
            // Sub-channels are looked up with the parent's name as the parent id.
            channelList = queryChannels(channel.getName());
            codeArray = new String[channelList.size() + 1];
            nameArray = new String[channelList.size() + 1];
            codeArray[0] = "0";
            nameArray[0] = "全 部";
            for (int i = 0; i < channelList.size(); i++) {
                Channel temp = channelList.get(i);
                codeArray[i + 1] = temp.getIconUrl();
                codes.append("'");
                codes.append(codeArray[i+1]);
                codes.append("'");
                codes.append(",");
                nameArray[i + 1] = temp.getSummary();
            }
            // Drops the trailing comma; with codes A, B and C the buffer 'A','B','C', becomes
            // 'A','B','C'.
            channelCodesQuery = codes.substring(0, codes.length() - 1).toString();
            // The "all" entry queries every code of the channel
            codeArray[0] = channelCodesQuery;

            documents = queryDocsByCodes(channelCodesQuery, channelType);
        } else {
            StringBuffer log = new StringBuffer();
            log.append("'");
            log.append(channel.getIconUrl());
            log.append("'");
            channelCodesQuery = log.toString();
            documents = queryLocalDocs();
        }
        queryCodes = channelCodesQuery;
    }

    /**
     * Needs a sync when either stored time is missing or unparseable, or when the channel's latest
     * time differs from the document update time; for example 10:00 and 09:00 gives true, and two
     * equal times give false.
     */
    private boolean isUpdateNeeded(String channelId) {
        String prevSyncString = getPreviousSyncTime(channelId);
        String lastSyncString = getLastSyncTime(channelId);
        Date prevSyncTime = TimeUtils2.parseIsoDate(prevSyncString);
        Date lastSyncTime = TimeUtils2.parseIsoDate(lastSyncString);
        if (prevSyncTime == null || lastSyncTime == null){
            return  true;
        }else {
            if (!lastSyncTime.equals(prevSyncTime)){
                return true;
            }else{
                return false;
            }
        }
    }

    /**
     * Configures the shared static metadata before the network check, so when the network is down
     * the metadata is changed but no sync starts.
     */
    private void startRefreshTask(String code) {
        LocalDataMeta meta = LocalDataMeta.document;
        meta.setDocument(true);
        meta.setDocsCcode(code);

        String prevSyncString = getLastSyncTime(code);
        // A missing or "0" last sync time sets the start time to 0; any other value is parsed as
        // an ISO date and sent as epoch milliseconds.
        if (prevSyncString == null || prevSyncString.equals("0")) {
            meta.setDateTime(0);
        } else {
            meta.setDateTime(TimeUtils2.parseIsoDate(prevSyncString).getTime());
        }
        meta.setQueryType("UP");
        if (!checkNetwork())
            return;
        SyncDaemonManager syncDaemonManager = new SyncDaemonManager(this, meta,
                new SyncListener());

        syncDaemonManager.requestSortedSync();
    }

    /**
     * Same setup as startRefreshTask, but the start time is the oldest stored document time, the
     * direction is "DOWN" and results go to LoadMoreListener.
     */
    private void startLoadMoreTask(String code) {
        LocalDataMeta meta = LocalDataMeta.document;
        meta.setDocument(true);
        meta.setDocsCcode(code);
        String prevSyncString = getLatestDocTime();
        if (prevSyncString == null || prevSyncString.equals("0")) {
            meta.setDateTime(0);
        } else {
            meta.setDateTime(TimeUtils2.parseIsoDate(prevSyncString).getTime());
        }
        meta.setQueryType("DOWN");
        if (!checkNetwork())
            return;
        SyncDaemonManager syncDaemonManager = new SyncDaemonManager(this, meta,
                new LoadMoreListener());

        syncDaemonManager.requestSortedSync();
    }

    private void initViews() {
        refreshView = (PullToRefreshHeaderExpandableListView) findViewById(R.id.ncms_doc_pullview);
        refreshView.setPullRefreshEnabled(true);
        searchView = (NcmsSearchView) findViewById(R.id.ncmes_searchView);

        listView = refreshView.getRefreshableView();
        listView.setGroupIndicator(null);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);


        // The footer is added here, before setupListView calls setAdapter, which older ListView
        // versions require for footers.
        listView.addFooterView(createFooterView(listView));
        progressBar = (ProgressBar) findViewById(R.id.ncms_progressbar);
        progressText = (TextView) findViewById(R.id.ncms_ProgressBar_txt);
        noDocHintText = (TextView) findViewById(R.id.ncms_noDochint_txt);
        backButton = (Button) findViewById(R.id.btn_ncmsback);
        titleText = (TextView) findViewById(R.id.ncms_topbar_button);
        moreButton = (Button) findViewById(R.id.moreoptions);

        titleText.setText(channelName);
        // The filter button is shown only for parent channels, the only case in which
        // loadChannelCodes fills codeArray and nameArray; the click handler reads those arrays
        // when it runs.
        if (!channel.isVisible()) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent openDailog = new Intent(NewCmsDocActivity.this,
                            NcmsChoseDialog.class);

                    openDailog.putExtra(NcmsChoseDialog.extraParamIds, codeArray);
                    openDailog.putExtra(NcmsChoseDialog.extraParamNames, nameArray);
                    startActivityForResult(openDailog, CHOSE_REQUEST_CODE);
                }
            });
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        bottomBar = (CMSBottomBar) findViewById(R.id.ncmsBottomBar);
        bottomBar.setlistener(new BottomBarListener());
        bottomBar.setRefreshButtonVisibility(false);

        // The database is opened with the password from ZaltavioSecurity, and every query and
        // write in this activity goes through this accessor.
        documentDao = new LocalDataAccess(AppDatabaseHelper.getInstance(this).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));

        // Only pull-down starts a sync; pull-up does nothing, and older items load through the
        // footer instead.
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HeardExpandableListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeardExpandableListView> refreshView) {
                startRefreshTask(channelCode);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeardExpandableListView> refreshView) {

            }

        });

        refreshLastUpdatedLabel();
    }

    @Override
    protected void onStart() {
        // The adapter already exists here because setupListView ran in onCreate; this redraws rows
        // such as read markers when the activity returns to view.
        adapter.notifyDataSetChanged();
        super.onStart();
    }

    /**
     * Shows the hint instead of the list when documents is empty; documents must not be null.
     */
    private void updateEmptyView() {
        if (documents.size() == 0) {
            listView.setVisibility(View.GONE);
            noDocHintText.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDocHintText.setVisibility(View.GONE);
        }
    }

    private void setupListView() {
        updateEmptyView();
        adapter = new ExpandableDocumentAdapter(listView, documents,
                this,channelName,channelType);
        listView.setAdapter(adapter);
        // The adapter tracks group state, with 0 meaning not yet auto-expanded, so the first group
        // expands once and its state becomes 1.
        if (adapter.getGroupCount()>0){
            if (adapter.getGroupState(0)== 0){
                adapter.setGroupState(0,1);
                listView.expandGroup(0);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the footer row reacts to a plain item click; group and child rows are
                // handled by the expandable listeners.
                if (view == footerView) {
                    if (canLoadMore)
                        loadMore();
                    return;
                }
            }
        });


        // Passes the detail screen every loaded id and URL plus the flat index of the tapped
        // child, so the viewer can move between documents.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Intent openDetails = new Intent(NewCmsDocActivity.this,
                        DocumentDetailsActivity.class);

                openDetails.putExtra(DocumentDetailsActivity.extraOwnerApp,
                        channel.getDetail());
                openDetails.putExtra(DocumentDetailsActivity.extraIds,
                        adapter.getDocumentIds(documents));
                openDetails.putExtra(
                        DocumentDetailsActivity.extraUrls,
                        adapter.getDocumentUrls(documents));
                openDetails
                        .putExtra(
                                DocumentDetailsActivity.extraPosition,
                                adapter.getFlatPosition(groupPosition,childPosition));
                openDetails.putExtra(DocumentDetailsActivity.extraChannelName,
                        channelName);
                openDetails.putExtra(DocumentDetailsActivity.extraChannelType,
                        channelType);

                // Marks the document read both in the database and on the in-memory object, so the
                // row looks read without a re-query.
                documentDao.markDocumentRead(adapter.getChildDocumentId(groupPosition,childPosition));
                adapter.getChildDocument(groupPosition,childPosition).setStatus(1);

                startActivityForResult(openDetails, DETAIL_REQUEST_CODE);

                return true;
            }
        });
    }


    private List<Document> queryLocalDocs() {
        return documentDao.getDocumentsSorted(true,
                channelCodesQuery, channelType);
    }

    private List<Document> queryDocsByCodes(String codes, String type) {
        return documentDao.getDocuments(true,
                codes, type);
    }

    private List<Channel> queryChannels(String parentId) {
        return documentDao.getChildChannels(true, parentId);
    }

    private String getPreviousSyncTime(String code) {
        return documentDao.getChannelLatestTime(code);
    }

    private String getLastSyncTime(String code) {
        return documentDao.getDocUpdateTime(code);
    }

    /**
     * Returns the oldest stored time through getMinUpTime, which is the start point for a "DOWN"
     * load. Once onCreate has run, channelCodesQuery is set, so the full channel list is used even
     * while a filter is active.
     */
    private String getLatestDocTime() {
        String code = null;
        if (channelCodesQuery != null) {
            return documentDao.getMinUpTime(channelCodesQuery);
        } else {
            // Used only when channelCodesQuery is null: parent channels build their code list
            // through the DAO, and others use their own code.
            if (channel.isVisible())
                code = documentDao.buildChannelCodeList(channel.getName(),
                        channel.getIconUrl());
            else
                code = channel.getIconUrl();
            return documentDao.getMinUpTime(code);
        }

    }

    private void refreshLastUpdatedLabel() {
        String lastSyncString = getLastSyncTime(channelCode);
        String timeText = "";
        // A stored "0" means the channel was never synced and shows "未更新"; any other value is
        // turned into a friendly timestamp.
        if (!"0".equals(lastSyncString)){
            timeText = TimeUtils2.friendlyTimestamp(lastSyncString);
        }else {
            timeText = "未更新";
        }
        refreshView.setLastUpdatedLabel(timeText);
    }

    /**
     * Shows the footer spinner only after the network check passes; LoadMoreListener hides it
     * again.
     */
    private void loadMore() {
        if (!checkNetwork())
            return;
        FooterViewHolder tag = (FooterViewHolder) footerView.getTag();
        tag.progressBar.setVisibility(View.VISIBLE);
        startLoadMoreTask(channelCode);
    }

    /**
     * With no network, shows a dialog whose confirm button opens wireless settings and returns
     * false, so every caller stops before starting a sync.
     */
    @Override
    protected boolean checkNetwork() {
        if (!HttpUtil.isNetworkAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.set_for_no_network);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    HttpUtil.openWirelessSettings(NewCmsDocActivity.this);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
            return false;
        }
        return true;
    }

    private class BottomBarListener implements CMSBottomBar.BottomBarListener {

        @Override
        public void onSearch() {
            // Opens the query screen with the channel under the key "channel" and slides it in
            // from the bottom.
            Intent openQuery = new Intent(NewCmsDocActivity.this,
                    NcmsQueryActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("channel", channel);
            openQuery.putExtras(bundle);
            startActivity(openQuery);
            overridePendingTransition(R.anim.slide_in_botton, 0);
        }

        @Override
        public void onRefresh() {
            startRefreshTask(channelCode);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored for both request codes, including the detail screen.
        if (data == null)
            return;

        if (resultCode == Activity.RESULT_OK) {
            // Applies the filter: stores the chosen codes, re-queries, and sets the title to the
            // chosen name. The local channelName hides the field, so the detail screen still gets
            // the original channel name.
            if (requestCode == CHOSE_REQUEST_CODE){
                isFiltered = true;
                String queryIds = data.getStringExtra(NcmsChoseDialog.extraResultId);
                String channelName = data.getStringExtra(NcmsChoseDialog.extraResultName);
                queryCodes = queryIds;
                documents = queryDocsByCodes(queryIds,channelType);
                adapter.updateDocuments(documents);
                updateEmptyView();
                titleText.setText(channelName);
            }
            if (requestCode == DETAIL_REQUEST_CODE){
                // The detail screen may have changed read state, so the rows are redrawn without a
                // re-query.
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }

        }
    }

    private class LoadMoreListener implements ResultCallback{

        @Override
        public void onResult(DataDaemonTaskResult result) {
            // Ignores results that arrive after the activity started finishing, because the views
            // may no longer be valid.
            if (isFinishing()) {
                return;
            }
            FooterViewHolder tag = (FooterViewHolder) footerView.getTag();

            switch (result.getResultCode()) {

                case DataDaemonTaskResult.ErrorSynchronization:
                    String errorMsg = result.getErrorThrowable().getMessage();
                    tag.progressBar.setVisibility(View.GONE);
                    // An error stops further load-more clicks until something sets canLoadMore
                    // again; here only a full page does.
                    canLoadMore = false;
                    Toast.makeText(NewCmsDocActivity.this, errorMsg,
                            Toast.LENGTH_SHORT).show();
                    break;
                case DataDaemonTaskResult.CompleteSynchronization:

                    int reuslts = result.getCompleteCount();
                    // A page of fewer than 50 items means the end was reached; for example 32
                    // shows the no-more text and disables loading, while 50 keeps it enabled.
                    if (reuslts< 50){
                        tag.progressBar.setVisibility(View.GONE);
                        tag.textView.setText("没有更多了");
                        canLoadMore = false;
                    }else {
                        tag.progressBar.setVisibility(View.GONE);
                        tag.textView.setText("查询更多结果");
                        canLoadMore = true;
                    }

                    // Uses the group count from before the re-query and expands the last existing
                    // group only when there is more than one group and it is still unexpanded.
                    int oldCount = adapter.getGroupCount();
                    if (oldCount > 1){
                        if (adapter.getGroupState(oldCount-1)== 0){
                            listView.expandGroup(oldCount-1);
                            adapter.setGroupState(oldCount-1,1);
                        }
                    }


                    // Re-reads from the database so new rows appear, keeping the filter when one
                    // is active.
                    if (isFiltered){
                        documents = queryDocsByCodes(queryCodes,channelType);
                    }else {
                        documents = queryLocalDocs();
                    }

                    adapter.updateDocuments(documents);

                    tag.progressBar.setVisibility(View.GONE);

                    break;
                default:
                    break;

            }
        }
    }

    private class SyncListener implements ResultCallback{
        @Override
        public void onResult(DataDaemonTaskResult result) {

            // Prefix with the current time, used in both the success and the error toasts.
            String queryTime = "更新于" + TimeUtils2.friendlyDateTime(new Date()) + "\n";
            switch (result.getResultCode()) {
                // A sync in progress shows the spinner and hides the empty hint, so the two do not
                // appear together.
                case DataDaemonTaskResult.DataSyncTasking:

                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);

                    if (noDocHintText.getVisibility() == View.VISIBLE) {
                        noDocHintText.setVisibility(View.GONE);
                    }
                    break;
                // The initial-sync signal returns right away and changes nothing.
                case DataDaemonTaskResult.DataInitiateSynchronized:
                    return;
                case DataDaemonTaskResult.DataIncrementalSynchronized:

                    // Incremental results regroup the unfiltered local documents even while a
                    // filter is active; the full re-query happens on completion.
                    adapter.regroup(queryLocalDocs());
                    adapter.notifyDataSetChanged();
                    if (adapter.getGroupCount()>0){
                        if (adapter.getGroupState(0)== 0){
                            adapter.setGroupState(0,1);
                            listView.expandGroup(0);
                        }
                    }
                    break;
                case DataDaemonTaskResult.CompleteSynchronization:

                    // Ends the pull gesture and refreshes the label before re-querying, so the
                    // header shows the stored sync time.
                    refreshView.onPullDownRefreshComplete();
                    refreshLastUpdatedLabel();
                    int reuslts = result.getCompleteCount();
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);

                    Toast.makeText(
                            NewCmsDocActivity.this,
                            queryTime + "    更新完成",
                            Toast.LENGTH_LONG).show();

                    if (isFiltered){
                        documents = queryDocsByCodes(queryCodes,channelType);
                    }else {
                        documents = queryLocalDocs();
                    }
                    adapter.updateDocuments(documents);

                    updateEmptyView();

                    // The first group is expanded again only when the sync brought at least one
                    // item.
                    if (reuslts > 0){

                        if (adapter.getGroupCount()>0){
                            if (adapter.getGroupState(0)== 0){
                                adapter.setGroupState(0,1);
                                listView.expandGroup(0);
                            }
                        }

                    }

                    progressText.setVisibility(View.GONE);

                    // Records the update time for channelCode with the full code list, updating an
                    // existing entry when hasDocUpdateTime reports one and inserting one
                    // otherwise.
                    if (documentDao.hasDocUpdateTime(channelCode)) {
                        documentDao.refreshDocUpdateTime(channelCode,
                                channelCodesQuery);
                    } else {
                        documentDao.insertDocUpdateTime(channelCode,
                                channelCodesQuery);
                    }

                    break;
                case DataDaemonTaskResult.ErrorSynchronization:
                    String errorMsg = result.getErrorThrowable().getMessage();
                    Toast.makeText(NewCmsDocActivity.this,
                            queryTime + errorMsg, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);

                    // On error, the empty hint returns only when nothing is loaded, because the
                    // in-progress state had hidden it.
                    if (documents.size() == 0) {
                        noDocHintText.setVisibility(View.VISIBLE);
                    }
                    refreshView.onPullDownRefreshComplete();
                    refreshLastUpdatedLabel();
                    break;
                // Cancelling hides only the spinner; the progress text keeps its current
                // visibility.
                case DataDaemonTaskResult.CancelSynchronization:
                    progressBar.setVisibility(View.GONE);

                    break;
                default:
                    break;

            }

        }
    }


    /**
     * Holds the footer's spinner and text; it is stored as the footer's tag so loadMore and
     * LoadMoreListener can reach them.
     */
    private class FooterViewHolder {
        ProgressBar progressBar;
        TextView textView;
    }

    protected View createFooterView(ViewGroup parent) {
        // Inflates the footer only once; later calls return the same view, so the tag cast in the
        // callbacks always finds a FooterViewHolder.
        if (footerView == null) {

            footerView = getLayoutInflater().inflate(R.layout.listview_footer_view, parent,
                    false);
            FooterViewHolder tag = new FooterViewHolder();
            tag.progressBar = (ProgressBar) footerView.findViewById(R.id.footer_list_progress);
            tag.textView = (TextView) footerView.findViewById(R.id.footer__text);
            tag.progressBar.setVisibility(View.GONE);
            footerView.setTag(tag);
        }
        return footerView;
    }
}
