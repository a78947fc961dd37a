/*
 * Sets newStatus on the task with taskId and writes it back; an unknown id changes nothing.
 */
package com.zaltavio.hbzy.visit.offline

import io.realm.Realm

class TaskPriorityUpdater(private val taskId:Long,private val newStatus:Int):(Realm) -> Unit{
    override fun invoke(realm: Realm) {
        OfflineUploadManager.queryTask(realm, taskId)?.let {
            it.status = newStatus
            realm.copyToRealmOrUpdate(it)
        }
    }

}
