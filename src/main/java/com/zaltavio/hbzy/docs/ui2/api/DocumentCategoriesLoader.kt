package com.zaltavio.hbzy.docs.ui2.api

import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.bg
import timber.log.Timber

class DocumentCategoriesLoader(private val whenFinished: ((DocumentCenterCategoriesBean?) -> Unit)?)
    : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (DocumentCenter.getFetchingDocument()) {
            Timber.a("fetching document categories in progress...")
            return
        }

        DocumentCenter.setFetchingDocument(true)

        val result = bg {
            val bean = try {
                DocumentCenter.fetchDocumentCategories()
            } catch (e: Throwable) {
                Timber.b(e)
                null
            }
            DocumentCenter.refreshLocalCache()
            bean
        }.await()

        DocumentCenter.setFetchingDocument(false)

        whenFinished?.invoke(result)
    }
}
