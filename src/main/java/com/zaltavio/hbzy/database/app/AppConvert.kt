/*
 * Converts home config items to AppObject and back: nullable strings become empty, "1" flag
 * strings become booleans and back, and the local-only fields are reset on the way in.
 */
package com.zaltavio.hbzy.database.app

import com.zaltavio.hbzy.home.config.beans.HomeConfigBean

/**
 *  这里只做简单无关键内容的转换
 */

fun HomeConfigBean.ConfigItem.toAppObject(): AppObject {
    val app = AppObject()
    app.funcCode = this.funcCode ?: ""
    app.funcName = this.funcName ?: ""
    app.funcType = this.funcType ?: ""
    app.funcLogo = this.funcLogo ?: ""
    app.funcUrl = this.funcUrl ?: ""
    // sortNum and remark are local fields, so each conversion from a config item resets them to 0
    // and empty.
    app.sortNum = 0
    app.remark = ""
    app.funcSort = this.funcSort
    // Only the exact string "1" gives true; null, "0" or "true" all give false.
    app.hasAuth = this.hasAuth == "1"
    app.parentID = this.parentID ?: ""
    app.hasShow = this.hasShow == "1"
    app.showSortNum = this.showSortNum
    app.id = ""
    app.id = this.id

    return app
}

fun AppObject.toHomeConfigItem(): HomeConfigBean.ConfigItem {
    val configItem = HomeConfigBean.ConfigItem()

    configItem.funcName = this.name
    configItem.funcType = this.funcType
    configItem.funcLogo = this.funcLogo
    configItem.funcUrl = this.funcUrl
    configItem.funcSort = this.funcSort
    // Flags go back as "1" or "0", so a null flag read in returns as "0"; id, sortNum and remark
    // are not written back.
    configItem.hasAuth = if (this.hasAuth) "1" else "0"
    configItem.parentID = this.parentID
    configItem.hasShow = if (this.hasShow) "1" else "0"
    configItem.showSortNum = this.showSortNum
    configItem.funcCode = this.funcCode

    return configItem
}
