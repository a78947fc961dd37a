/*
 * Turns the Cordova argument list into a request URL and a string map of parameters, parsed once
 * in the constructor. Argument 0 is the URL and argument 1 a JSON object whose keys and values are
 * copied as strings. Any failure while parsing is only logged, and whatever was read before it is
 * kept.
 */
package com.ixvolio.mkdc.cordova.plugin

import android.text.TextUtils
import org.apache.cordova.CordovaArgs
import timber.log.Timber

class HttpRequestParams(args: CordovaArgs) {
    var url: String? = null
        private set
    var params: MutableMap<String, String>? = null
        private set

    init {
        parseArguments(args)
    }

    private fun parseArguments(args: CordovaArgs) {
        try {
            url = args.getString(0)
            url?.let {
                // Every /hbzy/remote/ segment becomes /hbzy_access/remote/; a URL without it
                // passes through unchanged.
                url = it.replace("/hbzy/remote/", "/hbzy_access/remote/")
            }

            val paramsJson = args.getJSONObject(1)
            if (paramsJson != null) {
                val jsonArray = paramsJson.names()
                if (jsonArray != null && jsonArray.length() > 0) {
                    // The map is created only when the object has at least one key, so an empty
                    // object leaves params null rather than empty.
                    params = hashMapOf()
                    for (i in 0..(jsonArray.length() - 1)) {
                        val key = jsonArray.getString(i)
                        val value = paramsJson.getString(key)
                        if (key != null && value != null) {
                            params!![key] = value
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            Timber.d(e)
        }
    }

    fun isValid(): Boolean {
        // Only the URL decides validity, so null params still count as valid.
        return !TextUtils.isEmpty(url)
    }

    override fun toString(): String {
        return "HttpRequestParams{" +
                "url='" + url + '\''.toString() +
                ", params=" + paramsToString() +
                '}'.toString()
    }

    private fun paramsToString(): String {
        // Each entry is followed by a comma in map iteration order, so a=1 and b=2 give
        // "a=1,b=2,"; null params give an empty string.
        if (params != null) {
            val sb = StringBuilder()
            for ((key, value) in params.orEmpty()) {
                sb.append("$key=$value,")
            }
            return sb.toString()
        }
        return ""
    }
}
