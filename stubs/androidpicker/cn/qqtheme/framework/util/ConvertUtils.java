// Stand-in for AndroidPicker's (cn.qqtheme.framework, no registry here serves it) ConvertUtils: dp -> px.
package cn.qqtheme.framework.util;

import android.content.Context;

public class ConvertUtils {
    public static int toPx(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
