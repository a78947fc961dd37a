package com.ixmelor.android;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.ixmelor.android.ProtectPassword.ReLoginActivity;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * 监控用户管理，当用户没有任何操作，防止用户界面无意间被其它人操作
 */
@kotlin.Metadata(mv = {1, 1, 11}, d1 = "\0\"\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\t\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\b\u0010\t\u001a\u00020\nH\u0002J\b\u0010\u000b\u001a\u00020\nH\u0002J\u0006\u0010\f\u001a\u00020\nR\u000e\u0010\u0003\u001a\u00020\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0010\u0010\u0007\u001a\u0004\u0018\u00010\bX\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\r", d2 = {"Lcom/ixmelor/android/UserActivityMonitor;", "", "()V", "LOCK_SCREEN_AFTER_USER_HAS_NO_ACTIVITY_INTERVAL", "", "ONE_MINUTE", "latestActivityTime", "monitorTask", "Lio/reactivex/disposables/Disposable;", "showScreenLock", "", "startMonitor", "userHasActivity", "mobdits_release"})
public final class UserActivityMonitor {
    public static final UserActivityMonitor INSTANCE = new UserActivityMonitor();
    private static final long LOCK_SCREEN_AFTER_USER_HAS_NO_ACTIVITY_INTERVAL = AppConfig.isDebug() ? 300000L : 600000L;
    private static long latestActivityTime = System.currentTimeMillis();
    private static Disposable monitorTask;

    public static final void triggerLockCheck(UserActivityMonitor monitor) {
        monitor.showScreenLock();
    }

    public final void userHasActivity() {
        Disposable task = monitorTask;
        if (task != null) {
            task.dispose();
        }
        long now = System.currentTimeMillis();
        long idleTime = now - latestActivityTime;
        latestActivityTime = now;
        if (idleTime > LOCK_SCREEN_AFTER_USER_HAS_NO_ACTIVITY_INTERVAL) {
            showScreenLock();
        } else {
            startMonitor();
        }
    }

    private final void showScreenLock() {
        Activity topActivity = ActivityUtils.getTopActivity();
        Timber.d("topActivity: " + (topActivity != null ? topActivity.getLocalClassName() : null));
        if (topActivity != null && !(topActivity instanceof ReLoginActivity) && AppUtils.isAppForeground()) {
            ReLoginActivity.start((Context) topActivity, true);
        }
    }

    private final void startMonitor() {
        monitorTask = AsyncTasks.runOnUiThreadDelayedDefault(LockScreenCallback.INSTANCE,
                LOCK_SCREEN_AFTER_USER_HAS_NO_ACTIVITY_INTERVAL);
    }

    private UserActivityMonitor() {
        super();
    }
}
