package com.zaltavio.hbzy.cordova

import android.content.Context
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.WebActivity
import com.zaltavio.hbzy.update.LocalSiteMgr
import org.jetbrains.anko.startActivity

/**
 * Cordova 测试首页：列出本地站点的各个子模块页面，点击在 WebActivity 中打开
 */
class CordovaTestHomeActivity : BasicActivity() {

    override fun readParams() {
        super.readParams()
        pageTitle = "Cordova 测试"
    }

    override fun getContentView(): View {
        // The same list feeds the adapter and the click handler, so a row position indexes both.
        val items = CordovaTestDataManager.getCachedUrlItems()
        return ListView(this).apply {
            adapter = ArrayAdapter(this@CordovaTestHomeActivity, android.R.layout.simple_list_item_1, items.map { it.title })
            setOnItemClickListener { _, _, position, _ ->
                val item = items[position]
                // The page address is the local site root + url + ".html". For example, url "a/b"
                // opens root + "a/b.html".
                WebActivity.open(this@CordovaTestHomeActivity, item.title, LocalSiteMgr.getLocalSiteMgr().getSiteRootUrl() + item.url + ".html")
            }
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity<CordovaTestHomeActivity>()
        }
    }
}
