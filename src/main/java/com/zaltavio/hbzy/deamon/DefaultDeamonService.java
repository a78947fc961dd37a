/*
 * Started service that runs an UpdateTimerTask on a java.util.Timer right away and then at a fixed
 * interval. Each create or start replaces the previous timer, and destroy cancels it. Binding is
 * not supported.
 */
package com.zaltavio.hbzy.deamon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class DefaultDeamonService extends Service {
    private TimerTask task = new UpdateTimerTask();
    /**
     * 18000*1000 ms is 18,000,000 ms, which is five hours; it still fits in an int.
     */
    private int interval = 18000*1000;
    private Timer timer;

    public DefaultDeamonService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        scheduleUpdates();
    }

    @Override
    public void onStart(Intent intent, int startId)  {
        scheduleUpdates();
    }
    
    protected void scheduleUpdates() {
		// Cancelling first keeps only one timer running when onStart is called repeatedly.
		if( timer != null ) timer.cancel();
		timer = new Timer("smartfrontUpdates");
		// a TimerTask can be scheduled only once, so every new timer gets a fresh task
		task = new UpdateTimerTask();
		// A delay of 0 runs the first update as soon as the timer is scheduled.
		timer.schedule(task, 0, interval);
		
	} 
    @Override
    public void onDestroy() {
    	if( timer != null ) timer.cancel();
    }

}
