/*
 * Parses one line as a Tel record and inserts it into T_TEL, returning true for a stored row or
 * the header.
 */
package com.zaltavio.hbzy.contact.db

import net.sqlcipher.database.SQLiteDatabase
import timber.log.Timber

object InsertTelAction : (SQLiteDatabase, String) -> Boolean {

    override operator fun invoke(db: SQLiteDatabase, line: String): Boolean {
        val tel = Tel(line)
        if (tel.dataValid) {
            try {
                val id = db.insert("T_TEL", null, tel.toContentValues())
                // Insert yields -1 on failure, so the id > 0 check turns that into false.
                return id > 0
            } catch (t: Throwable) {
                Timber.d(tel.toString())
                Timber.e(t)
                return false
            }
        } else {
            // A non-header invalid line returns false.
            return tel.isHeader
        }
    }

}
