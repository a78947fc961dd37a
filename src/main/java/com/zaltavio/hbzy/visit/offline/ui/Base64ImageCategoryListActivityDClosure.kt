/*
 * Performs the cover load for a CoverLoader by reading businessInfo from the loader's activity and
 * returning the list that OfflineCoverRepository.loadCovers produces.
 */
package com.zaltavio.hbzy.visit.offline.ui

import com.zaltavio.hbzy.visit.offline.OfflineCoverRepository
import com.zaltavio.hbzy.visit.offline.db.CoverCacheObject
import kotlinx.coroutines.experimental.CoroutineScope

class Base64ImageCategoryListActivityDClosure(private val coverLoader: CoverLoader) {

    suspend fun invoke(scope: CoroutineScope): List<CoverCacheObject> {
        return OfflineCoverRepository.loadCovers(coverLoader.activity.businessInfo)
    }
}
