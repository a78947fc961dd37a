/*
 * Creates, in one Realm write, a pending upload task keyed by the current millisecond and an image
 * cache entry keyed by contentId, then links them. The injected functions fill the image's
 * business fields and set the task's url and payload.
 */
package com.zaltavio.hbzy.visit.offline

import com.zaltavio.hbzy.visit.offline.db.ImageCacheObject
import com.zaltavio.hbzy.visit.offline.db.ImageTaskObject
import io.realm.Realm

class ImageTaskSaveTransaction(private val contentId: String, private val fillCacheInfo: ImageCacheObject.(BusinessInfo) -> Unit,
                               private val businessInfo: BusinessInfo, private val configureTask: ImageTaskObject.(String) -> Unit, private val cachePath: String) : (Realm) -> Unit {
    override fun invoke(realm: Realm) {
        val imageTask = realm.createObject(ImageTaskObject::class.java, System.currentTimeMillis())
        // createObject fails if contentId already has a cache entry.
        val imageObject = realm.createObject(ImageCacheObject::class.java, contentId)
        fillCacheInfo(imageObject, businessInfo)
        imageTask.image = imageObject
        imageTask.status = ImageTaskObject.STATUS_PENDING
        imageTask.configureTask(contentId)
        imageObject.localPath = cachePath
    }

}
