/*
 * Points an ImageTaskObject at the celebration save endpoint and stores, as JSON, an ImageTaskInfo
 * holding the celebration type id, content id and business id.
 */
package com.zaltavio.hbzy.visit.offline

import com.ixmelor.android.AppConfig
import com.zaltavio.hbzy.gson
import com.zaltavio.hbzy.visit.offline.db.ImageTaskInfo
import com.zaltavio.hbzy.visit.offline.db.ImageTaskObject

class CelebrationTaskConfigurer(private val imagePath: String, private val businessInfo: BusinessInfo) : (ImageTaskObject, String) -> Unit {
    override fun invoke(imageTask: ImageTaskObject, contentId: String) {
        imageTask.url = "${AppConfig.getServerUrl()}remote/retailers/HBZYSALE/MIM_CELEBRATION_IMG_SAVE/QUERY"
        val taskInfo = ImageTaskInfo(BusinessType.CELEBRATION.getId(), contentId, businessInfo.businessId)
        // Must come before toJson so whatever it records on taskInfo reaches the stored JSON.
        taskInfo.cacheImageFile(imagePath)
        val json = gson().toJson(taskInfo)
        imageTask.taskInfo = json
    }

}
