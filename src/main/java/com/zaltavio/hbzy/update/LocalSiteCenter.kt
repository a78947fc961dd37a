/*
 * Maps app ids to the local site objects and start page URLs that serve them. Both lookups share
 * the same fallback: an unknown id ending in "_GZ" is tried again with one suffix removed, for
 * example "ZLFK_GZ" becomes "ZLFK". Any other unknown id yields null.
 */
package com.zaltavio.hbzy.update

object LocalSiteCenter {

    /**
     * 获取 appId 对应的网站配置
     */
    fun getSiteConfig(appId: String): ZipSite? {
        return when (appId) {
            "YXZSZX", "ZSZX_SCYX_NEW", "ZDGL" -> VisitSite
            "JHGZ","XYGZ","YHGZ","XYZXGZ_SCYX_NEW","JHZXGZ_SCYX_NEW","YHDBGZ_SCYX_NEW" -> MarketSite
            "ZLFK" -> QualityFeedbackSite
            "RLZY_GZ" -> HumanResourceSite
            else -> {
                //去掉 _GZ 后缀后再查找
                if (appId.endsWith("_GZ")) {
                    // Each retry removes one suffix, so the id gets shorter and the recursion
                    // ends. "RLZY" alone returns null, because only "RLZY_GZ" is listed.
                    getSiteConfig(appId.removeSuffix("_GZ"))
                } else null
            }
        }
    }

    /**
     * 获取配置网站的初始 URL 路径
     */
    fun getStartPage(appId: String): String? {
        // Each key here picks a page on the same site that getSiteConfig returns for that key.
        // Several ids share one page, such as "JHGZ" and "JHZXGZ_SCYX_NEW".
        return when (appId) {
            "YXZSZX", "ZSZX_SCYX_NEW" -> VisitSite.getKnowledgeCenterIndex()
            "ZDGL" -> VisitSite.getTerminalManagementIndex()
            "JHGZ" -> MarketSite.getTrackPlanIndex()
            "XYGZ" -> MarketSite.getTrackProtocolIndex()
            "YHGZ" -> MarketSite.getTrackGoodsIndex()
            "ZLFK" -> QualityFeedbackSite.getQualityIndex()
            "XYZXGZ_SCYX_NEW" -> MarketSite.getTrackProtocolIndex()
            "JHZXGZ_SCYX_NEW" -> MarketSite.getTrackPlanIndex()
            "YHDBGZ_SCYX_NEW" -> MarketSite.getTrackGoodsIndex()
            "RLZY_GZ" -> HumanResourceSite.getIndex2()
            else -> {
                //去掉 _GZ 后缀后再查找
                if (appId.endsWith("_GZ")) {
                    getStartPage(appId.removeSuffix("_GZ"))
                } else null
            }
        }
    }


}
