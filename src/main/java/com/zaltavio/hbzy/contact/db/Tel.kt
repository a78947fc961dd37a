/*
 * Holds one employee phone row, filled by position from a parsed SQL value tuple. The string
 * constructor parses the tuple, and init runs setData, recording in dataValid whether all six
 * fields were present. toContentValues writes the fields back under their column names.
 */
package com.zaltavio.hbzy.contact.db

import android.content.ContentValues
import timber.log.Timber

/**
 * 通信录电话信息
 */
class Tel(fields: List<String>) : ContactTable(fields) {
    /**
     * A string containing INSERT becomes an empty list, which setData rejects, leaving dataValid
     * false.
     */
    constructor(values: String) : this(if (values.contains("INSERT")) emptyList() else ContactsHelper.parseValues(values))

    var empCode = ""
    var tel = ""
    var isDefault = 0
    var telState = 0
    var mobileState = 0
    var id: Long = 0

    init {
        dataValid = setData(fields)
    }

    override fun setData(fields: List<String>): Boolean {
        // The order is fixed: id, employee code, number, then three numeric flags. Any other field
        // count is logged and rejected.
        if (fields.size == 6) {
            id = fields[0].toLong()
            empCode = fields[1]
            tel = fields[2]
            // For example, the values 1, 0 and an empty string give the flags 1, 0 and 0.
            isDefault = try { fields[3].toInt() } catch (e: NumberFormatException) { 0 }
            telState = try { fields[4].toInt() } catch (e: NumberFormatException) { 0 }
            mobileState = try { fields[5].toInt() } catch (e: NumberFormatException) { 0 }
            return true
        } else {
            Timber.e("Tel table changed " + fields.joinToString(","))
            return false
        }
    }

    override fun toContentValues() = ContentValues().apply {
        put("ID", id)
        put("EMPCODE", empCode)
        put("TEL", tel)
        put("ISDEFAUL", isDefault)
        put("TELSTATE", telState)
        put("MOBILESTATE", mobileState)
    }

    override fun toString(): String {
        return "Tel(id=$id, empCode='$empCode', tel='$tel', isDefault=$isDefault, telState=$telState, mobileState=$mobileState)"
    }
}
