package com.zaltavio.db

import net.sqlcipher.database.SQLiteDatabase

/**
 * 删除表中的所有数据，返回删除的行数
 */
fun SQLiteDatabase.delete(table: String): Int = delete(table, null, null)

/**
 * 在一个事务中执行，执行完毕且没有异常时提交
 */
fun SQLiteDatabase.transaction(code: SQLiteDatabase.() -> Unit) {
    beginTransaction()
    try {
        code()
        // The transaction is committed only if code returns normally. An exception rolls it back
        // and propagates.
        setTransactionSuccessful()
    } finally {
        endTransaction()
    }
}
