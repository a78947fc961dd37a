/*
 * Reads the device identifier from the telephony service. InfosecCert treats a null result as
 * empty when it builds its subject.
 */
package cn.com.brivotia.mobile.android.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtils2 {

    /**
     * 獲取設備IMEI號
     */
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager)context.
                getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }
}
