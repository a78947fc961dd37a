/*
 * Runs one page fetch for the documents fragment. It reads the fragment's page settings, loads the
 * page on a background thread, and hands the counts back to the fragment in the calling coroutine.
 */
package com.zaltavio.hbzy.docs.ui2

import com.zaltavio.hbzy.docs.ui2.api.DocumentCenter
import com.zaltavio.hbzy.docs.ui2.api.DocumentListRequest
import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.bg
import timber.log.Timber

internal class FetchDataCoroutine(private val fragment: HomeDocumentsFragment) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // The flag is checked and set without suspending in between, so under the UI dispatcher a
        // second call that overlaps the first returns here.
        if (fragment.fetchingDocument) {
            Timber.d("fetching documents in progress...")
            return
        }
        fragment.fetchingDocument = true
        val result = bg {
            DocumentCenter.fetchDocuments(
                    DocumentListRequest(true, pageNumber = fragment.currentPageNumber, pageSize = fragment.PAGE_SIZE))
        }.await()
        Timber.d("total item count: ${result.first} new item count: ${result.second}")
        fragment.checkIfHasSynchronizedWithServer(result)
        fragment.fetchingDocument = false
        fragment.onRefreshCompleted(result.first)
    }
}
