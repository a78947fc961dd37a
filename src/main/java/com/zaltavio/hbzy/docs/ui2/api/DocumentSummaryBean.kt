package com.zaltavio.hbzy.docs.ui2.api

/**
 * 公文中心的一篇公文摘要（getDocContentListByPageAndSearch 的 docData 项）
 */
class DocumentSummaryBean(
        val doc_ID: String = "",
        val folder_ID: String = "",
        val doc_FORMAT: String = "",
        val doc_NAME: String? = "",
        val content_TEXT: String = "",
        val doc_AFFIX_SIZE: String? = null,
        val creator_NAME: String? = "",
        val creator_CODE: String? = "",
        val doc_DATE: String? = null,
        val doc_READSTATE: Int = 0,
        val click_TIMES: Int = 0,
        val folder_NAME: String? = "",
        val doc_PERMIT: Int = 0,
        val img_ID: String? = "",
        val company_ZH: String? = "")
