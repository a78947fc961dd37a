/*
 * Converts dp values to pixels, either rounding with cached screen metrics or truncating with a
 * density supplied by the caller.
 */
package com.zaltavio.hbzy.newCms;

import android.util.DisplayMetrics;

import com.zaltavio.hbzy.SmartFront;

public class DisplayUtils {

	private static DisplayMetrics displayMetrics;


	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.33 gives 3.99 + 0.5, so 4. The metrics are
	 * read once and then cached.
	 */
	public static int toPx(int i) {
		// 获取屏幕密度
		if (displayMetrics == null) {
			displayMetrics = SmartFront.context.getResources().getDisplayMetrics();
		}
		float density = displayMetrics.density;
		int j = (int) (i * density + 0.5f);
		return j;

	}

	/**
	 * Truncates: 16 at density 1.33 gives 21.28, so 21.
	 */
	public static int scaleValue(int i, float density) {
		int j = (int) (i * density);
		return j;

	}

}
