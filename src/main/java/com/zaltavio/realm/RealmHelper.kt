package com.zaltavio.realm

import com.zaltavio.base.database.RealmManager
import io.realm.Realm

/**
 * Realm 事务：在传入的 realm 上执行，异常被记录后忽略，最后关闭 realm
 */
object RealmHelper {

    @JvmStatic
    fun executeTransaction(realm: Realm, transaction: (Realm) -> Unit) {
        RealmManager.executeTransaction(realm, Realm.Transaction { transaction(it) })
    }

    @JvmStatic
    fun execute(realm: Realm, transaction: (Realm) -> Unit) = executeTransaction(realm, transaction)

    /**
     * 当前用户的私有数据库
     */
    @JvmStatic
    fun defaultRealm(): Realm = RealmProvider.getRealm()
}
