/*
 * Loads the daily report off the UI thread and routes the outcome back to
 * DailySalesReportActivity. A null response or a false result flag leads to showEmpty, and a
 * successful one to onReportLoaded. reloadReport and loadReport do the same work.
 */
package com.zaltavio.hbzy.sales.report;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.ActivityToaster;

public class SalesReportPresenter extends ActivityToaster {

    private final DailySalesReportActivity activity;

    public SalesReportPresenter(DailySalesReportActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void reloadReport(String date) {
        loadReport(date);
    }

    public void loadReport(String date) {
        // The date becomes the background task's input. The response it returns is passed as the
        // result to the UI callback, and the casts on both sides rely on that pairing.
        AsyncTasks.runInBackgroundThenUi(date,
                new AsyncTasks.BackgroundTask() {
                    @Override
                    public Object runInBackground(Object input) {
                        return fetchReport((String) input);
                    }

                    public SalesReportData.Response fetchReport(String date) {
                        return SalesReportService.getInstance().fetchReport(date);
                    }
                },
                new AsyncTasks.UiCallback() {
                    @Override
                    public void runOnUiThread(Object result) {
                        handleResult((SalesReportData.Response) result);
                    }

                    public void handleResult(SalesReportData.Response result) {
                        // A missing response and a response whose result flag is false are treated
                        // alike and both show the empty state.
                        if ((result == null) || (!result.isSucceful())) {
                            activity.showEmpty();
                        } else {
                            activity.onReportLoaded(result);
                        }
                    }
                });
    }
}
