package com.zaltavio.anko

import android.content.Context
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteOpenHelper

/**
 * 加密数据库的打开助手：记住数据库口令，子类用它打开数据库
 */
abstract class ManagedSQLiteOpenHelper(
        context: Context,
        name: String,
        factory: SQLiteDatabase.CursorFactory?,
        version: Int,
        protected val password: String?
) : SQLiteOpenHelper(context, name, factory, version)
