/*
 * Opens the current user's encrypted Realm database, with one file per username. The configuration
 * getter builds a RealmConfiguration with compaction, schema version, module, key and migration.
 * It caches that configuration and builds a new one only when RealmProvider reports a different
 * username, and getRealm opens instances from it.
 */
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

    /**
     * For example, the username u1 gives the file u1.realm.
     */
    private fun getDatabaseName(currentUsername: String) = "${currentUsername}.realm"

    private var configurationUsername: String? = null

    private var cachedConfiguration: RealmConfiguration? = null

    private val configuration: RealmConfiguration
        /**
         * This is synchronized so that the cache check and the two cache writes cannot interleave
         * across threads.
         */
        @Synchronized get() {
            val username = RealmProvider.currentUsername()
            cachedConfiguration?.let { if (username == configurationUsername) return it }
            return RealmConfiguration.Builder()
                    .compactOnLaunch()
                    .name(getDatabaseName(username))
                    .schemaVersion(currentDatabaseVersion.toLong())
                    .modules(PrivateDatabaseModules())
                    .encryptionKey(ZaltavioSecurity.getEncryptionKey())
                    .migration(PrivateDatabaseMigration())
                    .build()
                    .also {
                        cachedConfiguration = it
                        configurationUsername = username
                    }
        }

    fun getRealm(): Realm {
        return Realm.getInstance(configuration)
    }

}
