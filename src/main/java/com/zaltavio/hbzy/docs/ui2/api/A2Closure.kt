package com.zaltavio.hbzy.docs.ui2.api

import kotlinx.coroutines.experimental.CoroutineScope

/**
 * Runs the document center's local cache refresh inside a background coroutine.
 */
class A2Closure {
    /**
     * The refresh runs on the calling coroutine's thread, not in bg.
     */
    suspend fun invoke(scope: CoroutineScope) {
        DocumentCenter.doFetchLatestDocumentsForHomepage()
    }
}
