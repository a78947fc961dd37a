/*
 * Loads the document categories on a background thread, then refreshes the homepage's latest
 * documents, and passes the categories to the optional callback, or null if the fetch threw and
 * was logged.
 */
package com.zaltavio.hbzy.docs.ui2.api

import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.bg
import timber.log.Timber

class DocumentCategoriesLoader(private val whenFinished: ((DocumentCenterCategoriesBean?) -> Unit)?) {

    suspend fun invoke(scope: CoroutineScope) {
        // While DocumentCenter.fetchingDocument is set, a second call returns at once and never
        // calls whenFinished.
        if (DocumentCenter.fetchingDocument) {
            Timber.d("fetching document categories in progress...")
            return
        }

        DocumentCenter.fetchingDocument = true

        val result = bg {
            val bean = try {
                DocumentCenter.fetchDocumentCategories()
            } catch (e: Throwable) {
                Timber.e(e)
                null
            }
            DocumentCenter.doFetchLatestDocumentsForHomepage()
            bean
        }.await()

        DocumentCenter.fetchingDocument = false

        whenFinished?.invoke(result)
    }
}
