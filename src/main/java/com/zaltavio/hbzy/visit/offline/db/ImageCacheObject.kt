package com.zaltavio.hbzy.visit.offline.db

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.io.File

/**
 * 缓存在本地的图片；不可见的图片文件改名隐藏
 */
open class ImageCacheObject(@PrimaryKey var contentId: String = "",
                            var fileLength: Long = 0,
                            var path: String = "",
                            var businessId: String = "",
                            var menuId: String? = null,
                            var createdAt: Long = System.currentTimeMillis(),
                            var visible: Boolean = true,
                            var uploaded: Boolean = false,
                            var businessType: String = "",
                            var businessTypeCode: String = "",
                            var businessTypeDisplayName: String = "",
                            var address: String = "",
                            var extraEmpty: Boolean = true,
                            var remark: String = "") : RealmObject() {

    /** 图片在本地的全路径 */
    var localPath: String
        get() = path
        set(value) { path = value }

    /**
     * The hidden file has the same path with ".hidden" appended, for example "a.jpg.hidden".
     */
    private fun hiddenPath() = "$path.hidden"

    fun hideFile() {
        // The rename result is ignored. While hidden, the file at path is gone, so isUploadable is
        // false.
        File(path).renameTo(File(hiddenPath()))
    }

    fun restoreFile() {
        // Reverses hideFile. Nothing happens if no hidden file exists.
        File(hiddenPath()).renameTo(File(path))
    }

    /** 尚未上传且图片文件还在 */
    val isUploadable: Boolean
        get() = !uploaded && File(path).exists()
}
