package com.zaltavio.hbzy.docs.ui2.api

import com.google.gson.annotations.SerializedName

/**
 * 营销动态的文档列表（MARKETING_CMS_QUERY 的回答）
 */
class MarketDocumentListBean(
        val success: Boolean = false,
        @SerializedName("rows") val documents: List<DataRow>? = null) {

    val isSuccessful: Boolean
        get() = success

    class DataRow(
            val cms_id: String = "",
            val title: String? = "",
            val author: String? = "",
            val publish_time: String? = null,
            val read_status: String? = "0")
}
