/*
 * Fixed site "rlzy", whose start page is hbhr/wsd_sign_in.html with the current user code added as
 * a userCode query parameter.
 */
package com.zaltavio.hbzy.update

import com.zaltavio.hbzy.UserSession

object HumanResourceSite : ZipSite() {

    override val id = "rlzy"

    override val siteTypeId: String
        get() = "rlzy"


    override val devZipDownloadUrl = ""

    override val name = "人力资源"

    /**
     * Built on each call, so it always uses the current user.
     */
    fun getIndex2(): String? {
        val slice = String.format("?userCode=%s", UserSession.CurrentUser.getUserCode())
        return getIndex("hbhr/wsd_sign_in.html", slice)
    }
}
