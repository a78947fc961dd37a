/*
 * Converts a server version record into VersionData, replacing missing text fields with empty
 * strings and a missing version with "0.0". The integer uninstall and hardUpdate flags become
 * booleans that are true only for 1.
 */
package com.zaltavio.hbzy

fun LatestAppInfo.JsonBean.toVersionData(): VersionData {
    return convertBean(this)
}

private fun convertBean(bean: LatestAppInfo.JsonBean): VersionData {
    val updateFlag = bean.updateFlag
    val versionText = bean.versionNo?.trim() ?: "0.0"
    // The server's content field becomes installUrl, which index() returns as the H5 module's home
    // page.
    val installUrl = bean.content ?: ""
    val url = bean.url ?: ""
    val md5 = bean.md5 ?: ""
    val uninstall = bean.uninstall == 1
    val hardUpdate = bean.hardUpdate == 1
    val type = bean.type ?: ""
    val moduleType = bean.moduleType ?: ""
    return VersionData(updateFlag, versionText, installUrl, url, md5, uninstall, hardUpdate, type, moduleType)
}

/**
 * 服务器上最新版本的信息
 */
data class VersionData(val updateFlag: Boolean, val versionText: String, val installUrl: String, val url: String,
                       val md5: String, val uninstall: Boolean, val hardUpdate: Boolean, val type: String,
                       val moduleType: String) {
    /** 服务器上有比当前更新的版本，并给出了下载地址 */
    val isValid: Boolean
        get() = updateFlag && url.startsWith("http")

    /** H5 模块的首页（服务器放在 content 里） */
    fun index(): String = installUrl

    fun version(): String = versionText

    fun url(): String = url
}
