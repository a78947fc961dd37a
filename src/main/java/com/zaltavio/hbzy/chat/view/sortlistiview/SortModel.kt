package com.zaltavio.hbzy.chat.view.sortlistiview

/**
 * 按拼音排序的列表中的一个联系人；sortLetters 是其拼音首字母（A-Z，其余为 #），type 为 2 时在线
 */
class SortModel {
    /**
     * All fields are nullable, but SortAdapter and PinyinComparator need a non-empty sortLetters.
     */
    var id: String? = null
    var name: String? = null
    var phone: String? = null
    var type: String? = null
    var sortLetters: String? = null
}
