/*
 * Colours a placeholder view that stands in for the status bar. setStatusBarColor forwards with
 * alpha 0. setStatusBarColorAlpha shows the view, sets the window's system UI flags, sizes the
 * view to full width by the status bar height, and then paints it. Below API 19 nothing happens,
 * and below API 23 black is painted in place of the given colour.
 */
package com.zaltavio.hbzy.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.BarUtils;

public final class StatusBarUtils {

    public static void setStatusBarColor(View statusBarView, int color, boolean lightStatusBar) {
        setStatusBarColorAlpha(statusBarView, color, 0, lightStatusBar);
    }

    public static void setStatusBarColorAlpha(View statusBarView, int color, int alpha, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }

        statusBarView.setVisibility(View.VISIBLE);

        // The view's context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) statusBarView.getContext();
        applyStatusBarFlags(activity, lightStatusBar);

        // The view must already have layout params, as it does when it sits inside an inflated
        // layout.
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = BarUtils.getStatusBarHeight();

        statusBarView.setBackgroundColor(blendColor(Build.VERSION.SDK_INT < 23 ? Color.BLACK : color, alpha));
    }

    // 按alpha值把颜色调暗
    private static int blendColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        // Each channel is scaled by 1 - alpha/255 and rounded, and the result is always opaque.
        // For example, alpha 51 gives a = 0.8, so red 200 becomes 160.
        float a = 1F - alpha / 255F;
        float red = (color >> 16) & 0xFF;
        float green = (color >> 8) & 0xFF;
        float blue = color & 0xFF;
        red *= a;
        green *= a;
        blue *= a;

        return Color.argb(255, (int) (red + 0.5), (int) (green + 0.5), (int) (blue + 0.5));
    }

    private static void applyStatusBarFlags(Activity activity, boolean lightStatusBar) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }

        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            int vis;
            if (lightStatusBar) {
                // LAYOUT_FULLSCREEN lets content extend under the transparent bar, where the
                // coloured view covers it; LIGHT_STATUS_BAR requests dark icons.
                vis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            window.getDecorView().setSystemUiVisibility(vis);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // On API 19 and 20 the window gets a translucent status bar instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
