/*
 * Base activity for the mail screens that arms or cancels a shared password lock as visibility
 * changes. The lock is armed, with a five-minute delay, when the activity stops with the app in
 * the background or when the screen turns off. It is cancelled when the activity starts or the
 * screen turns on with the app in front. Both paths only act while a logged-in user exists. A
 * screen-state receiver registered in onCreate and unregistered in onDestroy drives the screen
 * cases. The global SmartFront.needsRelogin flag launches ReLoginActivity once and is then
 * cleared.
 */
package com.zaltavio.hbzy.email;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.melletix.k9.activity.K9Activity;
import com.ixmelor.android.ProtectPassword.LockTask;
import com.ixmelor.android.ProtectPassword.ReLoginActivity;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.uis.BaseActivity;
import com.zaltavio.hbzy.SmartFront;

import java.util.List;

public class K9ProtectLockActivity extends K9Activity {
    /**
     * 5 * 60 * 1000 = 300000 ms, the delay passed to postLock each time the lock is armed.
     */
    private long lockTimeout = 5 * 60 * 1000;
    private ScreenStateReceiver screenReceiver;
    private LockTask protectPassword;
    private IntentFilter screenFilter;
    private ActivityManager activityManager ;
    private Intent reLoginIntent ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);;
        reLoginIntent = new Intent();
        reLoginIntent.setClass(this, ReLoginActivity.class);
        protectPassword = LockTask.getInstance(this);
        screenReceiver = new ScreenStateReceiver();
        // register BroadcastReceiver for screen on and off events
        screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity lifetime, not just while it is visible.
        registerReceiver(screenReceiver, screenFilter);

        BaseActivity.addActivity(this);
    }

    /*
     * @see android.app.Activity#onStart()
     */

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the screen cancels any lock armed by an earlier stop or screen-off.
        if (isPasswordRequired()) {
            protectPassword.cancelLock();
        }
        if (SmartFront.needsRelogin) {
            // The flag is cleared before the launch, so the relogin screen opens only once per
            // request, even across several activities.
            SmartFront.setNeedsRelogin(false);
            startActivity(reLoginIntent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also fires when switching between this app's own activities, so the foreground
        // check keeps the lock from arming during in-app navigation.
        if (isPasswordRequired() && !isAppInForeground()) {
            protectPassword.postLock(lockTimeout);
        }
    }

    /*
     * @see android.app.Activity#onDestroy()
     */

    @Override
    protected void onDestroy() {
        unregisterReceiver(screenReceiver);
        BaseActivity.removeActivity(this);
        super.onDestroy();
    }

    /**
     * If no user is logged in, it first tries to load a remembered user and then checks again. The
     * result is true only when a logged-in user exists after that reload.
     */
    protected boolean isPasswordRequired() {
        if (!RememberedUserAgent.getInstance(this).isLoggedIn()) {
            RememberedUserAgent.getInstance(this).loadLoggedUser();
        }
        return RememberedUserAgent.getInstance(this).isLoggedIn();
    }

    public boolean isAppInForeground() {
        // Only the single top task is inspected. The result is true when that task's top activity
        // belongs to this package, and false when no task is returned.
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            if (TextUtils.equals(getPackageName(), taskList.get(0).topActivity.getPackageName())) {

                return true;
            }
        }
        return false;
    }

    /**
     * Broadcast Receiver listens for ACTION_SCREEN_ON and ACTION_SCREEN_OFF events
     */
    private class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // A screen-on event while another app is in front leaves the lock armed.
                if (isAppInForeground()) {
                    if (isPasswordRequired()) {
                        protectPassword.cancelLock();
                    }
                    if (SmartFront.needsRelogin) {
                        SmartFront.setNeedsRelogin(false);
                        Intent intent1 = new Intent(getApplicationContext(), ReLoginActivity.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent1);
                    }
                }
            }
            // Screen-off arms the lock whether or not the app is in front.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (isPasswordRequired()) {
                    protectPassword.postLock(lockTimeout);
                }
            }
        }
    }

}
