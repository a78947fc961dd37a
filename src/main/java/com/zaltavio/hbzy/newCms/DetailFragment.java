/*
 * Shows the details of one article. onCreate reads the paper id, URL, owner app and channel type
 * from the arguments and builds a local document store, a data storage handle and a detail loader.
 * onCreateView then shows a locally stored copy if there is one; otherwise it asks the loader to
 * fetch the article. Both the local path and the loader's listener end in showDocument, which
 * fills the title, author and time header and builds the body, attachment and addition sections
 * from the document's item lists. The visibility hint decides whether load errors also appear as
 * toasts, and a zoom control resizes the body text.
 */
package com.zaltavio.hbzy.newCms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.daemon.DataStorage;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.ImageUtils2;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.newCms.View.AttachmentImageView;
import com.zaltavio.hbzy.newCms.View.AttachmentView;
import com.zaltavio.hbzy.newCms.datasService.DataDetailsClient;
import com.zaltavio.hbzy.newCms.datasService.TaskListener;
import com.zaltavio.hbzy.newCms.datasService.TaskResult;
import com.zaltavio.hbzy.newCms.document.Document2;
import com.zaltavio.hbzy.newCms.document.DocumentItem;
import com.zaltavio.hbzy.view.MyZoomControl;

import java.util.ArrayList;

public class DetailFragment extends Fragment {
    /**
     * Bundle keys that onCreate reads; a key that is absent leaves its field null.
     */
    public static String PAPER_ID = "paper_id";
    public static String PAPER_URL = "paper_url";
    public static String PAPER_OWNER_APP = "paper_ownerApp";
    public static String PAPER_CHANNEL_TYPE = "paper_channelType";
    /**
     * Passed to DisplayUtils.scaleValue to turn 16 dp of padding into pixels.
     */
    private float density;//屏幕密度
    private TextView titleView;//标题
    private TextView authorView;//作者
    private TextView timeView;// 时间
    private TextView contentTextView;
    private LinearLayout contentLayout;
    private TextView attachTextView;//附件
    private TextView additionTextView;//使用说明
    private LinearLayout additionLayout;
    private LinearLayout attachLayout;
    private ProgressBar progressBar;//进度
    private DocumentDao documentDao;
    private DataDetailsClient documentLoader;
    private String paperId;
    private String paperUrl;
    private String ownerApp;//应用的id
    private String channelType;//栏目的type
    private String errorMessage;
    private DataStorage daemonManager;
    private LocalDataMeta dataMeta;

