package com.ixmelor.android.uis;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面基类：记下所有打开着的界面，退出登录时一并关闭
 */
public class BaseActivity extends FragmentActivity {

    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        synchronized (activities) {
            // Registering the same screen twice keeps a single entry.
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    public static void removeActivity(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /**
     * 关闭所有记下的界面
     */
    public static void finishAll() {
        List<Activity> opened;
        synchronized (activities) {
            // Copy and clear under the lock, then finish outside it. removeActivity, called from
            // onDestroy, then cannot change the list being iterated.
            opened = new ArrayList<Activity>(activities);
            activities.clear();
        }
        for (Activity activity : opened) {
            // Skips screens that are already finishing.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivity(this);
    }

    @Override
    protected void onDestroy() {
        removeActivity(this);
        super.onDestroy();
    }
}
