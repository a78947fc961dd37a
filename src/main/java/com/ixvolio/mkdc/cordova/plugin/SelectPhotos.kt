/*
 * Lets a Cordova page ask for photos. The constructor turns two integer arguments into a count.
 * reply stores that count in the shared MAX_COUNT, opens an ItemChoseDialog for a result under
 * requestCode, and returns null. Chosen images go back through sendImages2H5, which sends the
 * files that exist as data URLs under the key imgArray.
 */
package com.ixvolio.mkdc.cordova.plugin

import android.content.Intent
import com.blankj.utilcode.util.FileUtils
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.contact.ItemChoseDialog
import com.zaltavio.hbzy.visit.model.ImageCache
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaArgs
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

class SelectPhotos(
        cordovaArgs: CordovaArgs,
        callbackContext: CallbackContext,
        val cordova: CordovaInterface,
        val plugin: CordovaPlugin,
        val requestCode: Int
) : CordovaApi(callbackContext) {

    companion object {
        /**
         * Mutable and shared by every instance; each reply call overwrites it with that request's
         * count.
         */
        var MAX_COUNT = 0

        fun sendImages2H5(imagePath: String, callbackContext: CallbackContext) {
            sendImages2H5(listOf(imagePath), callbackContext)
        }

        fun sendImages2H5(imagePaths: List<String>, callbackContext: CallbackContext) {
            doAsync {
                val array = JSONArray()
                // Indexes come from the filtered list, so a missing file leaves no gap in the
                // array.
                imagePaths.map().forEachIndexed { index, image ->
                    array.put(index, image)
                }
                Timber.d("send ${array.length()} images to h5")
                // The array is built on the background thread, and only the success callback runs
                // on the UI thread.
                uiThread {
                    val obj = JSONObject()
                    obj.put("imgArray", array)
                    callbackContext.success(obj)
                }
            }
        }

        // Keeps only existing files and converts each path for the H5 page
        private fun List<String>.map(): List<String> {
            return this.filter { FileUtils.isFileExists(it) }
                    .map { ImageCache.toDataUrl(it) }
        }
    }

    private var count: Int = 0

    init {
        parseArguments(cordovaArgs)
    }

    private fun parseArguments(args: CordovaArgs) {
        try {
            val min = args.getInt(0)
            val max = args.getInt(1)
            // For example, min 2 and max 9 give 7; equal values or a failed read leave 0, which
            // isParametersValid rejects.
            count = max - min
        } catch (e: Throwable) {
            Timber.d(e)
        }
    }

    override fun isParametersValid(): Boolean {
        return count > 0
    }

    override fun reply(replay: JSONObject): JSONObject? {
        MAX_COUNT = count
        imageOptions()
        return null
    }

    private fun imageOptions() {
        val i = Intent(cordova.activity, ItemChoseDialog::class.java)
        i.putExtra(ItemChoseDialog.EXTRA_ARRAY_RES_ID, R.array.upload_image_options)
        cordova.startActivityForResult(plugin, i, requestCode)
    }

    override fun replyAtOnActivityResult(): Boolean {
        // XXX 延迟回复
        return true
    }
}
