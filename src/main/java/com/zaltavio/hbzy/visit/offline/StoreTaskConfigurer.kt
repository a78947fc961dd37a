/*
 * Points an ImageTaskObject at the store image upload url and stores, as JSON, an ImageTaskInfo
 * with the store type id, content id, business id and extra.
 */
package com.zaltavio.hbzy.visit.offline

import com.zaltavio.hbzy.gson
import com.zaltavio.hbzy.visit.model.VisitImageApi
import com.zaltavio.hbzy.visit.offline.db.ImageTaskInfo
import com.zaltavio.hbzy.visit.offline.db.ImageTaskObject

class StoreTaskConfigurer(private val imagePath: String, private val businessInfo: BusinessInfo) : (ImageTaskObject, String) -> Unit {
    override fun invoke(imageTask: ImageTaskObject, contentId: String) {
        imageTask.url = VisitImageApi.uploadImagesUrl
        // A null extra is sent as an empty string.
        val taskInfo = ImageTaskInfo(BusinessType.STORE.getId(), contentId, businessInfo.businessId, businessInfo.extra ?: "")
        taskInfo.cacheImageFile(imagePath)
        val json = gson().toJson(taskInfo)
        imageTask.taskInfo = json
    }

}
