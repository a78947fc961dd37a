package com.ixvolio.mkdc.cordova.plugin

import com.ixmelor.android.HttpResponse2
import org.apache.cordova.CallbackContext
import org.json.JSONObject

/**
 * H5 发起的 http 请求的应答：成功时把响应内容交给 H5，否则回复状态码和原因
 * （statusCode 为 HttpResponse2.NETWORK_UNAVAILABLE 时网络不可用）
 */
class HttpResponseParams @JvmOverloads constructor(val statusCode: Int, val url: String,
                                                   val body: String? = null, val message: String? = null) {

    constructor(response: HttpResponse2, url: String) :
            this(response.statusCode, url, response.body, response.message)

    fun reply(callbackContext: CallbackContext) {
        // Any 2xx status counts as success. A null body is sent as "".
        if (statusCode in 200..299) {
            callbackContext.success(body ?: "")
        } else {
            // The error is an object with code, url and message. For NETWORK_UNAVAILABLE the
            // message is replaced by a fixed text.
            callbackContext.error(JSONObject().put("code", statusCode).put("url", url)
                    .put("message", if (statusCode == HttpResponse2.NETWORK_UNAVAILABLE) "当前网络不可用" else message ?: ""))
        }
    }

    override fun toString(): String = "HttpResponseParams{code=$statusCode, url='$url', message='$message', body='$body'}"
}
