/*
 * Search screen for one channel's documents. The user types a query, picks a search type with the
 * radio group, and starts a search with the search button, the search view's own action or the
 * Enter key. search asks DeamonAsyncTask for the first batch and replaces the list adapter, while
 * loadMore, started by tapping the list footer, asks for the next batch at the offset held in
 * pageNumber and appends it. Both callbacks switch to the UI thread, treat a batch of fewer than
 * 20 documents as the last one, and update the footer text and hasMore. Tapping a result opens
 * DocumentDetailsActivity with the adapter's ids and URLs and the tapped position.
 */
package com.zaltavio.hbzy.newCms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.myentity.Channel;
import com.ixmelor.android.myentity.Document;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.deamon.DeamonAsyncTask;
import com.zaltavio.hbzy.deamon.OADeamonTaskResult;
import com.zaltavio.hbzy.deamon.ResultCallback;
import com.zaltavio.hbzy.newCms.View.NcmsSearchView;
import com.zaltavio.hbzy.newCms.doclist.DocumentAdapter;

import java.util.List;

public class NcmsQueryActivity extends MySecurityInterceptActivity implements View.OnClickListener {
    /**
     * Must equal DocumentDetailsActivity.extraIds, which reads the same key; the same holds for
     * extraUrls and extraPosition below.
     */
    private static String extraIds = "com.zaltavio.hbzy.Newcms.Ids";
    // 搜索动画
    private ProgressBar progressBar;
    private List<Document> documents;
    private ListView listView;
    private DocumentAdapter adapter;
    private View footerView;
    /**
     * Offset of the next batch to request, not a page index: a new search sets it to 21, and each
     * loaded batch adds 20.
     */
    private int pageNumber = 1;
    /**
     * Read by the item click listener so that a footer tap loads more only while the last batch
     * was full.
     */
    private boolean hasMore = true;
    private NcmsSearchView searchView;
    /**
     * Derived in onCreate from the channel and passed to each DocumentAdapter and to the details
     * screen.
     */
    private String channelType;
    // 用于搜索的按钮
    private Button searchButton;

    // 可按标题或正文搜索
    private RadioGroup radioGroup;

    /**
     * Sent as the first task argument; the radio group sets "0" for btnBiaoti and "1" for
     * btnQuanwen, and "0" holds until the selection changes.
     */
    private String searchType = "0";

    private static String extraUrls = "com.zaltavio.hbzy.Newcms.URLS";
    private static String extraPosition = "com.zaltavio.hbzy.Newcms.POSITION";

