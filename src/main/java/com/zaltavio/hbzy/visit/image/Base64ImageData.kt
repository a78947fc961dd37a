package com.zaltavio.hbzy.visit.image

import com.zaltavio.hbzy.visit.model.ImageInfo
import com.zaltavio.hbzy.visit.offline.db.Base64ImageFile

/**
 * 一张 base64 图片（data URL）：接口返回或待上传的图片，缓存在 Base64ImageManager 的 from 目录下
 */
class Base64ImageData(val imageId: String = "", val contentId: String = "", val data: String = "", val from: String = "") : Base64ImageFile {

    /**
     * A missing image id, content id or image from ImageInfo becomes an empty string.
     */
    constructor(from: String, info: ImageInfo) : this(info.getImageId() ?: "", info.CONTENTID ?: "", info.IMG ?: "", from)

    val id: String get() = imageId
    val base64Content: String get() = data

    /** 网格末尾的“添加”按钮 */
    val isPlaceholder: Boolean get() = imageId == PLACEHOLDER_ID
    val isPreviewable: Boolean get() = !isPlaceholder
    val isDeletable: Boolean get() = !isPlaceholder
    val uri: String get() = getUriString()

    fun isAddButton() = isPlaceholder
    fun isCached() = hasCached()
    fun cachePath() = getLocalPath()

    /** 把图片写到缓存文件（在后台线程调用） */
    fun load() = cacheImageToFile()

    /**
     * Plain concatenation, so no separator is added between cacheRoot and from.
     */
    override fun getCacheDir(): String = Base64ImageManager.cacheRoot + from
    /**
     * The cache file is named by contentId when it is set, else by imageId. For example, contentId
     * "" and imageId "7" give "7".
     */
    override fun getCacheId(): String = if (contentId.isNotEmpty()) contentId else imageId
    override fun getBase64String(): String = data
    override fun hasImage(): Boolean = data.isNotEmpty()

    override fun toString(): String = "Base64ImageData(imageId=$imageId, contentId=$contentId, from=$from)"

    companion object {
        private const val PLACEHOLDER_ID = "placeholder"

        /**
         * The placeholder has no data, so hasImage is false for it.
         */
        fun createPlaceholder() = Base64ImageData(imageId = PLACEHOLDER_ID)
    }
}
