package com.zaltavio.hbzy.docs.ui2.api

/**
 * 公文摘要查询的结果
 */
class DocumentSummaryQueryResult(val docData: List<DocumentSummaryBean>? = null)
