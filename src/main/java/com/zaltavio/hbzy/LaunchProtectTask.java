/*
 * Runnable that asks for relogin through SmartFront.setScreenLocked, which has no effect while
 * exiting; the static locked flag is not read here.
 */
package com.zaltavio.hbzy;

import android.util.Log;

public class LaunchProtectTask implements Runnable {

    public static boolean locked = true;
    public static void  setLocked(boolean locked) {
        LaunchProtectTask.locked = locked;
    }

    @Override
    public void run() {
        SmartFront.setScreenLocked(true);
        Log.d("LaunchProtectLock锁屏任务","锁屏！！！");
    }
}