    private View refreshView;//刷新view
    private TextView failedMessageView;//加载失败提示
    private View rootView;
    private MyZoomControl zoomControl;//文章的字体大小按钮
    /**
     * Pixel size of the last text item after it is set to 16 sp; zoomOut stops at this size.
     */
    private float defaultTextSize = 0;//文章默认的字体大小
    /**
     * Pixel cap for zoomIn, compared against getTextSize, which returns pixels, not sp.
     */
    private float maxTextSize = 80f;//文章最大的字体
    /**
     * Set by setUserVisibleHint; the load listener shows error toasts only while this is true.
     */
    private boolean userVisible=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments all four ids stay null and are passed on as they are to the store, the
        // storage handle and the loader.
        Bundle argument = this.getArguments();
        if (argument != null) {
            paperId = argument.getString(PAPER_ID);
            paperUrl = argument.getString(PAPER_URL);
            ownerApp = argument.getString(PAPER_OWNER_APP);
            channelType = argument.getString(PAPER_CHANNEL_TYPE);
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        // Opens the database with the password from the security helper; this store answers
        // hasDocument and loadDocument in onCreateView.
        this.documentDao = new DocumentDao(AppDatabaseHelper
                .getInstance(getActivity()).getReadableDatabase(
                        ZaltavioSecurity.getDatabasePassword()));
        dataMeta = new LocalDataMeta(ownerApp, null, null, null, 0, 1);
        this.daemonManager = DataStorage.getInstance(getActivity(),
                dataMeta);
        // The listener uses views bound in onCreateView. Requests start only from onCreateView or
        // the refresh button, so those views already exist when a request is made.
        this.documentLoader = new DataDetailsClient(null, new TaskListener() {
            @Override
            public void onResult(final TaskResult taskResult) {
                switch (taskResult.getResultCode()) {
                    case TaskResult.COMPLETE_GET_DETAILS_TASK:
                        Document2 doc = taskResult.getDocument();
                        showDocument(doc);
                        // On success the failure text, the refresh button and the spinner are all
                        // hidden.
                        failedMessageView.setVisibility(View.GONE);
                        refreshView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        break;
                    case TaskResult.ERROR_GET_DETAILS_TASK:
                        progressBar.setVisibility(View.GONE);
                        // The message of the task's exception becomes the title; a message of "-1"
                        // is replaced by a resource-not-found text instead of showing the raw
                        // code.
                        errorMessage = taskResult.getE().getMessage();
                        if ("-1".equals(errorMessage)) {
                            errorMessage = "抱歉！您访问的资源不存在！";
                            titleView.setText("抱歉！您访问的资源不存在！");
                        } else {
                            titleView.setText(errorMessage);
                        }
                        // When the fragment is not visible to the user, the error appears only in
                        // its title.
                        if (userVisible) {
                            // With no network the toast asks the user to check the connection;
                            // otherwise the toast carries the error text.
                            if(!HttpUtil.isNetworkAvailable(getActivity())){
                                showToast("网络连接不可用，请尝试检查网络");
                            }else{
                                Toast.makeText(getActivity(), "获取详情失败 "+errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }

            }
        }, getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView= inflater.inflate(R.layout.details_view, container, false);
        titleView = (TextView) rootView.findViewById(R.id.ncm_detail_title);
        authorView = (TextView) rootView.findViewById(R.id.ncm_detail_author);
        timeView = (TextView) rootView.findViewById(R.id.ncm_detail_time);
        contentTextView = (TextView) rootView.findViewById(R.id.content_textview);
        attachTextView = (TextView) rootView.findViewById(R.id.attch_textview);
        additionTextView = (TextView) rootView.findViewById(R.id.addtion_textview);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);
        attachLayout = (LinearLayout) rootView.findViewById(R.id.attch_layout);
        additionLayout = (LinearLayout) rootView.findViewById(R.id.addtion_layout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        zoomControl = (MyZoomControl) rootView.findViewById(R.id.ncms_detail_zoomControls);
        failedMessageView = (TextView) rootView.findViewById(R.id.ncms_faild_message);
        refreshView = rootView.findViewById(R.id.ncms_content_refresh);
        // Retry sends the same request again with the stored id and URL; a successful result hides
        // this button again.
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentLoader.putValue(paperId, paperUrl);
            }
        });
        // Tapping the failure text opens the wireless settings with a slide-in animation.
        failedMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpUtil.openWirelessSettings(getActivity());
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
        // A stored copy is shown without requesting a fresh one; when offline, the user is only
        // told that offline data is being shown.
        if (documentDao.hasDocument(paperId)) {
            showDocument(documentDao.loadDocument(paperId));
            progressBar.setVisibility(View.GONE);
            if (!HttpUtil.isNetworkAvailable(getActivity())) {
                showToast(getActivity().getString(R.string.no_network_has_offlinedate));
            }
        } else {
            // When offline with nothing stored, the failure text and refresh button appear, yet
            // the request is still made and its error result sets the title.
            if (!HttpUtil.isNetworkAvailable(getActivity())) {
                failedMessageView.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.VISIBLE);
            }
            documentLoader.putValue(paperId, paperUrl);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees bitmaps held by the inflated hierarchy, then cancels any pending load keyed by
        // paperId.
        ImageUtils2.recycleViewHierarchy(rootView);
        documentLoader.cancelTask(paperId);
    }

    private void showDocument(final Document2 doc) {
        // loadDocument never returns null, so a null document comes from the loader's result; only
        // an error title is shown and every section stays empty.
        if (doc == null) {
            titleView.setText("获取文档出错");
            return;
        }
        titleView.setText(doc.title);
        // The author may be the literal string "null"; both that and a real null print as an empty
        // publisher.
        if (doc.author == null || doc.author.equals("null")) {
            doc.author = "";
        }
        authorView.setText("发布者：" + doc.author);
        // The summary field holds the time, because loadDocument fills it from the TIME column.
        timeView.setText(doc.summary);
        final ArrayList<DocumentItem> texts = doc.texts;
        final ArrayList<DocumentItem> attachments = doc.attachments;
        final ArrayList<DocumentItem> tables = doc.tables;
        final ArrayList<DocumentItem> images = doc.images;
        // One params object is shared by every child view: full width, with height wrapping the
        // content.
        LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Text items, and the tables handled below, are rendered only when the text list is
        // non-empty.
        if (texts != null && texts.size() > 0) {
            contentTextView.setVisibility(View.VISIBLE);
            for (DocumentItem item : texts) {
                String key = item.key;
                if (key == null || "null".equals(key)) {
                    key = "";
                }
                // Keys work like MIME types. "application/..." keys other than swf become
                // attachment rows, keys starting with "text" become HTML text, and exactly "image"
                // becomes an image view. Any other key, including swf and a null key, is skipped.
                if (key.startsWith("application") && !key.startsWith("application/swf")) {
                    // 构造附件控件相应xml
                    AttachmentView handle = (AttachmentView) View.inflate(getActivity(), R.layout.attacment_view, null);
                    handle.bind(paperId, item, daemonManager, dataMeta);
                    contentLayout.addView(handle, LayoutParams);
                } else if (key.startsWith("text")) {
                    // 构造文本控件相应xml
                    final TextView textView = (TextView) View.inflate(getActivity(), R.layout.document_text, null);
                    // 解析html
                    textView.setText(Html.fromHtml(item.label));
                    // Line spacing 1.4x, size 16 sp, and 16 dp horizontal padding on each text
                    // item.
                    textView.setLineSpacing(0, 1.4f);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    int padding = DisplayUtils.scaleValue(16, density);
                    textView.setPadding(padding, 0, padding, 0);
                    // getTextSize returns pixels: 16 sp at density 2 gives 32, which becomes the
                    // floor for zooming out.
                    defaultTextSize = textView.getTextSize();
                    contentLayout.addView(textView, LayoutParams);
                    // Each text item replaces this listener, so the buttons resize only the last
                    // text item added.
                    zoomControl.setZoomListener(new MyZoomControl.ZoomListener() {

                        @Override
                        public void onZoomOut() {
                            zoomOut(textView);
                        }

                        @Override
                        public void onZoomIn() {
                            zoomIn(textView);
                        }

                        // Grows the text in 4 px steps. Starting from 32 px, eleven presses reach
                        // 76 and the twelfth reaches 80, which disables zoom in.
                        private void zoomIn(TextView authorView) {
                            zoomControl.setZoomOutEnable(true);
                            float size = authorView.getTextSize();
                            size = size + 4;
                            authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                            if (size >= maxTextSize) {
                                zoomControl.setZoomInEnable(false);
                            }
                        }

                        // Works like zoomIn in reverse; reaching defaultTextSize or going below it
                        // disables zoom out.
                        private void zoomOut(TextView authorView) {
                            zoomControl.setZoomInEnable(true);
                            float size = authorView.getTextSize();
                            size = size - 4;
                            authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                            if (size <= defaultTextSize) {
                                zoomControl.setZoomOutEnable(false);
                            }
                        }
                    });
                    // The text starts at its default size, so only zoom in is offered.
                    zoomControl.setZoomOutEnable(false);
                } else if ("image".equals(key) && !key.startsWith("application/swf")) {
                    // 构造图片控件相应xml
                    AttachmentImageView imageView = (AttachmentImageView) View.inflate(getActivity(), R.layout.attachment_imageview, null);
                    imageView.bind(paperId, item, daemonManager, dataMeta);
                    contentLayout.addView(imageView, LayoutParams);
                }
            }
            // Table labels are joined, each with a leading space. Labels "A", null, "B" give " A
            // B"; if the joined text is only blanks, no view is added.
            if (tables != null && tables.size() > 0) {
                // 构造表格控件相应xml
                TextView tableView = (TextView) View.inflate(getActivity(), R.layout.document_inscribe, null);
                StringBuffer buf = new StringBuffer();
                for (DocumentItem item : tables) {
                    String label = item.label;
                    if ("null".equals(label) || label == null) {
                        label = "";
                    }
                    buf.append(" ");
                    buf.append(label);
                }
                if (buf.toString().trim().length() > 0) {
                    int padding = DisplayUtils.scaleValue(16, density);
                    tableView.setPadding(padding, 0, padding, 0);
                    tableView.setText(buf);
                    tableView.setLineSpacing(0, 1.2f);
                    tableView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    contentLayout.addView(tableView, LayoutParams);
                }
            }
        }
        // 构造附件section相应xml
        if (null != attachments && attachments.size() > 0) {
            // The attachment header appears whenever the list is non-empty, even if no item's key
            // starts with "application".
            attachTextView.setVisibility(View.VISIBLE);
            for (DocumentItem item : attachments) {
                // An item is shown only if its key starts with "application"; unlike the body, swf
                // keys are not excluded here.
                if (item.key.startsWith("application")) {
                    AttachmentView handle = (AttachmentView) View.inflate(getActivity(), R.layout.attacment_view, null);
                    handle.bind(paperId, item, daemonManager, dataMeta);
                    attachLayout.addView(handle, LayoutParams);
                }
            }
        }
        // 构造使用说明section相应xml
        if (null != images && images.size() > 0) {
            for (DocumentItem item : images) {
                // For channels whose type contains "meeting", only the "mark" entry is hidden;
                // other channels also hide "meetingtime".
                if(channelType.contains("meeting")){
                    if("mark".equals(item.key)){
                        continue;
                    }
                    // The header appears only once an entry passes the filter, so a list made only
                    // of skipped keys leaves the section hidden.
                    additionTextView.setVisibility(View.VISIBLE);
                    TextView itemView = new TextView(getActivity());
                    // Each entry prints as value, full-width colon, then label; for locally loaded
                    // items these come from the NAME and VALUE columns.
                    itemView.setText(item.value + "：" + item.label);
                    int padding = DisplayUtils.scaleValue(16, density);
                    itemView.setPadding(padding, 0, padding, 0);
                    itemView.setLineSpacing(0, 1.2f);
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    additionLayout.addView(itemView, LayoutParams);
                }else {
                    if ("mark".equals(item.key)||"meetingtime".equals(item.key)) {
                        continue;
                    }
                    additionTextView.setVisibility(View.VISIBLE);
                    TextView itemView = new TextView(getActivity());
                    itemView.setText(item.value + "：" + item.label);
                    int padding = DisplayUtils.scaleValue(16, density);
                    itemView.setPadding(padding, 0, padding, 0);
                    itemView.setLineSpacing(0, 1.2f);
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    additionLayout.addView(itemView, LayoutParams);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * show toast
     */
    private void showToast(String text) {
        // Uses the host activity as the toast's context.
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only records the flag; it does not start or stop loading.
        super.setUserVisibleHint(isVisibleToUser);
        String channelName = paperId;
        if(isVisibleToUser){
            userVisible=true;

        }else {
            userVisible=false;
        }
    }

}
