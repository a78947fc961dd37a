/*
 * View helpers that compare values including arrays, read the status bar height and hide WebView
 * zoom buttons. The last two reach platform internals by reflection; when those internals are
 * absent they print the failure and return quietly.
 */
package com.ixmelor.android.util;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * View显示相关工具类
 */
public abstract class ViewUtil {

    /**
     * 判断两个对象是否完全相同，数组要每一个数组项都相同
     */
    public static boolean deepEquals(Object o1, Object o2) {
        // Identity, null and equals are tried first. Arrays are compared only when both have the
        // same primitive type or both are object arrays, element by element with Arrays.equals, so
        // nested arrays inside Object[] fall back to their own equals. An int[] against a long[]
        // returns false.
        if (o1 == o2)
            return true;
        if (o1 == null || o2 == null)
            return false;

        if (o1.equals(o2))
            return true;
        if (o1.getClass().isArray() && o2.getClass().isArray()) {
            if (o1 instanceof Object[] && o2 instanceof Object[])
                return Arrays.equals((Object[]) o1, (Object[]) o2);
            if (o1 instanceof boolean[] && o2 instanceof boolean[])
                return Arrays.equals((boolean[]) o1, (boolean[]) o2);
            if (o1 instanceof byte[] && o2 instanceof byte[])
                return Arrays.equals((byte[]) o1, (byte[]) o2);
            if (o1 instanceof char[] && o2 instanceof char[])
                return Arrays.equals((char[]) o1, (char[]) o2);
            if (o1 instanceof double[] && o2 instanceof double[])
                return Arrays.equals((double[]) o1, (double[]) o2);
            if (o1 instanceof float[] && o2 instanceof float[])
                return Arrays.equals((float[]) o1, (float[]) o2);
            if (o1 instanceof int[] && o2 instanceof int[])
                return Arrays.equals((int[]) o1, (int[]) o2);
            if (o1 instanceof long[] && o2 instanceof long[])
                return Arrays.equals((long[]) o1, (long[]) o2);
            if (o1 instanceof short[] && o2 instanceof short[])
                return Arrays.equals((short[]) o1, (short[]) o2);
        }
        return false;
    }

    /**
     * 获取当前状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Reads the internal status_bar_height dimension id by reflection and converts it to
        // pixels; any failure leaves the result at 0.
        int heightDimensionPixelSize = 0;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            heightDimensionPixelSize = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return heightDimensionPixelSize;
    }

    /**
     * 隐藏webview的放大缩小按钮
     */
    public static void hideZoomControls(View webView) {
        try {
            // Swaps WebView's private zoom controller for a fresh one whose controls are hidden; a
            // missing field or a view that is not a WebView is printed and ignored, not thrown.
            Field field = android.webkit.WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            android.widget.ZoomButtonsController mZoomButtonsController = new android.widget.ZoomButtonsController(webView);
            // 不支持缩放
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(webView, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

}
