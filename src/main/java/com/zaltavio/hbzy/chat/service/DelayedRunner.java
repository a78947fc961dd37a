/*
 * Runs one swappable callback after a delay on an Android Handler, through a lazily created shared
 * instance; setCallback picks the code, postDelayed schedules it and cancel drops it.
 */
package com.zaltavio.hbzy.chat.service;

import android.os.Handler;

public class DelayedRunner implements Runnable {
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * the callback runs on that thread.
     */
    private Handler handler = new Handler();
    private Callback2 callback;
    private static DelayedRunner instance;

    public static DelayedRunner getInstance(){
        if(instance == null){
            instance = new DelayedRunner();
        }
        return instance;
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The callback is read when the delay ends, not when it is posted, so a later setCallback
        // replaces what a pending post will run.
        if (callback != null) {
            callback.call();
        }
    }

    public void postDelayed(long delay) {
        // Posting again before the first run ends schedules a second run of the same Runnable;
        // cancel removes every pending one.
        handler.postDelayed(this, delay);
    }

    public void cancel() {
        handler.removeCallbacks(this);
    }

    public interface Callback2 {
        void call();
    }
}
