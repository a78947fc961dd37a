package com.zaltavio.hbzy.docs.ui2.api

/**
 * 营销动态的文档列表（MARKETING_CMS_QUERY 的回答）
 */
class MarketDocumentListBean(val result: Boolean = false, val json: Page? = null) {

    /**
     * Rows may still be absent when this is true.
     */
    val isSuccessful: Boolean
        get() = result

    /**
     * Null when the page or its rows are missing.
     */
    val documents: List<DataRow>?
        get() = json?.rows

    class Page(val total: Int = 0, val rows: List<DataRow>? = null)

    class DataRow(
            val cms_id: String = "",
            val title: String? = "",
            val author: String? = "",
            val publish_time: String? = null,
            val read_status: String? = "0")
}
