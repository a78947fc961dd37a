package com.zaltavio.hbzy.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.ixmelor.android.MobDits;

import java.io.IOException;
import java.util.List;

/**
 * The device's current location for the attendance screens: the newest last known fix of any location provider,
 * with the address the platform's geocoder finds for it.
 */
public final class ZaltavioLocationService {
    private static ZaltavioLocationService instance;

    private final Context context;

    private ZaltavioLocationService(Context context) {
        this.context = context;
    }

    public static synchronized ZaltavioLocationService getInstance() {
        // The instance is rebuilt whenever MobDits.appContext is a different object, so it always
        // wraps the current application context.
        if (instance == null || instance.context != MobDits.appContext) {
            instance = new ZaltavioLocationService(MobDits.appContext);
        }
        return instance;
    }

    /** The current location, or null when no provider has a fix (or the app may not read it). */
    public MapLocation getLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location newest = null;
        try {
            // Only enabled providers are asked. The newest fix by getTime() wins, and on equal
            // times the first one is kept.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        if (newest == null) {
            return null;
        }
        return new MapLocation(newest.getLatitude(), newest.getLongitude(), addressOf(newest));
    }

    private String addressOf(Location location) {
        try {
            // getFromLocation blocks while it looks up the address, so this runs on the caller's
            // thread.
            List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // getMaxAddressLineIndex() is -1 when the address has no lines.
            if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                return found.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        return null;
    }
}
