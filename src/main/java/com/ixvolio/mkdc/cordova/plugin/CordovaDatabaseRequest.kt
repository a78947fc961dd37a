/*
 * Turns positional Cordova arguments into typed database requests, one class per operation: raw
 * SQL, create table, insert, update, delete and query. Each class reads its arguments inside
 * runSilently in its init block. A missing or mistyped argument is therefore logged, and the
 * fields not yet assigned stay null rather than the constructor throwing. Callers build a request
 * and then check valid(), which fails on any required field that is null or empty. Index 0 is
 * always the userId, and index 1 is the table name for every class except RawSQL.
 */
package com.ixvolio.mkdc.cordova.plugin

import org.apache.cordova.CordovaArgs
import timber.log.Timber

interface CordovaDatabaseRequest {

    /**
     * Returns true only when every field this request needs is non-null and non-empty, so it also
     * catches fields left null by a failed parse.
     */
    fun valid(): Boolean

    // Runs the block and logs any failure instead of propagating it.
    fun runSilently(block: () -> Unit) = try {
        block()
    } catch (e: Throwable) {
        Timber.e(e)
    }

    class RawSQL(cordovaArgs: CordovaArgs) : CordovaDatabaseRequest {

        var userId: String? = null
        var sql: String? = null

        init {
            // Assignments happen in order, so if reading index 1 throws, userId is kept but sql
            // stays null, and valid() returns false.
            runSilently {
                userId = cordovaArgs.getString(0)
                sql = cordovaArgs.getString(1)
            }
        }

        override fun valid(): Boolean {
            if (userId == null || userId!!.isEmpty()) return false
            if (sql == null || sql!!.isEmpty()) return false
            return true
        }

        override fun toString(): String {
            // The full SQL text is part of the string, so logging a RawSQL request logs the
            // statement itself.
            return "RawSQL(userId=$userId, sql=$sql)"
        }
    }

    class CreateTable(cordovaArgs: CordovaArgs) : CordovaDatabaseRequest {

        var userId: String? = null
        var tableName: String? = null
        var fields: Array<String>? = null

        init {
            runSilently {
                userId = cordovaArgs.getString(0)
                tableName = cordovaArgs.getString(1)
                val fieldsJsonArray = cordovaArgs.getJSONArray(2)
                // Each element is read with getString, so a JSON array ["a","b"] becomes a
                // two-element array holding "a" and "b".
                fields = fieldsJsonArray.run {
                    (0 until length()).map { getString(it) }.toTypedArray()
                }
            }
        }

        override fun valid(): Boolean {
            if (userId == null || userId!!.isEmpty()) return false
            if (tableName == null || tableName!!.isEmpty()) return false
            // An empty JSON array yields an empty array, which is rejected here just like null.
            if (fields == null || fields!!.isEmpty()) return false
            return true
        }

        override fun toString(): String {
            return "CreateTable(userId=$userId, tableName=$tableName, fields=${fields?.contentToString()})"
        }
    }

    class Insert(cordovaArgs: CordovaArgs) : CordovaDatabaseRequest {

        var userId: String? = null
        var tableName: String? = null
        var records: List<Map<String, String>>? = null

        init {
            runSilently {
                userId = cordovaArgs.getString(0)
                tableName = cordovaArgs.getString(1)
                val recordsJsonArray = cordovaArgs.getJSONArray(2)
                val recordSize = recordsJsonArray.length()
                // With zero records, records stays null instead of becoming an empty list, and
                // valid() rejects both cases.
                if (recordSize > 0) {
                    val list = mutableListOf<Map<String, String>>()
                    for (i in 0 until recordSize) {
                        val item = recordsJsonArray.getJSONObject(i)
                        val map = mutableMapOf<String, String>()

                        // For an object with no keys, names() returns null. The call to length()
                        // then throws, runSilently catches it, and records stays null even if
                        // earlier items parsed.
                        val keys = item.names()
                        for (j in 0 until keys.length()) {
                            val key = keys.getString(j)
                            val value = item.getString(key)
                            map[key] = value
                        }

                        list.add(map)
                    }
                    // records is assigned only after every item has parsed, so a single failing
                    // item leaves the whole list null.
                    records = list
                }
            }
        }

        override fun valid(): Boolean {
            if (userId == null || userId!!.isEmpty()) return false
            if (tableName == null || tableName!!.isEmpty()) return false
            if (records == null || records!!.isEmpty()) return false
            return true
        }

        override fun toString(): String {
            return "Insert(userId=$userId, tableName=$tableName, record=$records)"
        }
    }

    class Update(cordovaArgs: CordovaArgs) : CordovaDatabaseRequest {

        var userId: String? = null
        var tableName: String? = null
        var condition: String? = null
        var newValues: Map<String, String>? = null

        init {
            runSilently {
                userId = cordovaArgs.getString(0)
                tableName = cordovaArgs.getString(1)
                condition = cordovaArgs.getString(2)

                // newValues is built in a local map and assigned only once the loop finishes. A
                // failure on any key, including the null names() of an empty object, therefore
                // leaves newValues null.
                val newValuesJsonObject = cordovaArgs.getJSONObject(3)
                val keys = newValuesJsonObject.names()
                val newValuesMap = mutableMapOf<String, String>()
                for (i in 0 until keys.length()) {
                    val key = keys.getString(i)
                    val value = newValuesJsonObject.getString(key)
                    newValuesMap[key] = value
                }

                newValues = newValuesMap
            }
        }

        override fun valid(): Boolean {
            if (userId == null || userId!!.isEmpty()) return false
            if (tableName == null || tableName!!.isEmpty()) return false
            // The condition string is stored verbatim, and this check rejects only null or empty
            // values, not its content.
            if (condition == null || condition!!.isEmpty()) return false
            if (newValues == null || newValues!!.isEmpty()) return false
            return true
        }

        override fun toString(): String {
            return "Update(userId=$userId, tableName=$tableName, condition=$condition, newValues=$newValues)"
        }
    }

    /**
     * Same fields and parsing as Query, reading the condition from index 2, but its toString
     * output is labelled Delete.
     */
    class Delete(cordovaArgs: CordovaArgs) : CordovaDatabaseRequest {

        var userId: String? = null
        var tableName: String? = null
        var condition: String? = null

        init {
            runSilently {
                userId = cordovaArgs.getString(0)
                tableName = cordovaArgs.getString(1)
                condition = cordovaArgs.getString(2)
            }
        }

        override fun valid(): Boolean {
            if (userId == null || userId!!.isEmpty()) return false
            if (tableName == null || tableName!!.isEmpty()) return false
            if (condition == null || condition!!.isEmpty()) return false
            return true
        }

        override fun toString(): String {
            return "Delete(userId=$userId, tableName=$tableName, condition=$condition)"
        }
    }

    /**
     * Reads userId, tableName and condition from indexes 0 to 2. Any failure leaves the remaining
     * fields null, so valid() returns false.
     */
    class Query(cordovaArgs: CordovaArgs) : CordovaDatabaseRequest {

        var userId: String? = null
        var tableName: String? = null
        var condition: String? = null

        init {
            runSilently {
                userId = cordovaArgs.getString(0)
                tableName = cordovaArgs.getString(1)
                condition = cordovaArgs.getString(2)
            }
        }

        override fun valid(): Boolean {
            if (userId == null || userId!!.isEmpty()) return false
            if (tableName == null || tableName!!.isEmpty()) return false
            if (condition == null || condition!!.isEmpty()) return false
            return true
        }

        override fun toString(): String {
            return "Query(userId=$userId, tableName=$tableName, condition=$condition)"
        }
    }
}
