// Stand-in for Baidu's location SDK (BDLocation): one fix, made from an android.location.Location. Type 61 is a GPS
// fix, 161 a network fix, 62 no fix at all. Address details are not known here and come back empty.
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BDLocation {
    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public int getLocType() {
        if (location == null) return 62;
        return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 61 : 161;
    }

    public String getLocTypeDescription() {
        return location == null ? "NO_FIX" : location.getProvider();
    }

    public String getTime() {
        long time = location != null ? location.getTime() : System.currentTimeMillis();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /**
     * These are Android's own WGS84 coordinates, unconverted: the option's coordinate type has no
     * effect here, whereas the Baidu SDK converts to it.
     */
    public double getLatitude() {
        return location != null ? location.getLatitude() : Double.MIN_VALUE;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : Double.MIN_VALUE;
    }

    public float getRadius() {
        return location != null ? location.getAccuracy() : 0f;
    }

    public float getSpeed() {
        return location != null ? location.getSpeed() * 3.6f : 0f; // km/h
    }

    public float getDirection() {
        return location != null && location.hasBearing() ? location.getBearing() : -1f;
    }

    public boolean hasAltitude() {
        return location != null && location.hasAltitude();
    }

    public double getAltitude() {
        return hasAltitude() ? location.getAltitude() : Double.MIN_VALUE;
    }

    public int getSatelliteNumber() {
        return location != null && location.getExtras() != null ? location.getExtras().getInt("satellites", 0) : 0;
    }

    public int getGpsAccuracyStatus() {
        return 0; // unknown
    }

    public int getUserIndoorState() {
        return -1; // unknown
    }

    public int getOperators() {
        return 0; // unknown
    }

    public String getAddrStr() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    public String getCountryCode() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getStreet() {
        return "";
    }

    public String getLocationDescribe() {
        return "";
    }

    public List<Poi> getPoiList() {
        return Collections.emptyList();
    }
}
