/*
 * Turns the image-list HTTP response into a success flag, a status code and a list of
 * Base64ImageData. All parsing runs in the constructor. If the response is unsuccessful or the
 * decrypted body is blank, the defaults stay in place: false, 0 and an empty list. Parse errors
 * are logged and not rethrown. Callers therefore only read isSuccessful and getImages afterwards.
 */
package com.zaltavio.hbzy.visit.model.celebration.apis

import com.ixmelor.android.HttpResponse2
import com.zaltavio.base.security.AseUtils
import com.zaltavio.hbzy.visit.image.Base64ImageData
import com.zaltavio.hbzy.visit.image.Base64ImageManager
import org.json.JSONObject
import timber.log.Timber

class FetchImagesResponse(okResult: HttpResponse2) {
    private var success: Boolean = false
    private var status: Int = 0

    private var images: MutableList<Base64ImageData> = mutableListOf()

    init {
        if (okResult.isSuccessful()) {
            val body = AseUtils.decrypt(okResult.getBody())
            if (body.isNotBlank()) {
                parseJson(body)
            }
        }
    }

    private fun parseJson(json: String) {
        try {
            val activeStatusResponseJson = JSONObject(json)
            this.success = activeStatusResponseJson.optBoolean("result")
            // When result is false, status and images keep their defaults.
            if (!this.success) return

            val imagesJson = activeStatusResponseJson.optJSONObject("json")
            this.status = imagesJson.optInt("STATUS")
            val imagesArrayJson = imagesJson.optJSONArray("IMG_LIST")
            if (imagesArrayJson.length() > 0) {
                (0..imagesArrayJson.length() - 1).map { imagesArrayJson.getJSONObject(it) }.forEach { imgJson ->
                    val imageId = imgJson.optString("IMG_ID")
                    // optString gives an empty string for a missing key, so absent fields do not
                    // throw.
                    val contentId = imgJson.optString("CONTENTID")
                    val data = imgJson.optString("IMG")
                    // Each image is tagged with the celebration cache key, the same one
                    // getUploadParams uses.
                    images.add(Base64ImageData(imageId, contentId, data, Base64ImageManager.CACHE_CELEBRATION))
                }
            }

        } catch (exception: Throwable) {
            // Catching Throwable keeps any parse error inside the constructor. Images added before
            // the error stay in the list.
            Timber.e(exception)
        }
    }

    fun getImages(): MutableList<Base64ImageData> = images

    fun isSuccessful(): Boolean = success

    override fun toString(): String {
        return "FetchImagesResponse(images count =${images.size}, success=$success, status=$status)"
    }


}
