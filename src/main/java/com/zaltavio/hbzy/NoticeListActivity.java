package com.zaltavio.hbzy;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpUtils;
import com.zaltavio.hbzy.feedback.FeedbackBeans.FeedbackDocListBean;
import com.zaltavio.hbzy.notice.Notice;
import com.zaltavio.hbzy.notice.attachment.NoticeFlaggedListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list of the documents of one format (extra "type", e.g. company news or notices), titled "titlename"; the server
 * gives them page by page (remote/document/getList), the next page when the list is scrolled to its end. A document
 * opens in NewDocumentDetailsActivity, whose title is "detailsname".
 */
public class NoticeListActivity extends BasicActivity {
    /**
     * A page shorter than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 20;

    private String type;
    private String detailsName;
    private final List<Notice> items = new ArrayList<>();
    private NoticeFlaggedListAdapter adapter;
    private ProgressBar progressBar;
    private int loadedPage = 0;
    private boolean loading = false;
    private boolean lastPage = false;

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Intent intent = getIntent();
        titleString = intent.getStringExtra("titlename");
        detailsName = intent.getStringExtra("detailsname");
        type = intent.getStringExtra("type");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.notice_list_content;
    }

    @Override
    protected View getContentView() {
        // Never null here: getLayoutId() is non-zero. It runs in onCreate after readIntentExtras,
        // so type is set before the first load.
        View content = super.getContentView();
        progressBar = (ProgressBar) content.findViewById(R.id.notice_list_progress);
        ListView listView = (ListView) content.findViewById(R.id.notice_list);
        adapter = new NoticeFlaggedListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDocument(items.get(position));
            }
        });
        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            protected void onScrollEnd(AbsListView view) {
                loadNextPage();
            }
        });
        // The first page loads while the content is built.
        loadNextPage();
        return content;
    }

    private void openDocument(Notice notice) {
        // Marks the document read locally only; no request is sent here.
        notice.setReadStatus("1");
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(this, NewDocumentDetailsActivity.class);
        intent.putExtra("id", notice.getId());
        intent.putExtra("type", type);
        intent.putExtra("detailsname", detailsName);
        startActivity(intent);
    }

    private void loadNextPage() {
        // Scroll-end fires repeatedly. The loading flag allows only one request at a time, and
        // lastPage stops requests after the end.
        if (loading || lastPage) {
            return;
        }
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        // Pages start at 1: the first request sends pageNo=1.
        AsyncTasks.runInBackgroundThenUi(loadedPage + 1,
                new AsyncTasks.BackgroundTask<Integer, FeedbackDocListBean>() {
                    @Override
                    public FeedbackDocListBean runInBackground(Integer page) {
                        return fetchPage(page);
                    }
                },
                new AsyncTasks.UiCallback<FeedbackDocListBean>() {
                    @Override
                    public void runOnUiThread(FeedbackDocListBean page) {
                        onPageLoaded(page);
                    }
                });
    }

    private FeedbackDocListBean fetchPage(int page) {
        // Runs on the background thread.
        String empCode = UserSession.currentUser.getEmpCode();
        HashMap<String, String> params = new HashMap<>();
        params.put("empCode", empCode);
        params.put("token", UserSession.currentUser.getToken());
        params.put("pageNo", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("keyword", "");
        // Example: base URL + "remote/document/getList/" + empCode + "/" + type.
        String json = HttpUtils.postForString(AppConfig.getBaseUrl() + "remote/document/getList/" + empCode + "/" + type, params);
        // No response gives null, which onPageLoaded reports as failure.
        return json != null ? FeedbackDocListBean.parseJson(json) : null;
    }

    private void onPageLoaded(FeedbackDocListBean page) {
        // Cleared before the finishing check so the flag never stays set.
        loading = false;
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // On failure loadedPage stays, so the next scroll end asks for the same page again.
        if (page == null || !page.result) {
            Toast.makeText(this, R.string.prompt_fetch_data_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        loadedPage++;
        if (page.list != null) {
            for (FeedbackDocListBean.DocumentBean doc : page.list) {
                Notice notice = new Notice();
                notice.setId(doc.docId);
                notice.setTitle(doc.docName);
                notice.setCreateDate(doc.docDate);
                notice.setCreatorName(doc.creatorName);
                notice.setReadStatus(String.valueOf(doc.readStatus));
                notice.setAttachment(String.valueOf(doc.affix));
                notice.setType(type);
                items.add(notice);
            }
        }
        // Example: 20 items may mean more; 7 or none means the end. With exactly 40 in total, a
        // third request comes back empty and ends the list.
        lastPage = page.list == null || page.list.size() < PAGE_SIZE;
        adapter.notifyDataSetChanged();
    }
}
