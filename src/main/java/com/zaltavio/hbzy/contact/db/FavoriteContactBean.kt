package com.zaltavio.hbzy.contact.db

import com.ixmelor.android.IGsonEntity

/**
 * 我的收藏联系人列表接口（remote/tel/getMyTelGroupList）的返回结果
 */
class FavoriteContactBean : IGsonEntity {
    var result: Boolean = false
    var data: List<FavoriteContactItemBean>? = null

    /**
     * Success depends only on the result flag, so data may still be null.
     */
    val isSuccessful: Boolean
        get() = result
}
