package com.zaltavio.hbzy.visit.offline

import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.ixmelor.android.HttpUtils
import com.ixmelor.android.MobDits
import com.ixmelor.android.util.FileUtils2
import com.ixmelor.android.util.HttpUtil
import com.zaltavio.hbzy.AppCacheManager
import com.zaltavio.hbzy.visit.offline.db.ImageCacheObject
import com.zaltavio.hbzy.visit.offline.db.ImageCachesDatabase
import com.zaltavio.hbzy.visit.offline.db.ImageTaskInfo
import com.zaltavio.hbzy.visit.offline.db.ImageTaskObject
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import timber.log.Timber
import java.io.File
import java.util.UUID

/**
 * 离线拍摄的拜访图片：本地排队的上传任务（ImageCachesDatabase），联网且未暂停时交给 ImageUploadService 逐个上传
 */
object OfflineUploadManager {

    /**
     * Volatile so a change made on one thread is seen by readers on other threads.
     */
    @Volatile
    private var uploadPaused = false

    /** 拜访图片的本地缓存目录 */
    @JvmStatic
    fun visitCacheRoot(): String {
        val app = MobDits.appContext
        val root = app.externalCacheDir ?: app.cacheDir
        return File(root, "visit").absolutePath.also { FileUtils2.ensureDir(it) }
    }

    /** 若干天以前缓存的拜访图片所占字节数 */
    @JvmStatic
    fun visitCacheSizeBefore(someDaysAgo: Int): Long =
            ImageCachesManager.queryImageCacheSizeBefore(someDaysAgo) + ImageCachesManager.queryCoverCacheSizeBefore(someDaysAgo)

    /** 登录后准备：网络恢复时继续上传（NetworkStateObserver），上次中断在提交中的任务重新排队，控制缓存大小 */
    private var networkObserver: NetworkStateObserver? = null

