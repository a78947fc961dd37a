package com.zaltavio.hbzy;

import com.blankj.utilcode.util.DeviceUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The emulated device's root check. Robolectric's device is the build machine, whose own su binary
 * (/usr/bin/su) is not the device's: the device answers from its setting "hbzy.device.rooted"
 * (not rooted unless set).
 */
@Implements(DeviceUtils.class)
public class ShadowDeviceUtils {

    @Implementation
    protected static boolean isDeviceRooted() {
        // Boolean.getBoolean is true only when the property is "true", ignoring case; unset or any
        // other value means not rooted.
        return Boolean.getBoolean("hbzy.device.rooted");
    }
}
