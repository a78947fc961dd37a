/*
 * Hands out one cached SQLCipher database per signed-in user, opening it through
 * ChatDatabaseOpenHelper with the password from ZaltavioSecurity.
 */
package com.zaltavio.hbzy.chat

import com.zaltavio.base.security.ZaltavioSecurity
import com.zaltavio.hbzy.SmartFront
import com.zaltavio.hbzy.UserSession
import net.sqlcipher.database.SQLiteDatabase

/**
 * 获取 DB 参考资料
 */
object ChatDatabase {
    private val CHAT_DATABASE_NAME: String
        get() = UserSession.CurrentUser.userId + "_chat.db"

    private var cachedName: String? = null
    private var cachedDatabase: SQLiteDatabase? = null

    private const val DB_VERSION = 3

    /**
     * 获取数据库对象
     */
    val database: SQLiteDatabase
        @Synchronized get() {
            val name = CHAT_DATABASE_NAME
            val current = cachedDatabase
            // The cache is reused only while the file name still matches; if the user id changes
            // from 42 to 57, the name becomes 57_chat.db and a new database is opened.
            if (current != null && cachedName == name) {
                return current
            }
            val db = ChatDatabaseOpenHelper(
                SmartFront.app,
                name,
                DB_VERSION,
                ZaltavioSecurity.getDatabasePassword()
            ).getWritableDatabase()
            cachedName = name
            cachedDatabase = db
            return db
        }
}
