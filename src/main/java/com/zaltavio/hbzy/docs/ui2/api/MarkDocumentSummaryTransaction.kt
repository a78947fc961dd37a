/*
 * Realm transaction body that sets the marked flag on the stored document summary with the given
 * id; an unknown id changes nothing.
 */
package com.zaltavio.hbzy.docs.ui2.api

import com.zaltavio.hbzy.database.docs.DocumentSummaryObject
import io.realm.Realm

class MarkDocumentSummaryTransaction(private val id: String) : (Realm) -> Unit {
    override fun invoke(realm: Realm) {

        val doc = realm.where(DocumentSummaryObject::class.java).equalTo("id", id).findFirst() as DocumentSummaryObject?

        doc?.setMarked(true)
    }
}
