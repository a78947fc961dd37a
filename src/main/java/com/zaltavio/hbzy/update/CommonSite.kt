/*
 * Gives a downloadable local site its id and display name, taken either directly or from a home
 * config item, and lazily builds its start page URL with the current user code appended.
 */
package com.zaltavio.hbzy.update

import android.net.Uri
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean
import java.io.File

class CommonSite constructor(override val siteTypeId: String, override val name: String) : ZipSite() {

    private var startPage = ""

    constructor(config: HomeConfigBean.ConfigItem) : this(
            if (config.isYxHtmlItem()) {
                config.funcType.replace("H5:", "")
            } else {
                config.funcCode?.removeSuffix("_GZ") ?: ""
            },
            config.name ?: "") {
        startPage = config.funcUrl ?: ""
    }

    override val id: String = siteTypeId

    override val devZipDownloadUrl: String = ""

    //拼接本地起始页的地址，并附带用户编码
    val index2: String? by lazy {
        val slice = String.format(
                if (startPage.contains("?")) {
                    "&uc=%s&startTabIndex=2"
                } else {
                    "?uc=%s&startTabIndex=2"
                }, UserSession.CurrentUser.getUserCode()
        )
        val url: String = getSiteRoot() + startPage + slice
        val datas = url.split("?")
        if (datas.size != 2) {
            null
        } else {
            Uri.fromFile(File(datas[0])).toString() + "?" + datas[1]
        }
    }

}
