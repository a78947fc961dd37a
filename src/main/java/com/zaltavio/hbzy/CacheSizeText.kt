package com.zaltavio.hbzy

import com.ixmelor.android.util.FileUtils2

/**
 * 应用缓存大小的显示文字：设置页"清除缓存"一项与清除缓存页显示它，清除或回到设置页时重新计算
 */
object CacheSizeText {

    private val labels = listOf("当前缓存 ")

    /**
     * Cached after the first computation. Later reads skip the directory walk until refresh().
     */
    @Volatile
    private var text: String? = null

    /** 应用的存储根目录 */
    @JvmStatic
    fun getCacheRoot(): String = AppCacheManager.APP_EXTERNAL_STORAGE_ROOT

    /** 缓存大小，如 "1.50MB" */
    @JvmStatic
    fun getText(): String = text ?: refresh()

    @JvmStatic
    fun refresh(): String = FileUtils2.format(FileUtils2.cacheSize()).also { text = it }

    @JvmStatic
    fun sizeInfo(): String = getText()

    /** 显示在大小前的说明文字 */
    @JvmStatic
    fun text(index: Int): String = labels.getOrElse(index) { "" }
}
