/*
 * Reads, uploads and deletes celebration images through three remote endpoints. All three URLs are
 * built from AppConfig.getHttpRoot(). Fetch and delete each build a request object and send its
 * params with HttpUtils.post3. For fetch, the HTTP response goes to FetchImagesResponse, which
 * decrypts and parses it. For delete, this object decrypts the body itself with AseUtils. Upload
 * is not sent from here: getUploadParams only prepares the images, the URL and the params for the
 * caller to post.
 */
package com.zaltavio.hbzy.visit.model.celebration

import com.ixmelor.android.AppConfig
import com.zaltavio.base.security.AseUtils
import com.ixmelor.android.HttpUtils
import com.zaltavio.hbzy.visit.image.Base64ImageData
import com.zaltavio.hbzy.visit.image.Base64ImageManager
import com.zaltavio.hbzy.visit.model.OperateImagesResult
import com.zaltavio.hbzy.visit.model.celebration.apis.DeleteImagesRequest
import com.zaltavio.hbzy.visit.model.celebration.apis.FetchImagesRequest
import com.zaltavio.hbzy.visit.model.celebration.apis.FetchImagesResponse
import com.zaltavio.hbzy.visit.model.celebration.apis.UploadImagesRequest

object CelebrationRestApi {
    /**
     * Read once, when the object is first used, so every endpoint URL below is fixed from then on.
     */
    private val HTTP_URL_ROOT = AppConfig.getHttpRoot()

    private val URL_FETCH_IMAGES = HTTP_URL_ROOT + "remote/retailers/HBZYSALE/MIM_CELEBRATION_IMG_LIST/QUERY"
    private val URL_UPLOAD_IMAGES = HTTP_URL_ROOT + "remote/retailers/HBZYSALE/MIM_CELEBRATION_IMG_SAVE/QUERY"
    private val URL_DELETE_IMAGES = HTTP_URL_ROOT + "remote/retailers/HBZYSALE/MIM_CELEBRATION_IMG_DELETE/QUERY"

    /**
     * 获取喜报图片列表
     */
    fun fetchImages(celebrationId: String): FetchImagesResponse {
        val request = FetchImagesRequest(celebrationId)
        // The params map holds a single jsonData entry that carries the request JSON.
        val httpResponse = HttpUtils.post3(URL_FETCH_IMAGES, request.toParams())

        // FetchImagesResponse does its own decrypting and parsing. A failed HTTP call gives
        // isSuccessful false and an empty image list rather than throwing.
        val result = FetchImagesResponse(httpResponse)
        if (result.isSuccessful()) {
            result.getImages().forEach { }
        }
        return result
    }

    /**
     * 构造图片上传接口请求参数
     */
    fun getUploadParams(activityId: String, imagePaths: List<String>):
            Triple<List<Base64ImageData>, String, MutableMap<String, String>> {
        // Image files at imagePaths are converted to Base64ImageData under the celebration cache
        // key before the request serialises them.
        val request = UploadImagesRequest(activityId, Base64ImageManager.convertTo(Base64ImageManager.CACHE_CELEBRATION, imagePaths))
        // The Triple holds, in order, the converted images, the upload URL and the params. The
        // caller gets everything it needs to post the upload.
        return Triple(request.images, URL_UPLOAD_IMAGES, request.toParams())
    }

    /**
     * 删除图片
     */
    fun deleteImages(imageIds: List<String>): OperateImagesResult? {
        val request = DeleteImagesRequest(imageIds)
        val httpResponse = HttpUtils.post3(URL_DELETE_IMAGES, request.toParams())

        // Null is returned only when the HTTP response is not successful. A successful body is
        // decrypted and handed to OperateImagesResult.parseJson.
        if (httpResponse.isSuccessful()) {
            return OperateImagesResult.parseJson(AseUtils.decrypt(httpResponse.getBody()))
        }
        return null
    }
}
