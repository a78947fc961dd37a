/*
 * Builds the delete request: the current user's code plus the image ids, as JSON inside a single
 * jsonData form field.
 */
package com.zaltavio.hbzy.visit.model.celebration.apis

import com.zaltavio.hbzy.UserSession
import org.json.JSONArray
import org.json.JSONObject

/**
 * 删除图片请求参数
 */
class DeleteImagesRequest(private val imageIds: List<String>) {

    fun toParams(): Map<String, String> {
        val json = JSONObject()
        json.put("USER_CODE", UserSession.CurrentUser.getUserCode())
        val imagesJson = JSONArray()
        // Each id becomes its own IMG_ID object. An empty list still sends an empty IMG_LIST.
        imageIds.forEach {
            val active = JSONObject()
            active.put("IMG_ID", it)
            imagesJson.put(active)
        }
        json.put("IMG_LIST", imagesJson)

        return mapOf("jsonData" to json.toString())
    }
}
