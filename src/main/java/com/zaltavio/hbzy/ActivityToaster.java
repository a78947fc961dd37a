/*
 * Shows short toasts through a held activity and does nothing when that activity is null; start
 * and stop only forward to the empty onShow and onHide hooks that subclasses can override.
 */
package com.zaltavio.hbzy;

import android.app.Activity;
import android.widget.Toast;

public class ActivityToaster {

    protected Activity activity;

    public ActivityToaster(Activity activity) {
        this.activity = activity;
    }

    public void showToast(String text) {
        // Concatenating with an empty string makes a null text show as the word null instead of
        // failing.
        if (activity != null)
            Toast.makeText(activity, "" + text, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int resId) {
        if (activity != null)
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    public void showFetchFailedToast() {
        showToastRes(R.string.prompt_fetch_data_failed);
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void start() {
        onShow();
    }

    public void stop() {
        onHide();
    }

}
