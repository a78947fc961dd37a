/*
 * Stores and reads cached image and cover records in a Realm database, scoped by business and
 * optionally by menu. The query methods return live RealmResults tied to the caller's Realm, while
 * the save, delete and visibility methods open their own Realm from ImageCachesDatabase and close
 * it with use. Editable image queries also return the shared placeholder row, so callers that
 * delete images are told whether the placeholder was among them instead of having it removed. Size
 * accounting and pruning by createdAt age run on a background thread, with toasts posted back to
 * the main looper.
 */
package com.zaltavio.hbzy.visit.offline

import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.util.Log
import android.widget.Toast
import com.blankj.utilcode.util.FileUtils
import com.ixmelor.android.AppConfig
import com.ixmelor.android.util.AppUtils2
import com.ixmelor.android.util.FileUtils2
import com.zaltavio.hbzy.DataCleanManager
import com.zaltavio.hbzy.SmartFront
import com.zaltavio.hbzy.appContext
import com.zaltavio.hbzy.visit.offline.db.CoverCacheObject
import com.zaltavio.hbzy.visit.offline.db.ImageCacheObject
import com.zaltavio.hbzy.visit.offline.db.ImageCachesDatabase
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import org.jetbrains.anko.coroutines.experimental.bg
import timber.log.Timber

object ImageCachesManager {

    /**
     * A non-null menuId narrows the result to that menu; otherwise every visible image of the
     * business is returned, both sorted by createdAt.
     */
    fun queryImages(realm: Realm, businessInfo: BusinessInfo): RealmResults<ImageCacheObject> {
        val menuId = businessInfo.menuId
        return if (menuId != null) {
            queryImagesOfSubclass(realm, businessInfo.businessId, menuId, businessInfo.editable)
        } else {
            queryVisibleImages(realm, businessInfo.businessId, businessInfo.editable)
        }
    }

    /**
     * Matches on contentId and applies no sort, so the order may differ from imageIds.
     */
    fun queryImagesByIds(realm: Realm, imageIds: List<String>): RealmResults<ImageCacheObject> {
        return realm.where(ImageCacheObject::class.java)
                .`in`("contentId", imageIds.toTypedArray())
                .findAll()
    }

    private fun queryVisibleImages(realm: Realm, businessId: String, editable: Boolean): RealmResults<ImageCacheObject> {
        // In editable mode the OR clause adds the placeholder row whatever its businessId or
        // visibility, so the grouped business-and-visible condition must stay inside
        // beginGroup/endGroup.
        return if (editable) {
            realm.where(ImageCacheObject::class.java)
                    .beginGroup()
                    .equalTo("businessId", businessId)
                    .equalTo("visible", true)
                    .endGroup()
                    .or().equalTo("contentId", placeHolderId)
                    .findAll().sort("createdAt", Sort.ASCENDING)
        } else {
            realm.where(ImageCacheObject::class.java).equalTo("visible", true).equalTo("businessId", businessId).findAll().sort("createdAt", Sort.ASCENDING)
        }
    }

    fun queryImagesOfBusiness(realm: Realm, businessId: String): RealmResults<ImageCacheObject> {
        return realm.where(ImageCacheObject::class.java).equalTo("businessId", businessId).findAll()
    }

    fun queryUploadedImagesOfBusiness(realm: Realm, businessId: String): RealmResults<ImageCacheObject> {
        return realm.where(ImageCacheObject::class.java)
                .equalTo("businessId", businessId)
                .equalTo("uploaded", true)
                .findAll()
    }

    fun queryCoversOfBusiness(realm: Realm, businessId: String): RealmResults<CoverCacheObject> {
        return realm.where(CoverCacheObject::class.java).equalTo("businessId", businessId).findAll()
    }

    fun queryCovers(realm: Realm, businessInfo: BusinessInfo): RealmResults<CoverCacheObject> {
        return realm.where(CoverCacheObject::class.java).equalTo("businessId", businessInfo.businessId).findAll()
    }

    /**
     * Returns the first cover matching both businessId and menuId, or null when none exists.
     */
    fun queryCover(realm: Realm, businessInfo: BusinessInfo): CoverCacheObject? {
        return realm.where(CoverCacheObject::class.java)
            .equalTo("businessId", businessInfo.businessId)
            .equalTo("menuId", businessInfo.menuId)
            .findFirst()
    }

