/*
 * Builds the list-query params: a jsonData field whose JSON holds the current user's code and the
 * celebration id.
 */
package com.zaltavio.hbzy.visit.model.celebration.apis

import com.zaltavio.hbzy.UserSession
import org.json.JSONObject

class FetchImagesRequest(
        private val celebrationId: String) {

    fun toParams(): MutableMap<String, String> {
        val json = JSONObject()
        json.put("USER_CODE", UserSession.CurrentUser.getUserCode())
        json.put("CELEBRATION_ID", celebrationId)

        return mutableMapOf("jsonData" to json.toString())
    }
}
