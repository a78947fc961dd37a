/*
 * Downloads a site's zip package, checks it and installs it under the app's files directory.
 * installSite is the entry point. It creates the sites and tmp directories, then downloadZip
 * encrypts the query part of the site URL and saves the archive as tmp/<siteId>.zip. When the
 * download succeeds, doInstall verifies that every entry stays inside tmp/<siteId>, unzips it
 * there, deletes the old site directory and copies the unpacked tree into the sites root. The
 * caller's callback sees progress only up to 95 percent, and sees 100 and success only after
 * installation; the zip is deleted on every outcome.
 */
package com.zaltavio.hbzy.update

import com.ixmelor.android.HttpUtils
import com.ixmelor.android.util.FileUtils2
import com.zaltavio.base.security.AseUtils
import com.zaltavio.hbzy.SmartFront
import okhttp3.Call
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object LocalSitesDownloader {

//========== 存储 ==========

val SITE_ROOT by lazy { "${SmartFront.app.filesDir.absolutePath}${File.separator}sites" }
private val SITE_TMP by lazy { "$SITE_ROOT${File.separator}tmp" }

fun getSiteRoot(config: LocalSiteConfig) = "$SITE_ROOT${File.separator}${config.siteId}"

private fun getUnzipRoot(config: LocalSiteConfig): String {
    return "$SITE_TMP${File.separator}${config.siteId}" // not a file
}

/**
 * The archive sits beside its unpack directory, so siteId visit gives tmp/visit.zip next to
 * tmp/visit.
 */
private fun getZipPath(config: LocalSiteConfig): String {
    return "${getUnzipRoot(config)}.zip"
}

private fun getZipFilename(config: LocalSiteConfig): String {
    return "${config.siteId}.zip"
}

private fun getDownloadDestination(): String {
    return SITE_TMP
}

private fun createSiteDirectory() {
    FileUtils2.createDir(SITE_ROOT)
    FileUtils2.createDir(SITE_TMP)
}

/**
 * Resolves each entry against the unpack directory and rejects the archive if any entry lands
 * outside it; an entry named ../x under tmp/visit resolves to tmp/x and returns false.
 */
private fun entriesStayInside(zipPath: String, destination: String): Boolean {
    return try {
        val base = File(destination).canonicalPath
        ZipFile(zipPath).use { zip ->
            for (entry in zip.entries()) {
                val target = File(destination, entry.name).canonicalPath
                // Appending the separator keeps a sibling such as tmp/visit2 from passing as
                // inside tmp/visit.
                if (target != base && !target.startsWith(base + File.separator)) {
                    return false
                }
            }
        }
        true
    } catch (e: IOException) {
        // An archive that cannot be opened or read fails the check, so nothing is unpacked.
        false
    }
}

private fun doInstall(config: LocalSiteConfig): Boolean {
    val zipPath = getZipPath(config)
    val destination = getUnzipRoot(config)
    if (entriesStayInside(zipPath, destination) && FileUtils2.unzip(zipPath, destination)) {
        try {
            // The previous install is removed first so files dropped from the new package do not
            // linger.
            FileUtils2.deleteDirectory(File(getSiteRoot(config)))
            FileUtils2.copyDirectory(File(destination), File(SITE_ROOT), true)
            FileUtils2.deleteFile(zipPath)
            return true
        } catch (e: IOException) {
            Timber.d("installLatestZip: failed", e)
        }
    } else {
        Timber.d("unzip failed.")
    }
    return false
}

fun installSite(config: LocalSiteConfig, callback: HttpUtils.TransferCallback?) {
    createSiteDirectory()
    downloadZip(config, object : HttpUtils.TransferCallback {
        override fun onSuccess(id: Int, body: String?) {
            val success = doInstall(config)
            Timber.d("onTransferComplete success=$success")
            // Also clears the zip when doInstall failed before reaching its own delete.
            FileUtils2.deleteFile(getZipPath(config))
            if (success) {
                callback?.onProgress(id, 0, 100)
                callback?.onSuccess(id, "")
            } else {
                callback?.onFailure(id, null, Exception("安装zip包失败"))
            }
        }

        override fun onFailure(id: Int, call: Call?, exception: Exception?) {
            Timber.e(exception.toString())
            FileUtils2.deleteFile(getZipPath(config))
            callback?.onFailure(id, call, exception)
        }

        override fun onProgress(id: Int, total: Long, percent: Int) {
            Timber.d("onTransferUpdate percent=$percent%")
            // 100% is reported only once the zip has been installed
            if (percent <= 95) {
                callback?.onProgress(id, total, percent)
            }
        }
    })
}

private fun downloadZip(config: LocalSiteConfig, callback: HttpUtils.TransferCallback?) {
    // 加密
    var strSearch = "appVersionDownload"
    var index = config.url.indexOf(strSearch)
    val target = config.url.substring(0, index)

    strSearch = "appVersionDownload"
    index = config.url.indexOf(strSearch)
    val queryBefore = config.url.substring(0, index)

    strSearch = "appVersionDownload"
    // 18 is the length of "appVersionDownload"
    index = config.url.indexOf(strSearch) + 18
    // For base/appVersionDownload?v=2, queryBefore is base/ and queryString is ?v=2, so the
    // request goes to base/appVersionDownload/ followed by the encrypted ?v=2.
    val queryString = config.url.substring(index, config.url.length)
    var encode = AseUtils.encrypt(queryString)
    HttpUtils.downloadAsync(
            queryBefore + "appVersionDownload/" + encode,
            getDownloadDestination(),
            getZipFilename(config),
            callback)
}

}
