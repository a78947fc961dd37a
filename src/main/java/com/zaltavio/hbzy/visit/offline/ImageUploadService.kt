/*
 * Background service that takes an array of upload task ids from an intent and uploads the image
 * of each task that is still pending, provided network, upload permission and storage checks pass.
 * Tasks run one after another on the service's worker thread and share a single Realm instance,
 * which use closes afterwards.
 */
package com.zaltavio.hbzy.visit.offline

import android.app.IntentService
import android.content.Intent

import timber.log.Timber

class ImageUploadService : IntentService("ImageUploadService") {

    override fun onHandleIntent(intent: Intent?) {
        intent?.let {
            val taskIds = it.getLongArrayExtra(KEY_TASK_IDS)
            // A missing or empty id array ends handling before any database is opened.
            if (taskIds == null || taskIds.isEmpty()) return
            executeTasks(taskIds)
        }
    }

    private fun executeTasks(taskIds: LongArray) {
        OfflineUploadManager.realm.use { realm ->
            val tasks = taskIds.map { OfflineUploadManager.queryTask(realm, it) }
            tasks.forEach { task ->
                Timber.d("allow upload= " + OfflineUploadManager.isUploadAllowed() + " execute task: " + task + " ")
                // Every check is repeated for each task, so losing network or storage midway skips
                // the remaining tasks without aborting, and this code leaves those tasks
                // untouched.
                if (task == null || !task.pending || !OfflineUploadManager.isNetworkAvailable() || !OfflineUploadManager.isUploadAllowed() || !OfflineUploadManager.isStorageAvailable()) {
                    return@forEach
                }
                val image = task.image
                Timber.d("uploading images: $image")
                if (image != null && image.isUploadable) {
                     OfflineUploadManager.uploadTask(realm, task)
                }
            }
        }
    }

    companion object {

        val KEY_TASK_IDS = "KEY_TASK_ID_LIST"

    }
}
