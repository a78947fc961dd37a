/*
 * Loads a document's detail for DocumentDetailFragment in two stages. Any cached detail held by
 * the FeedbackRepository singleton is shown at once. A background fetch through AsyncTasks then
 * hands its result back on the UI thread, and only a non-null document replaces what is shown.
 */
package com.zaltavio.hbzy.feedback;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.feedback.FeedbackBeans.FeedbackDetailBean;
import com.zaltavio.hbzy.feedback.FeedbackBeans.FeedbackDetailBean.DocumentDetailBean;

public class DocumentDetailPresenter {
    private DocumentDetailFragment fragment;
    private FeedbackRepository repository;

    public DocumentDetailPresenter(DocumentDetailFragment fragment) {
        this.fragment = fragment;
        repository = FeedbackRepository.getInstance();
    }

    public void load(final String docId) {
        FeedbackDetailBean cached = repository.cachedDetail(docId);
        if (cached != null && cached.documentVO != null) {
            fragment.showDocument(cached.documentVO);
        }

        AsyncTasks.runInBackgroundThenUi(docId,
                new AsyncTasks.BackgroundTask<String, DocumentDetailBean>() {
                    @Override
                    public DocumentDetailBean runInBackground(String docId) {
                        FeedbackDetailBean result = repository.fetchDetail(docId);
                        // A null response or a false result flag yields null, so the UI callback
                        // leaves the cached content in place.
                        return (result != null && result.result) ? result.documentVO : null;
                    }
                },
                new AsyncTasks.UiCallback<DocumentDetailBean>() {
                    @Override
                    public void runOnUiThread(DocumentDetailBean result) {
                        if (result != null) {
                            fragment.showDocument(result);
                        }
                    }
                });
    }
}