    /**
     * Here subclass is compared with the menuId field; the editable branch mirrors
     * queryVisibleImages, adding the placeholder row.
     */
    fun queryImagesOfSubclass(realm: Realm, businessId: String, subclass: String, editable: Boolean): RealmResults<ImageCacheObject> {
        return if (!editable) {
            realm.where(ImageCacheObject::class.java)
                    .equalTo("businessId", businessId)
                    .equalTo("menuId", subclass)
                    .equalTo("visible", true)
                    .findAll().sort("createdAt", Sort.ASCENDING)
        } else {
            realm.where(ImageCacheObject::class.java)
                    .beginGroup()
                    .equalTo("businessId", businessId)
                    .equalTo("menuId", subclass)
                    .equalTo("visible", true)
                    .endGroup()
                    .or().equalTo("contentId", placeHolderId)
                    .findAll().sort("createdAt", Sort.ASCENDING)
        }
    }

    /**
     * Stamps createdAt with consecutive millisecond values so the ascending createdAt sort keeps
     * list order. For example, three images saved at time T get T, T+1 and T+2. An empty list
     * gives the range 0..-1, which stamps nothing.
     */
    fun saveImages(images: List<ImageCacheObject>) {
        val initTime = System.currentTimeMillis()
        val lastIndex = images.size - 1
        (0..lastIndex).forEach { i ->
            images[i].createdAt = i + initTime
        }
        ImageCachesDatabase.getRealm().use { realm ->
            realm.executeTransaction { realm.copyToRealmOrUpdate(images) }
        }
    }

    fun saveCovers(images: List<CoverCacheObject>) {
        ImageCachesDatabase.getRealm().use { realm ->
            realm.executeTransaction { realm.copyToRealmOrUpdate(images) }
        }
    }

    fun clearImageCaches(realm: Realm) {
        realm.executeTransaction { it.delete(ImageCacheObject::class.java) }
    }

    fun clearCoverCaches(realm: Realm) {
        realm.executeTransaction { it.delete(CoverCacheObject::class.java) }
    }

    /**
     * Returns true when the set held the placeholder, which is skipped rather than deleted; any
     * other image is removed inside a single transaction.
     */
    fun deleteImages(images: Set<ImageCacheObject>): Boolean {
        Timber.d("deleteImages image size: ${images.size}")
        var hasDeletedPlaceHolder = false
        if (images.isNotEmpty()) {
            ImageCachesDatabase.getRealm().use { realm ->
                realm.executeTransaction {
                    for (image in images) {
                        if (image == placeHolder) {
                            hasDeletedPlaceHolder = true
                        } else {
                            image.deleteFromRealm()
                        }
                    }
                }
            }
        }
        return hasDeletedPlaceHolder
    }

    /**
     * Deletes the business's covers first, then collects its images into a set and hands them to
     * deleteImages, which opens a second Realm for the deletion.
     */
    fun deleteImagesOfBusiness(businessId: String) {
        Timber.d("deleteImagesOfBusiness businessId=$businessId")
        ImageCachesDatabase.getRealm().use { realm ->
            deleteBusinessCaches(realm, businessId)
            val removeImages = queryImagesOfBusiness(realm, businessId).toSet()
            deleteImages(removeImages)
        }
    }

    /**
     * Despite the name, only CoverCacheObject rows of the business are removed here.
     */
    fun deleteBusinessCaches(realm: Realm, businessId: String) {
        realm.executeTransaction {
            it.where(CoverCacheObject::class.java).equalTo("businessId", businessId).findAll().deleteAllFromRealm()
        }
    }

    /**
     * unit defaults to one day in milliseconds (86,400,000), so sometimeAgo = 2 deletes image rows
     * created more than 172,800,000 ms before now.
     */
    fun deleteCachesBefore(sometimeAgo: Int, unit: Int = 24 * 60 * 60 * 1000) {
        val createdAt = millisecondsAgo(sometimeAgo, unit)
        ImageCachesDatabase.executeTransaction { realm ->
            realm.where(ImageCacheObject::class.java).lessThan("createdAt", createdAt).findAll().deleteAllFromRealm()
        }
    }

