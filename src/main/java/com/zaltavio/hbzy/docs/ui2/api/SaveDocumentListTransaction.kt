/*
 * Realm transaction body that stores each document of a fetched list as a summary object and
 * inserts or replaces it; a null document list writes nothing.
 */
package com.zaltavio.hbzy.docs.ui2.api

import com.zaltavio.hbzy.docs.api.DocumentList
import com.zaltavio.hbzy.docs.api.DocumentListQueryParams
import io.realm.Realm

class SaveDocumentListTransaction(private val list: DocumentList,
                                  private val params: DocumentListQueryParams) : (Realm) -> Unit {
    override fun invoke(realm: Realm) {
        list.documents?.map {
            it.toDocumentSummaryObject()
        }?.forEach {
            // Each row carries the key of the params it was fetched with.
            it.setQueryKey(params.queryKey())
            realm.copyToRealmOrUpdate(it)
        }
    }
}
