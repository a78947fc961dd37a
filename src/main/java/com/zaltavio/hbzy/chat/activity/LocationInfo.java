/*
 * Plain holder for a latitude/longitude pair and an address string.
 */
package com.zaltavio.hbzy.chat.activity;

/**
 * 位置信息对象
 */

public class LocationInfo {
    public double latitude;
    public double longitude;
    public String address;
}
