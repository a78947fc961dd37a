package com.ixvolio.mkdc.cordova.plugin

import org.apache.cordova.CallbackContext
import org.json.JSONObject
import timber.log.Timber

/**
 * 一个 H5 调用的应答：参数无效时回复错误；否则 reply 填写应答，
 * 要等 onActivityResult 的调用（replyAtOnActivityResult）这时不回复，由插件稍后回复
 */
abstract class CordovaApi(private val callbackContext: CallbackContext) {

    open fun isParametersValid(): Boolean = true

    abstract fun reply(replay: JSONObject): JSONObject?

    open fun replyAtOnActivityResult(): Boolean = false

    fun replay() {
        // Invalid parameters get an error reply, and reply is never called.
        if (!isParametersValid()) {
            callbackContext.error("invalid parameters")
            return
        }
        try {
            val result = reply(JSONObject())
            // When the answer comes from onActivityResult, reply's result is dropped here and the
            // plugin must answer later. A null result is sent as an empty object.
            if (!replyAtOnActivityResult()) {
                callbackContext.success(result ?: JSONObject())
            }
        } catch (e: Exception) {
            Timber.e(e)
            callbackContext.error(e.message)
        }
    }
}

/** 把键值回复给 H5 页面 */
fun send2H5(values: Map<String, Any?>, callbackContext: CallbackContext) {
    callbackContext.success(JSONObject(values))
}
