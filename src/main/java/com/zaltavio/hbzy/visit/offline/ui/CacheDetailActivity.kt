/*
 * Hosts the cache-clearing screen titled 清除缓存, whose content view CacheDetailUi builds, and tells
 * OfflineUploadManager when the screen is destroyed.
 */
package com.zaltavio.hbzy.visit.offline.ui

import android.content.Context
import android.view.View
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.visit.offline.OfflineUploadManager
import com.zaltavio.anko.createContentView
import org.jetbrains.anko.startActivity

class CacheDetailActivity : BasicActivity() {

    override fun readParams() {
        super.readParams()
        pageTitle = "清除缓存"
    }

    override fun getContentView(): View {
        return CacheDetailUi().createContentView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the manager hears of the close only once the activity's
        // own teardown is done.
        OfflineUploadManager.onCacheDetailClosed()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity<CacheDetailActivity>()
        }
    }
}
