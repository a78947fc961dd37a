package com.zaltavio.hbzy.database

import io.realm.DynamicRealm
import io.realm.RealmMigration
import timber.log.Timber

/**
 * 私有数据库（应用、公文、消息概要）的版本升级。
 * 各表的字段由模型类给出，旧版本的记录保留原值，新增字段取默认值，因此只记录升级的版本。
 */
class PrivateDatabaseMigration : RealmMigration {

    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        // No records are converted here. Existing records keep their values, and only the version
        // change is logged.
        Timber.i("private database migrates from version $oldVersion to $newVersion")
    }
}
