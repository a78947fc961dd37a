// Stand-in for Baidu's location SDK (LocationClient): once started, answers its listeners on the main looper right
// away and then every scan span with the newest last known location of android.location.LocationManager's providers
// (GPS only when the option allows it), or with the "no basis for a fix" type (62) when there is none.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliver();
            if (started && option.getScanSpan() >= 1000) {
                main.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context, LocationClientOption option) {
        this.context = context.getApplicationContext();
        this.option = option != null ? option : new LocationClientOption();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        main.post(tick);
    }

    public void stop() {
        started = false;
        main.removeCallbacks(tick);
    }

    /**
     * Delivers even when not started and returns nothing, while the Baidu SDK's requestLocation
     * needs start() first and returns a status code.
     */
    public void requestLocation() {
        main.post(this::deliver);
    }

    private void deliver() {
        BDLocation fix = locate();
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(fix);
        }
    }

    private BDLocation locate() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : lm.getAllProviders()) {
                if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) continue;
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
            }
        } catch (SecurityException e) {
            newest = null; // no location permission: no basis for a fix
        }
        return new BDLocation(newest);
    }
}
