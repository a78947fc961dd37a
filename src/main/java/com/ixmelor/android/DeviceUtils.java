package com.ixmelor.android;

import com.ixmelor.android.util.HttpUtil;

/** The device's state as the app's screens check it before they talk to the server. */
public final class DeviceUtils {
    private static final DeviceUtils instance = new DeviceUtils();

    private DeviceUtils() {
    }

    public static DeviceUtils getInstance() {
        return instance;
    }

    /** Whether the active network is connected. */
    public boolean isNetworkAvailable() {
        // Reads MobDits.appContext, which is set once the application has attached its base
        // context.
        return HttpUtil.isNetworkAvailable(MobDits.appContext);
    }
}
