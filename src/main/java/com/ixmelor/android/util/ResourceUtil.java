/*
 * Resolves a resource id by name and type in the app's own package, yielding 0 when none matches,
 * and formats string resources.
 */
package com.ixmelor.android.util;

import android.content.Context;

public abstract class ResourceUtil {
    public final static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public final static String getString(Context cxt, int resId, Object... formatArgs) {
        return cxt.getString(resId, formatArgs);
    }
}
