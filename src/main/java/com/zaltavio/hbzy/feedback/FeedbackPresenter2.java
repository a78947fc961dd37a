/*
 * Drives FeedbackFragment. It first shows cached contact info and the cached document list from
 * the FeedbackRepository singleton. It then fetches contact info and one document page together in
 * the background and pushes both to the fragment on the UI thread. The page field is shared by
 * load and nextPage: load fetches the current page and replaces the list, while nextPage
 * increments the page before fetching and appends.
 */
package com.zaltavio.hbzy.feedback;

import android.util.Pair;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.feedback.FeedbackBeans.FeedbackDocListBean;
import com.zaltavio.hbzy.feedback.FeedbackBeans.FeedbackInfoBean;

public class FeedbackPresenter2 {
    private final FeedbackFragment view;
    private final FeedbackRepository repository;
    /**
     * One-based page number; after load and two nextPage calls it is 3.
     */
    private int page = 1;

    public FeedbackPresenter2(FeedbackFragment fragment) {
        view = fragment;
        repository = FeedbackRepository.getInstance();
    }

    /**
     * Fetch cached content first, then refresh with network responses.
     */
    public void load() {
        FeedbackInfoBean cachedInfo = repository.cachedInfo();
        if (cachedInfo != null) {
            view.showInfo(cachedInfo);
        }

        FeedbackDocListBean cachedList = repository.cachedDocList();
        if (cachedList != null) {
            view.showDocs(cachedList);
        }

        fetchPage(page, false);
    }

    private void fetchPage(int page, final boolean append) {
        AsyncTasks.runInBackgroundThenUi(page,
                new AsyncTasks.BackgroundTask<Integer, Pair<FeedbackInfoBean, FeedbackDocListBean>>() {
                    @Override
                    public Pair<FeedbackInfoBean, FeedbackDocListBean> runInBackground(Integer page) {
                        // Both calls run on the background thread, and contact info is fetched
                        // again with every page. The second argument is true only for the
                        // replacing first load.
                        return Pair.create(repository.fetchFeedbackInfo(), repository.fetchDocPage(page, !append));
                    }
                },
                new AsyncTasks.UiCallback<Pair<FeedbackInfoBean, FeedbackDocListBean>>() {
                    @Override
                    public void runOnUiThread(Pair<FeedbackInfoBean, FeedbackDocListBean> result) {
                        // Each half is applied independently, so a null info result does not block
                        // the document list.
                        if (result.first != null) {
                            view.showInfo(result.first);
                        }
                        if (result.second != null) {
                            if (append) {
                                view.appendDocs(result.second);
                            } else {
                                view.showDocs(result.second);
                            }
                        }
                    }
                });
    }

    public void nextPage() {
        // Pre-increment means page 1 becomes 2 before the request, and the counter stays advanced
        // even if that fetch returns null.
        fetchPage(++page, true);
    }
}
