package com.zaltavio.hbzy.visit.offline.db

import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.gson
import com.zaltavio.hbzy.visit.model.ImageCache
import com.zaltavio.hbzy.visit.offline.BusinessType
import com.zaltavio.hbzy.visit.offline.OfflineUploadManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * 一个离线上传任务的内容（以 JSON 存在 ImageTaskObject.taskInfo）：业务类型、图片编号、业务编号与附加信息（门店陈列的图片分类）；
 * 图片文件缓存在拜访缓存目录，提交时转成 base64
 */
class ImageTaskInfo(val businessType: Int, val contentId: String, val businessId: String, val extra: String = "") : Base64ImageFile {

    /**
     * The task's image lives in the visit cache folder, named by contentId.
     */
    override fun getCacheDir(): String = OfflineUploadManager.visitCacheRoot()

    override fun getCacheId(): String = contentId

    /**
     * The file is read and encoded when the task is submitted, so it must still exist then.
     */
    override fun getBase64String(): String = ImageCache.toDataUrl(getLocalPath())

    override fun hasImage(): Boolean = hasCached()

    /** 提交的表单参数：门店陈列同 MIM_INQUIRY_VISIT_IMG_BATCH_UPDATE，喜庆活动同 MIM_CELEBRATION_IMG_SAVE */
    fun toParams(): MutableMap<String, String> {
        val json = JSONObject()
        json.put("USER_CODE", UserSession.CurrentUser.getUserCode())
        // Celebration tasks send MAINID and TYPE "1". Other types send INQUIRY_ID and take
        // IMG_TYPE from extra.
        if (businessType == BusinessType.CELEBRATION.getId()) {
            json.put("MAINID", businessId)
            json.put("TYPE", "1")
        } else {
            json.put("INQUIRY_ID", businessId)
            json.put("IMG_TYPE", extra)
        }
        // Each task carries exactly one image.
        json.put("IMG_OBJ", JSONArray().put(JSONObject().put("ID", contentId).put("IMG", getBase64String())))
        // The whole JSON goes as the single form field "jsonData".
        return mutableMapOf("jsonData" to json.toString())
    }

    companion object {
        fun fromJson(json: String): ImageTaskInfo = gson().fromJson(json, ImageTaskInfo::class.java)
    }
}
