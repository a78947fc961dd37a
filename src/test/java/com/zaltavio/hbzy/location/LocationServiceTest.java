package com.zaltavio.hbzy.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.LocationClientOption;
import com.zaltavio.hbzy.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** After login LocationService reports the device's last known position, and follows it when the device moves; the locating interval that it computes is the client's. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void reportsTheLastKnownPositionAfterLogin() throws Exception {
        Application app = StandIn.app();
        StandIn.mainAfterLogin();
        StandIn.await(() -> scanSpan() == 60 * 1000); // no location permission and no position known: a fix a minute

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager device = app.getSystemService(LocationManager.class);
        shadowOf(device).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(30.5928, 114.3055, 1000L)); // Wuhan
        StandIn.await(() -> reports(30.5928, 114.3055));

        shadowOf(device).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(30.4790, 114.3910, 2000L));
        StandIn.await(() -> reports(30.4790, 114.3910));
    }

    private static int scanSpan() {
        Object wrapper = ReflectionHelpers.getStaticField(LocationHelper.class, "wrapper");
        if (wrapper == null) {
            return 0;
        }
        Object client = ReflectionHelpers.getField(wrapper, "client");
        return ReflectionHelpers.<LocationClientOption>getField(client, "option").getScanSpan();
    }

    private static boolean reports(double latitude, double longitude) {
        LocationResult r = LocationService.getInstance().getLocation();
        return r != null && r.isValid() && r.getLatitude() == latitude && r.getLongitude() == longitude;
    }

    private static Location at(double latitude, double longitude, long time) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setTime(time);
        return l;
    }
}
