/*
 * Marks the task's linked image as uploaded inside a Realm transaction; a task without an image is
 * left unchanged but still logged.
 */
package com.zaltavio.hbzy.visit.offline

import com.zaltavio.hbzy.visit.offline.db.ImageTaskObject
import io.realm.Realm
import timber.log.Timber

class UploadedStatusUpdater(private val task: ImageTaskObject, private val realm: Realm) : Realm.Transaction {
    override fun execute(realm: Realm?) {
        task.image?.uploaded = true
        Timber.d("image status updated ${task.image}")
    }
}
