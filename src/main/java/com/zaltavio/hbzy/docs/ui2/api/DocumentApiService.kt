package com.zaltavio.hbzy.docs.ui2.api

import com.zaltavio.hbzy.database.docs.DocumentCategoryObject
import com.zaltavio.realm.RealmProvider
import kotlinx.coroutines.experimental.launch
import org.jetbrains.anko.coroutines.experimental.POOL
import timber.log.Timber

/**
 * 公文数据与服务器的同步：栏目与首页公文
 */
object DocumentApiService {

    /**
     * Written on a POOL thread and read from other threads.
     */
    @Volatile
    private var synchronized = false

    /**
     * 取回栏目（refresh 为真时总是取，否则本地没有时才取）与首页的最新公文
     */
    fun reload(refresh: Boolean) {
        // Runs on a background pool because it makes network and Realm calls.
        launch(POOL) { synchronize(refresh) }
    }

    /**
     * 预取：本地没有栏目时取回栏目，并取首页的最新公文
     */
    fun prefetch() {
        reload(false)
    }

    /** 最近一次同步是否成功 */
    fun isSynchronized(): Boolean = synchronized

    private fun synchronize(refresh: Boolean) {
        // The Realm is opened and closed on this pool thread, because Realm instances are bound to
        // one thread.
        val noCategories = RealmProvider.openRealm().use { realm ->
            realm.where(DocumentCategoryObject::class.java).count() <= 0
        }
        // Equivalent to (!refresh && !noCategories) || fetch: categories are skipped only when
        // they are not being refreshed and already exist locally.
        val categoriesOk = !refresh && !noCategories || DocumentCenter.fetchDocumentCategories() != null
        val documents = DocumentCenter.fetchDocuments(DocumentListRequest(true))
        // True only when categories are in hand and the homepage fetch reports a count of zero or
        // more.
        synchronized = categoriesOk && documents.first >= 0
        Timber.d("documents synchronized: $synchronized (homepage documents ${documents.first})")
    }
}
