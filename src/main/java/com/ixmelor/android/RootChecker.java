package com.ixmelor.android;

import android.content.Context;
import android.net.ConnectivityManager;

/** What the current connection allows: a large download without asking only over an unmetered network (Wi-Fi). */
public final class RootChecker {
    private static final RootChecker instance = new RootChecker();

    private RootChecker() {
    }

    public static RootChecker getInstance() {
        return instance;
    }

    public boolean isLargeDownloadAllowed() {
        ConnectivityManager cm = (ConnectivityManager) MobDits.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no connected network means not allowed. Metered connections,
        // typically mobile data, are excluded too.
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()
                && !cm.isActiveNetworkMetered();
    }
}
