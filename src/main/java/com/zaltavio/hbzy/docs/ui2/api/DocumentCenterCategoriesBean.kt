package com.zaltavio.hbzy.docs.ui2.api

/**
 * 公文中心的栏目（getMyDocumenCenterMenu 的回答）
 */
class DocumentCenterCategoriesBean(
        val result: String? = null,
        val mydocmenu: List<DocumentTagBean>? = null) {

    /**
     * An empty but present menu still counts as success.
     */
    val isSuccessful: Boolean
        get() = result == "1" && mydocmenu != null
}
