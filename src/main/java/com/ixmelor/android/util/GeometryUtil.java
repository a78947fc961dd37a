/*
 * Checks whether a point lies strictly inside a circle, so a point exactly at the radius counts as
 * outside.
 */
package com.ixmelor.android.util;

public class GeometryUtil {
    public static boolean isWithinRadius(float x, float y, float radius, float centerX, float centerY) {
        float distanceX = Math.abs(centerX - x);
        float distanceY = Math.abs(centerY - y);
        return Math.sqrt(distanceX * distanceX + distanceY * distanceY) < radius;
    }
}
