/*
 * Moves every task whose status equals oldStatus to newStatus within the caller's Realm
 * transaction.
 */
package com.zaltavio.hbzy.visit.offline

import io.realm.Realm

class TaskPriorityBatchUpdater(private val oldStatus:Int,private val newStatus:Int):(Realm) -> Unit{
    override fun invoke(realm: Realm) {
        OfflineUploadManager.queryByStatus(realm, oldStatus).forEach { it.status = newStatus }
    }

}
