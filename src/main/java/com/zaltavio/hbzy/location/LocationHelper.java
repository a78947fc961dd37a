/*
 * Connects callers to one shared LocationClientWrapper. It registers itself as the Baidu listener,
 * forwards each non-null fix to a single LocationCallback as a LocationResult, and keeps the scan
 * interval it last asked for. The wrapper is static, so every instance shares the same client.
 */
package com.zaltavio.hbzy.location;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.zaltavio.hbzy.SmartFront;

/**
 * call to start/pause repeat  locating
 */

public class LocationHelper implements BDLocationListener {
    private static LocationClientWrapper wrapper;
    private LocationCallback listener;
    private int intervalMs = 10*1000;

    public LocationHelper(){
        if(wrapper == null){
            Application context = SmartFront.application;
            wrapper = new LocationClientWrapper(context);
        }
    }

    public void start(LocationCallback listener){
        // restart the client before registering the listener
        wrapper.stopIfRunning();

        this.listener = listener;
        wrapper.addListener(this);
        wrapper.startIfIdle();
    }

    public void stop() {
        wrapper.removeListener(this);
        wrapper.stopIfRunning();
    }

    public void pause() {
        // Only asks the client for one extra fix; it does not stop the running client.
        wrapper.requestLocation();
    }

    public boolean isRunning() {
        return wrapper!=null && wrapper.isRunning();
    }

    // receive location
    @Override
    public void onReceiveLocation(BDLocation location) {
        if(listener != null && location != null){
            listener.onLocated(new LocationResult(location));
        }
    }

    public int getInterval(){
        return intervalMs;
    }

    public void setInterval(int ms){
        // Anything under 1000 ms becomes 3000 ms, so 500 gives 3000. The stored interval always
        // changes, but the client is only stopped, updated and restarted when the wrapper already
        // holds an option from setOption.
        if(ms < 1000){
            ms = 1000*3;
        }
        intervalMs = ms;
        LocationClientOption opt = wrapper.getOption();
        if(opt != null){
            wrapper.stopIfRunning();
            opt.setScanSpan(intervalMs);
            wrapper.setOption(opt);
            wrapper.startIfIdle();
        }
    }

}
