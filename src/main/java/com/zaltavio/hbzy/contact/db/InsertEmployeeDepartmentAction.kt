/*
 * Per-line insert function for T_EMPLOYEE_DEPTMENT: parses an EmployeeDepartment from the line and
 * reports whether it was stored.
 */
package com.zaltavio.hbzy.contact.db

import net.sqlcipher.database.SQLiteDatabase
import timber.log.Timber

object InsertEmployeeDepartmentAction : (SQLiteDatabase, String) -> Boolean {

    override operator fun invoke(db: SQLiteDatabase, line: String): Boolean {
        val department = EmployeeDepartment(line)
        if (department.dataValid) {
            try {
                val id = db.insert("T_EMPLOYEE_DEPTMENT", null, department.toContentValues())
                return id > 0
            } catch (t: Throwable) {
                Timber.d(department.toString())
                Timber.e(t)
                return false
            }
        } else {
            // Lines that fail validation succeed only if they are the header.
            return department.isHeader
        }
    }

}
