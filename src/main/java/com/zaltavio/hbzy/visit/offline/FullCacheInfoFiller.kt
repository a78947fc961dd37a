/*
 * Does what CacheInfoFiller does, and also copies the remark and flags whether extra is empty.
 */
package com.zaltavio.hbzy.visit.offline

import com.zaltavio.hbzy.visit.offline.db.ImageCacheObject

object FullCacheInfoFiller : (ImageCacheObject, BusinessInfo) -> Unit {
    override fun invoke(receiver: ImageCacheObject, businessInfo: BusinessInfo) {
        receiver.businessType = businessInfo.businessType.name
        receiver.businessId = businessInfo.businessId
        receiver.businessTypeCode = businessInfo.businessType.name
        receiver.businessTypeDisplayName = businessInfo.businessType.getDisplayName()
        receiver.address = businessInfo.address
        // True only for an empty string; a null extra yields false.
        receiver.extraEmpty = businessInfo.extra == ""
        receiver.remark = businessInfo.remark
    }

}
