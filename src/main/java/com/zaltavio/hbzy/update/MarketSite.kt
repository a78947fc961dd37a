/*
 * Builds start URLs for pages of the marketing site. Each getter puts the user's uc and a page
 * path under terminal/ into a query string, then passes it with marketing_index.html to getIndex,
 * which returns a nullable address.
 */
package com.zaltavio.hbzy.update

import com.zaltavio.hbzy.UserSession

object MarketSite : ZipSite() {
override val id: String  = "market"
override val name = "市场营销"
/**
 * The first %s takes UserSession.uc and the second takes the page path.
 */
private val MARKET_PARAMS = "?uc=%s&startPage=%s"

override val devZipDownloadUrl: String = ""

fun getTrackGoodsIndex(): String? {
val startPage = String.format(MARKET_PARAMS, UserSession.uc, "terminal/assignment_goods_list.html")
return getIndex("marketing_index.html", startPage)
}

fun getTrackProtocolIndex(): String? {
val startPage = String.format(MARKET_PARAMS, UserSession.uc, "terminal/agreement_perform_trail.html")
return getIndex("marketing_index.html", startPage)
}

fun getTrackPlanIndex(): String? {
val startPage = String.format(MARKET_PARAMS, UserSession.uc, "terminal/plan_perform_trail.html")
return getIndex("marketing_index.html", startPage)
}

override val siteTypeId: String
get() = "sale_po"
}
