/*
 * Supplies the external cache folder for base64 images and turns local image paths into
 * Base64ImageData records. Reading cacheRoot creates the folder if needed before returning its
 * path. convertTo encodes each file through ImageCache and tags every record with the caller's
 * relative path.
 */
package com.zaltavio.hbzy.visit.image

import com.blankj.utilcode.util.FileUtils
import com.zaltavio.hbzy.AppCacheManager
import com.zaltavio.hbzy.visit.model.ImageCache
import java.io.File
import java.util.UUID

object Base64ImageManager{
    val cacheRoot: String
        get() {
            ensureCacheRoot()
            return CACHE_DIR_ROOT
        }

    /**
     * Built on first use from the app's external cache root, and it ends with a separator so file
     * names can be appended directly.
     */
    private val CACHE_DIR_ROOT: String by lazy {
        AppCacheManager.APP_EXTERNAL_CACHE_ROOT + "${File.separator}base64_caches${File.separator}"
    }

    val CACHE_CELEBRATION = "celebration"
    val CACHE_SHOPS = "shops"

    private fun ensureCacheRoot(): Boolean{
        return FileUtils.createOrExistsDir(CACHE_DIR_ROOT)
    }

    /**
     * Output order matches input, and an empty list gives an empty result. Each entry gets a fresh
     * random UUID, so converting the same path twice gives two records with different ids.
     */
    fun convertTo(relativePath: String, imagePaths: List<String>): List<Base64ImageData>{
        val r = mutableListOf<Base64ImageData>()
        imagePaths.forEach {
            val base64 = ImageCache.toDataUrl(it)
            val imageId = UUID.randomUUID().toString()
            r.add(Base64ImageData(imageId = imageId, data = base64, from = relativePath))
        }
        return r
    }
}
