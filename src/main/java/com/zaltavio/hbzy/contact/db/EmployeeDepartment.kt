/*
 * Maps one employee-to-department row from a parsed SQL value tuple onto typed fields, then back
 * to ContentValues. The string constructor parses the tuple, and init passes the fields to setData
 * and stores its result in dataValid. toContentValues writes the fields under their column names.
 */
package com.zaltavio.hbzy.contact.db

import android.content.ContentValues
import timber.log.Timber

/**
 * 人员和部门对应表
 */
class EmployeeDepartment(fields: List<String>) : ContactTable(fields) {
    /**
     * A string containing INSERT becomes an empty list, which setData rejects, so dataValid is
     * false.
     */
    constructor(values: String) : this(if (values.contains("INSERT")) emptyList() else ContactsHelper.parseValues(values))

    var sId: Long = 0
    var empCode = ""
    var organId = ""
    var isDefault = 0
    var inUse = 0

    init {
        dataValid = setData(fields)
    }

    override fun setData(fields: List<String>): Boolean {
        if (fields.size == 5) {
            sId = fields[0].toLong()
            empCode = fields[1]
            organId = fields[2]
            // A non-numeric flag falls back to 0; this includes a null value, which parseValues
            // turns into an empty string.
            isDefault = try { fields[3].toInt() } catch (e: NumberFormatException) { 0 }
            inUse = try { fields[4].toInt() } catch (e: NumberFormatException) { 0 }
            return true
        } else {
            Timber.e("EmployeeDepartment table changes " + fields.joinToString(","))
            return false
        }

    }

    override fun toContentValues() = ContentValues().apply {
        put("SID", sId)
        put("EMPCODE", empCode)
        put("ORGANID", organId)
        put("ISDEFAULT", isDefault)
        put("INUSE", inUse)
    }

    override fun toString(): String {
        return "EmployeeDepartment(sId=$sId, empCode='$empCode', organId='$organId', isDefault=$isDefault, inUse=$inUse)"
    }

}
