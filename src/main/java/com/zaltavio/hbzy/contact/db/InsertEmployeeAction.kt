/*
 * Turns one text line into an Employee and inserts it into T_EMPLOYEE, returning whether the line
 * counts as handled.
 */
package com.zaltavio.hbzy.contact.db

import net.sqlcipher.database.SQLiteDatabase
import timber.log.Timber

object InsertEmployeeAction : (SQLiteDatabase, String) -> Boolean {

    override operator fun invoke(db: SQLiteDatabase, line: String): Boolean {
        val employee = Employee(line)
        if (employee.dataValid) {
            try {
                val id = db.insert("T_EMPLOYEE", null, employee.toContentValues())
                // SQLite insert returns the new row id or -1, so only a positive id counts as
                // inserted.
                return id > 0
            } catch (t: Throwable) {
                Timber.d(employee.toString())
                Timber.e(t)
                return false
            }
        } else {
            // An invalid line still returns true when it is the header, so the header is not
            // reported as a failure.
            return employee.isHeader
        }
    }

}
