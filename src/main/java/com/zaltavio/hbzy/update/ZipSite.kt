/*
 * Manages one web site shipped as a zip and unpacked into its own folder under the local site
 * root. checkIfHasNewVersion reads the stored version, asks the server for newer H5 version data
 * and turns the reply into a LocalSiteConfig. install passes that config to LocalSitesDownloader
 * and stores the new version only after success. Subclasses supply the id, which names both the
 * folder and the version cache key.
 */
package com.zaltavio.hbzy.update

import android.net.Uri
import com.blankj.utilcode.util.FileUtils
import com.ixmelor.android.HttpUtils
import com.zaltavio.hbzy.VersionsChecker
import com.zaltavio.hbzy.version.VersionEntry
import timber.log.Timber
import java.io.File
import okhttp3.Call

/**
 * Zip包形式封装的应用
 */
abstract class ZipSite {
    /**
     * Fixed to false, so the result flag depends only on the server reply and downloads use the
     * server URL.
     */
    private val devMode = false

    protected abstract val id: String

    protected abstract val name: String

    protected abstract val devZipDownloadUrl: String

    protected abstract val siteTypeId: String

    protected fun getSiteRoot(): String {
        return File(LocalSitesDownloader.SITE_ROOT, id).absolutePath + File.separator
    }

    val isSiteReady: Boolean
        get() = FileUtils.isDir(getSiteRoot())

    /**
     * 检查是否有新的版本于服务器上
     * @return 如果有新版本，则返回true和site实体，否则为false和null
     */
    fun checkIfHasNewVersion(): Pair<Boolean, LocalSiteConfig?> {
        val version = queryCurrentVersion()
        val updateEntity = fetchLatestConfig(version)
        Timber.d("currentVersion=$version vs latestVersion=$updateEntity")
        val hasNewVersion = updateEntity != null || devMode
        return Pair(hasNewVersion, updateEntity)
    }

    fun install(siteConfig: LocalSiteConfig, callback: HttpUtils.TransferCallback) {
        siteConfig.siteId = id
        LocalSitesDownloader.installSite(siteConfig, object : HttpUtils.TransferCallback {
            override fun onProgress(id: Int, total: Long, percent: Int) {
                callback.onProgress(id, total, percent)
            }

            override fun onSuccess(id: Int, body: String) {
                // Because the version is saved only here, a failed or interrupted install keeps
                // the old number, so the next check offers the update again.
                updateCurrentVersion(siteConfig.version)
                callback.onSuccess(id, body)
            }

            override fun onFailure(id: Int, call: Call?, exception: Exception?) {
                callback.onFailure(id, call, exception)
            }
        })
    }

    private fun fetchLatestConfig(currentVersion: Double): LocalSiteConfig? {
        try {
            val versionData = VersionsChecker.fetchH5LatestVersionData(currentVersion, siteTypeId)
            if (versionData != null && versionData.isValid) {
                val updateEntity = LocalSiteConfig()
                updateEntity.index = versionData.index()
                // A version string such as "1.2" becomes 1.2, and anything that does not parse
                // becomes 0.0.
                updateEntity.version = versionData.version().toDoubleOrNull() ?: 0.0
                updateEntity.url = if (devMode) devZipDownloadUrl else versionData.url()
                return updateEntity
            }
        } catch (e: Throwable) {
            Timber.d(e)
        }
        return null
    }

    private fun queryCurrentVersion(): Double {
        val value = VersionEntry.get(cacheKey)
        // With no stored entry the version is 0.0, so the first check asks for any available
        // version.
        return value?.value?.toDouble() ?: 0.0
    }

    private fun updateCurrentVersion(version: Double) {
        val entry = VersionEntry().apply {
            key = cacheKey
            value = version.toString()
        }
        entry.save()
    }

    private val cacheKey: String
        get() = "local_site$id"

    protected fun getIndex(startIndex: String, paramsSuffix: String = ""): String? {
        // Returns null until the folder exists; for example, startIndex "index.html" with suffix
        // "?a=1" gives the file URI of <root>/abc/index.html followed by "?a=1".
        return if (isSiteReady) {
            val file = File(getSiteRoot() + startIndex)
            val uri: Uri = Uri.fromFile(file)
            uri.toString() + paramsSuffix
        } else null
    }
}
