/*
 * Sets newStatus on every task returned for contentId; no match leaves nothing changed.
 */
package com.zaltavio.hbzy.visit.offline

import io.realm.Realm

class TaskPriorityByContentUpdater(private val contentId:String,private val newStatus:Int):(Realm) -> Unit{
    override fun invoke(realm: Realm) {
        OfflineUploadManager.queryByContentId(realm, contentId).forEach { it.status = newStatus }
    }

}
