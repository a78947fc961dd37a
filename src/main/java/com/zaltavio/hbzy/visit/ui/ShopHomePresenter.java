/*
 * Loads the home page images for the shop screen. The id is queried on a background thread; on the
 * UI thread a null or unsuccessful reply goes to onFetchDataFailed, while a good one passes its
 * image list to the activity unchanged and possibly null.
 */
package com.zaltavio.hbzy.visit.ui;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.visit.model.QueryImageResult;
import com.zaltavio.hbzy.visit.model.VisitImageApi;

public class ShopHomePresenter {
    private final VisitShopHomeActivity activity;

    public ShopHomePresenter(VisitShopHomeActivity activity) {
        this.activity = activity;
    }

    public void loadImages(String parameterDsrzlx) {
        // Shows the loading state before the query starts; this method does not hide it, and only
        // the data or failure callback follows.
        activity.showLoading();
        AsyncTasks.runInBackgroundThenUi(parameterDsrzlx, new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object inquiryId) {
                return queryImages((String) inquiryId);
            }

            QueryImageResult queryImages(String inquiryId) {
                return VisitImageApi.queryHomepageImages(inquiryId);
            }
        }, new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object result) {
                handleResult((QueryImageResult) result);
            }

            void handleResult(final QueryImageResult result) {
                if (result == null || !result.isSuccessful()) {
                    activity.onFetchDataFailed();
                    return;
                }

                activity.onDataReady(result.getImages());
            }
        });
    }
}
