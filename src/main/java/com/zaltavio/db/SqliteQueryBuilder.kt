package com.zaltavio.db

import android.database.Cursor
import net.sqlcipher.database.SQLiteDatabase

/**
 * 查询的构造：select(库, 表, 列).where("A = {a}", "a" to 值).mapRows { 游标 -> 结果 }；{名字} 换成绑定参数
 */
class SqliteQueryBuilder private constructor(private val db: SQLiteDatabase, private val table: String, private val columns: Array<out String>) {
    private var selection: String? = null
    private var args: Array<String>? = null

    fun where(clause: String, vararg params: Pair<String, Any>): SqliteQueryBuilder {
        val values = ArrayList<String>()
        // Each {name} becomes ?, and values bind in the order they appear, using toString. A name
        // with no matching pair throws NoSuchElementException.
        selection = Regex("\\{(\\w+)\\}").replace(clause) { match ->
            values.add(params.first { it.first == match.groupValues[1] }.second.toString())
            "?"
        }
        args = values.toTypedArray()
        return this
    }

    /**
     * If where was never called, every row is returned. The cursor is not closed here, so parse
     * must close it.
     */
    fun <T> mapRows(parse: Cursor.() -> T): T = db.query(table, columns, selection, args, null, null, null).parse()

    companion object {
        fun select(db: SQLiteDatabase, table: String, vararg columns: String) = SqliteQueryBuilder(db, table, columns)
    }
}
