/*
 * Keeps the URLs and version numbers used for Cordova test pages. Versions are loaded when the
 * object is first used, and cacheUrls writes the user URLs and the master version back to
 * RealmPreference. The item list it returns is a fixed set of app sub-modules.
 */
package com.zaltavio.hbzy.cordova

import com.zaltavio.base.database.RealmPreference
import com.zaltavio.hbzy.update.LocalSiteMgr
import com.zaltavio.hbzy.version.VersionEntry

object CordovaTestDataManager {

    private var cacheKey = "test_data_urls"
    private var cacheKeyMasterVersion = "test_data_master_version"
    private var urlSeparator = "||"

    private var testAccount = "10000000"

    private val defaultPathPrefix = ""

    private var hostIp = ""

    private val defaultHost = ""

    /**
     * This is built once, when the object is initialized, so later changes to hostIp do not reach
     * this path.
     */
    private val visitDemoRoot = "//$hostIp/visit-demo/"

    /**
     * testAccount is fixed into both index paths at initialization, so reassigning it later does
     * not change them.
     */
    private var visitIndexPath = "visitindex.html?uc=$testAccount"
    private var visitIndexNewPath = "visitindex_new.html?isvisitonly=1&uc=$testAccount"
    private var defaultUrl = ""
    private var userUrls = mutableListOf<String>()
    private val predefinedUrls = mutableListOf<String>()

    var localSiteVersion = 0
    var masterVersion = 0

    init {
        predefinedUrls.add(defaultUrl)
        predefinedUrls.add(LocalSiteMgr.getLocalSiteMgr().getSiteRootUrl() + visitIndexPath)
        predefinedUrls.add(LocalSiteMgr.getLocalSiteMgr().getSiteRootUrl() + visitIndexNewPath)

        // This falls back to 0 when there is no local_site version entry, and the master version
        // below uses the same fallback when none was saved.
        localSiteVersion = VersionEntry.get("local_site")?.version ?: 0

        masterVersion = RealmPreference.getInt(cacheKeyMasterVersion) ?: 0
    }

    // Persists the de-duplicated user URLs and the current master version.
    fun cacheUrls() {
        // distinct keeps the first occurrence of each URL in its order, so [a, b, a] is stored as
        // a||b.
        RealmPreference.putString(cacheKey, userUrls.distinct().joinToString(separator = urlSeparator))
        RealmPreference.putInt(cacheKeyMasterVersion, masterVersion)
    }

    fun getCachedUrlItems(): List<UrlItem> {
        return getAppSubModules()
    }


    private fun getAppSubModules(): MutableList<UrlItem> {
        return mutableListOf(
                UrlItem("work", "工作"),
                UrlItem("chat", "消息列表"),
                UrlItem("documents", "文档中心"),
                UrlItem("docSearch", "文档Search"),
                UrlItem("home", "首页")
        )
    }
}
