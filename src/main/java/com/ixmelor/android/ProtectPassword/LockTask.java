package com.ixmelor.android.ProtectPassword;

import android.content.Context;
import android.os.Handler;

import com.zaltavio.hbzy.LaunchProtectTask;

/**
 * 离开应用一段时间后锁屏：离开时 postLock，回来时 cancelLock
 */
public class LockTask {

    private static LockTask instance;

    /** 为 false 时不锁屏（如打开附件到其他应用），回到应用后恢复 */
    private static boolean enabled = true;

    private final Handler handler;
    /**
     * One shared Runnable, so removeCallbacks cancels any earlier postLock and at most one lock is
     * pending.
     */
    private final Runnable lockTask = new LaunchProtectTask();

    private LockTask(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public static synchronized LockTask getInstance(Context context) {
        if (instance == null) {
            // The application context keeps this long-lived Handler from holding an activity.
            instance = new LockTask(context.getApplicationContext());
        }
        return instance;
    }

    public static void setEnabled(boolean enabled) {
        LockTask.enabled = enabled;
    }

    /**
     * delay 毫秒后锁屏
     */
    public void postLock(long delay) {
        handler.removeCallbacks(lockTask);
        // A pending lock is removed even when locking is disabled. enabled stays false until
        // cancelLock.
        if (enabled) {
            handler.postDelayed(lockTask, delay);
        }
    }

    /**
     * 取消还未执行的锁屏，并恢复锁屏
     */
    public void cancelLock() {
        handler.removeCallbacks(lockTask);
        enabled = true;
    }
}
