/*
 * Runs AppCache.fetchApps on a background thread, one run at a time, using
 * AppDao.isQueryInProgress as a shared flag so a call made during a run returns at once.
 */
package com.zaltavio.hbzy.database.app

import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.bg
import timber.log.Timber

internal class FetchAppsCoroutine {

    /**
     *  在后台拉取应用列表，已在拉取中则直接返回
     */
    suspend fun invoke(receiver: CoroutineScope) {

        val inProgress = AppDao.isQueryInProgress

        if (inProgress) {
            Timber.d("fetching app in progress...")
            return
        }

        AppDao.isQueryInProgress = true

        val deferred = bg {
            // Errors are logged and swallowed, so await returns normally and the flag is cleared.
            try {
                Timber.d("fetchApps success ? ${AppCache.fetchApps()}")
            } catch (e: Throwable) {
                Timber.e(e)
            }
        }

        deferred.await()

        AppDao.isQueryInProgress = false
    }
}
