/*
 * Keeps the last valid fix from a single shared LocationHelper and adapts the scan interval to how
 * recently anyone asked for a location. onLocated caches valid results, logs failures when
 * LogFilter is enabled, and lengthens or shortens the interval. getLocation restarts the helper if
 * needed and records the request time. It then discards a cached fix older than five minutes,
 * resets the interval to 10 seconds and returns the cache, which may be null.
 */
package com.zaltavio.hbzy.location;

import android.Manifest;

import com.ixmelor.android.ErrorReporter;
import com.ixmelor.android.LogFilter;
import com.zaltavio.base.permission.PermissionUtils;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.hbzy.main.MainActivity;

/**
 * providing  a  method to
 * cache/ensure  last good  position result.
 */

public class LocationService implements LocationCallback {
    private final LocationHelper helper = new LocationHelper();
    private LocationResult lastResult;
    /**
     * Time of the last getLocation call, starting at construction; computeInterval measures idle
     * time from it.
     */
    private long lastLocateTime = System.currentTimeMillis();

    private static LocationService instance;
    private LocationService(){
    }
    /**
     * Creates the one instance lazily on the first call.
     */
    public static LocationService getInstance(){
        if(instance == null){
            instance = new LocationService();
        }
        return instance;
    }

    public void startService() {
        helper.start(this);
    }

    public void stopService(){
        helper.stop();
    }

    public void pauseService(){
        helper.pause();
    }

    @Override
    public void onLocated(LocationResult result) {
        boolean resultValid = result.isValid();
        // Invalid results never replace the cache, so a failed fix leaves an older valid one in
        // place.
        if(resultValid){
            lastResult = result;
        } else if(LogFilter.getInstance().isEnabled()){
            logFailure(result);
        }

        int interval = computeInterval(result);
        // setInterval is called only when the value changes, because it may stop and restart the
        // client.
        if(interval != helper.getInterval()){
            DebugLog.logDebug("ZaltavioLocationService", "onLocateFinished: new interval:"+interval);
            helper.setInterval(interval);
        }
        DebugLog.logDebug("ZaltavioLocationService", "onLocateFinished: location:"+result.getAddress()+" \njustifiedLocateScanInterval:"+interval/1000);
    }

    public LocationResult getLocation(){
        ensureRunning();
        lastLocateTime = System.currentTimeMillis();
        invalidateStale();
        adjustInterval();
        return lastResult;
    }

    private void ensureRunning() {
        if(!helper.isRunning()){
            DebugLog.logDebug("ZaltavioLocationService", "ensureLocationServiceIsRunning: restart location service");
            startService();
        }
    }

    private void invalidateStale() {
        if(lastResult != null){
            // The cutoff is now minus 300000 ms, so a fix received six minutes ago is dropped and
            // the caller gets null until a new valid fix arrives.
            long invalidateTime = System.currentTimeMillis() - 1000*60*5;
            if(lastResult.timestamp < invalidateTime){
                DebugLog.logDebug("ZaltavioLocationService", "location invalid. start location...");
                lastResult = null;
            }
        }
    }

    private void adjustInterval() {
        int defaultLocateInterval = 10*1000;
        if(helper.getInterval() != defaultLocateInterval){
            helper.setInterval(defaultLocateInterval);
        }
    }

    /**
     * Valid fixes back off with idle time: more than 15 minutes since the last getLocation gives
     * 120000 ms, more than 5 minutes gives 60000 ms, and otherwise 10000 ms; 7 minutes idle gives
     * 60000. Failed fixes retry every 10000 ms with fine-location permission and every 60000 ms
     * without it.
     */
    private int computeInterval(LocationResult result) {
        if(result.isValid()){
            long timePassedSinceLocate = System.currentTimeMillis() - lastLocateTime;
            if(timePassedSinceLocate > 1000*60*15){
                return 1000*60*2;
            } else if(timePassedSinceLocate > 1000*60*5) {
                return 1000*60;
            } else {
                return 1000*10;
            }
        } else {
            if(hasLocationPermission()){
                return 1000*10;
            } else {
                return 1000*60;
            }
        }
    }

    private void logFailure(LocationResult result) {
        StringBuilder builder = new StringBuilder();
        builder.append("ZaltavioLocationService:");
        builder.append(result.toString());

        if(!result.isValid()){
            if(hasLocationPermission()){
                builder.append("定位失败. 位置权限已经打开");
            } else {
                builder.append("定位失败. 位置权限没有打开");
            }
        }
        ErrorReporter.logIfEnabled("LOCATION", builder.toString());
    }

    private boolean hasLocationPermission() {
        // Returns false whenever MainActivity has no live instance, which also makes
        // computeInterval pick the 60000 ms retry after a failed fix.
        return MainActivity.instance != null && PermissionUtils.hasPermission(MainActivity.instance, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
