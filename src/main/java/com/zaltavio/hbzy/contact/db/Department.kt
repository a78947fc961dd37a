/*
 * Holds one department row. It is built from a list of twelve values or from a SQL values string,
 * checked and copied into properties by setData, and written out as ContentValues keyed by column
 * name.
 */
package com.zaltavio.hbzy.contact.db

import android.content.ContentValues
import timber.log.Timber

class Department : ContactTable {

    var structureId: String = ""
    var orgId: String = ""
    var parentId: String = ""
    var departmentTypeCode: Int = 0
    var orgAlias: String = ""
    var structureLevel: String = ""
    var structureOrder: Int = 0
    var structurePath: String = ""
    var isLeaf: Int = 0
    var inUse: Int = 0
    var canSee: Int = 0
    var canSearch: Int = 0

    /**
     * dataValid is set only here, after super has stored fields; a list of any other size leaves
     * every property at its default and dataValid false.
     */
    constructor(fields: List<String>) : super(fields) { dataValid = setData(fields) }

    /**
     * A string containing INSERT counts as a header and gives an empty list, so isHeader is true,
     * setData logs an error and dataValid stays false.
     */
    constructor(values: String) : this(if (values.contains("INSERT")) listOf() else SqlValuesParser.instance.parseInsertValues(values))

    override fun setData(fields: List<String>): Boolean {
        // Positions are fixed, from the structure id at index 0 to canSearch at index 11; a
        // numeric column that fails to parse, such as "abc" or "", becomes 0 rather than rejecting
        // the row.
        return if (fields.size == 12) {
            structureId = fields[0]
            orgId = fields[1]
            parentId = fields[2]
            departmentTypeCode = fields[3].toIntOrNull() ?: 0
            orgAlias = fields[4]
            structureLevel = fields[5]
            structureOrder = fields[6].toIntOrNull() ?: 0
            structurePath = fields[7]
            isLeaf = fields[8].toIntOrNull() ?: 0
            inUse = fields[9].toIntOrNull() ?: 0
            canSee = fields[10].toIntOrNull() ?: 0
            canSearch = fields[11].toIntOrNull() ?: 0
            true
        } else {
            Timber.e("Department table changed " + fields.joinToString(","))
            false
        }
    }

    override fun toContentValues(): ContentValues {
        return ContentValues().apply {
            put("STRUID", structureId)
            put("ORGANID", orgId)
            put("PARENTID", parentId)
            put("DEPTTYPECODE", departmentTypeCode)
            put("ORGANALIAS", orgAlias)
            put("STRULEVEL", structureLevel)
            put("STRUORDER", structureOrder)
            put("STRUPATH", structurePath)
            put("ISLEAF", isLeaf)
            put("INUSE", inUse)
            // ORGANTYPE has no property of its own and is always written as 0.
            put("ORGANTYPE", 0)
            put("CAN_SEE", canSee)
            put("CAN_SEARCH", canSearch)
        }
    }

    override fun toString(): String = "Department(structureId='$structureId', orgId='$orgId', parentId='$parentId', departmentTypeCode=$departmentTypeCode, orgAlias='$orgAlias', structureLevel='$structureLevel', structureOrder=$structureOrder, structurePath='$structurePath', isLeaf=$isLeaf, inUser=$inUse, canSee=$canSee, canSearch=$canSearch)"
}
