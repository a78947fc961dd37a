/*
 * Loads a document list in the background and gives it to the activity, then loads a second list
 * and, if it differs, resets the index to zero and shows it.
 */
package com.zaltavio.hbzy

import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.bg

class LoadDocuments constructor(val activity: DocumentsWithNavigationActivity) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Show the first list right away, then replace it only if the reloaded list differs
        val oldDocuments = bg(DocumentsWithNavigationActivityDClosure(this)).await()
        activity.updateDocuments(oldDocuments)
        val documents = bg(ReloadDocuments(this)).await()
        // A null reload keeps the first list; otherwise lists differ by size or by comma-joined
        // text.
        if (documents != null && (documents.size != oldDocuments.size || documents.joinToString(",") != oldDocuments.joinToString(","))) {
            activity.resetDocumentIndex(0)
            activity.updateDocuments(documents)
        }
    }
}
