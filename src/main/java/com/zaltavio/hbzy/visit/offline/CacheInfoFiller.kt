/*
 * Copies a BusinessInfo's id, type and address onto an ImageCacheObject, matching the
 * fillCacheInfo slot of ImageTaskSaveTransaction; businessType and businessTypeCode both get the
 * type's enum name.
 */
package com.zaltavio.hbzy.visit.offline

import com.zaltavio.hbzy.visit.offline.db.ImageCacheObject

object CacheInfoFiller : (ImageCacheObject, BusinessInfo) -> Unit {
    override fun invoke(receiver: ImageCacheObject, businessInfo: BusinessInfo) {
        receiver.businessId = businessInfo.businessId
        receiver.businessType = businessInfo.businessType.name
        receiver.businessTypeCode = businessInfo.businessType.name
        receiver.businessTypeDisplayName = businessInfo.businessType.getDisplayName()
        receiver.address = businessInfo.address
    }

}
