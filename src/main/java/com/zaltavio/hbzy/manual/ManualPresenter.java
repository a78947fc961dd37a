/*
 * Coordinates the manual flow as an eagerly created singleton wired to FeatureManualModel and
 * ManualNavigator. Work runs through AsyncTasks in the background, with results delivered on the
 * UI thread. The loading flag is shared by loadManual and checkNewFeatures. While either is
 * running, a call to either one returns at once and its callback never runs.
 */
package com.zaltavio.hbzy.manual;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.DebugLog;

public class ManualPresenter {

    private ManualContract.ManualModel model;
    private ManualContract.ManualDisplay display;
    private static ManualPresenter INSTANCE = new ManualPresenter();
    /**
     * Set before the background work starts and cleared only in the UI callback.
     */
    private boolean loading = false;

    private ManualPresenter() {
        model = FeatureManualModel.getInstance();
        display = ManualNavigator.getInstance();
    }

    public static ManualPresenter getInstance() {
        return INSTANCE;
    }

    public void loadManual() {
        if (loading) {
            DebugLog.logDebug("ManualPresenter", "In Progress...");
            return;
        }
        loading = true;
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask() {

            @Override
            public Object runInBackground(Object param) {
                return fetchImages();
            }
        }, new AsyncTasks.UiCallback<ManualData.ManualImages>() {

            @Override
            public void runOnUiThread(ManualData.ManualImages images) {
                loading = false;
                showImages(images);
            }
        });
    }

    public void markFeaturesRead() {
        AsyncTasks.runInBackgroundDefault(new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object param) {
                // The result is ignored, and nothing is retried when marking fails.
                model.markAsRead();
                return null;
            }
        });
    }

    public ManualData.ManualImages getImages() {
        return model.getImages();
    }

    private void showImages(ManualData.ManualImages images) {
        // Only a set in which every file exists reaches the display, so a failed or partial
        // download shows nothing.
        if (images != null && images.isReady()) {
            display.showImages(images);
        }
    }

    private ManualData.ManualImages fetchImages() {
        // The server is checked first; when nothing new is prepared, an empty ManualImages is
        // returned, and it is never ready.
        if (model.checkForNewFeatures()) {
            return model.getImages();
        }
        return new ManualData.ManualImages();
    }

    public void checkNewFeatures(final AsyncTasks.UiCallback<Boolean> callback) {
        if (loading) {
            DebugLog.logDebug("ManualPresenter", "In Progress...");
            return;
        }
        loading = true;
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask() {

            @Override
            public Object runInBackground(Object param) {
                // Unlike loadManual, this skips the server check and prepares images from the
                // cached or stored reply.
                return model.prepareImages();
            }
        }, new AsyncTasks.UiCallback<Boolean>() {

            @Override
            public void runOnUiThread(Boolean result) {
                loading = false;
                if (callback != null) {
                    callback.runOnUiThread(result);
                }
            }
        });
    }
}
