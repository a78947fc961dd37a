/*
 * Parses one text line into a Department and inserts it into T_DEPTMENT, returning whether the
 * line was accepted.
 */
package com.zaltavio.hbzy.contact.db

import net.sqlcipher.database.SQLiteDatabase
import timber.log.Timber

object DepartmentInserter : (SQLiteDatabase, String) -> Boolean {
    override fun invoke(database: SQLiteDatabase, line: String): Boolean {
        val department = Department(line)
        return if (department.dataValid) {
            try {
                // SQLite insert returns the new row id, or -1 on failure.
                return database.insert("T_DEPTMENT", null, department.toContentValues()) > 0
            } catch (t: Throwable) {
                Timber.d(department.toString())
                Timber.e(t)
                false
            }
        } else {
            // An invalid line returns true only if Department marks it as the header.
            department.isHeader
        }
    }
}
