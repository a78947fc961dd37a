/*
 * Turns one employee row into typed properties and back into ContentValues keyed by column name.
 * The row arrives either as a list of fields or as a raw values string that SqlValuesParser splits
 * first. Construction runs setData and stores whether it succeeded in dataValid. toContentValues
 * then writes out whatever the properties hold at that moment.
 */
package com.zaltavio.hbzy.contact.db

import android.content.ContentValues
import timber.log.Timber

class Employee(fields: List<String>) : ContactTable(fields) {
    var aId: Long = 0L
    var empCode: String = ""
    var headImg: String = ""
    var pName: String = ""
    var sName: String = ""
    var fName: String = ""
    var sCode: Int = 0
    var nationCode: String = ""
    var birthday: String = ""
    var idCard: String = ""
    var marryCode: Int = 0

    var email: String = ""
    var rtxCode: String = ""
    var tel: String = ""
    var orgId: String = ""
    var oTel: String = ""
    var iTel: String = ""
    var fTel: String = ""
    var mobile: String = ""
    var tEca: String = ""
    var tecasc: String = ""
    var address: String = ""
    var oAddress: String = ""
    var weChatId: String = ""
    var wxState: String = ""
    var mobileState: String = ""
    var userState: String = ""

    /**
     * inUse, canSee and canSearch start at 1, but setData sets an unparseable value to 0, so these
     * defaults only last when setData rejects the row.
     */
    var inUse: Int = 1
    var dutyName: String = ""
    var dutyCode: String = ""
    var empOrder: Int = 0
    var canSee: Int = 1
    var canSearch: Int = 1

    // Runs after the property initializers so the parsed values are kept
    init {
        // dataValid is true only when setData accepted a row of exactly 33 fields.
        dataValid = setData(fields)
    }

    // A raw statement that still contains "INSERT" is not parsed
    constructor(values: String) : this(if(values.contains("INSERT")) listOf() else SqlValuesParser.instance.parseInsertValues(values))

    /**
     * Fields are read by position, index 0 to aId through index 32 to canSearch. Any other size
     * leaves all properties at their defaults. That includes the empty list the secondary
     * constructor passes for a string containing "INSERT".
     */
    override fun setData(fields: List<String>): Boolean {
        // The employee row is expected to have exactly 33 columns
        if(fields.size == 33) {
            // An unparseable number becomes 0, so a field of "12x" gives aId 0L without raising an
            // error.
            aId = fields[0].toLongOrNull() ?: 0L
            empCode = fields[1]
            headImg = fields[2]
            pName = fields[3]
            sName = fields[4]
            fName = fields[5]
            sCode = fields[6].toIntOrNull() ?: 0
            nationCode = fields[7]
            birthday = fields[8]
            idCard = fields[9]
            marryCode = fields[10].toIntOrNull() ?: 0
            email = fields[11]
            rtxCode = fields[12]
            tel = fields[13]
            orgId = fields[14]
            oTel = fields[15]
            iTel = fields[16]
            fTel = fields[17]
            mobile = fields[18]
            tEca = fields[19]
            tecasc = fields[20]
            address = fields[21]
            oAddress = fields[22]
            weChatId = fields[23]
            wxState = fields[24]
            mobileState = fields[25]
            userState = fields[26]

            // A blank or non-numeric inUse becomes 0 here rather than keeping its default of 1.
            inUse = fields[27].toIntOrNull() ?: 0
            dutyName = fields[28]
            dutyCode = fields[29]
            empOrder = fields[30].toIntOrNull() ?: 0
            canSee = fields[31].toIntOrNull() ?: 0
            canSearch = fields[32].toIntOrNull() ?: 0
            return true
        } else {
            // The whole row is logged, joined with commas, so a row of, say, 32 fields shows its
            // actual values before setData returns false.
            Timber.e("Employee table changed ${fields.joinToString(",")}")
        }
        return false
    }

    /**
     * Nothing here checks dataValid, so a rejected row still yields values built from the
     * defaults. Each key is a column name rather than a property name; for example, orgId goes in
     * under ORGANID.
     */
    override fun toContentValues(): ContentValues {
        val values = ContentValues()
        // aId goes in as a Long, the Int properties as Integers, and the rest as Strings.
        values.put("AID", aId)
        values.put("EMPCODE", empCode)
        values.put("HEADIMG", headImg)
        values.put("PNAME", pName)
        values.put("SNAME", sName)
        values.put("FNAME", fName)
        values.put("SCODE", sCode)
        values.put("NATIONCODE", nationCode)
        values.put("IDCARD", idCard)
        values.put("MARRYCODE", marryCode)

        values.put("EMAIL", email)
        values.put("RTXCODE", rtxCode)
        values.put("TEL", tel)
        values.put("ORGANID", orgId)
        values.put("OTEL", oTel)
        values.put("ITEL", iTel)
        values.put("FTEL", fTel)
        values.put("MOBILE", mobile)
        values.put("TECA", tEca)
        values.put("TECASC", tecasc)
        values.put("ADDRESS", address)
        values.put("MOBILESTATE", mobileState)
        values.put("USERSTATE", userState)

        values.put("INUSE", inUse)
        values.put("DUTY_NAME", dutyName)
        values.put("DUTY_CODE", dutyCode)
        values.put("EMP_ORDER", empOrder)
        values.put("CAN_SEE", canSee)
        values.put("CAN_SEARCH", canSearch)
        return values
    }

    override fun toString(): String {
        // Lists all 33 properties in column order, with the string values in single quotes.
        return "Employee(aId=$aId, empCode='$empCode', headImg='$headImg', pName='$pName', sName='$sName', fName='$fName', sCode=$sCode, nationCode='$nationCode', birthday='$birthday', idCard='$idCard', marryCode=$marryCode, email='$email', rtxCode='$rtxCode', tel='$tel', orgId='$orgId', oTel='$oTel', iTel='$iTel', fTel='$fTel', mobile='$mobile', tEca='$tEca', tecasc='$tecasc', address='$address', oAddress='$oAddress', weChatId='$weChatId', wxState='$wxState', mobileState='$mobileState', userState='$userState', inUse=$inUse, dutyName='$dutyName', dutyCode='$dutyCode', empOrder=$empOrder, canSee=$canSee, canSearch=$canSearch)"
    }
}