    fun prepare() {
        // The receiver is registered only once, so repeated prepare calls don't add more.
        if (networkObserver == null) {
            networkObserver = NetworkStateObserver().also {
                MobDits.appContext.registerReceiver(it, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
            }
        }
        ImageCachesManager.removeOutdatedDatabaseFile()
        // uploadOfflineRecords only takes PENDING tasks. A task left COMMITTING by an interrupted
        // submit would never be sent again unless it is reset here.
        ImageCachesDatabase.executeTransaction { realm ->
            realm.where(ImageTaskObject::class.java).findAll()
                    .filter { it.status == ImageTaskObject.STATUS_COMMITTING }
                    .forEach { it.status = ImageTaskObject.STATUS_PENDING }
        }
        ImageCachesManager.ensureImageCachesNotTooLarge()
    }

    /** 联网且未暂停时，把等待中的任务交给上传服务 */
    fun uploadOfflineRecords() {
        // Nothing is sent while paused or offline. The pending tasks are picked up by a later
        // call.
        if (!isUploadAllowed() || !isNetworkAvailable()) return
        // Each read of realm opens a new Realm, and use closes this one once the ids are copied
        // out.
        val taskIds = realm.use { realm ->
            queryImageTasks(realm).filter { it.status == ImageTaskObject.STATUS_PENDING }.map { it.taskId }.toLongArray()
        }
        Timber.d("uploadOfflineRecords pending tasks: ${taskIds.size}")
        // The service is not started when no task is pending.
        if (taskIds.isEmpty()) return
        val context = MobDits.appContext
        context.startService(Intent(context, ImageUploadService::class.java).putExtra(ImageUploadService.KEY_TASK_IDS, taskIds))
    }

    fun openRealm(): Realm = ImageCachesDatabase.getRealm()

    /**
     * Every access opens a new Realm instance, and the caller must close it.
     */
    val realm: Realm
        get() = openRealm()

    /** 尚未完成的上传任务，按排队先后 */
    fun queryImageTasks(realm: Realm): RealmResults<ImageTaskObject> =
            realm.where(ImageTaskObject::class.java).lessThan("status", ImageTaskObject.STATUS_COMPLETED.toLong())
                    .findAll().sort("taskId", Sort.ASCENDING)

    /** 等待上传的图片（我的页面显示其数量） */
    fun queryImages(realm: Realm): RealmResults<ImageTaskObject> = queryImageTasks(realm)

    /**
     * Filters in memory over all tasks; null if no task has that id.
     */
    fun queryTask(realm: Realm, taskId: Long): ImageTaskObject? =
            realm.where(ImageTaskObject::class.java).findAll().firstOrNull { it.taskId == taskId }

    fun queryByStatus(realm: Realm, status: Int): List<ImageTaskObject> =
            realm.where(ImageTaskObject::class.java).findAll().filter { it.status == status }

    fun queryByContentId(realm: Realm, contentId: String): List<ImageTaskObject> =
            realm.where(ImageTaskObject::class.java).findAll().filter { it.image?.contentId == contentId }

    /** 该业务是否还有未上传完的图片 */
    fun hasUploadingImage(businessId: String): Boolean = realm.use { realm ->
        queryImageTasks(realm).any { it.image?.businessId == businessId }
    }

    /**
     * 拍好的图片排队上传：每张复制到拜访缓存目录，记一个缓存图片和一个上传任务（门店陈列或喜庆活动的地址与参数），然后开始上传
     */
    fun upload(imagePaths: List<String>, businessInfo: BusinessInfo) {
        imagePaths.forEach { path ->
            val contentId = UUID.randomUUID().toString()
            // Celebration images get the celebration upload address and parameters. Every other
            // type is treated as a store image.
            val configurer: (ImageTaskObject, String) -> Unit = if (businessInfo.businessType == BusinessType.CELEBRATION)
                CelebrationTaskConfigurer(path, businessInfo) else StoreTaskConfigurer(path, businessInfo)
            val fill: ImageCacheObject.(BusinessInfo) -> Unit = { info -> FullCacheInfoFiller(this, info); menuId = info.menuId }
            ImageCachesDatabase.executeTransaction(ImageTaskSaveTransaction(contentId, fill, businessInfo, configurer,
                    File(visitCacheRoot(), contentId).absolutePath))
        }
        // Called once after all images are queued, not once per image.
        uploadOfflineRecords()
    }

    /** 上传页关闭：本对象不替页面持有资源，排队的任务继续上传 */
    fun release() {
        uploadOfflineRecords()
    }

    fun isUploadRunning(): Boolean = !uploadPaused

    fun setUploadPaused(paused: Boolean) {
        uploadPaused = paused
        if (!paused) uploadOfflineRecords()
    }

    fun isUploadAllowed(): Boolean = !uploadPaused

    fun isNetworkAvailable(): Boolean = HttpUtil.isNetworkAvailable(MobDits.appContext)

    fun isStorageAvailable(): Boolean = FileUtils2.isStorageReady()

    /** 离开任务列表后，未暂停则继续上传 */
    fun onTaskListClosed() {
        uploadOfflineRecords()
    }

    /** 清除缓存页关闭后，更新首页配置里显示的缓存大小 */
    fun onCacheDetailClosed() {
        AppCacheManager.updateHomeConfigOfAppCacheTotalSize()
    }

    /**
     * 提交一个任务：任务信息（JSON）的各字段作为表单参数提交到任务的地址；成功则任务完成、图片记为已上传，否则重新排队
     */
    fun uploadTask(realm: Realm, task: ImageTaskObject) {
        // Marked COMMITTING in its own transaction before the network call, so it is not taken as
        // pending in the meantime. prepare puts it back if the process dies here.
        realm.executeTransaction { task.status = ImageTaskObject.STATUS_COMMITTING }
        // Unreadable task info sends empty parameters rather than aborting the submit.
        val params = try { ImageTaskInfo.fromJson(task.taskInfo).toParams() } catch (e: Exception) { HashMap<String, String>() }
        // A blocking network call, so uploadTask must run off the main thread.
        val response = HttpUtils.post3(task.url, params)
        Timber.d("uploadTask ${task.taskId}: $response")
        if (response.isSuccessful) {
            // The image is marked uploaded first, in a separate transaction from completing the
            // task.
            realm.executeTransaction(UploadedStatusUpdater(task, realm))
            realm.executeTransaction { task.status = ImageTaskObject.STATUS_COMPLETED }
        } else {
            // Back to PENDING so a later uploadOfflineRecords sends it again.
            realm.executeTransaction { task.status = ImageTaskObject.STATUS_PENDING }
        }
    }

    /** 取消拜访：删除该业务缓存的图片与其未完成的上传任务 */
    fun cancelVisit(businessInfo: BusinessInfo) {
        // Only unfinished tasks are deleted. Completed ones stay.
        ImageCachesDatabase.executeTransaction { realm ->
            queryImageTasks(realm).filter { it.image?.businessId == businessInfo.businessId }.forEach { it.deleteFromRealm() }
        }
        ImageCachesManager.deleteImagesOfBusiness(businessInfo.businessId)
    }
}
