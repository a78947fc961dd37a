package com.zaltavio.hbzy.database.app

import kotlinx.coroutines.experimental.CoroutineScope
import org.jetbrains.anko.coroutines.experimental.bg
import timber.log.Timber

internal class FetchAppsCoroutine : suspend (CoroutineScope) -> Unit {

    /**
     *  在后台拉取应用列表，已在拉取中则直接返回
     */
    override suspend fun invoke(receiver: CoroutineScope) {

        val inProgress = AppDao.isQueryInProgress

        if (inProgress) {
            Timber.a("fetching app in progress...")
            return
        }

        AppDao.isQueryInProgress = true

        val deferred = bg {
            try {
                Timber.a("fetchApps success ? ${AppCache.fetchApps()}")
            } catch (e: Throwable) {
                Timber.b(e)
            }
        }

        deferred.await()

        AppDao.isQueryInProgress = false
    }
}
