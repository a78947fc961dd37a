/*
 * Builds a Department from the first three columns of a row, in order.
 */
package com.zaltavio.hbzy.newcontact

import org.jetbrains.anko.db.RowParser

class DepartmentParser : RowParser<Department> {
    override fun parseRow(columns: Array<Any?>): Department {
        // A null column 0 gives the text "null".
        return Department(columns[0].toString(), columns[1]?.toString(), columns[2]?.toString())
    }

}
