package com.zaltavio.hbzy.utils;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.ixmelor.android.MobDits;

/**
 * GPS 是否打开，以及打开系统的定位设置页
 */
public abstract class GpsUtils {

    public static boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) MobDits.appContext.getSystemService(Context.LOCATION_SERVICE);
        // Returns false when the system offers no location service.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void openGpsSettings() {
        // FLAG_ACTIVITY_NEW_TASK is required because the settings page is started from the
        // application context, not an activity.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MobDits.appContext.startActivity(intent);
    }
}
