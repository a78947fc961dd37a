package com.zaltavio.hbzy.visit.offline

import io.realm.Realm

class TaskPriorityUpdater(private val taskId:Long,private val newStatus:Int):(Realm) -> Unit{
    override fun invoke(realm: Realm) {
        ImageUploadTaskManager.queryById(realm, taskId)?.let {
            it.status = newStatus
            realm.b(it)
        }
    }

}
