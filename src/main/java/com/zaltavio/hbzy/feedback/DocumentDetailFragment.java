/*
 * Shows one document's subject, timestamp and HTML body, fetched by an id stored in the fragment
 * arguments under "DOC_ID" by newInstance. onCreateView creates the presenter, reads the id and
 * binds the three views. onViewCreated then asks DocumentDetailPresenter to load, and the
 * presenter calls showDocument, once for a cached copy if there is one and again for the fetched
 * result. The views must be bound before showDocument runs, and the onCreateView then
 * onViewCreated order ensures that.
 */
package com.zaltavio.hbzy.feedback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.feedback.FeedbackBeans.FeedbackDetailBean.DocumentDetailBean;

public class DocumentDetailFragment extends Fragment {
    private String docId = null;

    private TextView subjectView;
    private TextView timestampView;
    private WebView contentView;
    private DocumentDetailPresenter presenter;

    public static DocumentDetailFragment newInstance(String docId) {
        Bundle bundle = new Bundle();
        bundle.putString("DOC_ID", docId);

        DocumentDetailFragment fragment = new DocumentDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new DocumentDetailPresenter(this);

        // The id must be read here, before onViewCreated checks it to decide whether to load.
        readArguments(getArguments());

        View view = inflater.inflate(R.layout.fragment_doc_detail, null);

        bindViews(view);

        return view;
    }

    private void readArguments(Bundle arguments) {
        if (arguments != null) {
            docId = arguments.getString("DOC_ID");
        }
    }

    private void bindViews(View view) {
        subjectView = (TextView) view.findViewById(R.id.subject);
        timestampView = (TextView) view.findViewById(R.id.timestamp);
        contentView = (WebView) view.findViewById(R.id.web_view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing or empty id skips loading, so the views keep their inflated defaults.
        if (!TextUtils.isEmpty(docId)) {
            presenter.load(docId);
        }
    }

    public void showDocument(DocumentDetailBean documentDetail) {
        subjectView.setText(documentDetail.contentName);
        timestampView.setText(documentDetail.createDate);
        loadContent(documentDetail.contentText);
    }

    private void loadContent(String contentHtml) {
        // Passes the HTML string itself rather than a URL and declares it as UTF-8 text/html.
        contentView.loadDataWithBaseURL("", contentHtml, "text/html", "utf-8", "");
    }
}
