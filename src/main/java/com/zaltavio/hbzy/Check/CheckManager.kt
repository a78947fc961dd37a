/*
 * Sends attendance records, face-match photos and customer-area queries to the server, each as a
 * form map posted with the signed-in user's employee code, and saves compressed copies of photos.
 * matchFace returns the server's img_id inside its result data, and CheckRecord2 carries an imgId
 * that goes into the submitted JSON for CHECK records. Server replies are JSON whose "result" flag
 * is read first, and any parse error becomes a failed result rather than an exception.
 */
package com.zaltavio.hbzy.Check

import android.os.Environment
import com.ixmelor.android.AppConfig
import com.ixmelor.android.util.ImageUtils2
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.appContext
import com.zaltavio.hbzy.post
import com.zaltavio.hbzy.map.MapLocation
import com.zaltavio.hbzy.map.ZaltavioLocationService
import com.zaltavio.hbzy.utils.ImageUtils
import com.zaltavio.hbzy.utils.OperationDataResult
import com.zaltavio.hbzy.utils.OperationResult
import org.json.JSONObject

object CheckManager {

    /**
     * Built once, when the object is first used, so the server address is read at that moment.
     */
    private val URL_COMMIT_RECORD = AppConfig.getServerUrl() + "remote/marketing/HBZYSALE/AM_ATTENDANCE_CLOCK_ADD/QUERY"

    /**
     * The returned value may be null, which CheckRecord2.isValid treats as invalid.
     */
    fun getCurrentLocation() : MapLocation? {
        val ls = ZaltavioLocationService.getInstance()
        return ls.location
    }

    /**
     * A non-successful HTTP response gives a generic failure; otherwise checkIfSuccess decides
     * from the body. The !! throws if the session holds no token.
     */
    fun commitCheckRecord(record: CheckRecord2) : OperationResult{
        val map = HashMap<String, String>()
        map["jsonData"] = record.toJsonData()
        map["empCode"] = UserSession.CurrentUser.getEmpCode()
        map["token"] = UserSession.CurrentUser.token!!

        val result = URL_COMMIT_RECORD.post(map)
        if (result.isSuccessful) {
            return checkIfSuccess(result.body)
        }
        return OperationResult(false, appContext.getString(R.string.prompt_commit_data_failed))
    }

    /**
     * 压缩图片，然后返回图片路径
     */
    fun compressPicture(path : String) : String {
        // The compressed copy goes into the public DCIM directory, not beside the source image.
        val aFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val aPath = aFile.path

        // The file name is the current time in milliseconds, for example 1700000000000.jpg.
        val aTime = System.currentTimeMillis()
        val aFileName = aTime.toString() + ".jpg"

        ImageUtils2.saveCompressedImage(path, aPath, aFileName)
        // The path is rebuilt from the same directory and name passed to saveCompressedImage, not
        // taken from its result.
        return aPath + "/" + aFileName
    }

    /**
     * 人脸验证
     * @param path 照片的本地地址
     * @param needUpload 是否需要上传人脸照片，true=上传， false=不上传
     */
    fun matchFace(epmCode : String, path: String, needUpload: Boolean) : OperationDataResult {
        // The employee code goes both into the URL and into the form field.
        val url = AppConfig.getServerUrl() + "remote/aipFace/match/" + epmCode

        // The photo is sent as a Base64 string inside the jsonData field.
        val imageSource = ImageUtils.imageAsBase64(path)
        val aJsonObject = JSONObject()
        aJsonObject.put("photo", imageSource)

        val aMap = HashMap<String, String>()
        aMap["jsonData"] = aJsonObject.toString()
        aMap["empCode"] = epmCode
        aMap["needUpload"] = needUpload.toString()

        val aResult = url.post(aMap)
        val resultData = JSONObject()
        // The HTTP status code is stored before any checks, so every returned result carries it,
        // including failures.
        resultData.put("statusCode", aResult.statusCode)

        if (aResult.isSuccessful) {
            try {
                val json = JSONObject(aResult.body)

                resultData.put("img_id", json.optString("img_id"))

                // A missing "result" key reads as false, so the match counts as failed.
                val result = json.optBoolean("result")
                val msg = json.optString("msg")

                return OperationDataResult(result, msg, resultData)
            } catch (e : Throwable) {
                // Any parse error still returns resultData, so the caller keeps the status code.
                return OperationDataResult(false, appContext.getString(R.string.prompt_parse_json_failed), resultData)
            }
        }
        return OperationDataResult(false, "人脸验证失败", resultData)
    }

    /**
     * A success needs two things: the outer "result" flag must be true, and the inner "json"
     * object's STATUS must differ from "1". For example, STATUS "0" gives success and STATUS "1"
     * gives failure, with STATUS_DESC as the message either way.
     */
    private fun checkIfSuccess(json: String) : OperationResult {
        try {
            val response = JSONObject(json)
            if (response.optBoolean("result")) {
                val data = response.optJSONObject("json")

                val result = "1" != data.optString("STATUS")
                val msg = data.optString("STATUS_DESC")
                return OperationResult(result, msg)
            }
            return OperationResult(false, appContext.getString(R.string.prompt_http_request_failed))
        } catch (e : Throwable) {
            return OperationResult(false, appContext.getString(R.string.prompt_parse_json_failed))
        }
    }

    /**
     * 查询客户列表
     */
    fun queryUserCustomer(epmCode: String): List<String> {
        // Any failure gives an empty or partly filled list, never an exception.
        val result = ArrayList<String>()

        // The URL uses the epmCode argument, while the form field uses the session user's code.
        val url = AppConfig.getServerUrl() + "remote/userArea/area/" + epmCode
        val map = HashMap<String, String>()
        map["empCode"] = UserSession.CurrentUser.getEmpCode()

        val rResult = url.post(map)
        if (rResult.isSuccessful) {
            try {
                val json = JSONObject(rResult.body)
                if (json.optBoolean("result")) {
                    val data = json.getJSONObject("data")
                    val users = data.getJSONArray("rows")

                    // The loop collects CUST_NAME in row order. With an empty rows array the range
                    // 0..-1 runs no iterations.
                    for (index in 0..(users.length() - 1)) {
                        val jsonItem = users.get(index) as JSONObject

                        val name = jsonItem.getString("CUST_NAME")
                        result.add(name)
                    }
                }
            } catch (e : Throwable) {

            } finally {
                // Because finally returns the list, names added before an exception are kept.
                return result
            }
        }
        return result
    }
}
