package com.zaltavio.hbzy.database.docs

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * 公文分类（公文中心的栏目），存于用户的私有数据库
 */
open class DocumentCategoryObject : RealmObject() {

    @PrimaryKey
    var categoryId: String = ""
    var categoryName: String = ""
    /** 排列位置 */
    var position: Int = 0
    var isEnabled: Boolean = false
    /** 上级分类，顶层为 null */
    var parentId: String? = null
    var parentName: String = ""
    var isDefault: Boolean = false
    var tagId: Int = 0
    /** 用户选中（显示）的分类 */
    var checked: Boolean = false

    /**
     * id, docId and title are read-only aliases of categoryId and categoryName.
     */
    val id: String
        get() = categoryId

    val docId: String
        get() = categoryId

    val title: String
        get() = categoryName

    /**
     * sortOrder and orderNum both map to position. DocumentCategoryAdapter rewrites it as 1..n
     * after a drag.
     */
    var sortOrder: Int
        get() = position
        set(value) {
            position = value
        }

    val orderNum: Int
        get() = position

    fun setSelected(selected: Boolean) {
        checked = selected
    }

    override fun toString(): String {
        return "DocumentCategoryObject(categoryId='$categoryId', categoryName='$categoryName', position=$position, " +
                "parentId=$parentId, isDefault=$isDefault, checked=$checked)"
    }
}
