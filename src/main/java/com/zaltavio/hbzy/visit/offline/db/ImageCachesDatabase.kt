/*
 * Opens encrypted Realm instances for an image-cache database whose file name is built from the
 * current Realm prefix. The configuration is built on first use and reused until the
 * prefix-derived name changes, so each prefix gets its own database file. executeTransaction
 * closes its instance after the transaction.
 */
package com.zaltavio.hbzy.visit.offline.db

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.Utils
import com.zaltavio.realm.RealmProvider
import com.zaltavio.base.security.ZaltavioSecurity
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.annotations.RealmModule
import java.io.File

object ImageCachesDatabase {

    private var CURRENT_DATABASE_VERSION = 1

    private fun getDatabaseName(): String {
        return RealmProvider.getRealmPrefix() + "_images.realm"
    }

    /**
     * The name that cachedConfiguration was built for, compared on every access to detect a
     * changed prefix.
     */
    private var configurationName: String? = null

    private var cachedConfiguration: RealmConfiguration? = null

    private val configuration: RealmConfiguration
        /**
         * Synchronized so that concurrent callers do not each build and store a configuration at
         * the same time.
         */
        @Synchronized get() {
            val name = getDatabaseName()
            cachedConfiguration?.let { if (name == configurationName) return it }
            return RealmConfiguration.Builder()
            .compactOnLaunch() { totalBytes, usedBytes ->
                // compact once more than 15M of the file is unused
                val secondLimit = 15 * 1024 * 1024 // 15M

                // For example, with a 40M file and 20M in use, the 20M of unused space exceeds
                // 15M, so the file is compacted when opened.
                totalBytes - usedBytes > secondLimit
            }
            .name(name)
            .schemaVersion(CURRENT_DATABASE_VERSION.toLong())
            .modules(ImageCachesModules())
            .encryptionKey(ZaltavioSecurity.getEncryptionKey())
            .deleteRealmIfMigrationNeeded()
            .build()
            .also {
                cachedConfiguration = it
                configurationName = name
            }
        }

    fun getRealm(): Realm {
        return Realm.getInstance(configuration)
    }

    fun executeTransaction(action: (realm: Realm) -> Unit) {
        // The use block closes the Realm even if the action throws, and Realm cancels the
        // transaction on an exception.
        getRealm().use { realm -> realm.executeTransaction {action.invoke(it)} }
    }

    fun getDatabaseFileSize(): Long {
        return FileUtils.getLength(getDatabaseFile())
    }

    private fun getDatabaseFile(): File = File(Utils.getApp().filesDir, getDatabaseName())

    @RealmModule
    open class ImageCachesModules

}