    /**
     * Runs on the background thread started by ensureImageCachesNotTooLarge, which is why each
     * toast is posted to the main looper.
     */
    private fun trimDatabase() {
        FileUtils2.clearCache()
        // sometimeAgo = 0 puts the cutoff at the current time, so this sums every image row
        // created up to now.
        val cacheSize = queryImageCacheSizeBefore(0)
        Handler(Looper.getMainLooper()).post { Toast.makeText(SmartFront.instance, "大小为$cacheSize", Toast.LENGTH_SHORT).show() }
        if (cacheSize > 0)
        {
            Handler(Looper.getMainLooper()).post { Toast.makeText(SmartFront.instance, "大小为$cacheSize", Toast.LENGTH_SHORT).show() }
            deleteCachesBefore(2)//删除两天前的数据
        }
        val fileLength = ImageCachesDatabase.getDatabaseFileSize()
        val fileSize = DataCleanManager.getFormatSize(fileLength.toDouble())
        Timber.d("after database file size: $fileSize")
    }

    /**
     * The multiplication is done in Long: 30 days is 30 × 86,400,000 = 2,592,000,000, which would
     * overflow Int.
     */
    private fun millisecondsAgo(sometimeAgo: Int, unit: Int = 24 * 60 * 60 * 1000): Long {
        val ago = unit.toLong() * sometimeAgo
        return System.currentTimeMillis() - ago
    }

    fun updateVisibility(items: Set<ImageCacheObject>, visible: Boolean) {
        ImageCachesDatabase.getRealm().use { realm ->
            realm.executeTransaction { _ -> items.forEach { it.visible = visible } }
        }
    }

    /**
     * Sums fileLength over rows older than the cutoff. A row whose stored length is not positive
     * is measured on disk once, and the measured value is written back so later calls skip the
     * disk read.
     */
    fun queryImageCacheSizeBefore(sometimeAgo: Int): Long {
        val createdAt = millisecondsAgo(sometimeAgo)
        var fileLength = 0L
        ImageCachesDatabase.getRealm().use { realm ->
            realm.where(ImageCacheObject::class.java)
                .lessThan("createdAt", createdAt)
                    .findAll().forEach {
                        if (it.fileLength > 0) {
                            fileLength += it.fileLength
                        } else {
                            val visible = it.visible
                            // For rows that are not visible, restoreFile is called before the
                            // length is read and hideFile afterwards, so such a row ends in the
                            // same hidden state it started in.
                            if (!visible) it.restoreFile()
                            Log.e("path===", it.path)
                            val fileLen = FileUtils.getFileLength(it.path)
                            fileLength += fileLen
                            // The write needs its own transaction because the results are being
                            // iterated outside one.
                            realm.executeTransaction { _ -> it.fileLength = fileLen }
                            if (!visible) it.hideFile()
                        }
                    }
        }
        return fileLength
    }


    fun queryCoverCacheSizeBefore(sometimeAgo: Int): Long {
        return 0L
    }

    fun removeOutdatedDatabaseFile() {
        val versionName = AppUtils2.getVersionName()
        Timber.d("deleteDatabaseFile versionName: $versionName")
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
        val deleted = sharedPreferences.getBoolean("database_file_removed_once", false)
        // versionName is compared as a string, lexicographically. The flag is saved before the
        // background block starts, so this branch runs at most once per preference store.
        if (versionName < "4.2010" && !deleted) {
            PreferenceManager.getDefaultSharedPreferences(appContext)
                    .edit().putBoolean("database_file_removed_once", true).apply()

            bg {
                Timber.d("deleteDatabaseFile done, versionName: $versionName")
            }
        }
    }

    /**
     * Returns at once; trimDatabase does the work off the calling thread.
     */
    fun ensureImageCachesNotTooLarge() {
        bg {
            trimDatabase()
        }
    }

    /**
     * contentId of the shared placeholder row that editable queries include.
     */
    val placeHolderId = "place_holder"
    private val cacheMaxSize = if (AppConfig.isDebug()) 5 * 1024 * 1024L else 50 * 1024 * 1024L
    /**
     * Compared against each image in deleteImages to detect the placeholder, which is then left in
     * the database.
     */
    private val placeHolder = ImageCacheObject(placeHolderId, fileLength = Long.MAX_VALUE)
}
