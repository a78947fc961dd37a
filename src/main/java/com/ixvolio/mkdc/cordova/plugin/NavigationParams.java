package com.ixvolio.mkdc.cordova.plugin;

import android.text.TextUtils;

import org.apache.cordova.CordovaArgs;

import timber.log.Timber;

/**
 * H5 页面 navigateWithEndLocation 的参数：终点的纬度、经度与名称
 */
public class NavigationParams {

    private double latitude;
    private double longitude;
    private String destination;
    private boolean valid;

    public NavigationParams(CordovaArgs args) {
        if (args != null) {
            try {
                // A missing or non-numeric coordinate throws and leaves valid false.
                latitude = args.getDouble(0);
                longitude = args.getDouble(1);
                destination = args.isNull(2) ? "" : args.getString(2);
                // Only the ranges are checked, so latitude 0 and longitude 0 pass.
                valid = Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    public boolean isValid() {
        return valid;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDestination() {
        // A null destination is returned as "".
        return TextUtils.isEmpty(destination) ? "" : destination;
    }

    @Override
    public String toString() {
        return "NavigationParams{latitude=" + latitude + ", longitude=" + longitude + ", destination='" + destination + "'}";
    }
}
