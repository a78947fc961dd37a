package com.zaltavio.hbzy.visit.offline.ui

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.async
import org.jetbrains.anko.coroutines.experimental.Ref
import timber.log.Timber

/**
 * 分类页在界面协程里加载分类：后台取来并缓存，完成或失败时告诉仍在的页面
 */
class CoverLoader(val activity: Base64ImageCategoryListActivity, private val ref: Ref<Base64ImageCategoryListActivity>) {

    suspend fun invoke(scope: CoroutineScope) {
        if (!activity.fetchingData) activity.onFetchingData()
        try {
            async(CommonPool) { Base64ImageCategoryListActivityDClosure(this@CoverLoader).invoke(this) }.await()
            ref().onDataReady()
        } catch (t: Throwable) {
            Timber.e(t)
            ref().onFetchDataFailed()
        }
    }
}
