package com.zaltavio.hbzy.docs.api

import com.google.gson.annotations.SerializedName

/**
 * 一类公文的一页（remote/document/getList 的回答）
 */
class DocumentList(
        val result: Boolean = false,
        val docNum: Int = 0,
        @SerializedName("list") val documents: List<DocumentSummary>? = null) {

    /**
     * Reflects only the result flag, so documents may still be null.
     */
    fun success(): Boolean = result

    /**
     * Property names are the JSON keys as sent, for example createorCode. Renaming one silently
     * drops that field.
     */
    class DocumentSummary(
            val docId: String = "",
            val categoryId: String = "",
            val docFormat: String = "",
            val docName: String? = "",
            val affix: Int = 0,
            val creatorName: String? = "",
            val createorCode: String? = "",
            val docDate: String? = null,
            val readStatus: Int = 0,
            val docNum: Int = 0)
}
