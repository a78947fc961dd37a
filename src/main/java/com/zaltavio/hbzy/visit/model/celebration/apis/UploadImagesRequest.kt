/*
 * Serialises an upload into one jsonData field. It holds the activity id as MAINID, the current
 * user's code, a TYPE defaulting to "1", and an IMG_OBJ array. That array pairs each image's
 * base64 content with its id.
 */
package com.zaltavio.hbzy.visit.model.celebration.apis

import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.visit.image.Base64ImageData
import org.json.JSONArray
import org.json.JSONObject

class UploadImagesRequest(val activityId: String, val images: List<Base64ImageData>, val activityType: String = "1") {
    /**
     * 生成参数
     */
    fun toParams(): MutableMap<String, String> {
        var json = JSONObject()
        json.put("MAINID", activityId)
        json.put("USER_CODE", UserSession.CurrentUser.getUserCode())
        json.put("TYPE", activityType)

        var jsonArray = JSONArray()
        // Array entries keep the order of the images list.
        for (imageData in images) {
            var jsonImg = JSONObject()
            jsonImg.put("IMG", imageData.base64Content)
            jsonImg.put("ID", imageData.id)
            jsonArray.put(jsonImg)
        }
        json.put("IMG_OBJ", jsonArray)

        return mutableMapOf("jsonData" to json.toString())
    }
}
