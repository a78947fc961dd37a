package com.zaltavio.hbzy.docs.ui2.api

import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.docs.api.DocumentConstant
import org.json.JSONObject

/**
 * 公文摘要的查询条件：首页公文，或若干栏目的一页（可带关键字）；营销栏目的文档取自营销系统
 */
class DocumentListRequest(
        val showAtHomepage: Boolean,
        val categoryIds: List<String> = emptyList(),
        val pageNumber: Int = 1,
        val pageSize: Int = 10,
        val keyword: String? = "") {

    /**
     * The first id, or "" when there are none.
     */
    val categoryId: String
        get() = categoryIds.firstOrNull() ?: ""

    /**
     * Only a single, non-empty id that matches one of the two constants counts as a market
     * category.
     */
    val isMarketDocument: Boolean
        get() = categoryIds.size == 1 && categoryId.isNotEmpty() &&
                (categoryId == DocumentConstant.typeInformationNotification || categoryId == DocumentConstant.typeFeedback)

    /**
     * The ids are joined with commas, e.g. ["3","7"] gives "3,7"; a null keyword is sent as "".
     */
    fun toDocumentCenterParams(): Map<String, String> = mapOf(
            "docIds" to categoryIds.joinToString(","),
            "isIndex" to if (showAtHomepage) "1" else "0",
            "keyword" to (keyword ?: ""),
            "pageNo" to pageNumber.toString(),
            "pageSize" to pageSize.toString())

    /**
     * The page number and page size go into the JSON as numbers; a null token is sent as "".
     */
    fun toMarketParams(): Map<String, String> = mapOf(
            "jsonData" to JSONObject(mapOf("cms_type" to categoryId, "cms_search_str" to (keyword ?: ""),
                    "current_page" to pageNumber, "page_size" to pageSize)).toString(),
            "empCode" to UserSession.empCode,
            "token" to (UserSession.token ?: ""))

    override fun toString(): String =
            "DocumentListRequest(showAtHomepage=$showAtHomepage, categoryIds=$categoryIds, pageNumber=$pageNumber, pageSize=$pageSize, keyword=$keyword)"
}
