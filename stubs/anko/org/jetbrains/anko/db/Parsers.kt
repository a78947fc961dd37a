// Stand-in for Anko 0.10 (org.jetbrains.anko.db, anko-sqlite): row parsers and Cursor.parseList, which
// reads every row (as an Array or a column-name Map) through the parser and closes the cursor.
package org.jetbrains.anko.db

import android.database.Cursor

interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}

interface MapRowParser<out T> {
    fun parseRow(columns: Map<String, Any?>): T
}

val StringParser: RowParser<String> = object : RowParser<String> {
    // A row with other than one column throws IllegalArgumentException here, while Anko throws
    // SQLiteException.
    override fun parseRow(columns: Array<Any?>): String = columns.single() as String
}

fun <T : Any> Cursor.parseList(parser: RowParser<T>): List<T> =
        readRows { parser.parseRow(Array(columnCount) { columnValue(it) }) }

fun <T : Any> Cursor.parseList(parser: MapRowParser<T>): List<T> =
        readRows { parser.parseRow((0 until columnCount).associate { getColumnName(it) to columnValue(it) }) }

private fun <T> Cursor.readRows(parseRow: Cursor.() -> T): List<T> = use {
    val rows = ArrayList<T>(count)
    if (moveToFirst()) {
        do rows.add(parseRow()) while (moveToNext())
    }
    rows
}

private fun Cursor.columnValue(index: Int): Any? = when (getType(index)) {
    Cursor.FIELD_TYPE_INTEGER -> getLong(index)
    Cursor.FIELD_TYPE_FLOAT -> getDouble(index)
    Cursor.FIELD_TYPE_STRING -> getString(index)
    Cursor.FIELD_TYPE_BLOB -> getBlob(index)
    else -> null
}
