/*
 * Answers a Cordova call with whether any image for a business is still uploading, put under
 * "result" as "1" or "0". Argument 0 is the business id and argument 1 the user id; a parse
 * failure is only logged.
 */
package com.ixvolio.mkdc.cordova.plugin

import com.zaltavio.hbzy.visit.offline.OfflineCoverRepository
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaArgs
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class QueryIfHasAnyUploadingImage(cordovaArgs: CordovaArgs, callbackContext: CallbackContext) :
        CordovaApi(callbackContext) {

    private var businessId: String? = null
    private var userId: String? = null

    init {
        parseArguments(cordovaArgs)
    }

    private fun parseArguments(args: CordovaArgs) {
        try {
            businessId = args.getString(0)
            userId = args.getString(1)
        } catch (e: Throwable) {
            Timber.d(e)
        }
    }

    override fun isParametersValid(): Boolean {
        // Both ids must be non-empty, although only businessId is used in the reply.
        return !userId.isNullOrEmpty() && !businessId.isNullOrEmpty()
    }

    @Throws(JSONException::class)
    override fun reply(replay: JSONObject): JSONObject {
        // The flag comes from OfflineCoverRepository for the business id alone.
        replay.put("result", if (OfflineCoverRepository.hasUploadingImage(businessId!!)) "1" else "0")
        return replay
    }


}
