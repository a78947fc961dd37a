/*
 * Starts the barcode scanner activity for a Cordova plugin and later sends the scanned value back
 * to the web page.
 */
package com.ixvolio.mkdc.cordova.plugin

import android.content.Intent
import com.zaltavio.hbzy.utils.BarcodeScanner
import org.apache.cordova.CallbackContext
import org.apache.cordova.CordovaInterface
import org.apache.cordova.CordovaPlugin
import org.json.JSONObject
import timber.log.Timber

class ScanBarcode(val callbackContext: CallbackContext, val cordova: CordovaInterface, val plugin: CordovaPlugin, val requestCode: Int) : CordovaApi(callbackContext) {

    /**
     * Returns null after starting the activity, since the answer can only be sent once the
     * activity result arrives through sendBarcode2H5.
     */
    override fun reply(replay: JSONObject): JSONObject? {
        val intent = BarcodeScanner.createIntent(cordova.activity)
        cordova.startActivityForResult(plugin, intent, requestCode)
        return null
    }


    /**
     * True marks this call as answered from the activity result rather than at once.
     */
    override fun replyAtOnActivityResult(): Boolean {
        return true
    }

    companion object {
        fun sendBarcode2H5(intent: Intent?, callbackContext: CallbackContext) {
            // A null intent sends an empty scanValue.
            var barcode: String = ""
            intent?.let { barcode = BarcodeScanner.readBarcode(it) }
            Timber.d("" + barcode+ "")
            send2H5(mapOf("scanValue" to barcode), callbackContext)
        }
    }
}
