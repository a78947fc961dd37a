/*
 * Builds the chat schema when the encrypted file is first created and adds tables step by step
 * when an older version is opened; ChatDatabase constructs it and calls getWritableDatabase.
 */
package com.zaltavio.hbzy.chat

import android.content.Context
import com.zaltavio.anko.ManagedSQLiteOpenHelper
import net.sqlcipher.database.SQLiteDatabase
import timber.log.Timber

class ChatDatabaseOpenHelper(context: Context, name: String, version: Int, password: String?) :
    ManagedSQLiteOpenHelper(context, name, null, version, password) {

    override fun onCreate(database: SQLiteDatabase?) {
        if (database != null) {
            try {
                ChatTableCreator.createMessageTable(database)
                ChatTableCreator.createConversationTable(database)
                ChatTableCreator.createGroupTable(database)
                ChatTableCreator.createGroupMemberTable(database)
                ChatTableCreator.createUserInfoTable(database)
                ChatTableCreator.createConversationStickTable(database)
                ChatTableCreator.createContactTable(database)
            } catch (e: Throwable) {
                Timber.e(e)
            }
        } else {
            Timber.e("ChatDatabaseOpenHelper::onCreate database is null")
        }
    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (database == null) {
            return
        }

        // Each check is independent, so a version 1 file gets both tables and a version 2 file
        // only the contact table.
        if (oldVersion < 2) {
            ChatTableCreator.createConversationStickTable(database)//创建会话的置顶表
        }
        if (oldVersion < 3) {
            ChatTableCreator.createContactTable(database)//创建通讯录数据
        }
    }

    /**
     * Opens through the password-taking overload of the base helper.
     */
    fun getWritableDatabase(): SQLiteDatabase {
        return super.getWritableDatabase(password)
    }
}
