package com.zaltavio.hbzy.visit.offline

import com.zaltavio.hbzy.visit.model.VisitImageApi
import com.zaltavio.hbzy.visit.offline.db.CoverCacheObject
import io.realm.Realm
import io.realm.RealmResults

/**
 * 业务的图片分类（封面）：从接口 MIM_INQUIRY_VISIT_IMGTYPE_LIST 取来缓存在本地，界面显示本地缓存
 */
object OfflineCoverRepository {

    fun findCovers(realm: Realm, businessInfo: BusinessInfo): RealmResults<CoverCacheObject> =
            ImageCachesManager.queryCovers(realm, businessInfo)

    /** 取业务的分类并缓存，每个分类的首张图片作封面；取不到时抛出异常 */
    fun loadCovers(businessInfo: BusinessInfo): List<CoverCacheObject> {
        val result = VisitImageApi.queryHomepageImages(businessInfo.businessId)
        if (result == null || !result.isSuccessful) throw IllegalStateException("fetch covers failed")
        // A null image list gives no covers, and the empty list is still saved.
        val covers = (result.images ?: emptyList()).map { info ->
            if (info.hasImage()) info.cacheImageToFile()
            // The key is businessId + "_" + categoryId, for example "B1_3", so the same category
            // under two businesses gets separate rows.
            CoverCacheObject(businessInfo.businessId + "_" + info.categoryId, businessInfo.businessId, info.categoryId,
                    info.categoryName ?: "", if (info.hasCached()) info.imagePath else "")
        }
        ImageCachesManager.saveCovers(covers)
        return covers
    }

    fun hasUploadingImage(businessId: String): Boolean = OfflineUploadManager.hasUploadingImage(businessId)
}
