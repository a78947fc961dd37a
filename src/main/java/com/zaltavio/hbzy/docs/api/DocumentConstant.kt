/*
 * Holds the document module's type codes and source ids, and builds the request URLs for the
 * document list and label endpoints. Each URL begins with a prefix taken from
 * AppConfig.getBaseUrl(). The current user's id and token are read from UserSession.CurrentUser
 * each time a URL is built. The getters at the end expose some private and public constants under
 * other names, and instance gives callers the singleton itself as a field.
 */
package com.zaltavio.hbzy.docs.api

import com.ixmelor.android.AppConfig
import com.zaltavio.hbzy.UserSession

object DocumentConstant {

    val DOCUMENT_SOURCE_MARKET = "market"

    val DOCUMENT_KEYWORD_TYPE_ANNOUNCEMENT = "DOC_GG_MENU" //公告消息
    val DOCUMENT_KEYWORD_TYPE_NEWS = "DOC_XW_MENU" //新闻资讯

    private val DOCUMENT_TYPE_ZY_NEWS = ""
    private val DOCUMENT_TYPE_ZY_INDUSTRY_DYNAMICS = ""

    val DOCUMENT_CATEGORY_ID_HU_BEI_ZHONG_YANG = ""
    private val DOCUMENT_TYPE_ZY_ECONOMIC_WORKING_STATUS = ""

    val DOCUMENT_SOURCE_DOCUMENT_CENTER = "0b0003e880016b88"
    //反馈类型
    val DOCUMENT_TYPE_FEEDBACK = "402880eb36e323780136e395c92d000e"
    //信息通知中信息标签类型
    val DOCUMENT_TYPE_INFORMATION_NOTIFICATION = "8a1c85893bdd22d3013bdf60793c0016"
    val DOCUMENT_TYPE_ZY_ANNOUNCEMENT = "0b0003e880016481"
    //        华中营销标签属性
    val DOCUMENT_TYPE_MARKET_NOTICE = ""

    //全部
    private val DOCUMENT_KEYWORD_ALL = ""

    /**
     * These prefixes are evaluated once, when DocumentConstant is first accessed, so a base URL
     * that changes afterwards is not picked up.
     */
    private val URL_DOC_LIST_PATTERN = "${AppConfig.getBaseUrl()}remote/document/getList/"
    private val URL_DOC_DETAIL_PATTERN = "${AppConfig.getBaseUrl()}remote/document/detail/"
    private val URL_DOC_KEYWORDS_PATTERN = "${AppConfig
            .getBaseUrl()}remote/document/getLabelsWithType/"


    /**
     * Example: type T, keyword k, page 2 and size 20 give the list prefix followed by
     * userId/T?keyword=k&pageNo=2&pageSize=20&userId=…&token=…, so the user id appears in both the
     * path and the query.
     */
    fun getDocumentListUrl(documentType: String, keyword: String, pageNumber: Int,
                           pageSize: Int): String {
        val userId = UserSession.CurrentUser.userId
        val token = UserSession.CurrentUser.token
        return "$URL_DOC_LIST_PATTERN$userId/$documentType?keyword=" + keyword +
                "&pageNo=" + pageNumber + "&pageSize=" + pageSize +
                "&userId=$userId&token=$token"
    }

    /**
     * 信息标签接口
     */
    fun getDocumentKeywordsUrl(documentKeywordType: String): String {
        val userId = UserSession.CurrentUser.userId
        val token = UserSession.CurrentUser.token
        // The user id goes in the path, the label type becomes the type query parameter, and the
        // token is appended last.
        return "$URL_DOC_KEYWORDS_PATTERN" +
                "$userId?type=" + documentKeywordType + "&token=$token"
    }
    // the names the callers read these values under
    @JvmField
    val instance: DocumentConstant = this
    val marketSource get() = DOCUMENT_SOURCE_MARKET
    val typeFeedback get() = DOCUMENT_TYPE_FEEDBACK
    val typeInformationNotification get() = DOCUMENT_TYPE_INFORMATION_NOTIFICATION
    val typeMarketNotice get() = DOCUMENT_TYPE_MARKET_NOTICE
    val documentCenterRootId get() = DOCUMENT_CATEGORY_ID_HU_BEI_ZHONG_YANG
    /**
     * This getter and documentCenterRootId return the values of the category constants declared
     * above, so both follow any edit to those constants.
     */
    val defaultCategoryId get() = DOCUMENT_TYPE_ZY_NEWS
    val sourceDocumentCenter get() = DOCUMENT_SOURCE_DOCUMENT_CENTER
    val noticeSourceCode get() = DOCUMENT_TYPE_ZY_ANNOUNCEMENT
}
