package com.zaltavio.hbzy.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.notice.attachment.AttachmentAdapter;

public class KnowledgeDetailsActivity extends MySecurityInterceptActivity implements View.OnClickListener {

    private TextView titleView;
    private Button backButton;
    private TextView contentNameView;
    private TextView authorView;
    private TextView timeView;
    private ImageView readMarkView;
    private TextView countsView;
    private ListView attachmentList;
    private AttachmentAdapter attachmentAdapter;
    private String documentId;
    private String title;

    public static void start(Context context, String documentId) {
        // Opens with the fixed default title.
        start(context, documentId, "知识详情");
    }

    /**
     * The extra keys must match the ones readIntent reads.
     */
    public static void start(Context context, String documentId, String title) {
        Intent intent = new Intent(context, KnowledgeDetailsActivity.class);
        intent.putExtra("DOCUMENT_ID", documentId);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which writes title into the title view.
        readIntent();
        // The layout must be set before initViews looks up views.
        setContentView(R.layout.activity_jjyx_details);

        initViews();
        setListeners();
        // Started last, because the callback writes into the views found by initViews.
        loadDetail(documentId);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
    }

    private void loadDetail(String documentId) {
        KnowledgeDetailService.getInstance().loadDetail(this, documentId, new AsyncTasks.UiCallback<KnowledgeDetail>() {
            @Override
            public void runOnUiThread(KnowledgeDetail detail) {
                // A null result leaves the screen as laid out, with no message.
                if (detail != null) {
                    showDetail(detail);
                }
            }
        });
    }

    private void showDetail(KnowledgeDetail detail) {

        contentNameView.setText(detail.getSubject());

        // The read mark and the count are shown only once a detail has loaded.
        readMarkView.setVisibility(View.VISIBLE);
        countsView.setVisibility(View.VISIBLE);
        timeView.setText(detail.getCreateDate());
        authorView.setText("发布人:" + detail.getAuthor());
        countsView.setText(""+detail.getClickCount());

        // A new adapter is made for each loaded detail and wraps its accessories list.
        attachmentAdapter = new AttachmentAdapter<>(this, detail.getAccessories());
        attachmentList.setAdapter(attachmentAdapter);

    }

    private void readIntent() {
        Intent intent = getIntent();
        documentId = intent.getStringExtra("DOCUMENT_ID");
        title = intent.getStringExtra("TITLE");
    }

    private void initViews() {
        // This id comes from the com.melletix.k9 R class, not from this app's R.
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        backButton = (Button) findViewById(R.id.back);

        contentNameView = (TextView) findViewById(R.id.noticecontentname);
        authorView = (TextView) findViewById(R.id.author);
        timeView = (TextView) findViewById(R.id.time);
        countsView = (TextView) findViewById(R.id.counts);
        readMarkView = (ImageView) findViewById(R.id.ydl);
        attachmentList = (ListView) findViewById(R.id.jjyxfjlist);

        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

}
