package com.zaltavio.hbzy.docs.ui2.api

/**
 * 公文中心的一个栏目（分类）
 */
class DocumentTagBean(
        val id: Int? = null,
        val docId: String? = null,
        val docName: String? = null,
        val orderNum: Int = 0,
        val parentDocId: String? = null,
        val parentDocName: String? = null,
        val defaultFlag: String? = null)
