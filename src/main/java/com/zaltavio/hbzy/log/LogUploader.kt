package com.zaltavio.hbzy.log

import com.ixmelor.android.AppConfig
import com.ixmelor.android.HttpUtils
import com.ixmelor.android.prestruction.PreInstructionRepository
import com.ixmelor.android.prestruction.log.FileLogger
import com.zaltavio.hbzy.UserSession
import okhttp3.Call
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/** Uploads the app's log file when the user's pre-instruction names an upload address. */
object LogUploader {

    fun upload() {
        val address = PreInstructionRepository.getInstance().preInstructionData?.uploadLogAddress
        val file = FileLogger.getLogFile()
        // No upload without an address or an existing log file.
        if (address == null || address.isEmpty() || !file.exists()) {
            return
        }
        // A relative address is appended to the base URL.
        val url = if (address.startsWith("http")) address else AppConfig.getBaseUrl() + address
        // A null token is sent as an empty string.
        val params = hashMapOf("empCode" to UserSession.empCode, "token" to (UserSession.token ?: ""))
        HttpUtils.uploadFiles(url, params, "file", listOf(file.path), object : HttpUtils.TransferCallback {
            // Any result other than 1, a null body or a body that is not JSON keeps the file for a
            // later upload.
            override fun onSuccess(reqId: Int, response: String?) {
                // the server keeps the log: start a new one
                if (response != null && (try { JSONObject(response).optInt("result") } catch (e: JSONException) { 0 }) == 1) {
                    file.delete()
                }
            }

            override fun onProgress(reqId: Int, total: Long, percentage: Int) {}

            override fun onFailure(reqId: Int, request: Call?, e: Exception?) {
                Timber.e(e, "log upload failed")
            }
        })
    }
}
