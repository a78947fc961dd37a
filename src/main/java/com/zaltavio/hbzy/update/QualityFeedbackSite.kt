/*
 * Builds the quality feedback site's start URL by putting the user's uc, name and phone into a
 * query for quality_index.html through getIndex.
 */
package com.zaltavio.hbzy.update

import com.zaltavio.hbzy.UserSession

//质量反馈
object QualityFeedbackSite : ZipSite() {
override val id: String = "quality"
override val name: String = "质量反馈"

override val devZipDownloadUrl: String = ""

fun getQualityIndex(): String? {
val startPage = String.format("?uc=%s&pname=%s&tel=%s", UserSession.uc, UserSession.userName, UserSession.phone)
return getIndex("quality_index.html", startPage)
}

override val siteTypeId: String
get() = "zlfk"
}
