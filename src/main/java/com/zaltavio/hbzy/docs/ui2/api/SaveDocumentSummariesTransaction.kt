/*
 * Realm transaction body that merges downloaded summaries into the store and sets the given
 * spreading and headlined flags on each one. An id with no stored row is inserted and counted in
 * insertCount. A changed row is rewritten but keeps its stored local state, and an identical row
 * is skipped.
 */
package com.zaltavio.hbzy.docs.ui2.api

import com.ixmelor.android.AppConfig
import com.zaltavio.hbzy.database.docs.DocumentSummaryObject
import io.realm.Realm
import timber.log.Timber
import java.util.concurrent.atomic.AtomicReference

class SaveDocumentSummariesTransaction(private val documents: List<DocumentSummaryBean>,
                                       private val spreading: Boolean,
                                       private val headlined: Boolean,
                                       private val insertCount: AtomicReference<Int?>) : (Realm) -> Unit {
    override fun invoke(realm: Realm) {
        for (doc in documents) {
            val d = doc.toDocumentSummaryObject()

            d.setSpreading(spreading)
            d.setHeadlined(headlined)

            // The lookup uses the trimmed id, so a bean id with surrounding spaces still matches
            // its stored row.
            val doc_ID = doc.doc_ID.trim()

            val old = realm.where(DocumentSummaryObject::class.java)
                    .equalTo("id", doc_ID)
                    .findFirst() as DocumentSummaryObject?

            if (null == old) {
                // insertCount holds null until the first insert, so null followed by two new ids
                // leaves it at 2.
                insertCount.set((insertCount.get() ?: 0) + 1)
                realm.copyToRealm(d)
                if (AppConfig.isDebug()) {
                    Timber.d("saveDocumentSummaries insert new: $d")
                }
            } else {
                // Only rows that differsFrom reports as changed are written, so unchanged data is
                // not rewritten.
                if (d.differsFrom(old)) {
                    // keep the state already stored with the existing record
                    d.setLocalState(old.getLocalState())
                    realm.copyToRealmOrUpdate(d)
                    if (AppConfig.isDebug()) {
                        Timber.d("saveDocumentSummaries update: $d")
                    }
                } else {
                    //可以忽略
                }
            }
        }
    }
}
