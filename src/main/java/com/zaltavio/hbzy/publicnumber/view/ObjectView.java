/*
 * Renders a chat message that points at an email, a document or a work item, and opens it on
 * click. bind fills in the title, shows an email scene label and decides whether to install a
 * click handler; openContent then branches on content.scene. For a document, it looks up the
 * channel in the local database. When the channel is missing, it syncs client apps and then
 * channels through SyncDaemonManager, and the callbacks retry the lookup or open a generic
 * document screen. appCode and docId are kept in fields because the callbacks finish later and
 * still need them.
 */
package com.zaltavio.hbzy.publicnumber.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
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
import com.ixmelor.android.myentity.SortableEntity;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.MathUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.smack.Content;
import com.zaltavio.hbzy.chat.smack.MessageTypes;
import com.zaltavio.hbzy.email.Email;
import com.zaltavio.hbzy.newCms.DocumentDetailsActivity;
import com.zaltavio.hbzy.oa.OASinglePageActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ObjectView extends LinearLayout {
    /**
     * Values compared with content.scene to choose how a message is shown and opened.
     */
    private static String SCENE_EMAIL = "emailinfo";
    private static String SCENE_DOC = "docinfo";
    private static String SCENE_WORK_ITEM = "workiteminfo";

    /**
     * Reads client apps and channels from the local database; opened once per view in initViews.
     */
    private LocalDataAccess channelDao;

    private TextView titleView;

    private TextView actionIcon;

    private TextView sceneView;

    private Content content;

    private String currentUserId;

    private ProgressBar progressBar;

    /**
     * Set by openContent for document messages and read again by the sync callbacks, which run
     * after that method has returned.
     */
    private String appCode;
    private String docId;

    //接收到的消息为文档时，先查询本地数据库中的应用和分类是否存在，
    //然后下载，然后再跳转到对应文档。


    public ObjectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ObjectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ObjectView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int padding = MathUtil.dpToPx(context, 8);
        this.setPadding(padding, padding, padding, padding);

        LinearLayout topLayout = new LinearLayout(getContext());
        progressBar = new ProgressBar(getContext());
        titleView = new TextView(context);

        sceneView = new TextView(context);

        actionIcon = new TextView(context);
        actionIcon.setBackgroundResource(R.drawable.btn_item_forward);

        titleView.setLineSpacing(0, 1.2f);
        sceneView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        sceneView.getPaint().setFakeBoldText(true);

        topLayout.setGravity(Gravity.CENTER_VERTICAL);

        // The spinner is three times the 8dp padding, so 24dp square, and sits to the left of the
        // title.
        LayoutParams progressParams = new LayoutParams(padding * 3, padding * 3);
        LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleParams.weight = 1;

        topLayout.addView(progressBar, progressParams);
        topLayout.addView(titleView, titleParams);
        topLayout.addView(actionIcon);

        LayoutParams topLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(sceneView);
        this.addView(topLayout, topLayoutParams);

        // The spinner, action icon and scene label start hidden; bind and the document sync show
        // them when needed.
        progressBar.setVisibility(View.GONE);
        actionIcon.setVisibility(View.GONE);
        sceneView.setVisibility(View.GONE);
        this.setOrientation(LinearLayout.VERTICAL);

        this.setBackgroundResource(R.color.white);

        // Opened with the app's database password, through the helper returned by getInstance.
        channelDao = new LocalDataAccess(AppDatabaseHelper.getInstance(getContext()).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
    }

    /**
     * When showMore is true, no click handler is set and the plain white background stays, though
     * the action icon can still appear.
     */
    public void bind(Content content, String currentUserId, boolean showMore) {
        this.content = content;
        this.currentUserId = currentUserId;
        String scene = this.content.scene;

        String title = content.title;
        // Email titles are split at the first colon: "Inbox:New mail" shows "Inbox" as the bold
        // scene label and "New mail" as the title. A colon at index 0, or no colon at all, leaves
        // the title whole and the label hidden.
        if (SCENE_EMAIL.equals(scene)) {
            int index = title.indexOf(":");
            if ( index > 0){
                String scene_text = title.substring(0, index);
                title = title.substring(index + 1);
                sceneView.setText(scene_text);
                sceneView.setVisibility(View.VISIBLE);
            }
        }

        titleView.setText(title);

        // For the public account, the icon and click handler appear only when content.url has
        // text; for any other sender they are always set up.
        if (MessageTypes.INSTANCE.getPublicAccountId().equals(currentUserId)) {
            if (StringUtils.hasText(content.url)) {
                actionIcon.setVisibility(View.VISIBLE);

                if (!showMore) {
                    this.setBackgroundResource(R.drawable.newsview_bg);
                    this.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            openContent();
                        }
                    });
                }
            }

        } else {
            actionIcon.setVisibility(View.VISIBLE);
            if (!showMore) {
                this.setBackgroundResource(R.drawable.newsview_bg);
                this.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        openContent();
                    }
                });
            }
        }
    }

    /**
     * For messages not from the public account, the method branches on content.scene; a scene that
     * matches none of the three constants does nothing.
     */
    public void openContent() {
        if (MessageTypes.INSTANCE.getPublicAccountId().equals(currentUserId)) {
            StringUtils.hasText(content.url);
        } else {
            String scene = content.scene;

            if (SCENE_EMAIL.equals(scene)) {
                Intent intent = new Intent();
                intent.setClass(getContext(), Email.class);
                intent.putExtra("fromChat", true);
                getContext().startActivity(intent);
            } else if (SCENE_DOC.equals(scene)) {
                String object_id = content.object_id;
                if (StringUtils.hasText(object_id)) {

                    // object_id must contain exactly one dot. The first part loses its first and
                    // last characters: "{abc}.42" gives appCode "abc" and docId "42", so that part
                    // needs at least two characters.
                    if (object_id.split("\\.").length == 2) {
                        String[] value = object_id.split("\\.");

                        appCode = value[0];
                        appCode = appCode.substring(1, appCode.length() - 1);

                        docId = value[1];
                        // Passing true lets openDocument start a network sync when the channel is
                        // not found locally.
                        openDocument(appCode, docId, true);
                    }
                }
            } else if (SCENE_WORK_ITEM.equals(scene)) {
                String object_id = content.object_id;
                String relation = content.relation;
                if (StringUtils.hasText(object_id) && StringUtils.hasText(relation)) {
                    int typeValue = 0;
                    // The type is the text after the first colon of relation, or the whole string
                    // if there is no colon. A value that fails to parse stays 0 and gets the toast
                    // saying the item cannot be handled on mobile.
                    String type = relation.substring(relation.indexOf(":") + 1);
                    try {
                        typeValue = Integer.parseInt(type);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (typeValue == 0) {
                        Toast.makeText(getContext(), "此待办在移动端无法处理", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        String taskTitle = content.title;
                        // Traced with object_id "wi.777" and relation "r[D1].OU9:2": object_iddata
                        // is "777", objdata is "D1" (between the first brackets), oubound is "OU9"
                        // (between the first dot and the first colon) and the type is 2. relation
                        // must have '[' before ']' and '.' before ':'.
                        String object_iddata = object_id.substring(object_id.indexOf(".") + 1);
                        String objdata = relation.substring(relation.indexOf("[") + 1, relation.indexOf("]"));
                        String oubound = relation.substring(relation.indexOf(".") + 1, relation.indexOf(":"));
                        OASinglePageActivity.start(getContext(), object_iddata, taskTitle, objdata, oubound, typeValue);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a remote sync was started, in which case a callback finishes opening
     * the document. It returns false when offline or when both lists are already present, and the
     * caller then opens the fallback screen. Client apps are checked first because the channel
     * sync is built from them.
     */
    private boolean getAppAndChannel() {
        //判断应用和分类是否存在
        List<SortableEntity> clientApps = channelDao.getClientApps(true);
        List<Channel> channels = channelDao.getChannels(true);

        if (clientApps == null || clientApps.size() == 0) {
            if (HttpUtil.isNetworkAvailable(getContext())) {
                getRemoteClientApp();
                return true;
            } else {
                showToast("网络连接不可用，请检查网络");
                return false;
            }
        } else if (channels == null || channels.size() == 0) {
            if (HttpUtil.isNetworkAvailable(getContext())) {
                getRemoteChannel();
                return true;
            } else {
                showToast("网络连接不可用，请检查网络");
                return false;
            }
        }

        return false;
    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void getRemoteClientApp() {
        LocalDataMeta clientAppMeta = LocalDataMeta.clientApp;
        // No spinner is shown here; on completion, ClientAppCallback chains straight into
        // getRemoteChannel.
        SyncDaemonManager daemonManager = new SyncDaemonManager(getContext(), clientAppMeta, new ClientAppCallback());
        daemonManager.requestSortedSync();
    }

    private void getRemoteChannel() {
        progressBar.setVisibility(View.VISIBLE);
        showToast("正在下载文档分类");

        LocalDataMeta channelMeta = LocalDataMeta.channel;
        List<SortableEntity> clientApps = channelDao.getClientApps(true);
        // Each client app's title is used as an app code for the channel sync, so two apps give a
        // two-element array.
        String[] channelCode = new String[clientApps.size()];
        for (int i = 0; i < clientApps.size(); i++) {
            channelCode[i] = clientApps.get(i).getTitle();
        }

        // With no client apps, no sync is requested.
        if (channelCode.length != 0) {
            // The codes are set on the shared LocalDataMeta.channel instance before the sync uses
            // it.
            channelMeta.setChannelsAppCode(channelCode);
            new SyncDaemonManager(getContext(), channelMeta, new ChannelCallback()).requestSortedSync();
        }
    }

    private void getRemoteChannelInfo() {
        List<SortableEntity> clientApps = channelDao.getClientApps(true);
        Set<LocalDataMeta> metaSet = new HashSet<LocalDataMeta>(2);
        for (int i = 0; i < clientApps.size(); i++) {
            // One channel-info entry is built per client app, keyed by that app's title. All of
            // them go into a single sync whose result EmptyCallback ignores.
            LocalDataMeta channelinfo = new LocalDataMeta("ecmDataInfo", "ECMDATAINFO", "T_CHANNELINFO", "CHANNELCODE", 0, 5);
            channelinfo.setChannelInfo(true);
            channelinfo.setDocsCcode(clientApps.get(i).getTitle());
            metaSet.add(channelinfo);
        }

        new SyncDaemonManager(getContext(), metaSet.toArray(new LocalDataMeta[0]), new EmptyCallback()).requestSortedSync();
    }

    /**
     * When the channel is found, its detail, summary and image URL fill the owner app, channel
     * name and channel type extras, and content.address is passed as the only URL, at position 0.
     */
    private void openDocument(String appCode, String docId, boolean accessNet) {
        Channel channel = channelDao.findChannelByFid(appCode);
        if (channel != null) {
            Intent intent = new Intent(getContext(), DocumentDetailsActivity.class);
            intent.putExtra(DocumentDetailsActivity.extraOwnerApp, channel.getDetail());
            intent.putExtra(DocumentDetailsActivity.extraChannelName, channel.getSummary());
            intent.putExtra(DocumentDetailsActivity.extraChannelType, channel.getImageUrl());
            intent.putExtra(DocumentDetailsActivity.extraIds, new String[]{docId});
            intent.putExtra(DocumentDetailsActivity.extraUrls, new String[]{content.address});
            intent.putExtra(DocumentDetailsActivity.extraPosition, 0);
            getContext().startActivity(intent);
        } else {
            // With accessNet true, a sync may start whose callback calls this method again with
            // false, so a second miss goes straight to the fallback instead of syncing again.
            if (accessNet) {
                if (!getAppAndChannel()) {
                    openDocumentFallback(docId);
                }
            } else {
                openDocumentFallback(docId);
            }
        }
    }

    /**
     * Opens the document with a fixed owner, a fixed channel name and an empty type, for when no
     * channel data can be found or downloaded.
     */
    private void openDocumentFallback(String docId) {
        Intent intent = new Intent(getContext(), DocumentDetailsActivity.class);
        intent.putExtra(DocumentDetailsActivity.extraOwnerApp, "company");
        intent.putExtra(DocumentDetailsActivity.extraChannelName, "文档");
        intent.putExtra(DocumentDetailsActivity.extraChannelType, "");
        intent.putExtra(DocumentDetailsActivity.extraIds, new String[]{docId});
        intent.putExtra(DocumentDetailsActivity.extraUrls, new String[]{content.address});
        intent.putExtra(DocumentDetailsActivity.extraPosition, 0);
        getContext().startActivity(intent);
    }

    /**
     * Handles the channel sync. An error hides the spinner and opens the fallback; success retries
     * openDocument without network access, then fetches channel info in the background. Other
     * result codes are ignored.
     */
    protected class ChannelCallback implements ResultCallback {

        @Override
        public void onResult(DataDaemonTaskResult result) {
            switch (result.getResultCode()) {
                case DataDaemonTaskResult.ErrorSynchronization:
                    progressBar.setVisibility(View.GONE);
                    showToast("文档分类下载错误");
                    openDocumentFallback(docId);
                    break;

                case DataDaemonTaskResult.CompleteSynchronization:
                    progressBar.setVisibility(View.GONE);
                    openDocument(appCode, docId, false);
                    getRemoteChannelInfo();
                    break;
            }
        }
    }

    /**
     * Handles the client app sync. An error opens the fallback, and success starts the channel
     * sync, which uses the same appCode and docId fields.
     */
    protected class ClientAppCallback implements ResultCallback {

        @Override
        public void onResult(DataDaemonTaskResult result) {
            switch (result.getResultCode()) {
                case DataDaemonTaskResult.ErrorSynchronization:
                    progressBar.setVisibility(View.GONE);
                    showToast("文档分类下载错误");
                    openDocumentFallback(docId);
                    break;

                case DataDaemonTaskResult.CompleteSynchronization:
                    getRemoteChannel();
                    break;
            }
        }
    }

    /**
     * Ignores every result; used for the background channel-info sync.
     */
    protected class EmptyCallback implements ResultCallback {

        @Override
        public void onResult(DataDaemonTaskResult result) {
        }
    }

}
