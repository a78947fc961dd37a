/*
 * Feedback screen that shows contact details above a paged list of FAQ documents. onCreateView
 * builds FeedbackPresenter2 and binds the views, and onViewCreated starts the load. The presenter
 * calls back into showInfo, into showDocs to replace the list, and into appendDocs to add a page.
 * Scrolling to the list's end asks the presenter for the next page. Taps open the feedback form,
 * the contact detail for the shown phone number, or the opinion feedback page for a tapped
 * document.
 */
package com.zaltavio.hbzy.feedback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.EndlessScrollListener;
import com.zaltavio.hbzy.HubActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.contact.ContactDetail;
import com.zaltavio.hbzy.feedback.FeedbackBeans.FeedbackDocListBean;
import com.zaltavio.hbzy.feedback.FeedbackBeans.FeedbackDocListBean.DocumentBean;
import com.zaltavio.hbzy.feedback.FeedbackBeans.FeedbackInfoBean;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.logupload.LogUploadTask;

public class FeedbackFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView emailView;
    private TextView phoneView;
    private Button wantFeedbackButton;
    private ListView listView;
    private FaqAdapter adapter;

    private FeedbackPresenter2 presenter;

    public static FeedbackFragment newInstance() {
        Bundle bundle = new Bundle();

        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        presenter = new FeedbackPresenter2(this);

        View view = inflater.inflate(R.layout.fragment_feedback_main, null);

        bindViews(view);

        return view;
    }

    private void bindViews(View root) {
        emailView = (TextView) root.findViewById(R.id.feedback_email);
        phoneView = (TextView) root.findViewById(R.id.feedback_phone);
        phoneView.setOnClickListener(this);
        wantFeedbackButton = (Button) root.findViewById(R.id.feedback_want_feedback);
        listView = (ListView) root.findViewById(android.R.id.list);

        wantFeedbackButton.setOnClickListener(this);
        // The adapter starts with a null list, and rows arrive later through showDocs or
        // appendDocs.
        adapter = new FaqAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        // Each time the list reports reaching its end, the presenter advances its page counter and
        // fetches that page.
        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            protected void onScrollEnd(AbsListView currentListView) {
                presenter.nextPage();
            }
        });
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter.load();
    }

    public void showInfo(FeedbackInfoBean info) {
        // The email view is filled from the wechat field.
        emailView.setText(info.wechat);
        phoneView.setText(info.phone);
    }

    public void showDocs(FeedbackDocListBean docList) {
        // A null or empty list is ignored, so cached rows stay visible when a fresh response
        // carries no documents.
        if (docList.list != null && !docList.list.isEmpty()) {
            adapter.setItems(docList.list);
        }
    }

    public void appendDocs(FeedbackDocListBean docList) {
        // An empty later page adds nothing, yet the presenter's page counter has already moved on.
        if (docList.list != null && !docList.list.isEmpty()) {
            adapter.appendItems(docList.list);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.feedback_want_feedback) {
            HubActivity.launcher.openFeedback(getActivity());
        }
        if (id == R.id.feedback_phone) {
            // Only non-empty phone text opens the contact, and the text passes through
            // StringUtils.trimOrNull first.
            if (!TextUtils.isEmpty(phoneView.getText().toString())) {
                ContactDetail.open(StringUtils.trimOrNull(phoneView.getText().toString()), getActivity());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Only rows whose item is a DocumentBean open the opinion feedback page, keyed by that
        // document's docId.
        if (item instanceof DocumentBean) {
            HomeConfigNavigator.openOpinionFeedback(getActivity(), ((DocumentBean) item).docId);
        }
    }

    public void loadMore() {
        // Despite its name, this starts an asynchronous log upload through LogUploadTask.
        new LogUploadTask(getActivity()).execute();

    }

    public void showNoUploadLogsToast() {
        // Short toast telling the user there are no logs to upload.
        Toast.makeText(getActivity(), "没有可上传日志！", Toast.LENGTH_SHORT).show();
    }
}
