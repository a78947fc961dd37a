/*
 * Base for contact rows built from a list of column values, where an empty list marks a header
 * row.
 */
package com.zaltavio.hbzy.contact.db

import android.content.ContentValues
import com.ixmelor.android.IGsonEntity

abstract class ContactTable(val fields: List<String>) : IGsonEntity {

    var dataValid: Boolean = false

    val isHeader: Boolean = fields.isEmpty()

    protected abstract fun setData(fields: List<String>): Boolean

    abstract fun toContentValues(): ContentValues
}
