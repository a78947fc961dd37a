package com.zaltavio.hbzy.chat

import com.zaltavio.base.security.ZaltavioSecurity
import com.zaltavio.hbzy.SmartFront
import com.zaltavio.hbzy.UserSession
import net.sqlcipher.database.SQLiteDatabase

/**
 * 获取 DB 参考资料
 */
object ChatDatabase {
    private val CHAT_DATABASE_NAME by lazy {
        UserSession.CurrentUser.userId + "_chat.db"
    }

    private const val DB_VERSION = 3

    /**
     * 获取数据库对象
     */
    val database: SQLiteDatabase by lazy {
        ChatDatabaseOpenHelper(
            SmartFront.app,
            CHAT_DATABASE_NAME,
            DB_VERSION,
            ZaltavioSecurity.getDatabasePassword()
        ).getWritableDatabase()
    }
}
