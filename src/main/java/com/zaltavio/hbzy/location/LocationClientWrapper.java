/*
 * Wraps a Baidu LocationClient built with a lazily created default option, letting callers
 * register listeners, swap the option, and start, stop or poll for fixes. setOption stops a
 * running client and leaves it stopped, so startIfIdle must follow to resume updates. getOption
 * reports the last option set, falling back to the default.
 */
package com.zaltavio.hbzy.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationClientWrapper {
    /**
     * Default option, built once by getDefaultOption and reused on every later call.
     */
    private LocationClientOption option;
    /**
     * Last option passed to setOption; once set, getOption returns it instead of the default.
     */
    private LocationClientOption option2;
    private LocationClient client = null;
    private Object lock = new Object();

    public LocationClientWrapper(Context applicationContext){
        synchronized (lock) {
            if(client == null){
                client = new LocationClient(applicationContext, getDefaultOption());
            }
        }
    }

    /**
     * Gives true only when a non-null listener was registered; a null listener is ignored and
     * gives false.
     */
    public boolean addListener(BDLocationListener listener){
        boolean b = false;
        if(listener != null){
            client.registerLocationListener(listener);
            b = true;
        }
        return b;
    }

    public void removeListener(BDLocationListener listener){
        if(listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }


    /**
     * Stops the client if it is running and applies the given option.
     * @param opt option
     * @return always false
     */
    public boolean setOption(LocationClientOption opt){
        boolean b = false;
        if(opt == null){
            b = false;
        } else if(opt!= null){
            // A running client is stopped before the new option is applied and is not restarted
            // here.
            if(client.isStarted()){
                client.stop();
            }

            option2 = opt;
            client.setLocOption(opt);
        }
        return b;
    }

    public LocationClientOption getOption(){
        return option2 != null ? option2 : option;
    }

    public LocationClientOption getDefaultOption(){
        // Built only on the first call, so later calls return the same object and changes made to
        // it are shared.
        if (option ==null) {
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setScanSpan(10000);
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setLocationNotify(false);
            option.setIsNeedLocationDescribe(true);
            option.setIsNeedLocationPoiList(true);
            option.setOpenGps(true);
            option.setIgnoreKillProcess(true);
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false);
        }
        return option;
    }

    public void startIfIdle() {
        synchronized (lock) {
            // The isStarted check makes repeated calls no-ops, so start is never issued to a
            // running client.
            if (client != null && client.isStarted() == false) {
                client.start();
            }
        }
    }

    public void stopIfRunning() {
        synchronized (lock) {
            // Stopping only when started makes repeated calls harmless.
            if (client != null && client.isStarted()){
                client.stop();
            }
        }
    }

    public void requestLocation() {
        synchronized (lock) {
            if(client != null){
                client.requestLocation();
            }
        }
    }

    /**
     * Whether  the initiative and timing quest positioning is on
     * @return true if requesting is on
     */
    public boolean isRunning() {
        synchronized (lock) {
            if (client != null) {
                return client.isStarted();
            } else {
                return false;
            }
        }
    }

}
