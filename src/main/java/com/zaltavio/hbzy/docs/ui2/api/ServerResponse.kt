package com.zaltavio.hbzy.docs.ui2.api

import org.json.JSONObject

/**
 * 服务器对保存操作的回答：{"result": "1"} 为成功
 */
class ServerResponse(body: String?) {
    private val result: String? = try {
        // A null body is parsed as "" and fails. optString gives "" for a missing key, which also
        // fails.
        JSONObject(body ?: "").optString("result")
    } catch (e: Throwable) {
        // Any parse error counts as failure.
        null
    }

    fun isSuccessful(): Boolean = result == "1"
}
