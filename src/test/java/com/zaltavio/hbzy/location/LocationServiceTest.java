package com.zaltavio.hbzy.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.zaltavio.hbzy.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After login LocationService reports the device's last known position, and follows it when the device moves. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    /**
     * The position is read from the network provider's last known fix, so a fine and coarse
     * location grant must be in place before main starts.
     */
    @Test
    public void reportsTheLastKnownPositionAfterLogin() throws Exception {
        Application app = StandIn.app();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager device = app.getSystemService(LocationManager.class);
        shadowOf(device).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(30.5928, 114.3055, 1000L)); // Wuhan
        StandIn.mainAfterLogin();
        // Exact double equality holds because the service is expected to pass on the coordinates
        // set here unchanged.
        StandIn.await(() -> reports(30.5928, 114.3055));

        // A later fix time (2000 after 1000) stands for the device having moved; the service must
        // pick it up without another login.
        shadowOf(device).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(30.4790, 114.3910, 2000L));
        StandIn.await(() -> reports(30.4790, 114.3910));
    }

    /**
     * False while the service has no result yet or an invalid one, so it can serve as an await
     * condition.
     */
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
