/*
 * Describes the visit site and builds start URLs for its knowledge centre and terminal management
 * pages through getIndex. The terminal page query carries the user's uc and MainActivity's current
 * tabIndex.
 */
package com.zaltavio.hbzy.update

import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.main.MainActivity

object VisitSite : ZipSite() {
override val id: String = "visit"
override val name: String = "终端管理"
override val devZipDownloadUrl: String = "https://mobile.sites.example/download/visit/visitsafe.zip"

fun getKnowledgeCenterIndex(): String? {
val startPage = String.format("?uc=%s", UserSession.uc)
return getIndex("knowledge_center/knowledge_index.html", startPage)
}

fun getTerminalManagementIndex(): String? {
val startPage = String.format("?uc=%s&startTabIndex=%s", UserSession.uc, MainActivity.instance.tabIndex)
return getIndex("visitindex.html", startPage)
}

override val siteTypeId: String
get() = "visit"
}
