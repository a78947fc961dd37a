/*
 * Runs as the body of a Realm write transaction to upsert a page of market rows. Each row is
 * converted, tagged with flag, and looked up by its trimmed cms_id. Rows not yet stored are
 * inserted and counted in the caller's insertCount. Stored rows are rewritten only when
 * differsFrom reports a change.
 */
package com.zaltavio.hbzy.docs.ui2.api

import com.ixmelor.android.AppConfig
import com.zaltavio.hbzy.database.docs.DocumentSummaryObject
import io.realm.Realm
import java.util.concurrent.atomic.AtomicReference
import timber.log.Timber

/**
 * 保存营销动态的内容到Realm
 *
 * @param documents 数据
 * @param categoryId 类型
 * @param insertCount 插入数量
 */
class MarketDocumentSaveAction(
    private val documents: List<MarketDocumentListBean.DataRow>,
    private val categoryId: String,
    private val flag: Boolean,
    private val insertCount: AtomicReference<Int?>
) : (Realm) -> Unit {

    /**
     * Implementing (Realm) -> Unit lets an instance be handed straight to a transaction call.
     * copyToRealm only works inside a write transaction.
     */
    override fun invoke(realm: Realm) = saveDocuments(realm)

    fun saveDocuments(realm: Realm) {
        for (o in documents) {
            val so = o.toDocumentSummaryObject(categoryId)
            so.flag = flag
            val nso: DocumentSummaryObject? = realm
                    .where(DocumentSummaryObject::class.java)
                    .equalTo("id", o.cms_id.trim())
                    .findFirst() as DocumentSummaryObject?
            if (nso == null) {
                // 以前没有
                insertCount.set((insertCount.get() ?: 0) + 1)
                realm.copyToRealm(so)
                if (AppConfig.isDebug()) {
                    Timber.d("saveMarketDocuments insert new: $so")
                }
            } else if (so.differsFrom(nso)) {
                // Converted rows always carry a click count of 0, so the stored count is copied
                // over to keep the update from resetting it.
                so.clickCount = nso.clickCount
                realm.copyToRealmOrUpdate(so)
                if (AppConfig.isDebug()) {
                    Timber.d("saveMarketDocuments update: $so")
                }
            }
        }
    }

}
