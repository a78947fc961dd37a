// Stand-in for Tencent's location SDK (TencentLocation): one location fix.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    String getDistrict();

    String getStreet();
}
