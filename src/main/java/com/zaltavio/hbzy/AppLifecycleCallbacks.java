package com.zaltavio.hbzy;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 应用的全部界面都不可见时，记下应用已进入后台
 */
class AppLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * This is the number of started activities minus stopped ones. Nothing here sets the
     * background flag back to false.
     */
    private int startedActivities;

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            SmartFront.setInBackground(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
