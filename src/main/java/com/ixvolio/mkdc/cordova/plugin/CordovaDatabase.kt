package com.ixvolio.mkdc.cordova.plugin

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.blankj.utilcode.util.Utils
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 * H5 页面的本地数据库：每个用户一个 SQLite 库，表由 H5 建（字段都存文本）；
 * 查询回复记录数组，增删改回复影响的行数，出错回复错误信息
 */
object CordovaDatabase {

    /**
     * An error takes precedence over rows. With neither, the count is sent, which defaults to 0.
     */
    class Result(private val rows: JSONArray? = null, private val count: Int = 0, private val error: String? = null) {
        fun reply(callbackContext: CallbackContext) {
            when {
                error != null -> callbackContext.error(error)
                rows != null -> callbackContext.success(rows)
                else -> callbackContext.success(count)
            }
        }

        override fun toString(): String = "Result(rows=$rows, count=$count, error=$error)"
    }

    /**
     * Every column is TEXT, so fields a and b give "a TEXT, b TEXT". Because of IF NOT EXISTS, a
     * repeat call changes nothing, even with different fields.
     */
    fun createTable(request: CordovaDatabaseRequest.CreateTable) = withDatabase(request.userId!!) { db ->
        db.execSQL("CREATE TABLE IF NOT EXISTS ${request.tableName} (${request.fields!!.joinToString { "$it TEXT" }})")
        Result()
    }

    fun insert(request: CordovaDatabaseRequest.Insert) = withDatabase(request.userId!!) { db ->
        db.beginTransaction()
        try {
            request.records!!.forEach { db.insertOrThrow(request.tableName!!, null, values(it)) }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
        // This is the number of records sent, which is correct only because any failure would have
        // thrown before here.
        Result(count = request.records!!.size)
    }

    fun update(request: CordovaDatabaseRequest.Update) = withDatabase(request.userId!!) { db ->
        Result(count = db.update(request.tableName!!, values(request.newValues!!), request.condition, null))
    }

    fun delete(request: CordovaDatabaseRequest.Delete) = withDatabase(request.userId!!) { db ->
        Result(count = db.delete(request.tableName!!, request.condition, null))
    }

    fun query(request: CordovaDatabaseRequest.Query) = withDatabase(request.userId!!) { db ->
        Result(rows = db.query(request.tableName!!, null, request.condition, null, null, null, null).use { rows(it) })
    }

    /** 任意一条 SQL；查询语句回复记录，其它语句回复空数组 */
    fun rawSQL(request: CordovaDatabaseRequest.RawSQL) = withDatabase(request.userId!!) { db ->
        Result(rows = db.rawQuery(request.sql!!, null).use { rows(it) })
    }

    /**
     * Each user gets a separate file named cordova_<userId>.db. use closes the database after
     * every call. Exceptions thrown while it is open become an error Result.
     */
    private fun withDatabase(userId: String, block: (SQLiteDatabase) -> Result): Result = try {
        Utils.getApp().openOrCreateDatabase("cordova_$userId.db", Context.MODE_PRIVATE, null).use(block)
    } catch (e: Exception) {
        Timber.e(e)
        Result(error = e.message ?: e.toString())
    }

    /**
     * Every value is stored as a string.
     */
    private fun values(map: Map<String, String>) = ContentValues().apply { map.forEach { (k, v) -> put(k, v) } }

    private fun rows(cursor: Cursor): JSONArray {
        val rows = JSONArray()
        while (cursor.moveToNext()) {
            val row = JSONObject()
            // Values are read as strings. getString returns null for a NULL column, and
            // JSONObject.put with null removes the key, so that column is left out of the row.
            for (i in 0 until cursor.columnCount) row.put(cursor.getColumnName(i), cursor.getString(i))
            rows.put(row)
        }
        return rows
    }
}
