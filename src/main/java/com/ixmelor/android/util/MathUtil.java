/*
 * Small numeric helpers for plane distance, angle and dp-to-pixel rounding.
 */
package com.ixmelor.android.util;

import android.content.Context;

public class MathUtil {

    /**
     * 两坐标之间的距离
     */
    public static double distance(double an, double al, double bn, double bl) {
        return Math.sqrt(Math.abs(an - bn) * Math.abs(an - bn) + Math.abs(al - bl) * Math.abs(al - bl));
    }

    /**
     * 角度
     */
    public static double angleDegrees(double an, double al) {
        // atan2 treats its first argument as the vertical component, so angleDegrees(1, 0) is 90
        // and angleDegrees(0, -1) is 180.
        return Math.toDegrees(Math.atan2(an, al));
    }

    /**
     * 按屏幕密度将dp值转换为像素
     */
    public static int dpToPx(Context context, float value) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive results to nearest, e.g. density 1.5 and 3 dp
        // give 4.5 + 0.5, truncated to 5.
        return (int) (density * value + 0.5f);
    }

    public static int dpToPx(float value, float density) {
        return (int) (density * value + 0.5f);
    }

    /**
     * 值或值分数乘积四舍五入
     */
    public static int roundedProduct(float q, float v) {
        return (int) (q * v + 0.5f);
    }

}
