/*
 * Builds an Employee from the first 13 columns of a row, in positional order.
 */
package com.zaltavio.hbzy.newcontact

import org.jetbrains.anko.db.RowParser

class EmployeeParse : RowParser<Employee> {
    override fun parseRow(columns: Array<Any?>): Employee {
        // Null text columns become empty strings. Columns 5 and 12 are parsed as Int, with 0 for
        // null, and non-numeric text there throws NumberFormatException.
        return Employee(columns[0]?.toString() ?: "", columns[1]?.toString() ?: "",
                columns[2]?.toString() ?: "", columns[3]?.toString() ?: "",
                columns[4]?.toString() ?: "", columns[5]?.toString()?.toInt() ?: 0,
                columns[6]?.toString() ?: "", columns[7]?.toString() ?: "",
                columns[8]?.toString() ?: "", columns[9]?.toString() ?: "",
                columns[10]?.toString() ?: "", columns[11]?.toString() ?: "",
                columns[12]?.toString()?.toInt() ?: 0
        )
    }

}
