/*
 * Queries the server's version-check endpoint for either the installed app or an H5 module. Both
 * paths fill one URL template with platform, module type, version and OS version, POST it, and
 * parse the reply as LatestAppInfo. The result is null when the request returns nothing or the
 * JSON fails to parse. The H5 path also requires success() and converts the result to VersionData.
 */
package com.zaltavio.hbzy

import android.util.Log
import com.blankj.utilcode.util.AppUtils
import com.ixmelor.android.AppConfig
import com.ixmelor.android.HttpUtils
import com.ixmelor.android.util.DeviceInfo
import com.ixmelor.android.AppConfig as BaseConfig

object VersionsChecker {
    private val HTTP_URL_CHECKPOINT: String = AppConfig.getServerUrl() + "remote/sysSet/checkAppViesion?appSystem=%s&moduleType=%s&versionNo=%s&systemVersion=%s"

    private fun getCheckUrl(platformType: String, moduleType: String, appVersion: String): String {
        return String.format(HTTP_URL_CHECKPOINT, platformType, moduleType, appVersion, DeviceInfo.getOsVersion())
    }

    /**
     * Prefixes V to the version name, so 2.3.0 is sent as V2.3.0; the getter rebuilds the URL on
     * each access.
     */
    private val appCheckUrl: String get() = getCheckUrl("android", appType, "V" + AppUtils.getAppVersionName())

    private fun getH5CheckUrl(appVersion: String, moduleTypeId: String): String {
        return getCheckUrl("h5", moduleTypeId, appVersion)
    }

    // Builds ending in ".mini" check against the "zdyx" module type
    private val appType: String by lazy {
        if (BaseConfig.getApplicationId().endsWith(".mini")) {
            "zdyx"
        } else {
            "ydmh"
        }
    }

    fun fetchH5LatestVersionData(currentVersion: Double, moduleTypeId: String): VersionData? {
        // The Double is formatted with toString, so a version of 2.0 is sent as "2.0".
        val url = getH5CheckUrl(currentVersion.toString(), moduleTypeId)
        Log.e("xiazaiurl", url)
        var info: LatestAppInfo? = null
        info = HttpUtils.postForString(url)?.run {
            try {
                gson.fromJson(this, LatestAppInfo::class.java)
            } catch (_: Throwable) {
                null
            }
        }
        Log.e("info==", info.toString())
        // A reply that parsed but did not report success also yields null.
        if (info != null && info.success()) {
            return info.json.toVersionData()
        }
        return null
    }

    fun fetchAppLatestVersionData(): LatestAppInfo? {
        return HttpUtils.postForString(appCheckUrl)?.run {
            try {
                gson.fromJson(this, LatestAppInfo::class.java)
            } catch (_: Throwable) {
                null
            }
        }
    }
}
