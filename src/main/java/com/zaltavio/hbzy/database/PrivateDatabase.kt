package com.zaltavio.hbzy.database

import com.zaltavio.realm.RealmProvider
import com.zaltavio.base.security.ZaltavioSecurity
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.annotations.RealmModule

object PrivateDatabase {

    @RealmModule
    open class PrivateDatabaseModules

    private var currentDatabaseVersion = 2

    private fun getDatabaseName(currentUsername: String) = "${currentUsername}.realm"

    private val configuration: RealmConfiguration by lazy {
        RealmConfiguration.Builder()
                .compactOnLaunch()
                .name(getDatabaseName(RealmProvider.currentUsername()))
                .schemaVersion(currentDatabaseVersion.toLong())
                .modules(PrivateDatabaseModules())
                .encryptionKey(ZaltavioSecurity.getEncryptionKey())
                .migration(PrivateDatabaseMigration())
                .build()
    }

    fun getRealm(): Realm {
        return Realm.getInstance(configuration)
    }

}
