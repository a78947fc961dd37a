// Stand-in for Tencent's location SDK (TencentLocationManager): answers a request once, on the main looper, with
// the newest last known location of any android.location.LocationManager provider, or an error when there is none.
// Address details (district, street) are not known and come back empty.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    private static final int ERROR_UNKNOWN = 404; // any code but ERROR_OK means "no fix"
    private static TencentLocationManager instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> pending = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new TencentLocationManager(app); // one per application
        return instance;
    }

    /**
     * Answers only once, unlike Tencent's SDK, which keeps sending fixes until removeUpdates is
     * called.
     */
    public void requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        Runnable answer = () -> {
            pending.remove(listener);
            answer(listener);
        };
        pending.put(listener, answer);
        main.post(answer);
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable answer = pending.remove(listener);
        if (answer != null) main.removeCallbacks(answer);
    }

    private void answer(TencentLocationListener listener) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : lm.getAllProviders()) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null && (newest == null || l.getTime() > newest.getTime())) newest = l;
        }
        if (newest == null) {
            listener.onLocationChanged(null, ERROR_UNKNOWN, "no provider has a last known location");
        } else {
            listener.onLocationChanged(new Fix(newest), TencentLocation.ERROR_OK, "OK");
        }
    }

    private static final class Fix implements TencentLocation {
        private final Location location;

        Fix(Location location) {
            this.location = location;
        }

        @Override
        public double getLatitude() {
            return location.getLatitude();
        }

        @Override
        public double getLongitude() {
            return location.getLongitude();
        }

        @Override
        public String getDistrict() {
            return "";
        }

        @Override
        public String getStreet() {
            return "";
        }
    }
}
