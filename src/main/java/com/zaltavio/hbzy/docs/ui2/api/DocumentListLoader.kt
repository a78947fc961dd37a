package com.zaltavio.hbzy.docs.ui2.api

import com.zaltavio.hbzy.docs.api.DocumentListQueryParams
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.bg
import timber.log.Timber

/**
 * Fetches documents for the given query params on a background thread and passes the Boolean
 * result of DocumentCenter.fetchDocuments to the optional callback.
 */
class DocumentListLoader(private val params: DocumentListQueryParams,
                         private val whenFinished: ((Boolean) -> Unit)?) {
    suspend fun invoke(scope: CoroutineScope) {
        // While another load holds this shared flag, the call returns without invoking
        // whenFinished.
        if (DocumentCenter.fetchingDocumentCategories) {
            Timber.d("fetching documents in progress...")
            return
        }

        DocumentCenter.fetchingDocumentCategories = true

        val result = bg { DocumentCenter.fetchDocuments(params) }.await()

        DocumentCenter.fetchingDocumentCategories = false

        whenFinished?.invoke(result)
    }
}
