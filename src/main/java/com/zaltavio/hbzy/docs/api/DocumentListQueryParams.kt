package com.zaltavio.hbzy.docs.api

/**
 * 某类公文的一页（remote/document/getList）
 */
class DocumentListQueryParams(
        val category: String,
        val keyword: String = "",
        val pageNumber: Int = 1,
        val pageSize: Int = 20) {

    /** 由这组条件取回的公文记下此键 */
    fun queryKey(): String = "$category|$keyword"

    override fun toString(): String =
            "DocumentListQueryParams(category='$category', keyword='$keyword', pageNumber=$pageNumber, pageSize=$pageSize)"
}
