/*
 * Resolves and creates the app's storage directories, reports how much space they and the visit
 * caches take, and adds helpers for opening files and reading device identifiers. The cache and
 * files roots are lazy and sit under APP_EXTERNAL_STORAGE_ROOT, so reading either one first
 * resolves that root. The two directory lists and the visit root are plain properties, so the
 * first access to this object already resolves those roots and creates the directories. Size
 * queries add up byte counts and format them with formatSize.
 */
package com.zaltavio.hbzy

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import com.blankj.utilcode.util.FileUtils
import com.ixmelor.android.util.DeviceInfo
import com.zaltavio.hbzy.database.app.AppDao
import com.zaltavio.hbzy.home.config.HomeConfigManager
import com.zaltavio.hbzy.visit.offline.OfflineUploadManager
import java.io.File

object AppCacheManager {

    val EXTERNAL_STORAGE_ROOT: String by lazy {
        Environment.getExternalStorageDirectory().absolutePath
    }

    val APP_EXTERNAL_STORAGE_ROOT: String by lazy {
        val externalRoot = SmartFront.app.externalCacheDir
        val internalRoot = SmartFront.app.cacheDir

        // Used when there is no external cache directory or it cannot be created: the root becomes
        // a zaltavio folder beside the internal cache directory. Otherwise the root is the parent
        // of the external cache directory.
        if (externalRoot == null || !FileUtils.createOrExistsDir(externalRoot)) {
            // 没有外部存储目录,则使用内部存储目录
            val parent = internalRoot.parent + File.separator + "zaltavio"
            FileUtils.createOrExistsDir(parent)
            parent
        } else {
            externalRoot.parent
        }
    }


    /**
     * 应用存储根目录下的缓存目录
     * @see android.content.Context.getExternalCacheDir
     * @see android.content.Context.getCacheDir
     */
    val APP_EXTERNAL_CACHE_ROOT: String by lazy {
        (APP_EXTERNAL_STORAGE_ROOT + File.separator + "cache").also { FileUtils.createOrExistsDir(it) }
    }

    private val APP_EXTERNAL_FILES_ROOT: String by lazy {
        (APP_EXTERNAL_STORAGE_ROOT + File.separator + "files").also { FileUtils.createOrExistsDir(it) }
    }

    val APP_LOG_ROOT: String by lazy {
        (EXTERNAL_STORAGE_ROOT + File.separator + "MyApp" + File.separator + "log").also { FileUtils.createOrExistsDir(it) }
    }

    private val APP_EXTERNAL_CACHE_VISIT_ROOT = OfflineUploadManager.visitCacheRoot()

    private val cacheDirs = listOf(APP_EXTERNAL_CACHE_ROOT, APP_EXTERNAL_FILES_ROOT)

    private val otherCacheDirs = listOf(APP_EXTERNAL_CACHE_ROOT, APP_EXTERNAL_FILES_ROOT)

    fun getCacheSize(): String {
        // Measures the whole storage root, so the result also counts the cache and files
        // subdirectories and anything else beneath it.
        return getTotalSizeInDir(APP_EXTERNAL_STORAGE_ROOT)
    }

    fun getAllCacheSize(): String {
        // Adds the byte totals of the cache and files subdirectories to the visit cache size
        // reported for the argument 2, then formats the sum once.
        return "${(getTotalBytesInDirs(otherCacheDirs) + OfflineUploadManager.visitCacheSizeBefore(2)).formatSize()}"
    }

    private fun getTotalBytesInDirs(dirs: List<String>): Long {
        var count = 0L
        dirs.forEach {
            count += FileUtils.getLength(it)
        }
        return count
    }


    private fun getTotalSizeInDir(dir: String) = FileUtils.getLength(dir).formatSize()

    fun queryVisitCachesSizeBefore(someDaysAgo: Int): String {
        return "${OfflineUploadManager.visitCacheSizeBefore(someDaysAgo).formatSize()}"
    }

    fun updateHomeConfigOfAppCacheTotalSize() {
        // 拥有该应用时统计全部缓存(含拜访缓存),否则只统计存储根目录
        val hasCurUserCompany = AppDao.AppQuery.hasApp("ZDGL")
        val homeHelper = HomeConfigManager.getManager().homeMenu
        // Nothing is updated when the home menu is null.
        homeHelper?.applyFunSize(if (hasCurUserCompany) getAllCacheSize() else getCacheSize())
    }

    /** 用系统中能查看该类型的应用打开文件；没有这样的应用时返回 false */
    @JvmStatic
    fun openWithMimeType(context: Context, file: File, mimeType: String?): Boolean = try {
        // Only a missing handler turns into false; any other exception from startActivity
        // propagates to the caller.
        context.startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mimeType))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }

    /** 设备绑定参数用：本机的 MAC 地址 */
    @JvmStatic
    fun getMacAddress(context: Context): String? = DeviceInfo.getMacAddress(context)

    /** 设备绑定参数用：本机的 ANDROID_ID */
    @JvmStatic
    fun getAndroidId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
