package com.zaltavio.hbzy.visit.offline

import com.zaltavio.hbzy.gson
import com.zaltavio.hbzy.visit.model.VisitRestApi
import com.zaltavio.hbzy.visit.offline.db.ImageTaskInfo
import com.zaltavio.hbzy.visit.offline.db.ImageTaskObject

class StoreTaskConfigurer(private val imagePath: String, private val businessInfo: BusinessInfo) : (ImageTaskObject, String) -> Unit {
    override fun invoke(imageTask: ImageTaskObject, contentId: String) {
        imageTask.url = VisitRestApi.URL_UPLOAD_IMAGES
        val taskInfo = ImageTaskInfo(BusinessType.STORE.id, contentId, businessInfo.businessId, businessInfo.extra ?: "")
        taskInfo.cacheImageFile(imagePath)
        val json = gson().toJson(taskInfo)
        imageTask.taskInfo = json
    }

}
