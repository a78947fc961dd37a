package com.zaltavio.hbzy.map;

/** A location fix with the address found for it (null when none was found). */
public class MapLocation {
    private final double latitude;
    private final double longitude;
    /**
     * Null when the geocoder found no address or could not be reached.
     */
    private final String address;

    public MapLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