    private Button backButton;
    private Channel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ncmsquery_activity);
        initViews();
        // The channel extra is required; its image URL becomes the channel type for list rows and
        // details, falling back to "other" when absent.
        channel = getIntent().getParcelableExtra("channel");
        if (channel.getImageUrl() != null) {
            channelType = channel.getImageUrl();
        } else {
            channelType = "other";
        }
        // 按钮监听
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchView.setListener(new NcmsSearchView.SearchListener() {
            public void onSearch(String key) {
                // Reads the view's current input rather than the key argument, and rejects a query
                // with no text.
                if (StringUtils.hasText(searchView.getInputContent())) {
                    search(searchView.getInputContent());
                    hideKeyboard();
                } else {
                    Toast.makeText(NcmsQueryActivity.this, "请输入查询条件", Toast.LENGTH_SHORT).show();
                }
            }

            public void onCancel() {
                searchView.clearInput();
                // Hides the results but keeps the adapter; the next search replaces it.
                listView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // Called after finish so the leaving screen slides out toward the bottom; the back
            // button in onClick does the same.
            overridePendingTransition(0, R.anim.slide_out_bottom);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        backButton = (Button) findViewById(R.id.btn_ncmsQueryback);
        listView = (ListView) findViewById(R.id.ncmes_listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The footer is added here, before any adapter is set, because the search callbacks later
        // read its FooterHolder tag and the click listener compares clicked views against it.
        listView.addFooterView(createFooterView(listView));
        searchButton = (Button) findViewById(R.id.btnDoSearch);
        progressBar = (ProgressBar) findViewById(R.id.ncms_search_progressbar);
        searchView = (NcmsSearchView) findViewById(R.id.ncmes_search_searchView);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.btnBiaoti:
                        searchType = "0";
                        break;
                    case R.id.btnQuanwen:
                        searchType = "1";
                        break;
                }
            }
        });
    }

    private void search(final String queryContent) {
        // The spinner is shown before the network check, which shows its own dialog when offline;
        // a search always requests offset "1", and the channel's icon URL goes in as the channel
        // argument.
        progressBar.setVisibility(View.VISIBLE);
        if (!checkNetwork()) {
            return;
        }
        // 条件搜索
        DeamonAsyncTask.startTask524288(NcmsQueryActivity.this, searchType, channel.getIconUrl(), "1", queryContent,
                new ResultCallback() {
                    public void onResult(final OADeamonTaskResult result) {
                        // Results arriving after the screen began finishing are dropped, so no
                        // views of a closing activity are touched.
                        if (isFinishing()) {
                            return;
                        }
                        // View changes run through runOnUiThread so they happen on the UI thread
                        // whichever thread delivers the callback.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                switch (result.getResultCode()) {
                                    case OADeamonTaskResult.TaskComplete:
                                        // The main spinner hides on completion even when the
                                        // result is null, which leaves the list as it was.
                                        progressBar.setVisibility(View.GONE);
                                        Object obj = result.getResult();
                                        if (null != obj) {
                                            documents = (List<Document>) obj;
                                            // 20 is the batch size: fewer documents means there
                                            // are no more, so the footer says so and later footer
                                            // taps are ignored.
                                            if (documents.size() < 20) {
                                                FooterHolder holder = (FooterHolder) footerView.getTag();
                                                holder.progressBar.setVisibility(View.GONE);
                                                holder.tipText.setText("没有更多了");
                                                hasMore = false;

                                            } else {
                                                FooterHolder holder = (FooterHolder) footerView.getTag();
                                                holder.progressBar.setVisibility(View.GONE);
                                                holder.tipText.setText("查询更多结果");
                                                hasMore = true;
                                            }
                                            // A new adapter per search discards earlier results
                                            // instead of appending to them.
                                            adapter = new DocumentAdapter(NcmsQueryActivity.this, documents, channelType);
                                            listView.setAdapter(adapter);
                                            listView.setVisibility(View.VISIBLE);
                                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // The footer is a list row too, so its clicks arrive
                                                    // here and are told apart by view identity.
                                                    if (view == footerView) {
                                                        if (hasMore) {
                                                            loadMore(queryContent);
                                                        }
                                                    } else {
                                                        Intent intent = new Intent(NcmsQueryActivity.this, DocumentDetailsActivity.class);
                                                        intent.putExtra(extraIds, adapter.getPageIds());
                                                        // With no header views the list position equals the
                                                        // index in the adapter's id and URL arrays, so the
                                                        // details pager opens on the tapped document.
                                                        intent.putExtra(extraPosition, position);
                                                        intent.putExtra(extraUrls, adapter.getUrls());
                                                        // The channel's summary becomes the details title,
                                                        // and its detail field goes in as the owner app.
                                                        intent.putExtra(DocumentDetailsActivity.extraChannelName, channel.getSummary());
                                                        intent.putExtra(DocumentDetailsActivity.extraChannelType, channelType);
                                                        intent.putExtra(DocumentDetailsActivity.extraOwnerApp, channel.getDetail());
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                            // 新的查询从第一条重新计数
                                            pageNumber = 1 + 20;
                                            // Hides the same spinner as above; the returned value
                                            // is not used.
                                            setLoading(false);
                                        }
                                        break;
                                    case OADeamonTaskResult.TaskError:
                                        progressBar.setVisibility(View.GONE);
                                        Throwable e = result.getE();
                                        // An error is shown to the user only as its exception
                                        // message in a toast.
                                        String message = e.getMessage();
                                        Toast.makeText(NcmsQueryActivity.this,
                                                message,
                                                Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        });
                    }
                });

    }

    private void loadMore(final String queryContent) {
        if (!checkNetwork()) {
            return;
        }
        // Unlike search, loading more shows progress only in the footer and keeps the current
        // adapter.
        final FooterHolder holder = (FooterHolder) footerView.getTag();
        holder.progressBar.setVisibility(View.VISIBLE);
        DeamonAsyncTask.startTask524288(NcmsQueryActivity.this, searchType, channel.getIconUrl(), String.valueOf(pageNumber), queryContent,
                new ResultCallback() {
                    public void onResult(final OADeamonTaskResult result) {
                        if (isFinishing()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            public void run() {
                                final FooterHolder holder = (FooterHolder) footerView.getTag();
                                switch (result.getResultCode()) {
                                    case OADeamonTaskResult.TaskComplete:
                                        Object obj = result.getResult();
                                        if (null != obj) {
                                            List<Document> list = (List<Document>) obj;
                                            // Appended to the current list, which
                                            // notifyDataSetChanged then redraws.
                                            adapter.addDocuments(list);
                                            if (list.size() < 20) {
                                                holder.progressBar.setVisibility(View.GONE);
                                                holder.tipText.setText("没有更多了");
                                                hasMore = false;
                                            } else {
                                                holder.progressBar.setVisibility(View.GONE);
                                                holder.tipText.setText("查询更多结果");
                                                hasMore = true;
                                            }
                                            adapter.notifyDataSetChanged();
                                            holder.progressBar.setVisibility(View.GONE);
                                            // Advanced only after a non-null batch, so after a
                                            // null or failed result the next tap requests the same
                                            // offset; for example a search leaves 21, then each
                                            // full batch gives 41, 61 and so on.
                                            pageNumber += 20;
                                        }
                                        break;
                                    case OADeamonTaskResult.TaskError:
                                        Throwable e = result.getE();
                                        String message = e.getMessage();
                                        Toast.makeText(NcmsQueryActivity.this,
                                                message,
                                                Toast.LENGTH_SHORT).show();
                                        holder.progressBar.setVisibility(View.GONE);
                                        break;
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Toggles the search spinner and returns its argument unchanged.
     */
    private boolean setLoading(boolean loading) {
        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        return loading;
    }

    /**
     * Stored as the footer's tag so the callbacks can reach its spinner and text without looking
     * them up again.
     */
    private class FooterHolder {
        ProgressBar progressBar;
        TextView tipText;
    }

    protected View createFooterView(ViewGroup parent) {
        // Inflated only once, and later calls return the same view, so the tag and identity checks
        // all refer to one footer.
        if (null == footerView) {
            // attachToRoot is false because the ListView adds the view itself; the parent only
            // supplies layout parameters.
            footerView = getLayoutInflater().inflate(R.layout.listview_footer_view, parent, false);
            FooterHolder holder = new FooterHolder();
            holder.progressBar = (ProgressBar) footerView.findViewById(R.id.footer_list_progress);
            holder.tipText = (TextView) footerView.findViewById(R.id.footer__text);
            footerView.setTag(holder);
        }
        return footerView;
    }

    @Override
    protected boolean checkNetwork() {
        if (!HttpUtil.isNetworkAvailable(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.set_for_no_network);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    HttpUtil.openWirelessSettings(NcmsQueryActivity.this);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
            return false;
        } else {
            return true;
        }
    }

    // 查询
    @Override
    public void onClick(View v) {
        // The search button and the back button share this listener.
        switch (v.getId()) {
            case R.id.btnDoSearch:
                if (StringUtils.hasText(searchView.getInputContent())) {
                    search(searchView.getInputContent());
                } else {
                    Toast.makeText(this, "请输入查询条件", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_ncmsQueryback:
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
        }
    }

    // 隐藏键盘
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the window token of the view that has focus.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any Enter key event starts a search, and the event still goes on to super so normal key
        // handling continues.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            if (StringUtils.hasText(searchView.getInputContent())) {
                search(searchView.getInputContent());
                hideKeyboard();
            } else {
                Toast.makeText(this, "请输入查询条件", Toast.LENGTH_SHORT).show();
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
