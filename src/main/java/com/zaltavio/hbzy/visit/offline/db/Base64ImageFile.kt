/*
 * Implementers supply a cache directory, a cache id and a base64 image string, and the default
 * methods turn these into a local image file. The file path is derived from the directory and id.
 * The file is filled either by copying an existing file or by decoding the base64 payload. Both
 * write paths first check hasCached, so an existing file is never overwritten. deleteCache removes
 * the file.
 */
package com.zaltavio.hbzy.visit.offline.db

import android.net.Uri
import com.blankj.utilcode.util.FileUtils
import com.ixmelor.android.util.FileUtils2
import com.zaltavio.hbzy.visit.model.ImageCache
import timber.log.Timber
import java.io.File

/**
 * 可以转为base64图片
 */

interface Base64ImageFile {

    fun getCacheDir(): String

    fun getCacheId(): String

    /**
     * base64字符串
     */
    fun getBase64String(): String

    fun hasImage(): Boolean

    /**
     * 图片在本地的全路径
     */
    fun getLocalPath(): String {
        // For example, directory "/a/cache" and id "x1" give "/a/cache/x1".
        return getCacheDir() + File.separator + getCacheId()
    }

    fun hasCached() = FileUtils.isFileExists(getLocalPath())

    /**
     * 图片文件的Uri
     */
    fun getUriString(): String = Uri.fromFile(File(getLocalPath())).toString()

    /**
     * 缓存图片到本地
     */
    fun cacheImageFile(imagePath: String) {
        // Skips the copy when the target already exists or the source is not a regular file, so
        // repeated calls do no extra work.
        if (!hasCached() && FileUtils.isFile(imagePath)) {
            FileUtils.copy(imagePath, getLocalPath())
        }
    }

    /**
     * Returns true if the file already exists or the decoded bytes were written. Returns false
     * when there is no payload or decoding gives null. Any thrown error is logged and also yields
     * false.
     */
    fun cacheImageToFile(): Boolean {
        if (hasCached())
            return true

        try {
            val imageBytes = convertBase64Image2ByteArray()
            if (imageBytes != null) {
                // The directory is created first because the bytes are written straight to the
                // full file path.
                FileUtils.createOrExistsDir(getCacheDir())
                return FileUtils2.writeBytes(File(getLocalPath()), imageBytes)
            }
        } catch (ex: Throwable) {
            Timber.e(ex)
        }

        return false
    }

    fun deleteCache() {
        FileUtils.delete(getLocalPath())
    }

    private fun convertBase64Image2ByteArray(): ByteArray? {
        val base64Image = getBase64String()

        if (!base64Image.isNullOrBlank()) {
            // Only the text after the marker is decoded, so "data:image/png;base64,AAAA" yields
            // "AAAA" and the media type is ignored.
            val beginIndex = base64Image.indexOf(";base64,")
            if (beginIndex != -1) {
                val imageBase64 = base64Image.substring(beginIndex + ";base64,".length)

                return ImageCache.decodeBase64(imageBase64)
            }
        }

        return null
    }

}
