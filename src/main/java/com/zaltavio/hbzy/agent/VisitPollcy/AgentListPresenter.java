/*
 * Runs AgentTaskLoader's network fetch off the UI thread through AsyncTasks and passes the JSON
 * text back to AgentListFragment.onDataLoaded on the UI thread.
 */
package com.zaltavio.hbzy.agent.VisitPollcy;

import com.ixmelor.android.AsyncTasks;

public class AgentListPresenter {
    private AgentListFragment view;
    private AgentTaskLoader loader;
    private int defaultPage = 1;

    public AgentListPresenter(AgentListFragment view) {
        this.view = view;
        loader = AgentTaskLoader.getInstance();
    }

    /**
     * The page number reaches the background task as its Object argument, while type and keyword
     * are captured as finals. A null result is dropped without calling the fragment;
     * fetchTaskListJson returns an empty string instead of null, so its replies reach
     * onDataLoaded.
     */
    public void requestPage(int pageNo, final int type, final String keyword) {
        AsyncTasks.runInBackgroundThenUi(pageNo, new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object pageNo) {
                return fetchPage((Integer) pageNo);
            }

            public String fetchPage(Integer pageNo) {
                return loader.fetchTaskListJson(pageNo, type, keyword);
            }
        }, new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object json) {
                deliverResult((String) json);
            }

            public void deliverResult(String json) {
                if (json != null) {
                    view.onDataLoaded(json);
                }
            }
        });
    }
}
