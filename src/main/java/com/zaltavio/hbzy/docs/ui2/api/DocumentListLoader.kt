package com.zaltavio.hbzy.docs.ui2.api

import com.zaltavio.hbzy.docs.api.DocumentListQueryParams
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.bg
import timber.log.Timber

class DocumentListLoader(private val params: DocumentListQueryParams,
                         private val whenFinished: ((Boolean) -> Unit)?) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (DocumentCenter.getFetchingDocumentCategories()) {
            Timber.a("fetching documents in progress...")
            return
        }

        DocumentCenter.setFetchingDocumentCategories(true)

        val result = bg { DocumentCenter.fetchDocumentList(params) }.await()

        DocumentCenter.setFetchingDocumentCategories(false)

        whenFinished?.invoke(result)
    }
}
