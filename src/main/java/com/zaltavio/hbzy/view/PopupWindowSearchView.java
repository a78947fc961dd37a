/*
 * Provides a search panel, built from an inflated layout, that queries the server as the user
 * types or submits and lists the matches as Notice rows. Text edits, editor actions and pull
 * gestures set pageNo and loadingMore, then call search, which cancels the running SearchTask and
 * starts a new one. SearchTask builds a document or marketing request on a background thread and
 * posts either the raw JSON (what 1) or an error (what 2) to handler. The handler stops the
 * refresh indicators and passes successes to handleResult, which fills the shared results list and
 * attaches or refreshes the adapter for the current search type. setSearchType and setType need to
 * be called before searching, because both the request and the parsing depend on them.
 */
package com.zaltavio.hbzy.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.util.HttpUtil;
import com.zaltavio.hbzy.NewDocumentDetailsActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.docs.ui2.api.DocumentCenter;
import com.zaltavio.hbzy.notice.Notice;
import com.zaltavio.hbzy.notice.attachment.NoticeFlaggedListAdapter;
import com.zaltavio.hbzy.notice.attachment.NoticeListAdapter;
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshBase;
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PopupWindowSearchView extends LinearLayout {
    //文档
    public static int TYPE_DOCUMENT = 1;
    //营销板块下的活动
    public static int TYPE_MARKETING = 2;
    //文档键入关键字
    private EditText searchEditText;
    //搜索结果列表
    private ListView listView;
    //搜索条件
    private String keyword;
    //搜索类型 1：文档 2:营销板块下的活动
    private int searchType = TYPE_DOCUMENT;
    //取消按钮
    private TextView cancelView;
    /**
     * Fired by taps on the cancel label and on the root view; while it is null those taps do
     * nothing.
     */
    private ButtonClickListener buttonClickListener;
    //查询按钮
    private ImageView searchButton;
    //页数
    private int pageNo = 1;
    //默认页大小
    private int pageSize = 10;
    /**
     * Category sent with each request (as a path segment for documents, as cms_type for
     * marketing); it is also copied into every parsed Notice as its flag and into the details
     * intent.
     */
    private String cmsType;
    private User user;

    public PopupWindowSearchView(Context context) {
        super(context);
        // Kept for SearchTask, which reads a string resource from it when a document request
        // returns null.
        this.context = context;
    }

    public PopupWindowSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PopupWindowSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private Context context;

    /**
     * One list shared by both adapters; handleResult clears it for a new query and appends to it
     * when loadingMore is set, and the adapters see the changes after notifyDataSetChanged.
     */
    private List<Notice> results = new ArrayList<>();

    private NoticeFlaggedListAdapter documentAdapter;

    private NoticeListAdapter marketingAdapter;

    private PullToRefreshListView refreshListView;

    /**
     * Row count reported by the last response ("size" for documents, "total" for marketing); a
     * value equal to pageSize means another page may exist.
     */
    private int serverPageSize;

    /**
     * True only while a getMoreData page is pending, so that handleResult appends instead of
     * clearing; every fresh search resets it to false.
     */
    private boolean loadingMore = false;

    /**
     * Expected to be TYPE_DOCUMENT or TYPE_MARKETING; with any other value SearchTask sends no
     * request and no message.
     */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /**
     * Needs to be set before the first search or item click: cmsType is built into the request,
     * and the document click branch calls equals on it, which throws if it is null.
     */
    public void setType(String cmsType) {
        this.cmsType = cmsType;
    }

    public void setButtonClickListtener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The user is read once here; SearchTask later reads its uid and token for every request.
        user = RememberedUserAgent.getInstance(getContext()).getUser();
        searchEditText = (EditText) findViewById(R.id.searchcontent);
        cancelView = (TextView) findViewById(R.id.qx);
        refreshListView = (PullToRefreshListView) findViewById(R.id.search_list);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setScrollLoadEnabled(true);
        // Adapters and item clicks are attached to this inner ListView, not to the pull-to-refresh
        // wrapper.
        listView = refreshListView.getRefreshableView();
        searchButton = (ImageView) findViewById(R.id.searchbutton);

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick();
                }
            }
        });

        searchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search icon works as a clear button; see clearSearch for what follows.
                clearSearch();
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the IME search action or a hardware Enter: an empty trimmed keyword
                // only shows a toast, otherwise the query restarts from page 1. Returning true
                // consumes the event.
                String searchKeyword = searchEditText.getText().toString().trim();
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (searchKeyword == null || "".equals(searchKeyword)) {
                        Toast.makeText(getContext(), "请输入搜索条件", Toast.LENGTH_SHORT).show();
                    } else {
                        pageNo = 1;
                        loadingMore = false;
                        keyword = searchKeyword;
                        search(searchKeyword);
                    }
                    return true;
                }
                return false;
            }
        });


        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the field holds text.
                if (s.length() > 0) {
                    searchButton.setVisibility(View.VISIBLE);
                } else
                    searchButton.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including clearing, starts a fresh page-1 search with the trimmed
                // text, so typing "abc" starts three searches, each one cancelling the one before.
                String searchKeyword = searchEditText.getText().toString().trim();
                pageNo = 1;
                loadingMore = false;
                keyword = searchKeyword;
                search(searchKeyword);
            }
        });
        //点击搜索内容以外的区域时回调监听
        findViewById(R.id.rootView).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick();
                }
            }
        });

        // This later call replaces the earlier setPullRefreshEnabled(true) setting, while scroll
        // loading stays enabled.
        refreshListView.setPullRefreshEnabled(false);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String searchKeyword = searchEditText.getText().toString().trim();

                pageNo = 1;
                loadingMore = false;
                keyword = searchKeyword;
                search(searchKeyword);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling up at the end of the list requests the next page for the stored keyword.
                getMoreData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Offline taps only show a toast and leave the read state unchanged.
                if (isNetworkAvailable()) {
                    // The row is marked read locally and the adapter is notified so it redraws;
                    // position is used directly as an index into results.
                    if (searchType == TYPE_DOCUMENT) {
                        ((Notice) results.get(position))
                                .setReadStatus("1");
                        if (cmsType.equals("0b0003e880016be2")) {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), NewDocumentDetailsActivity.class);
                            intent.putExtra("id", ((Notice) results
                                    .get(position)).getId());
                            intent.putExtra("type", cmsType);
                            getContext().startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(getContext(), NewDocumentDetailsActivity.class);
                            intent.putExtra("id", ((Notice) results
                                    .get(position)).getId());

                            intent.putExtra("type", cmsType);
                            getContext().startActivity(intent);
                        }
                        documentAdapter.notifyDataSetChanged();
                    }
                    else if (searchType == TYPE_MARKETING) {
                        ((Notice) results.get(position)).setReadStatus("1");
                        // Marketing rows are redrawn as read before the details screen is opened
                        // with the same id and type extras.
                        marketingAdapter.notifyDataSetChanged();
                        Intent intent = new Intent();
                        intent.setClass(getContext(), NewDocumentDetailsActivity.class);
                        intent.putExtra("id", ((Notice) results.get(position)).getId());
                        intent.putExtra("type", cmsType);
                        getContext().startActivity(intent);
                    }
                } else
                    Toast.makeText(getContext(), "当前无网络连接！", Toast.LENGTH_SHORT).show();

            }
        });

    }


    /**
     * 加载更多数据
     */
    public void getMoreData() {
        // Moves to the next page and sets loadingMore so the rows are appended; for example, after
        // page 1 of 10 rows, page 2 is requested and its rows follow them. It uses the stored
        // keyword, not the current field text.
        pageNo++;
        loadingMore = true;
        search(keyword);
    }

    public void clearSearch() {
        // setText("") fires afterTextChanged, which starts a page-1 search with an empty keyword;
        // results are then cleared and both adapters are notified so the list empties at once.
        searchEditText.setText("");
        results.clear();
        if (marketingAdapter != null) {
            marketingAdapter.notifyDataSetChanged();
        }
        if (documentAdapter != null) {
            documentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The most recent task, kept so the next search can cancel it.
     */
    SearchTask searchTask = null;

    private void search(String keyword) {
        // The previous task is cancelled with interruption before the new one is started with the
        // keyword as its only parameter.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
        searchTask = new SearchTask();
        searchTask.execute(keyword);
    }

    private void stopRefreshing() {
        // Both indicators are reset on every response, whichever gesture started the request.
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();

    }

    private void handleResult(Message msg) {

        // A new query replaces the list; a load-more page is added to the end.
        if (!loadingMore) {
            results.clear();
        }
        String jsonData = (String) msg.obj;
        try {
            Timber.d("type=" + searchType + "  json:" + jsonData);
            JSONObject json = new JSONObject(jsonData);
            // When "result" is false or missing, a failure toast is shown and no rows are added.
            if (json.optBoolean("result")) {
                if ((searchType == TYPE_MARKETING)) {
                    JSONObject json2 = json.optJSONObject("json");
                    serverPageSize = json2.optInt("total");
                    Timber.d("serverPageSize=" + serverPageSize + " pageSize=" + pageSize);
                    // hasMoreData is updated only when the list already has rows, that is while
                    // loading more; with pageSize 10, a total of 10 keeps paging and a total of 4
                    // marks the end.
                    if (!results.isEmpty()) {
                        refreshListView.setHasMoreData(serverPageSize != pageSize ? false : true);
                    }

                    JSONArray json3 = json2.optJSONArray("rows");
                    if (json3.length() > 0) {
                        // Each row becomes a Notice whose flag is the current cmsType instead of a
                        // field from the response.
                        for (int i = 0; i < json3.length(); i++) {
                            Notice notice = new Notice();
                            String id = json3.optJSONObject(i).optString("cms_id");
                            String title = json3.optJSONObject(i).optString("title");
                            String createDate = json3.optJSONObject(i).optString("publish_time");
                            String flag = cmsType;
                            String creatorName = json3.optJSONObject(i).optString("author");
                            String status = json3.optJSONObject(i).optString("read_status");

                            notice.setId(id);
                            notice.setTitle(title);
                            notice.setCreateDate(createDate);
                            notice.setFlag(flag);
                            notice.setReadStatus(status);
                            notice.setCreatorName(creatorName);
                            results.add(notice);
                        }


                    } else {
                        Toast.makeText(getContext(), "没有相关数据", 0).show();
                    }
                    // The marketing adapter is created once on the shared list and after that only
                    // notified.
                    if (marketingAdapter == null) {
                        marketingAdapter = new NoticeListAdapter(getContext(), results);
                        listView.setAdapter(marketingAdapter);
                    } else {
                        marketingAdapter.notifyDataSetChanged();
                    }
                } else if (searchType == TYPE_DOCUMENT) {
                    JSONObject json2 = json;
                    // Document responses keep their paging fields at the top level, while
                    // marketing responses nest them under "json".
                    serverPageSize = json2.optInt("size");
                    Timber.d("serverPageSize=" + serverPageSize + " pageSize=" + pageSize);
                    if (!results.isEmpty()) {
                        refreshListView.setHasMoreData(serverPageSize != pageSize ? false : true);
                    }

                    JSONArray json3 = json2.optJSONArray("list");
                    if (json3.length() > 0) {
                        for (int i = 0; i < json3.length(); i++) {
                            Notice notice = new Notice();
                            String id = json3.optJSONObject(i).optString("docId");
                            String title = json3.optJSONObject(i).optString("docName");
                            String createDate = json3.optJSONObject(i).optString("docDate");
                            String flag = cmsType;
                            String attchement = json3.optJSONObject(i).optString("affix");
                            // readStatus arrives as a number and is stored as a string; 1 becomes
                            // "1", and a missing value becomes "0".
                            String status = json3.optJSONObject(i).optInt("readStatus") + "";
                            String creatorName = json3.optJSONObject(i).optString("creatorName");

                            notice.setId(id);
                            notice.setTitle(title);
                            notice.setCreateDate(createDate);
                            notice.setFlag(flag);
                            notice.setAttachment(attchement);
                            notice.setReadStatus(status);
                            notice.setCreatorName(creatorName);
                            results.add(notice);
                        }

                    } else {
                        Toast.makeText(getContext(), "没有相关数据", 0).show();
                    }

                    // The document adapter is rebuilt and reattached for every fresh query and
                    // only notified when a page is added to an existing one.
                    if (documentAdapter != null && loadingMore) {
                        documentAdapter.notifyDataSetChanged();
                    } else {
                        documentAdapter = new NoticeFlaggedListAdapter(getContext(), results);
                        listView.setAdapter(documentAdapter);
                    }
                }
            } else {
                Toast.makeText(getContext(), "获取数据失败", 0).show();
            }
        } catch (JSONException e) {
            // Parse errors are only printed; the list keeps whatever was cleared or added before
            // the error.
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view, not on the task thread. Message 1 carries the JSON string; message 2 carries an
     * error text or an exception, shown through toString.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            Timber.d("message is " + (msg.what == 1 ? "success" : "failed."));
            stopRefreshing();
            switch (msg.what) {
                case 1:
                    handleResult(msg);
                    break;
                case 2:
                    if (msg.obj != null) {
                        Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // The default dispatch still runs after the switch.
            super.dispatchMessage(msg);
        } ;
    };

    protected boolean isNetworkAvailable() {
        // Simply passes on HttpUtil's answer for this context.
        if (!HttpUtil.isNetworkAvailable(getContext())) {
            return false;
        }
        return true;
    }




    /**
     * Reads searchType, cmsType, pageNo and pageSize when it runs, not when it is created, and
     * reports back only through handler messages.
     */
    class SearchTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String keyword = params[0];

            if (searchType == TYPE_DOCUMENT) {
                // The document search is a POST with every parameter in the query string;
                // Uri.encode percent-encodes the keyword, so "a b" becomes "a%20b". The uid
                // appears both in the path and as empCode.
                String url = com.ixmelor.android.AppConfig.getBaseUrl() + "remote/document/getList/" + user.getUid() + "/" + cmsType + "?keyword=" + Uri.encode(keyword) + "&pageNo=" + pageNo + "&pageSize=" + pageSize + "&empCode=" + user.getUid() + "&token=" + user.getUsertoken();

                String json = HttpUtils.postForString(url);
                if (json != null) {
                    handler.obtainMessage(1, json).sendToTarget();
                } else {
                    // A null body is the only failure signal here; message 2 carries a localized
                    // prompt.
                    handler.obtainMessage(2, context.getString(R.string.prompt_fetch_data_failed)).sendToTarget();
                }
            } else if (searchType == TYPE_MARKETING) {

                try {
                    String url = com.ixmelor.android.AppConfig.getBaseUrl() + "remote/marketing/HBZYSALE/MARKETING_CMS_SEARCH_QUERY/QUERY";
                    // The marketing criteria are sent as one JSON string in the jsonData form
                    // field, with empCode and token as separate fields.
                    JSONObject requestData = new JSONObject();
                    requestData.put("work_no", user.getUid());
                    requestData.put("cms_type", cmsType);
                    requestData.put("page_size", pageSize);
                    requestData.put("cms_search_str", keyword);
                    requestData.put("current_page", pageNo);
                    HashMap<String, String> param = new HashMap<String, String>();
                    param.put("jsonData", requestData.toString());
                    param.put("empCode", user.getUid());
                    param.put("token", user.getUsertoken());
                    HttpResponse2 response = HttpUtils.post3(url, param);
                    if (response.isSuccessful()) {
                        handler.obtainMessage(1, response.getBody()).sendToTarget();
                    } else {
                        handler.obtainMessage(2, response.getMessage()).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any exception, whether from building the JSON or from the request, is posted
                    // as message 2 and shown through its toString.
                    handler.obtainMessage(2, e).sendToTarget();
                }
            }
            return null;
        }
    }

    /**
     * Callback fired by taps on the cancel label and on the root view.
     */
    public static interface ButtonClickListener {
        public void onButtonClick();
    }

}
